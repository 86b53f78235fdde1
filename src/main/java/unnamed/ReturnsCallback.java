/*
 * Adds one page of returns to the tablet history. The first row of each page is skipped, the rest
 * are appended to activity.invoices, and the adapter is given the whole list. onFinish stops the
 * refresh indicator and clears isLoading whatever the outcome. A refused session shows a message
 * and restarts at the login in a cleared task.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.ui.LoginActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A page of the tablet history's returns: its rows (after the summary row the server puts first) join the list.
 */
public class ReturnsCallback extends BaseApiCallback<AppResponse<ReturnOnline>> {

    private final HistoryInvoiceActivity activity;

    public ReturnsCallback(Context context, HistoryInvoiceActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.mRefreshLayout.setRefreshing(false);
        activity.isLoading = false;
    }

    @Override
    public void onResponse(Call<AppResponse<ReturnOnline>> call, Response<AppResponse<ReturnOnline>> response) {
        super.onResponse(call, response);
        // A 401 gets no "no data" message on top of the session handling.
        if (response.code() == 401) return;
        if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
            List<ReturnOnline> data = response.body().getData();
            // A page holding only its first row adds nothing and leaves pageOffset unchanged.
            // Example: 26 rows add rows 1 to 25 and move pageOffset from 0 to 25; a page of 10
            // rows still moves it by 25.
            if (data.size() > 1) {
                activity.pageOffset += 25;
                activity.invoices.addAll(data.subList(1, data.size()));
                activity.invoiceAdapter.setData(activity.invoices);
            }
            activity.updateEmptyState();
        } else {
            // Any other code, or a null body or null data, shows msg_no_data.
            DeviceUtil.notifier.show(activity, activity.getString(R.string.msg_no_data), 3);
        }
    }

    @Override
    public void onSessionExpired() {
        DeviceUtil.notifier.show(activity, activity.getString(R.string.err_msg_invalid_session), 3);
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onFailure(Call<AppResponse<ReturnOnline>> call, Throwable t) {
        super.onFailure(call, t);
        // A cancelled call leaves the empty state as it is.
        if (!call.isCanceled()) activity.updateEmptyState();
    }
}
