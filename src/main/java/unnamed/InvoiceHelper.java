package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PriceBook;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.util.Util;

import io.realm.Realm;

/**
 * The sale invoice's rules: the price of a product under the invoice's price book, its lines and its totals. The
 * methods that write are called inside a transaction.
 */
public final class InvoiceHelper {

    private InvoiceHelper() {
    }

    public static PriceBookItem findPriceBookItem(Realm realm, long priceBookId, long productId) {
        return realm.where(PriceBookItem.class)
                .equalTo("priceBookId", priceBookId)
                .equalTo("productId", productId)
                .findFirst();
    }

    /** The product's price in the price book, or its base price when the book (or the general book, 0) has none. */
    public static double getPrice(Realm realm, long priceBookId, Product product) {
        PriceBookItem item = priceBookId == 0 ? null : findPriceBookItem(realm, priceBookId, product.getId());
        return item != null ? item.getPrice() : product.getBasePrice();
    }

    /** Adds the product to the invoice: one more on its line, or a new line of the given quantity. */
    public static InvoiceDetail addProduct(Realm realm, Invoice invoice, Product product, double quantity) {
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            if (detail.getProductId() == product.getId()) {
                detail.setQuantity(detail.getQuantity() + quantity);
                updateTotals(invoice);
                return detail;
            }
        }
        InvoiceDetail detail = realm.createObject(InvoiceDetail.class, Util.nextId(realm, InvoiceDetail.class, "id"));
        detail.setProductId(product.getId());
        detail.setProductCode(product.getCode());
        detail.setProductName(product.getName());
        detail.setProductFullName(product.getFullName());
        detail.setProductUnit(product.getUnit());
        detail.setQuantity(quantity);
        double price = getPrice(realm, invoice.getPriceBookId(), product);
        detail.setPrice(price);
        detail.setUnitPrice(product.getBasePrice());
        invoice.getInvoiceDetails().add(detail);
        updateTotals(invoice);
        return detail;
    }

    /** Moves the invoice to another price book and reprices its lines. */
    public static void setPriceBook(Realm realm, Invoice invoice, long priceBookId) {
        invoice.setPriceBookId(priceBookId);
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            Product product = realm.where(Product.class).equalTo("id", detail.getProductId()).findFirst();
            if (product != null) detail.setPrice(getPrice(realm, priceBookId, product));
        }
        updateTotals(invoice);
    }

    /** The invoice's quantity and sub-total from its lines. */
    public static void updateTotals(Invoice invoice) {
        double quantity = 0;
        double subTotal = 0;
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            quantity += detail.getQuantity();
            subTotal += detail.getQuantity() * detail.getPrice();
        }
        invoice.setQuantity(quantity);
        invoice.setSubTotal(subTotal);
    }

    /** The price book stays when it applies to the customer. */
    public static boolean shouldSkipPriceBookUpdate(Context context, Realm realm, Customer customer, PriceBook priceBook) {
        return priceBook != null && OrderHelper.isPriceBookValid(context, realm, priceBook, customer);
    }

    /** The price book a customer buys at: the shop's default one (0), as customers name none of their own. */
    public static long getCustomerPriceBookId(Context context, Realm realm, Customer customer) {
        return 0;
    }

    /** How many lines of an order are of a line's product. */
    public static int countProductInOrder(OrderOnline order, OrderDetail detail) {
        int count = 0;
        for (OrderDetail line : order.getOrderDetailsTemp()) {
            if (line.getProductId() == detail.getProductId()) count++;
        }
        return count;
    }
}
