package net.teltaza.kiotviet.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.User;
import net.teltaza.kiotviet.touch.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import unnamed.DateUtil;

/**
 * The receiver, time and note of the return being made ("arg_return_id", its local id; "arg_invoice_code" the invoice
 * it returns). The exchange invoice ("ARG_INVOICE_ID") takes the same time, seller and note.
 */
public class ReturnInfoActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sp_seller)
    Spinner mSpSeller;
    @BindView(R.id.et_purchase_time)
    EditText mEtPurchaseTime;
    @BindView(R.id.et_note)
    EditText mEtNote;

    Realm realm;
    Return returnOrder;
    Invoice invoice;
    List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_info);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.return_info_title);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("arg_invoice_code"));
        realm = Realm.getDefaultInstance();
        returnOrder = realm.where(Return.class).equalTo("localId", getIntent().getLongExtra("arg_return_id", 0)).findFirst();
        if (returnOrder == null) {
            finish();
            return;
        }
        invoice = realm.where(Invoice.class).equalTo("localId", getIntent().getLongExtra("ARG_INVOICE_ID", 0)).findFirst();
        users = realm.where(User.class).findAll();
        List<String> names = new ArrayList<>();
        for (User user : users) names.add(user.getUserName());
        mSpSeller.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        for (int i = 0; i < users.size(); i++) if (users.get(i).getId() == returnOrder.getReceivedById()) mSpSeller.setSelection(i);
        long time = returnOrder.getReturnDate() == null ? 0 : DateUtil.parseDateTime(returnOrder.getReturnDate());
        mEtPurchaseTime.setText(new SimpleDateFormat(InvoiceInfoActivity.TIME_FORMAT, Locale.US).format(time > 0 ? new Date(time) : new Date()));
        mEtNote.setText(returnOrder.getDescription());
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        long time;
        try {
            time = new SimpleDateFormat(InvoiceInfoActivity.TIME_FORMAT, Locale.US).parse(mEtPurchaseTime.getText().toString().trim()).getTime();
        } catch (ParseException e) {
            mEtPurchaseTime.setError(getString(R.string.err_msg_invalid_time, InvoiceInfoActivity.TIME_FORMAT));
            return;
        }
        int seller = mSpSeller.getSelectedItemPosition();
        String note = mEtNote.getText().toString().trim();
        realm.beginTransaction();
        if (seller >= 0) returnOrder.setReceivedById(users.get(seller).getId());
        returnOrder.setReturnDate(DateUtil.formatServerDate(time));
        returnOrder.setDescription(note);
        if (invoice != null) {
            if (seller >= 0) invoice.setSoldById(users.get(seller).getId());
            invoice.setPurchaseDate(returnOrder.getReturnDate());
            invoice.setPurchasedTime(time);
            invoice.setDescription(note);
        }
        realm.commitTransaction();
        setResult(RESULT_OK);
        finish();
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
