/*
 * Rebuilds the pickup-address screen's lists from the server reply. The screen's default address
 * comes first, if there is one, followed by the returned addresses. The address whose id matches
 * the screen's chosen id becomes the only checked one. The filtered list is then reset to the full
 * list, the count label is updated and the adapter is refreshed. Session and network errors show a
 * long toast, and onFinish dismisses the progress dialog.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.SelectPickupAddressActivity;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The branch's pickup addresses from the server: the branch's own address first, then the server's, the one the
 * caller has now checked.
 */
public class PickupAddressesCallback extends BaseApiCallback<AppResponse<PickupAddress>> {

    private final SelectPickupAddressActivity activity;

    public PickupAddressesCallback(SelectPickupAddressActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(AppResponse<PickupAddress> body, Call<AppResponse<PickupAddress>> call,
                          Response<AppResponse<PickupAddress>> response) {
        activity.addresses.clear();
        if (activity.defaultPickupAddress != null) activity.addresses.add(activity.defaultPickupAddress);
        if (body.getData() != null) activity.addresses.addAll(body.getData());
        for (PickupAddress address : activity.addresses) {
            // An id of 0 or less never matches, so no check flag changes and each address keeps
            // its previous flag.
            if (address.getId() == activity.pickupAddressId && activity.pickupAddressId > 0) {
                for (PickupAddress other : activity.addresses) other.setCheck(other == address);
            }
        }
        activity.filteredAddresses.clear();
        activity.filteredAddresses.addAll(activity.addresses);
        // Only the server's rows count, and they are added to the running value rather than
        // replacing it: 3 returned on a total of 0 gives 3, and the default address adds nothing.
        activity.totalPickupAddress += body.getData() == null ? 0 : body.getData().size();
        activity.tvCount.setText(activity.getString(R.string.total_pickup_address,
                Util.formatNumber(activity.totalPickupAddress)));
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onSessionExpired() {
        Toast.makeText(context, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkError() {
        Toast.makeText(context, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
    }
}
