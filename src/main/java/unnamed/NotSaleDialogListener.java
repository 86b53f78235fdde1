/*
 * Dialog button callback that runs AddProductActivity's save path. It clears focus and the
 * keyboard, checks the network, validates the input, then either asks about duplicate attributes
 * or submits the product.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.AddProductActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * Saves a product that is not for sale after all: the save the user chose, past the allow-sale question.
 */
public final class NotSaleDialogListener implements MaterialDialog.SingleButtonCallback {

    private final AddProductActivity activity;

    public NotSaleDialogListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.mEtProductNote.clearFocus();
        activity.mEtOrderTemplate.clearFocus();
        Util.hideKeyboard(activity);
        // The network is checked first, so nothing is validated or sent while offline.
        if (!Util.isNetworkAvailable(activity, false)) {
            Util.showNoNetworkMessage(activity);
        } else if (!activity.isValidating && !activity.validateInput(activity.saveAction)) {
            // The duplicate-attribute prompt appears only for a same-type copy whose saveAction is
            // not 2. Every other case submits directly.
            if (activity.saveAction != 2 && activity.isSameTypeCopy && activity.hasDuplicateAttribute()) {
                activity.showDuplicateAttributeDialog();
            } else {
                activity.submitProduct();
            }
        }
    }
}
