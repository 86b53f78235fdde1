/*
 * Keeps the order's paid amount in step with the customer pay box. The typed text is cleaned,
 * parsed and stored in amountPaid, then written back in money format. The amount due, the excess
 * and the radio buttons are recomputed, and the first edit made outside paying turns on edit mode.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * The amount the customer pays on an order being edited: kept as typed, shown with separators, and the amount still
 * due and the excess follow it.
 */
public final class CustomerPayWatcher implements TextWatcher {

    private final EditOrderActivity activity;
    private boolean formatting;

    public CustomerPayWatcher(EditOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set while the box is rewritten below, so the nested call that setText causes returns at
        // once.
        if (formatting) return;
        double amount;
        try {
            amount = Double.parseDouble(Util.cleanMoneyText(s.toString()));
        } catch (NumberFormatException e) {
            // Text that can't be parsed, empty text included, counts as 0.
            amount = 0;
        }
        // An amount unchanged and already shown formatted needs no work.
        if (amount == activity.amountPaid && Util.formatMoney(amount).equals(s.toString())) return;
        activity.amountPaid = amount;
        String formatted = Util.formatMoney(amount);
        if (!formatted.equals(s.toString())) {
            formatting = true;
            activity.mEtCustomerPay.setText(formatted);
            // The cursor is put at the end, since rewriting the text would otherwise move it.
            activity.mEtCustomerPay.setSelection(formatted.length());
            formatting = false;
        }
        activity.computeAmountDue();
        activity.updateExcessAmount();
        activity.updateRadioButtons();
        if (!activity.editMode && !activity.isPaying) activity.enterEditMode();
    }
}
