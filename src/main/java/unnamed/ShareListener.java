package unnamed;

import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.ui.EditOrderActivity;

/** The template picker of a share, by index: 0 the order's bill opens as an image to share. */
public final class ShareListener implements BillContentFormatter.TemplateCallback {

    private final Object target;
    private final int index;

    public ShareListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onTemplateSelected(PrintingTemplate template) {
        switch (index) {
            case 0:
                ((EditOrderActivity) target).openPrintPreview();
                break;
            default:
        }
    }
}
