package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;

/** The second search box of the list of invoices: a customer typed searches the server without the date range. */
public final class SearchTwoTextWatcher implements TextWatcher {

    private final InvoiceListDialogFragment fragment;

    public SearchTwoTextWatcher(InvoiceListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.searchTextTwo = s.toString().trim();
        fragment.mImgToolClearSearchTwo.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        SearchTextWatcher.search(fragment);
    }
}
