/*
 * A PagerAdapter that makes one fit-centred ImageView per URL, loads it through another adapter's
 * static showImage helper and adds it to the container. The view itself is the page key, so
 * isViewFromObject compares by identity and destroyItem removes that view. The list is kept by
 * reference, so getCount follows later changes to it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The pages of the product preview's images, one image a page.
 */
public final class ProductImageAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageUrls;

    public ProductImageAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Another adapter class has the same simple name, and the fully qualified name calls that
        // class's helper.
        net.teltaza.kiotviet.ui.adapter.ProductImageAdapter.showImage(image, imageUrls.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
