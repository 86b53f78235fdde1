package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's orders from the server, stored in Realm (after the summary row the server puts first), with the time of
 * this order sync; the history's live lists then show them.
 */
public class OrdersCallback extends BaseApiCallback<AppResponse<OrderOnline>> {

    private final HistoryInvoiceActivity activity;

    public OrdersCallback(Context context, HistoryInvoiceActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.isLoading = false;
        activity.stopLoading();
    }

    @Override
    public void onSuccess(AppResponse<OrderOnline> body, Call<AppResponse<OrderOnline>> call,
                          Response<AppResponse<OrderOnline>> response) {
        List<OrderOnline> data = body.getData();
        activity.realm.executeTransaction(realm -> {
            if (data != null && data.size() > 1) realm.copyToRealmOrUpdate(data.subList(1, data.size()));
            SessionManager.getSettings(realm).setUpdateOrdersTime(DateUtil.now());
        });
    }
}
