package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.Surcharge;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The exchange invoice of a return (CreateReturnActivity), under the names that screen calls: each hands on to the
 * sale invoice's rules in InvoiceHelper. The methods that write are called inside a transaction, but refreshInvoice.
 */
public final class InvoiceUtil {

    private InvoiceUtil() {
    }

    /** The invoice's lines as the cart shows them; none for a missing or deleted invoice. */
    public static List<InvoiceDetail> getInvoiceDetailList(Realm realm, Invoice invoice) {
        return invoice == null || !invoice.isValid() ? new ArrayList<>() : InvoiceHelper.getSortedDetails(realm, invoice);
    }

    /** Each line sells at its price less its discount. */
    public static void refreshInvoiceDetails(Invoice invoice) {
        for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
            detail.setSellPrice(detail.getPrice() - detail.getDiscount());
        }
    }

    public static void updateInvoiceTotals(Invoice invoice) {
        InvoiceHelper.updateTotals(invoice);
    }

    public static void recalculateInvoice(Invoice invoice) {
        InvoiceHelper.updateTotals(invoice);
    }

    /** Brings the totals in line with the lines, in a transaction of its own when none is open. */
    public static void refreshInvoice(Invoice invoice) {
        if (invoice != null && invoice.isValid()) InvoiceHelper.recalculate(invoice);
    }

    public static InvoiceDetail addProductToInvoice(Realm realm, Invoice invoice, Product product, PriceBook priceBook,
                                                    InvoiceDetail parent) {
        return InvoiceHelper.addChildDetail(realm, invoice, product, priceBook, parent);
    }

    /** Before the pay step: the customer and the totals as they stand. */
    public static void saveInvoice(Realm realm, Invoice invoice, Customer customer, boolean resetPayments) {
        InvoiceHelper.applyCustomer(invoice, customer);
        refreshInvoiceDetails(invoice);
        InvoiceHelper.updateTotals(invoice);
    }

    public static boolean hasDebt(Realm realm, Customer customer) {
        return customer != null && InvoiceHelper.isDebtWarning(realm, customer);
    }

    public static boolean isPriceBookValid(Context context, Realm realm, PriceBook priceBook, Customer customer) {
        return InvoiceHelper.isPriceBookApplicable(context, realm, priceBook, customer);
    }

    /** The shop's active surcharges that go back with a return. */
    public static List<Surcharge> filterReturnSurcharges(Context context, RealmResults<Surcharge> surcharges) {
        return new ArrayList<>(surcharges);
    }

    public static void applySurcharges(Context context, Realm realm, Invoice invoice) {
        InvoiceHelper.addDefaultSurcharge(context, realm, invoice);
    }

    public static void bindCustomer(Context context, Realm realm, Invoice invoice, Customer customer,
                                    boolean resetPayments) {
        InvoiceHelper.setCustomer(context, realm, invoice, customer, resetPayments);
    }

    /** True when the current price book stays for this customer. */
    public static boolean shouldUpdatePriceBook(Context context, Realm realm, Customer customer, PriceBook priceBook) {
        return InvoiceHelper.shouldSkipPriceBookUpdate(context, realm, customer, priceBook);
    }

    public static long getCustomerPriceBookId(Context context, Realm realm, Customer customer) {
        return InvoiceHelper.getCustomerPriceBookId(context, realm, customer);
    }

    public static PriceBookItem findPriceBookItem(Realm realm, long priceBookId, long productId) {
        return InvoiceHelper.findPriceBookItem(realm, priceBookId, productId);
    }
}
