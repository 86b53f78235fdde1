// Stand-in for material-dialogs' DialogAction (see MaterialDialog in this folder).
package com.afollestad.materialdialogs;

/** The three buttons of a dialog. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
