/* Stand-in for the barcode scanner: the camera is a device that can't be had here, so the code is typed in instead,
   and returned to the caller as a scan's result. */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import net.teltaza.kiotviet.touch.R;

public class ScannerActivity extends BaseActivity {

    private static final String EXTRA_RESULT = "scan_result";

    /** The code a scan returned. */
    public static String getScanResult(Intent data) {
        return data.getStringExtra(EXTRA_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        setTitle(R.string.title_scanner);
        EditText code = findViewById(R.id.edt_code);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (TextUtils.isEmpty(code.getText())) return;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code.getText().toString().trim()));
            finish();
        });
    }
}
