/*
 * Reacts to the edit-order screen's method spinner. Position 0 writes cash into the stored payment
 * inside a Realm transaction, clears the bank account, refreshes the method view and enters edit
 * mode. Any other position records the choice and opens the bank-account list for a result with
 * request code 1001.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.teltaza.kiotviet.ui.BankAccountsActivity;
import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The payment method of an order being edited, picked again or not: cash at once, a card or a transfer after its bank
 * account is picked.
 */
public final class PaymentMethodSelectedListener implements AdapterView.OnItemSelectedListener {

    private final EditOrderActivity activity;

    public PaymentMethodSelectedListener(EditOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // Picking cash again while cash is already set returns at once, so no transaction
            // starts and edit mode is not entered.
            if (activity.paymentMethod == 0) return;
            activity.realm.beginTransaction();
            activity.paymentOnline.setMethod("Cash");
            activity.paymentOnline.setMethodId(0);
            activity.paymentOnline.setAccountId(-1L);
            activity.realm.commitTransaction();
            activity.bankAccount = null;
            activity.paymentMethod = 0;
            activity.updatePaymentMethodView();
            activity.enterEditMode();
        } else {
            // Only the screen's field changes here; the stored payment keeps its old method.
            activity.paymentMethod = position;
            activity.startActivityForResult(new Intent(activity, BankAccountsActivity.class), 1001);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
