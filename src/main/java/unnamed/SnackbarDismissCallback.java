package unnamed;

import android.view.View;

/** A snackbar's "Ok": the snackbar closes itself. */
public final class SnackbarDismissCallback implements View.OnClickListener {

    public static final SnackbarDismissCallback INSTANCE = new SnackbarDismissCallback();

    @Override
    public void onClick(View view) {
    }
}
