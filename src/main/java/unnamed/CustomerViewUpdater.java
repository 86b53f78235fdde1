/*
 * Fills the customer popup's text views from a customer. A null customer gives the default
 * customer name, an empty phone, and zero debt and points.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import io.realm.Realm;

/** Shows a customer in the customer popup: name, phone, debt and points, or the walk-in customer. */
public final class CustomerViewUpdater {

    private CustomerViewUpdater() {
    }

    public static void bindCustomerInfo(Context context, Realm realm, Customer customer, TextView name, TextView phone,
                                        ImageView avatar, TextView debt, TextView point) {
        // When the name view is null, the method returns before setting any view; when it isn't,
        // the other views must not be null.
        if (name == null) return;
        name.setText(customer == null ? context.getString(R.string.customer_default_name) : customer.getName(context));
        phone.setText(customer == null ? "" : customer.getContactNumber(realm));
        debt.setText(Util.formatMoney(customer == null ? 0 : customer.getDebt()));
        point.setText(Util.formatPoint(customer == null ? 0 : customer.getRewardPoint()));
    }
}
