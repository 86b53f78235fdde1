/*
 * Prints a return using the server's copy of it when the call succeeds. A successful body replaces
 * both activity.invoice and activity.returnInvoice. A refused response other than 401,
 * onNetworkError and onRequestFailed all print from whatever activity.invoice already held. The
 * bill includes delivery only when both hasDelivery and printDelivery are true. onFinish closes
 * the progress dialog.
 */
package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The server's copy of a return to print: the bill is made from it (or from the copy on screen when the server can't
 * give it), then printed or shared.
 */
public class ReturnDetailCallback extends BaseApiCallback<ReturnOnline> {

    private final InvoiceHistoryDetailActivity activity;

    public ReturnDetailCallback(Context context, InvoiceHistoryDetailActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(ReturnOnline body, Call<ReturnOnline> call, Response<ReturnOnline> response) {
        // Both fields now point at the fresh copy, so the print below formats it.
        activity.invoice = activity.returnInvoice = body;
        print(body);
    }

    @Override
    public void onResponse(Call<ReturnOnline> call, Response<ReturnOnline> response) {
        super.onResponse(call, response);
        // Successful responses have already printed through onSuccess. A 401 prints nothing, so a
        // refused session gives no bill.
        if (!response.isSuccessful() && response.code() != 401) print(null);
    }

    @Override
    public void onNetworkError() {
        print(null);
    }

    @Override
    public void onRequestFailed(Call<ReturnOnline> call, Throwable t) {
        print(null);
    }

    /**
     * The bill always comes from activity.invoice: the server's copy after onSuccess, otherwise
     * the copy already on screen.
     */
    private void print(ReturnOnline fresh) {
        activity.billContent = BillContentFormatter.format(activity, activity.realm, activity.invoice, null,
                null, null, activity.hasDelivery && activity.printDelivery, activity.qrcode);
        activity.printInvoice();
    }

    @Override
    public void onSessionExpired() {
        Util.handleSessionExpired(activity);
    }
}
