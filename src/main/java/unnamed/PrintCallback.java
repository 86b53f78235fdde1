package unnamed;

import android.content.DialogInterface;

import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;

/**
 * A pick in a print template chooser: the screen goes on to make the bill and print it; index says which screen.
 */
public final class PrintCallback implements DialogInterface.OnClickListener {

    private final Object target;
    private final int index;

    public PrintCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (index == 4 && target instanceof InvoiceHistoryDetailActivity) {
            ((InvoiceHistoryDetailActivity) target).buildBillContent();
        }
    }
}
