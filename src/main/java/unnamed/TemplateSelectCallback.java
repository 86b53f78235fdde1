package unnamed;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

/**
 * A pick in a spinner of choices; index says which screen's.
 */
public final class TemplateSelectCallback implements FilterSpinnerAdapter.OnItemSelectListener {

    private final Object target;
    private final int index;

    public TemplateSelectCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onItemSelected(int position) {
        if (index != 2) return;
        // the tablet history's type filter: its rows depend on the permissions, so the title gives the type
        HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
        String title = activity.typeSpinnerAdapter.getItem(position);
        int code = title.equals(activity.getString(R.string.returns)) ? 3
                : title.equals(activity.getString(R.string.offline_invoice)) ? 5 : 1;
        activity.typeSpinnerAdapter.selectedPosition = position;
        activity.mSnTypes.setSelection(position);
        if (code != activity.filterType) {
            activity.filterType = code;
            activity.applyTypeFilter(code);
        }
    }
}
