package unnamed;

import java.text.Normalizer;

/**
 * Text helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The text without Vietnamese diacritics, lower case: "Trần Thị Bình" gives "tran thi binh". */
    public static String unsign(String text) {
        if (text == null) return "";
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return decomposed.replace('đ', 'd').replace('Đ', 'D').toLowerCase();
    }
}
