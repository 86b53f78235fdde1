/*
 * A Robolectric test for the product preview reached by long-clicking a product on the sale
 * screen. It first uploads two images for the product through the API. It then checks that the
 * preview shows the product's name and one pager page and indicator dot per image. The save-all
 * action starts DownloadProductImageService, which the test runs synchronously; the two images
 * land in the public Pictures directory. The test also checks that a save still running when the
 * screen is recreated leaves no progress dialog showing.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.service.DownloadProductImageService;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import unnamed.ApiClientFactory;

public class ProductPreviewActivityTest extends ShopTestCase {

    @Test
    public void thePreviewShowsAProductAndSavesItsImages() throws Exception {
        SaleFirstActivity sale = signIn();
        // the product has two images on the server
        ApiClientFactory.createRetrofit(app, true).create(AppApi.class).updateImage(6, List.of(
                MultipartBody.Part.createFormData("image", "a.jpg", RequestBody.create(new byte[]{1, 2, 3}, MediaType.parse("image/jpg"))),
                MultipartBody.Part.createFormData("image", "b.jpg", RequestBody.create(new byte[]{4, 5}, MediaType.parse("image/jpg")))))
                .execute();

        // The product rows exist only after layout, so the loop below can find the row by its
        // name.
        SaleFirstActivityTest.layOut(sale.mRvProducts);
        for (int i = 0; i < sale.mRvProducts.getChildCount(); i++) {
            View row = sale.mRvProducts.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_product_name)).getText().toString().equals("Gạo ST25 túi 5kg")) {
                // A long click opens a dialog of actions; its first item starts the preview.
                row.performLongClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(sale).getNextStartedActivity();
        ProductPreviewActivity preview = Robolectric.buildActivity(ProductPreviewActivity.class, started).setup().get();
        // The preview loads the product and its images behind a progress dialog.
        waitFor(() -> !preview.progressDialog.isShowing());

        assertEquals("Gạo ST25 túi 5kg", preview.tvProductName.getText().toString());
        assertEquals(2, preview.mViewPager.getAdapter().getCount());
        // Each uploaded image gives one pager page and one indicator dot.
        assertEquals(2, preview.mPageIndicatorView.getCount());

        // Storage permissions are granted first, so the menu action goes on to start the download
        // service.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(preview).clickMenuItem(R.id.download_all);
        Intent work = shadowOf(app).getNextStartedService();
        // Running the IntentService's handleIntent directly makes the download happen in the test
        // thread before the next wait.
        Robolectric.buildIntentService(DownloadProductImageService.class, work).create().handleIntent();
        waitFor(() -> !preview.progressDialog.isShowing());

        assertEquals(preview.getString(R.string.title_save_image), ShadowToast.getTextOfLatestToast());
        // The two downloaded images are saved as two files in the public Pictures directory.
        assertEquals(2, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

        // a save still running when the screen is recreated leaves no progress dialog behind
        shadowOf(preview).clickMenuItem(R.id.download_all);
        // The second save has started a service that never runs, so its progress is still pending
        // when the screen is recreated.
        preview.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper drains, the progress dialog on the activity reference the test holds is
        // not showing.
        assertFalse(preview.progressDialog.isShowing());
    }
}
