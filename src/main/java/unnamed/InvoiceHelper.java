package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PriceBook;

import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductAttribute;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;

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

    /**
     * Adds the product to the invoice: one more on its line, or a new line of the given quantity (always, when the
     * settings add several lines for a product).
     */
    public static InvoiceDetail addProduct(Realm realm, Invoice invoice, Product product, double quantity) {
        boolean newLine = SessionManager.getSettings(realm).getAddMultipleProduct();
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            if (detail.getProductId() == product.getId() && !newLine) {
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

    /** The invoice's quantity and sub-total from its lines, each at its price less its discount. */
    public static void updateTotals(Invoice invoice) {
        double quantity = 0;
        double subTotal = 0;
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            quantity += detail.getQuantity();
            subTotal += detail.getQuantity() * (detail.getPrice() - detail.getDiscount());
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

    public static void calculateSubTotal(Invoice invoice) {
        updateTotals(invoice);
    }

    /** Brings the stored totals in line with the lines, in a transaction of its own when they differ. */
    public static void recalculate(Invoice invoice) {
        double quantity = invoice.getQuantity();
        double subTotal = invoice.getSubTotal();
        Realm realm = Realm.getDefaultInstance();
        boolean own = !realm.isInTransaction();
        if (own) realm.beginTransaction();
        updateTotals(invoice);
        boolean changed = quantity != invoice.getQuantity() || subTotal != invoice.getSubTotal();
        if (own && changed) realm.commitTransaction();
        else if (own) realm.cancelTransaction();
        realm.close();
    }

    /**
     * The invoice's lines, the newest first when the setting asks for it (0), else in the order they were added; the
     * other lines of a product follow its master line.
     */
    public static List<InvoiceDetail> getSortedDetails(Realm realm, Invoice invoice) {
        AppConfig settings = SessionManager.getSettings(realm);
        boolean newestFirst = settings == null || settings.getSortProductInInvoiceBy() == 0;
        List<InvoiceDetail> sorted = new ArrayList<>();
        for (InvoiceDetail master : invoice.getInvoiceDetails().where().equalTo("isMaster", true)
                .sort("id", newestFirst ? Sort.DESCENDING : Sort.ASCENDING).findAll()) {
            sorted.add(master);
            for (InvoiceDetail child : invoice.getInvoiceDetails()) {
                if (!child.isMaster() && child.getProductId() == master.getProductId()) sorted.add(child);
            }
        }
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            if (!sorted.contains(detail)) sorted.add(detail);
        }
        return sorted;
    }

    /** Sets the invoice's customer (null or id 0: the walk-in customer); a new customer drops the payments made. */
    public static void setCustomer(Context context, Realm realm, Invoice invoice, Customer customer, boolean resetPayments) {
        long customerId = customer != null ? customer.getId() : 0;
        if (resetPayments && customerId != invoice.getCustomerId()) invoice.getPayments().deleteAllFromRealm();
        applyCustomer(invoice, customer);
    }

    public static void applyCustomer(Invoice invoice, Customer customer) {
        invoice.setCustomerId(customer != null ? customer.getId() : 0);
        invoice.setCustomerName(customer != null && customer.getId() != 0 ? customer.getName() : null);
    }

    /** Copies the customer's current name into the invoice, which may have been edited since it was chosen. */
    public static void syncCustomer(Realm realm, Invoice invoice, Customer customer, boolean force) {
        if (customer != null && customer.isValid() && customer.getId() == invoice.getCustomerId()) {
            invoice.setCustomerName(customer.getId() != 0 ? customer.getName() : null);
        }
    }

    /** The shop's surcharges are added once, when the invoice is first saved. */
    public static void addDefaultSurcharge(Context context, Realm realm, Invoice invoice) {
        invoice.setAddSurcharge(true);
    }

    public static boolean isDebtWarning(Realm realm, Customer customer) {
        return customer.getDebt() > 0;
    }

    /** A price book may be used while it is not deleted; the general one (0) always. */
    public static boolean isPriceBookApplicable(Context context, Realm realm, PriceBook priceBook, Customer customer) {
        return priceBook != null && (priceBook.getId() == 0 || !priceBook.isDeleted());
    }

    public static boolean isPriceBookAllowed(Context context, Realm realm, Customer customer, PriceBook priceBook) {
        return isPriceBookApplicable(context, realm, priceBook, customer);
    }

    /** The current price book if it may still be used, else the shop's default. */
    public static long resolvePriceBookId(Context context, Realm realm, Customer customer, long current) {
        PriceBook priceBook = realm.where(PriceBook.class).equalTo("id", current).findFirst();
        return isPriceBookAllowed(context, realm, customer, priceBook) ? current : SessionManager.getDefaultPriceBookId(context);
    }

    public static void clearPromotions(Invoice invoice, Realm realm) {
        realm.beginTransaction();
        invoice.getInvoicePromotions().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /** The product's attribute values, as a line shows them: "Đỏ - XL". */
    public static Object getAttributes(Product product) {
        StringBuilder text = new StringBuilder();
        for (ProductAttribute attribute : product.getProductAttributes()) {
            if (text.length() > 0) text.append(" - ");
            text.append(attribute.getValue());
        }
        return text;
    }

    /** The other lines of the same product as the given one. */
    public static int countChildren(Invoice invoice, InvoiceDetail parent) {
        return (int) invoice.getInvoiceDetails().where().equalTo("productId", parent.getProductId())
                .equalTo("isMaster", false).count();
    }

    /** Another line of the parent's product, at the price-book price, one of it. */
    public static InvoiceDetail addChildDetail(Realm realm, Invoice invoice, Product product, PriceBook priceBook,
                                               InvoiceDetail parent) {
        InvoiceDetail child = realm.createObject(InvoiceDetail.class, Util.nextId(realm, InvoiceDetail.class, "id"));
        child.setMaster(false);
        child.setProductId(parent.getProductId());
        child.setProductCode(parent.getProductCode());
        child.setProductName(parent.getProductName());
        child.setProductFullName(parent.getProductFullName());
        child.setProductUnit(parent.getProductUnit());
        child.setProductSerialImei(parent.isProductSerialImei());
        child.setBatchExpireControl(parent.isBatchExpireControl());
        child.setQuantity(1);
        double price = product != null ? getPrice(realm, priceBook != null ? priceBook.getId() : 0, product) : parent.getPrice();
        child.setPrice(price);
        child.setUnitPrice(price);
        child.setSellPrice(price);
        invoice.getInvoiceDetails().add(child);
        return child;
    }

    /** A product's lines stand together in the invoice, its master line first. */
    public static void updateChildIndexes(Invoice invoice) {
        List<InvoiceDetail> ordered = new ArrayList<>();
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            if (ordered.contains(detail)) continue;
            for (InvoiceDetail line : invoice.getInvoiceDetails()) {
                if (line.getProductId() == detail.getProductId() && !ordered.contains(line)) ordered.add(line);
            }
        }
        invoice.getInvoiceDetails().clear();
        invoice.getInvoiceDetails().addAll(ordered);
    }
}
