package unnamed;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/** Text with simple HTML marks (bold, line breaks) for a view. */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
