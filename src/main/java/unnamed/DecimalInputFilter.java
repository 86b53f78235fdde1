/*
 * Rejects an edit to a number field when the text it would produce has more than maxDecimals
 * digits after its first point. With hasSelection set, every edit passes.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets a number field take at most a given count of digits after its decimal point. */
public class DecimalInputFilter implements InputFilter {

    private final int maxDecimals;
    private final boolean hasSelection;

    public DecimalInputFilter(int maxDecimals, boolean hasSelection) {
        this.maxDecimals = maxDecimals;
        this.hasSelection = hasSelection;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (hasSelection) return null;
        // Builds the would-be text: with two decimals allowed, typing 5 into 1.2 gives 1.25 and is
        // kept, while typing into 1.25 gives three decimals and is dropped.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        return point >= 0 && result.length() - point - 1 > maxDecimals ? "" : null;
    }
}
