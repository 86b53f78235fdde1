package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Printer;
import net.teltaza.kiotviet.touch.R;

import java.io.File;
import java.io.IOException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import printer.ReceiptPrinter;
import unnamed.BillContentFormatter;
import unnamed.SessionManager;

/**
 * Shows a bill ("arg_bill_content", made by BillContentFormatter) and sends it to the receipt printer, or shares it.
 * "arg_print_type" (0 invoice, 1 order, 3 return) and "arg_print_delivery" name what it is; "arg_print_invoice_code"
 * the document. Right after a sale ("arg_from_history" unset) it prints at once, unless "arg_print_manually", and
 * leaving it goes back to the sale screen when it was started in a task of its own. "arg_share_invoice_image" opens
 * the share at once; "arg_is_share_allow" offers sharing, "arg_is_print_preview_allow" printing from a share.
 */
public class PrintBillActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_bill_content)
    TextView mTvBillContent;
    @BindView(R.id.btn_print)
    View mBtnPrint;
    @BindView(R.id.btn_share)
    View mBtnShare;

    String content;
    String code;
    boolean fromHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_bill);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        content = intent.getStringExtra("arg_bill_content");
        code = intent.getStringExtra("arg_print_invoice_code");
        fromHistory = intent.getBooleanExtra("arg_from_history", false);
        int type = intent.getIntExtra("arg_print_type", 0);
        setTitle(intent.getBooleanExtra("arg_print_delivery", false) ? R.string.title_print_delivery
                : type == 1 ? R.string.title_print_order : type == 3 ? R.string.title_print_return : R.string.title_print_bill);
        if (code != null) getSupportActionBar().setSubtitle(code);
        mTvBillContent.setText(content);
        // the bill is made: a template picked for it does not stand for the next one
        BillContentFormatter.pickedTemplateId = 0;
        boolean seeBefore;
        try (Realm realm = Realm.getDefaultInstance()) {
            seeBefore = SessionManager.getSettings(realm).getSeePrintingBefore();
        }
        boolean share = intent.getBooleanExtra("arg_share_invoice_image", false);
        mBtnShare.setVisibility(share || intent.getBooleanExtra("arg_is_share_allow", false) ? View.VISIBLE : View.GONE);
        mBtnPrint.setVisibility(!share || intent.getBooleanExtra("arg_is_print_preview_allow", false) ? View.VISIBLE : View.GONE);
        if (content == null) {
            finish();
        } else if (share) {
            onShare();
        } else if (!fromHistory && !intent.getBooleanExtra("arg_print_manually", false) && !seeBefore) {
            onPrint();
        }
    }

    /**
     * On the printer the settings chose, as many copies as they ask for an invoice or a return, opening the cash drawer
     * when they ask for it; nothing while the printer is off in the settings.
     */
    @OnClick(R.id.btn_print)
    void onPrint() {
        try (Realm realm = Realm.getDefaultInstance()) {
            AppConfig config = SessionManager.getSettings(realm);
            if (!config.getEnablePrinter()) {
                Toast.makeText(this, R.string.msg_printer_off, Toast.LENGTH_LONG).show();
                return;
            }
            Printer printer = SessionManager.getSelectedPrinter(this, realm);
            int copies = getIntent().getIntExtra("arg_print_type", 0) == 3 ? config.getPrintNumberOfBillReturn()
                    : config.getPrintNumberOfBill();
            File bill = null;
            for (int i = 0; i < Math.max(1, copies); i++) bill = ReceiptPrinter.print(this, printer, code, content);
            if (config.getPrinterOpenCashDrawer()) ReceiptPrinter.openCashDrawer(bill);
            Toast.makeText(this, R.string.msg_printed, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.err_msg_print, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_share)
    void onShare() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
        if (code != null) send.putExtra(Intent.EXTRA_SUBJECT, code);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    @Override
    public void finish() {
        // printed right after a sale in a task of its own: the next sale follows
        if (!fromHistory && isTaskRoot()) startActivity(new Intent(this, SaleFirstActivity.class));
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
