package unnamed;

import android.widget.TextView;

import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivity;
import net.teltaza.kiotviet.touch.R;

/**
 * The picks of a template or filter spinner, for every screen that has one; the index says which:
 * 1 the settings screen's invoice template, 3 its return template.
 */
public class TemplateSelectCallback implements TemplateSpinnerAdapter.OnTemplateSelectListener {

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
}
