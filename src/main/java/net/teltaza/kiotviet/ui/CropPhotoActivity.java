package net.teltaza.kiotviet.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImageView;

import net.teltaza.kiotviet.touch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops a picked image to a square and keeps it in a file of the app, whose path goes back under "PATH".
 */
public class CropPhotoActivity extends BaseActivity {

    public static final int REQUEST_CROP = 6989;
    static final String EXTRA_URI = "arg_image_uri";

    CropImageView mCropImageView;

    public static void start(Activity activity, Uri uri) {
        activity.startActivityForResult(new Intent(activity, CropPhotoActivity.class).putExtra(EXTRA_URI, uri), REQUEST_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.label_crop);
        mCropImageView = findViewById(R.id.crop_image_view);
        mCropImageView.setImageUriAsync(getIntent().getParcelableExtra(EXTRA_URI));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_crop) {
            crop();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    void crop() {
        Bitmap cropped = mCropImageView.getCroppedImage();
        File file = new File(getFilesDir(), "product_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (cropped == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException();
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_err_crop_image, Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("PATH", file.getAbsolutePath()));
        finish();
    }
}
