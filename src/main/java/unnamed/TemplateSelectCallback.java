package unnamed;

import android.widget.TextView;

import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivity;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

/**
 * The picks of a template or filter spinner, for every screen that has one; the index says which:
 * 1 the settings screen's invoice template, 2 the tablet history's type filter, 3 the settings' return template.
 */
public class TemplateSelectCallback implements TemplateSpinnerAdapter.OnTemplateSelectListener,
        FilterSpinnerAdapter.OnItemSelectListener {

    private final Object target;
    private final int index;

    public TemplateSelectCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onTemplateSelected(PrintingTemplate template) {
        switch (index) {
            case 1: {
                SettingsTabletActivity activity = (SettingsTabletActivity) target;
                activity.setDefaultInvoiceTemplateId(template.getId());
                ((TextView) activity.findViewById(R.id.tvPrinterTemplateKindInvoice)).setText(template.getName());
                break;
            }
            case 3: {
                SettingsTabletActivity activity = (SettingsTabletActivity) target;
                activity.setDefaultReturnTemplateId(template.getId());
                ((TextView) activity.findViewById(R.id.tvPrinterTemplateKindReturn)).setText(template.getName());
                break;
            }
        }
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
