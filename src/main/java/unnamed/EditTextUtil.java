package unnamed;

import android.widget.EditText;

/** Checks on text fields. */
public final class EditTextUtil {

    private EditTextUtil() {
    }

    /** True when the field holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }
}
