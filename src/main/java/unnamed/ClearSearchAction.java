package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;

/** The clear icons of the search boxes, by index: 0 the list's second search box (customer) is emptied. */
public final class ClearSearchAction implements View.OnClickListener {

    private final Object target;
    private final int index;

    public ClearSearchAction(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0: {
                InvoiceListDialogFragment fragment = (InvoiceListDialogFragment) target;
                fragment.mEtToolSearchTwo.getText().clear();
                fragment.mImgToolClearSearchTwo.setVisibility(View.GONE);
                break;
            }
            default:
        }
    }
}
