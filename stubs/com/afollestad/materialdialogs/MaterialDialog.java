// Stand-in for material-dialogs' MaterialDialog: version 0.9.6.0 is built on the old support library, whose resources
// clash with androidx's, so this keeps the members the app calls and hands on to androidx's AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/** A dialog with a title, a message or a custom view, and up to three buttons whose callbacks get the dialog. */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public final Builder builder;

    public MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);
        if (builder.customView != null) setView(builder.customView);
        if (builder.positiveText != null) setButton(BUTTON_POSITIVE, builder.positiveText, (OnClickListener) null);
        if (builder.negativeText != null) setButton(BUTTON_NEGATIVE, builder.negativeText, (OnClickListener) null);
        if (builder.neutralText != null) setButton(BUTTON_NEUTRAL, builder.neutralText, (OnClickListener) null);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        create();
        bind(DialogAction.POSITIVE, builder.positiveColor);
        bind(DialogAction.NEGATIVE, builder.negativeColor);
        bind(DialogAction.NEUTRAL, null);
        if (builder.regularFont != null) {
            Typeface regular = Typeface.createFromAsset(builder.context.getAssets(), builder.regularFont);
            TextView message = findViewById(android.R.id.message);
            if (message != null) message.setTypeface(regular);
        }
    }

    /** A button runs the builder's callback of its action at the time of the click, as the library does. */
    private void bind(DialogAction action, ColorStateList color) {
        Button button = getActionButton(action);
        if (button == null) return;
        if (color != null) button.setTextColor(color);
        // Only the buttons take the medium font in this stub; the library also sets it on the
        // dialog's title.
        if (builder.mediumFont != null) {
            button.setTypeface(Typeface.createFromAsset(builder.context.getAssets(), builder.mediumFont));
        }
        button.setOnClickListener(v -> {
            SingleButtonCallback callback = action == DialogAction.POSITIVE ? builder.onPositiveCallback
                    : action == DialogAction.NEGATIVE ? builder.onNegativeCallback : builder.onNeutralCallback;
            if (callback != null) callback.onClick(this, action);
            if (builder.autoDismiss) dismiss();
        });
    }

    /** The button of an action, or null when the dialog has none. */
    public Button getActionButton(DialogAction action) {
        return getButton(action == DialogAction.POSITIVE ? BUTTON_POSITIVE
                : action == DialogAction.NEGATIVE ? BUTTON_NEGATIVE : BUTTON_NEUTRAL);
    }

    public final Builder getBuilder() {
        return builder;
    }

    public View getCustomView() {
        return builder.customView;
    }

    public static class Builder {
        public final Context context;
        public CharSequence title;
        public CharSequence content;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public View customView;
        public ColorStateList positiveColor;
        public ColorStateList negativeColor;
        public SingleButtonCallback onPositiveCallback;
        public SingleButtonCallback onNegativeCallback;
        public SingleButtonCallback onNeutralCallback;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean autoDismiss = true;
        public String mediumFont;
        public String regularFont;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = ColorStateList.valueOf(color);
            return this;
        }

        /** A layout inflated as the dialog's body (scrolling is left to the layout). */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
        }

        /**
         * wrapInScrollView is ignored here; the library wraps the view in a ScrollView when it is
         * true.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutralCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Fonts from the app's assets: medium for the buttons, regular for the message. */
        public Builder typeface(String medium, String regular) {
            mediumFont = medium;
            regularFont = regular;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
