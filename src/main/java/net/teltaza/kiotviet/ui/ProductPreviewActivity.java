package net.teltaza.kiotviet.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rd.PageIndicatorView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.service.DownloadProductImageService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;

import unnamed.ApiClientFactory;
import unnamed.CancelClickListener;
import unnamed.HtmlImageGetter;
import unnamed.NavigationClickListener;
import unnamed.ProductDetailCallback;
import unnamed.ProductImageAdapter;
import unnamed.SaveClickListener;

/**
 * Shows a product found in the local Realm by arg_product_id and loads its detail from the API. It
 * saves one or all of the product's images through DownloadProductImageService.
 */
public class ProductPreviewActivity
        extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.pager)
    public ViewPager mViewPager;
    @BindView(R.id.ln_img_item_frame)
    public View mViImages;
    @BindView(R.id.product_desc_active_ele_frame)
    public View frameProductActiveElement;
    @BindView(R.id.product_active_ele)
    public TextView tvProductActiveElement;
    @BindView(R.id.product_content_frame)
    public View frameProductContent;
    @BindView(R.id.product_content)
    public TextView tvProductContent;
    @BindView(R.id.product_manufacturer_name_frame)
    public View frameProductManufacturerName;
    @BindView(R.id.product_manufacturer_name)
    public TextView tvProductManufacturerName;
    @BindView(R.id.product_note)
    public TextView tvProductNote;
    @BindView(R.id.product_note_frame)
    public View frameProductNote;

    @BindView(R.id.tv_product_name)
    public TextView tvProductName;

    @BindView(R.id.indicator_image_page)
    public PageIndicatorView mPageIndicatorView;

    public ProgressDialog progressDialog;

    public Realm realm;
    public AppApi api;
    public Product product;
    public Call<Product> productCall;
    public ProductImageAdapter imageAdapter;
    public List<String> imageUrls;

    public boolean downloadAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_preview);

        ButterKnife.bind(this, getWindow().getDecorView());

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 25));

        setTitle("");


        imageUrls = new ArrayList<>();
        realm = Realm.getDefaultInstance();


        // A missing extra reads as -1. When no stored product matches, the screen finishes before
        // the dialog or request exists, so productCall stays null for onDestroy.
        long productId = getIntent().getLongExtra("arg_product_id", -1);
        product = realm.where(Product.class).equalTo("id", productId).findFirst();

        if (product == null) {
            finish();
            return;
        } else {
            bindProductData();
        }

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it with back or an outside touch while
        // loading or saving.
        progressDialog.setCancelable(false);

        ApiClientFactory.apiService = Util.createApiService(ApiClientFactory.createRetrofit(this, false));
        api = ApiClientFactory.getApiService();


        mToolbar.setTitle(product.getCode());

        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.show();

        productCall = api.getProductDetail(product.getId());
        productCall.enqueue(new ProductDetailCallback(this, this));
    }

    /**
     * Fills the text fields from product. In the first three sections an empty value hides the
     * frame only when its view holds no earlier text, so a later call with empty data keeps what
     * was shown before. The description frame always follows the current value.
     */
    public final void bindProductData() {
        tvProductName.setText(product.getName());

        if (!TextUtils.isEmpty(product.getActiveElement())) {
            tvProductActiveElement.setText(product.getActiveElement());
            frameProductActiveElement.setVisibility(View.VISIBLE);
        } else {
            if (tvProductActiveElement.getText() == null || tvProductActiveElement.getText().length() <= 0) {
                frameProductActiveElement.setVisibility(View.GONE);
            }

        }

        if (!TextUtils.isEmpty(product.getContent())) {
            tvProductContent.setText(product.getContent());
            frameProductContent.setVisibility(View.VISIBLE);
        } else {
            if (tvProductContent.getText() == null || tvProductContent.getText().length() <= 0) {
                frameProductContent.setVisibility(View.GONE);
            }
        }

        // The local manufacturer name wins; the global one is shown only when the local name is
        // empty.
        if (!TextUtils.isEmpty(product.getManufacturerName()) || !TextUtils.isEmpty(product.getGlobalManufacturerName())) {

            tvProductManufacturerName.setText(TextUtils.isEmpty(product.getManufacturerName()) ? product.getGlobalManufacturerName() : product.getManufacturerName());
            frameProductManufacturerName.setVisibility(View.VISIBLE);
        } else {
            if (tvProductManufacturerName.getText() == null || tvProductManufacturerName.getText().length() <= 0) {
                frameProductManufacturerName.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(product.getDescription())) {
            // The description is HTML; HtmlImageGetter supplies the drawables for its image tags.
            tvProductNote.setText(Html.fromHtml(product.getDescription(), new HtmlImageGetter(this, tvProductNote), null));
            frameProductNote.setVisibility(View.VISIBLE);
        } else {
            frameProductNote.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu depends on how many image URLs are known. With none it is cleared, with exactly
        // one only download_one shows, and with more only action_more shows.
        if (imageUrls.size() == 0) {
            menu.clear();
        } else if (imageUrls.size() == 1) {
            menu.findItem(R.id.download_one).setVisible(true);
            menu.findItem(R.id.action_more).setVisible(false);
        } else {
            menu.findItem(R.id.download_one).setVisible(false);
            menu.findItem(R.id.action_more).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_product_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (productCall != null) {
            productCall.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Guarded because onCreate can finish early. The realm is opened before that point, and an
        // already closed realm is not closed again.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download:
            case R.id.download_one:
                // The mode is kept in a field so it survives the permission round trip;
                // onRequestPermissionsResult repeats the save with it.
                downloadAll = false;
                saveImages(downloadAll);
                break;

            case R.id.download_all:
                downloadAll = true;
                saveImages(downloadAll);
                break;
        }

        return false;
    }

    public final void saveImages(boolean download_all) {

        // Below M the storage permission is granted at install, so saving starts at once. From M
        // on it is checked at runtime first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage_write_permission_state = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (storage_write_permission_state != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, an explaining dialog comes first, and its buttons are
                // handled by CancelClickListener and SaveClickListener.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog dialog_request_storage_permission = new AlertDialog.Builder(this).create();
                    dialog_request_storage_permission.setTitle(R.string.msg_title_request_permission_write_read_ex_storage);
                    dialog_request_storage_permission.setMessage(getString(R.string.msg_request_permission__write_read_ex_storage));
                    dialog_request_storage_permission.setCancelable(false);

                    dialog_request_storage_permission.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new CancelClickListener(this, 2));
                    dialog_request_storage_permission.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new SaveClickListener(this, 6));

                    dialog_request_storage_permission.show();

                } else {

                    // Write and read are asked for together. The answer arrives in
                    // onRequestPermissionsResult under the same request code.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                            1200);

                }
            } else {
                progressDialog.setMessage(getString(R.string.saving_image));
                progressDialog.show();


                Intent intent = new Intent(this, DownloadProductImageService.class);

                List<String> imageUrls = new ArrayList<>();
                if (download_all) {
                    imageUrls.addAll(this.imageUrls);
                } else {
                    // Single mode saves only the page shown in the pager. Its position indexes
                    // imageUrls, so the pager must list the same URLs in the same order.
                    imageUrls.add(this.imageUrls.get(mViewPager.getCurrentItem()));
                }

                // The cast holds because the local list was created as an ArrayList above.
                intent.putStringArrayListExtra("arg_url_image", (ArrayList<String>) imageUrls);
                intent.putExtra("arg_product_name", product.getName());
                // The service reports back through this receiver. Its Handler is created on the
                // current thread, so onReceiveResult runs on that thread.
                intent.putExtra("arg_receiver_download", new DownloadReceiver(new Handler()));

                DownloadProductImageService.Companion.enqueueWork(this, intent);
            }
        } else {
            progressDialog.setMessage(getString(R.string.saving_image));
            progressDialog.show();


            Intent intent = new Intent(this, DownloadProductImageService.class);

            List<String> imageUrls = new ArrayList<>();
            if (download_all) {
                imageUrls.addAll(this.imageUrls);
            } else {
                imageUrls.add(this.imageUrls.get(mViewPager.getCurrentItem()));
            }

            intent.putStringArrayListExtra("arg_url_image", (ArrayList<String>) imageUrls);
            intent.putExtra("arg_product_name", product.getName());
            intent.putExtra("arg_receiver_download", new DownloadReceiver(new Handler()));

            DownloadProductImageService.Companion.enqueueWork(this, intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1200:

                // An empty result counts as denied, as when the request is interrupted. Every
                // entry, read included, must be granted before the save is retried.
                boolean isWritePermissionGranted = grantResults.length >= 1;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isWritePermissionGranted = false;
                        break;
                    }
                }

                if (isWritePermissionGranted) {
                    saveImages(downloadAll);
                }

                break;
        }
    }


    public class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Only this result code is handled. A value of 1 under arg_receiver_download means
            // success and anything else failure; both cases close the progress dialog.
            if (resultCode == 8344) {
                int message = resultData.getInt("arg_receiver_download") == 1 ? 1 : 2;

                if (message == 1) {
                    progressDialog.dismiss();
                    Toast.makeText(ProductPreviewActivity.this, getString(R.string.title_save_image), Toast.LENGTH_LONG).show();

                } else if (message == 2) {
                    progressDialog.dismiss();
                    Toast.makeText(ProductPreviewActivity.this, getString(R.string.msg_err_save_image), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
