/*
 * Html needs a drawable for each image at once, so this returns an empty LevelListDrawable. A new
 * thread reads the bitmap and posts back to the view's thread, where the bitmap becomes level 1
 * with its own size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import net.teltaza.kiotviet.ui.adapter.ProductImageAdapter;

/**
 * The images of an HTML text: each is read off the main thread, and the text is shown again with it.
 */
public final class HtmlImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        new Thread(() -> {
            Bitmap bitmap = ProductImageAdapter.readImage(source);
            // A failed read leaves the holder empty, so the image shows as nothing.
            if (bitmap == null) return;
            textView.post(() -> {
                holder.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                holder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                holder.setLevel(1);
                // Setting the same text again makes the view lay out the image span at its new
                // size.
                textView.setText(textView.getText());
            });
        }).start();
        return holder;
    }
}
