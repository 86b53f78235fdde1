package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.SelectPickupAddressActivity;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;
import net.teltaza.kiotviet.util.Util;

import java.util.Locale;

/**
 * The search boxes of the lists: the pickup addresses are narrowed to those whose address, ward, district, province
 * or phone holds the text, without regard to case or accents; in the list of invoices and orders, a text typed
 * searches the server without the date range, and an empty box shows the range's list again.
 */
public final class SearchTextWatcher implements TextWatcher {

    private final Object target;

    public SearchTextWatcher(Object target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (target instanceof SelectPickupAddressActivity) {
            SelectPickupAddressActivity activity = (SelectPickupAddressActivity) target;
            String text = StringUtil.unsign(s.toString().trim()).toLowerCase(Locale.ROOT);
            activity.filteredAddresses.clear();
            for (PickupAddress address : activity.addresses) {
                if (StringUtil.unsign(address.getFormatAddress()).toLowerCase(Locale.ROOT).contains(text)) activity.filteredAddresses.add(address);
            }
            activity.adapter.items = activity.filteredAddresses;
            activity.adapter.notifyDataSetChanged();
        } else if (target instanceof InvoiceListDialogFragment) {
            InvoiceListDialogFragment fragment = (InvoiceListDialogFragment) target;
            fragment.searchText = s.toString().trim();
            fragment.mImgToolClearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            search(fragment);
        }
    }

    /** With a text in either box the list shows the server's search results, else the range's list again. */
    static void search(InvoiceListDialogFragment fragment) {
        boolean searching = !TextUtils.isEmpty(fragment.searchText) || !TextUtils.isEmpty(fragment.searchTextTwo);
        if (fragment.returnOrderCall != null) fragment.returnOrderCall.cancel();
        if (fragment.returnInvoiceCall != null) fragment.returnInvoiceCall.cancel();
        fragment.isReturnMode = searching;
        fragment.returnPageOffset = 0;
        fragment.returnedInvoices.clear();
        fragment.adapter.items = searching ? fragment.returnedInvoices : fragment.invoices;
        fragment.adapter.notifyDataSetChanged();
        if (searching) {
            fragment.loadReturnItems();
        } else {
            fragment.mTvTotalInvoice.setText(fragment.getString(fragment.listType == 1 ? R.string.invoice_list_total_order
                    : R.string.invoice_list_total_invoice, Util.formatNumber(fragment.totalCount)));
            fragment.tvNoInvoice.setVisibility(fragment.totalCount != 0 ? View.GONE : View.VISIBLE);
        }
    }
}
