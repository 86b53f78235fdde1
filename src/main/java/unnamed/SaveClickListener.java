package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * The dialogs' save buttons, by index: 6 the product preview asks for the storage its images are saved to.
 */
public final class SaveClickListener implements DialogInterface.OnClickListener {

    private final Object target;
    private final int index;

    public SaveClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 6:
                ActivityCompat.requestPermissions((Activity) target, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1200);
                break;
            default:
        }
    }
}
