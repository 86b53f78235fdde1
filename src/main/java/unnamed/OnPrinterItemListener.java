package unnamed;

import android.view.View;

/**
 * What a row of the printer list tells its screen: the row was tapped, its check box was clicked, or its delete
 * control was tapped.
 */
public interface OnPrinterItemListener {
    void onItemDelete(View itemView, int position);

    void onItemChecked(View itemView, int position, boolean isSelect);

    void onItemClick(View itemView, int position);
}
