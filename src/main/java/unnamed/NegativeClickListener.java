package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/** The "dismiss" answer of a screen's dialog that does not close by itself: 6, the cart's cancel dialog. */
public class NegativeClickListener implements MaterialDialog.SingleButtonCallback {
    private final Object target;
    private final int index;

    public NegativeClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (index) {
            case 6:
                dialog.dismiss();
                break;
            default:
        }
    }
}
