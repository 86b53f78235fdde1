/*
 * Shows a product's images in a RecyclerView: each non-null entry shows its picture and a remove
 * control, and each null entry shows only the add control. Add and remove clicks go to the two
 * listeners with the row's position at click time. Pictures load through showImage, which reads
 * the file or URL on a new thread and posts the bitmap back to the view. The adapter holds the
 * caller's list itself, so the caller changes that list and then notifies the adapter.
 */
package net.teltaza.kiotviet.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.ProductImage;
import net.teltaza.kiotviet.touch.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import unnamed.ItemListener;

/**
 * The images of the product form, each with a remove icon; a null item is the slot that adds an image.
 */
public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.Holder> {

    private final Context context;
    private final List<ProductImage> images;
    private final ItemListener listener;
    private final ItemListener removeListener;

    public ProductImageAdapter(Context context, List<ProductImage> images, ItemListener listener,
                               ItemListener removeListener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        this.removeListener = removeListener;
    }

    /** An image file, or the image at a URL, or null when it can't be read. */
    public static Bitmap readImage(String image) {
        // A string starting with "http" (which also covers "https") is opened as a URL stream, and
        // anything else as a local file path. Try-with-resources closes the stream on both paths.
        // A failed open or read gives null, and decodeStream also gives null for bytes that are
        // not an image.
        try (InputStream in = image.startsWith("http") ? new URL(image).openStream() : new FileInputStream(image)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Shows an image file or the image at a URL, read off the main thread. */
    public static void showImage(ImageView view, String image) {
        // Clearing first keeps a recycled view from showing its previous picture while the new one
        // loads.
        view.setImageDrawable(null);
        // The tag records the image this view was last asked to show. A recycled view can be
        // rebound before an earlier read finishes, and the check in the posted task then drops the
        // stale bitmap.
        view.setTag(image);
        new Thread(() -> {
            Bitmap bitmap = readImage(image);
            view.post(() -> {
                if (image.equals(view.getTag())) view.setImageBitmap(bitmap);
            });
        }).start();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_product_image, parent, false));
        // The listeners are set once per holder and read the position when clicked, so a row that
        // has moved reports where it is now.
        holder.add.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.remove.setOnClickListener(v -> removeListener.onItemClick(v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ProductImage image = images.get(position);
        holder.add.setVisibility(image == null ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(image == null ? View.GONE : View.VISIBLE);
        if (image == null) {
            // Clears the add slot so a recycled view does not keep a picture from an earlier row.
            holder.image.setImageDrawable(null);
        } else {
            showImage(holder.image, image.getImage());
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View add;
        final View remove;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            add = view.findViewById(R.id.tv_add_image);
            remove = view.findViewById(R.id.iv_remove);
        }
    }
}
