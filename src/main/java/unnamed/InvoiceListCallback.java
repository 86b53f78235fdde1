package unnamed;

import net.teltaza.kiotviet.io.model.Privilege;

/** The host of the list of invoices and orders (InvoiceListDialogFragment). */
public interface InvoiceListCallback {

    /** The rights of the user, which decide what the list shows. */
    Privilege getPrivilege();

    /** An invoice was picked, to be returned. */
    void onInvoiceSelected(long id, String code);

    /** A return without an invoice was asked for. */
    void onQuickReturn();
}
