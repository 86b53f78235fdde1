package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.util.Util;

import io.realm.Realm;
import io.realm.RealmList;

/** A return's figures (CreateReturnActivity): its quantity and total, and its share of the invoice's discount. */
public final class ReturnCalculator {

    private ReturnCalculator() {
    }

    public static long getDefaultPriceBookId(Context context, Realm realm, Customer customer) {
        return SessionManager.getDefaultPriceBookId(context);
    }

    /** Σ quantity × sell price of the return's lines. */
    public static double calculateReturnTotal(Return returnOrder) {
        double total = 0;
        for (ReturnDetail detail : returnOrder.getReturnDetails()) {
            total += detail.getQuantity() * detail.getSellPrice();
        }
        return total;
    }

    /**
     * The return's quantity and sub-total from its lines, written in a transaction of its own when none is open (and
     * only when they changed, so that a change listener that calls this settles).
     */
    public static void refreshReturn(Return returnOrder) {
        double quantity = 0;
        for (ReturnDetail detail : returnOrder.getReturnDetails()) {
            quantity += detail.getQuantity();
        }
        double subTotal = calculateReturnTotal(returnOrder);
        if (quantity == returnOrder.getQuantity() && subTotal == returnOrder.getSubTotal()) return;
        Realm realm = Realm.getDefaultInstance();
        boolean own = !realm.isInTransaction();
        if (own) realm.beginTransaction();
        returnOrder.setQuantity(quantity);
        returnOrder.setSubTotal(subTotal);
        if (own) realm.commitTransaction();
        realm.close();
    }

    /** A quick return is received by the user who makes it, at the shop the session is in. */
    public static void applyReturnDetails(Context context, Realm realm, Return returnOrder) {
        returnOrder.setReceivedById(returnOrder.getCreatedBy());
        returnOrder.setRetailerId(SessionManager.getRetailer(realm).getId());
    }

    /**
     * The invoice's discount in proportion to what is returned: a 10,000 discount on a 100,000 invoice gives 4,000 on
     * 40,000 returned.
     */
    public static double calculateReturnDiscount(Return returnOrder, InvoiceOnline invoice) {
        if (invoice == null || invoice.getDiscount() == 0 || invoice.getSubTotal() == 0) return 0;
        return Util.roundMoney(invoice.getDiscount() * calculateReturnTotal(returnOrder) / invoice.getSubTotal());
    }

    public static RealmList<ReturnDetail> getReturnDetailList(Realm realm, Return returnOrder) {
        return returnOrder.getReturnDetails();
    }

    /** True when a product of the invoice is not in the local catalogue: the branch data is synced first. */
    public static boolean isOnlineInvoiceChanged(Realm realm, InvoiceOnline invoice) {
        for (InvoiceDetailOnline detail : invoice.getInvoiceDetails()) {
            if (realm.where(Product.class).equalTo("id", detail.getProductId()).findFirst() == null) return true;
        }
        return false;
    }
}
