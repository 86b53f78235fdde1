/*
 * A Retrofit callback for the product preview. A successful reply with a body replaces the
 * screen's product and rebinds its fields. It also rebuilds the image URL list and a new pager
 * adapter, sets the page indicator's count, and hides the image area when there are no images. The
 * progress dialog is dismissed on every reply and on failure.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductImage;
import net.teltaza.kiotviet.ui.ProductPreviewActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The product preview's detail from the server: the product is shown again, with its images in the pager.
 */
public final class ProductDetailCallback implements Callback<Product> {

    private final Activity activity;
    private final ProductPreviewActivity screen;

    public ProductDetailCallback(Activity activity, ProductPreviewActivity screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onResponse(Call<Product> call, Response<Product> response) {
        Product product = response.body();
        if (response.isSuccessful() && product != null) {
            screen.product = product;
            screen.bindProductData();
            screen.imageUrls.clear();
            // The list is cleared first, so a repeated load does not add to the images from an
            // earlier reply.
            for (ProductImage image : product.getListImage()) screen.imageUrls.add(image.getImage());
            screen.imageAdapter = new ProductImageAdapter(activity, screen.imageUrls);
            screen.mViewPager.setAdapter(screen.imageAdapter);
            screen.mPageIndicatorView.setCount(screen.imageUrls.size());
            // Each successful reply adds another listener, which moves the indicator to the
            // selected page.
            screen.mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    screen.mPageIndicatorView.setSelection(position);
                }
            });
            screen.mViImages.setVisibility(screen.imageUrls.isEmpty() ? View.GONE : View.VISIBLE);
            screen.invalidateOptionsMenu();
        }
        screen.progressDialog.dismiss();
    }

    @Override
    public void onFailure(Call<Product> call, Throwable t) {
        screen.progressDialog.dismiss();
    }
}
