package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.ReturnInvoiceOnLine;

import io.realm.Realm;

/**
 * The bill of a return with the invoice of the goods taken in exchange: the return's bill, then the invoice's.
 */
public final class ReturnBillContentBuilder {

    private ReturnBillContentBuilder() {
    }

    public static String build(Context context, Realm realm, ReturnInvoiceOnLine returnInvoice) {
        String bill = BillContentFormatter.format(context, realm, returnInvoice.getReturn(), null, null, null, false, null);
        if (returnInvoice.getInvoice() == null) return bill;
        return bill + "\n" + BillContentFormatter.format(context, realm, returnInvoice.getInvoice(), null, null, null, false, null);
    }
}
