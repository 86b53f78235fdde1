/*
 * Loads either an order (type 1, by id) or an invoice (by local id) from the default Realm. It
 * fills the seller spinner with every stored user and shows the purchase time and the note. On
 * done, it writes all three back in one Realm transaction. The fields order, invoice and users are
 * set in onCreate and read in onDone, and once onCreate gets past its lookups exactly one of order
 * and invoice is non-null; onDone picks its target by that. The Realm opened in onCreate is closed
 * in onDestroy, so the loaded objects are usable only in between.
 */
package net.teltaza.kiotviet.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.OrderOnline;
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

/**
 * The seller, purchase time and note of a sale ("arg_invoice_id", an invoice's local id) or of the order being edited
 * ("arg_type" 1). An invoice made from an order ("arg_from_order") keeps the order's seller and time.
 */
public class InvoiceInfoActivity extends BaseActivity {

    /**
     * Used both to show and to parse the purchase time, so a field left untouched reads back in
     * onDone as the minute it showed.
     */
    static final String TIME_FORMAT = "dd/MM/yyyy HH:mm";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sp_seller)
    Spinner mSpSeller;
    @BindView(R.id.et_purchase_time)
    EditText mEtPurchaseTime;
    @BindView(R.id.et_note)
    EditText mEtNote;

    Realm realm;
    Invoice invoice;
    OrderOnline order;
    List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_info);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_invoice_info);
        // Held until onDestroy; the managed order, invoice and users read through it stay live
        // only while it is open.
        realm = Realm.getDefaultInstance();
        long id = getIntent().getLongExtra("arg_invoice_id", 0);
        long sellerId, time;
        String note;
        if (getIntent().getIntExtra("arg_type", 0) == 1) {
            order = realm.where(OrderOnline.class).equalTo("id", id).findFirst();
            // An id with no stored order or invoice closes the screen with no result set, so
            // onDone is never reached with both fields null.
            if (order == null) {
                finish();
                return;
            }
            sellerId = order.getSoldById();
            time = order.getPurchasedTime();
            note = order.getDescription();
        } else {
            invoice = realm.where(Invoice.class).equalTo("localId", id).findFirst();
            if (invoice == null) {
                finish();
                return;
            }
            sellerId = invoice.getSoldById();
            time = invoice.getPurchasedTime();
            note = invoice.getDescription();
        }
        users = realm.where(User.class).findAll();
        List<String> names = new ArrayList<>();
        for (User user : users) names.add(user.getUserName());
        mSpSeller.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // Spinner positions follow the order of users, so onDone maps position i back to
        // users.get(i); when no user has the seller's id, the spinner keeps its default selection.
        for (int i = 0; i < users.size(); i++) if (users.get(i).getId() == sellerId) mSpSeller.setSelection(i);
        // A time of 0 or less counts as unset and shows the current time, which onDone then saves
        // unless it is edited.
        mEtPurchaseTime.setText(new SimpleDateFormat(TIME_FORMAT, Locale.US).format(time > 0 ? new Date(time) : new Date()));
        mEtNote.setText(note);
        boolean fromOrder = getIntent().getBooleanExtra("arg_from_order", false);
        // Only the seller and time are locked for an invoice made from an order; the note stays
        // editable.
        mSpSeller.setEnabled(!fromOrder);
        mEtPurchaseTime.setEnabled(!fromOrder);
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        long time;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields such as a 13th month
            // roll over instead of failing; only text that doesn't fit the pattern raises
            // ParseException and keeps the screen open.
            time = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(mEtPurchaseTime.getText().toString().trim()).getTime();
        } catch (ParseException e) {
            mEtPurchaseTime.setError(getString(R.string.err_msg_invalid_time, TIME_FORMAT));
            return;
        }
        // This is -1 (INVALID_POSITION) when there are no users, and then the stored seller id is
        // left as it was.
        int seller = mSpSeller.getSelectedItemPosition();
        String note = mEtNote.getText().toString().trim();
        // Seller, time and note commit together, so a failure leaves all three unchanged.
        realm.beginTransaction();
        if (order != null) {
            if (seller >= 0) order.setSoldById(users.get(seller).getId());
            order.setPurchasedTime(time);
            order.setDescription(note);
        } else {
            if (seller >= 0) invoice.setSoldById(users.get(seller).getId());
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
