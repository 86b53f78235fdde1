package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.touch.R;

/** The label of a payment's method as the server's order extra shows it. */
public final class PaymentMethodHelper {

    private PaymentMethodHelper() {
    }

    public static String getMethodLabel(Context context, PaymentOnline payment) {
        String method = payment.getMethod();
        return context.getString("Card".equals(method) ? R.string.payment_method_bank_card
                : "Transfer".equals(method) ? R.string.payment_method_bank_account : R.string.payment_method_cash);
    }
}
