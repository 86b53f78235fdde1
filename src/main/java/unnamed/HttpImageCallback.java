/*
 * A Retrofit callback for an image list. On success it hands the images, with the id and saved
 * product fixed at construction, to the product form's save step. On failure the base class
 * handles the error first, and then the form's progress dialog is cancelled.
 */
package unnamed;

import android.app.Activity;

import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductImage;
import net.teltaza.kiotviet.ui.AddProductActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The answer to a copy's hosted images: the saved product is stored with them.
 */
public final class HttpImageCallback extends BaseApiCallback<List<ProductImage>> {

    private final AddProductActivity screen;
    private final long id;
    private final Product saved;

    public HttpImageCallback(Activity activity, AddProductActivity screen, Retrofit retrofit, long id, Product saved) {
        super(activity, retrofit);
        this.screen = screen;
        this.id = id;
        this.saved = saved;
    }

    @Override
    public void onSuccess(List<ProductImage> images, Call<List<ProductImage>> call, Response<List<ProductImage>> response) {
        AddProductActivity.onProductSaved(screen, id, saved, images);
    }

    @Override
    public void onFailure(Call<List<ProductImage>> call, Throwable throwable) {
        super.onFailure(call, throwable);
        // This runs after the base handling so the progress dialog does not stay up after a failed
        // request.
        screen.progressDialog.cancel();
    }
}
