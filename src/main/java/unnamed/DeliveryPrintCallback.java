package unnamed;

import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;

/**
 * A pick in a print template chooser (the formatter keeps the picked template): the screen goes on to make the bill
 * and print it; index says which screen.
 */
public final class DeliveryPrintCallback implements BillContentFormatter.TemplateCallback {

    private final Object target;
    private final int index;

    public DeliveryPrintCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onTemplateSelected(PrintingTemplate template) {
        if (index == 4 && target instanceof InvoiceHistoryDetailActivity) {
            ((InvoiceHistoryDetailActivity) target).buildBillContent();
        }
    }
}
