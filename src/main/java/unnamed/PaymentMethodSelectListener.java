package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.teltaza.kiotviet.ui.PaymentCreateActivity;

/**
 * The payment screen's choice of method (0 cash, 1 card, 2 transfer): cash is kept at once; card and transfer open
 * the account picker, whose result completes the choice.
 */
public class PaymentMethodSelectListener implements AdapterView.OnItemSelectedListener {

    public final PaymentCreateActivity target;

    public PaymentMethodSelectListener(PaymentCreateActivity target) {
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        target.paymentMethod = position;
        if (position == 0) target.previousPaymentMethod = 0;
        target.updatePaymentMethodView();
        if (position != 0) target.onClickBankAccount(view);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
