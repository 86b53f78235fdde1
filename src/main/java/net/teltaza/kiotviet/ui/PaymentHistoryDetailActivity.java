package net.teltaza.kiotviet.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.PaymentItem;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.realm.Realm;
import unnamed.DateUtil;

/**
 * A customer's payment receipt from the history (arg_invoice_id, its local id): its code, time, customer, method and
 * amount, and each invoice it paid with the amount paid on it.
 */
public class PaymentHistoryDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_code)
    TextView mTvCode;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_customer)
    TextView mTvCustomer;
    @BindView(R.id.tv_method)
    TextView mTvMethod;
    @BindView(R.id.tv_total)
    TextView mTvAmount;
    @BindView(R.id.l_invoices)
    LinearLayout mLnInvoices;

    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history_detail);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_payment_detail);
        realm = Realm.getDefaultInstance();
        PaymentReceiptOnline receipt = realm.where(PaymentReceiptOnline.class)
                .equalTo("localId", getIntent().getLongExtra("arg_invoice_id", -1)).findFirst();
        if (receipt == null) return;
        mTvCode.setText(receipt.getCode());
        mTvTime.setText(DateUtil.formatDate(receipt.getTransDate(), DateUtil.DATE_TIME_FORMAT));
        mTvCustomer.setText(receipt.getCustomerName() == null || receipt.getCustomerName().isEmpty()
                ? getString(R.string.customer_default_name) : receipt.getCustomerName());
        mTvMethod.setText(receipt.getMethod());
        mTvAmount.setText(Util.formatMoney(receipt.getAmount()));
        for (PaymentItem part : receipt.getPayments()) {
            if (part.getInvoiceId() == 0) continue;
            View row = getLayoutInflater().inflate(R.layout.item_detail_row, mLnInvoices, false);
            ((TextView) row.findViewById(R.id.tv_label)).setText(part.getInvoiceCode());
            ((TextView) row.findViewById(R.id.tv_value)).setText(Util.formatMoney(part.getAmount()));
            mLnInvoices.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
