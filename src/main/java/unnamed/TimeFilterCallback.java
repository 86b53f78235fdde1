package unnamed;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

/**
 * A pick in a time filter; index says which screen's.
 */
public final class TimeFilterCallback implements FilterSpinnerAdapter.OnItemSelectListener {

    private final Object target;
    private final int index;

    public TimeFilterCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onItemSelected(int position) {
        if (index != 3) return;
        // the tablet history: the last entry opens the range picker, a preset reloads its range
        HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
        if (position == activity.timeSpinnerAdapter.getCount() - 1) {
            activity.dateRangePicker.show(activity.getFragmentManager(), "DatePickerDialog");
        } else if (position != activity.timeTypeIndex) {
            activity.setTimeRange(position);
            activity.timeSpinnerAdapter.selectedPosition = position;
            activity.mSnTimeTypes.setSelection(position);
            activity.clearInvoiceList();
            activity.refreshList();
        }
    }
}
