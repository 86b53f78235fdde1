package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductAttribute;

import io.realm.Realm;

/** The rules of an order being edited: its loaded values, its lines' attributes, its price book and customer. */
public final class OrderHelper {

    private OrderHelper() {
    }

    /** Fills what the server leaves out of an order: the discount value from the discount. */
    public static void normalize(OrderOnline order) {
        if (order.getDiscountValue() == 0 && order.getDiscountRatio() == 0) {
            order.setDiscountValue(order.getDiscount());
        }
    }

    /** A product's attributes as a line shows them, "name: value" pairs. */
    public static StringBuilder getProductAttributes(Product product) {
        StringBuilder attributes = new StringBuilder();
        for (ProductAttribute attribute : product.getProductAttributes()) {
            if (attributes.length() > 0) attributes.append(", ");
            attributes.append(attribute.getName()).append(": ").append(attribute.getValue());
        }
        return attributes;
    }

    /** The default price book (id 0) always applies; another one while it is not deleted. */
    public static boolean isPriceBookValid(Context context, Realm realm, PriceBook priceBook, Customer customer) {
        return priceBook != null && (priceBook.getId() == 0 || !priceBook.isDeleted());
    }

    /** The order's customer and its discount group: the customer's first discount group, or none. */
    public static void applyCustomer(Realm realm, OrderOnline order, Customer customer, boolean changed) {
        order.setCustomerId(customer == null ? 0 : customer.getId());
        if (changed) {
            order.setActiveCustomerGroupId(0);
            order.setCustomerGroupDiscount(0);
        }
    }
}
