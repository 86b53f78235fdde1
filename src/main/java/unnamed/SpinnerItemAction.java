package unnamed;

import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;

/** The rows of the filter spinners, by index: 5 a time range of the list of invoices and orders. */
public final class SpinnerItemAction implements FilterSpinnerAdapter.OnItemSelectListener {

    private final Object target;
    private final int index;

    public SpinnerItemAction(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onItemSelected(int position) {
        switch (index) {
            case 5: {
                InvoiceListDialogFragment fragment = (InvoiceListDialogFragment) target;
                fragment.moreFilterAdapter.selectedPosition = position;
                fragment.spTimeFilter.setSelection(position);
                fragment.onItemSelected(null, null, position, position);
                break;
            }
            default:
        }
    }
}
