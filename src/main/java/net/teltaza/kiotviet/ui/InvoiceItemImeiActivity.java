/*
 * Chooses the serial numbers of one line. It builds the list of serials the line may hold and
 * checks those already on it. On done it saves the checked ones comma-joined, with their count as
 * the line's quantity, in one Realm transaction. The serials list set in onCreate fixes the row
 * order, so row i in onDone is serials.get(i). For an invoice opened with "arg_select_imei" and no
 * line, onDone first creates the line through InvoiceHelper.addProduct, and every invoice save
 * recomputes the invoice totals.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductSerial;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import io.realm.RealmObject;
import unnamed.InvoiceHelper;

/**
 * Chooses the serial (IMEI) numbers of a serial-managed line ("arg_product_id"); the line's quantity is their count.
 * The document and line are named as for InvoiceItemActivity ("arg_type", "arg_invoice", "arg_invoice_detail_id").
 * A sale chooses among the product's serials in stock and those on the line; a return among those the invoice sold
 * ("arg_serial_number") less those already returned ("arg_return_serial_number"), or, for a quick return
 * ("arg_request_returnable_imei"), among the product's sold serials. A scanned product with no line yet
 * ("arg_select_imei") gets its line, at its price in "arg_pricebook_id", when serials are chosen. A line of an
 * invoice made from an order ("arg_create_invoice_from_order") takes at most what is left to deliver.
 */
public class InvoiceItemImeiActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_product_name)
    TextView mTvProductName;
    @BindView(R.id.et_quantity)
    EditText mEtQuantity;
    @BindView(R.id.lv_items)
    ListView mLvItems;

    Realm realm;
    int type;
    long productId;
    Invoice invoice;
    /** The line, or null for a scanned product with no line yet. */
    RealmObject line;
    /**
     * Row order of the list, filled once in onCreate.
     */
    final List<String> serials = new ArrayList<>();
    /**
     * 0 means no cap; it is set only for invoice lines.
     */
    double maxQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_choice);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_choose_serial);
        mEtQuantity.setVisibility(View.GONE);
        realm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        type = intent.getIntExtra("arg_type", 0);
        productId = intent.getLongExtra("arg_product_id", 0);
        long detailId = intent.getLongExtra("arg_invoice_detail_id", 0);
        String onLine;
        // The LinkedHashSet drops repeats, such as a serial that is both on the line and in stock,
        // and keeps insertion order: the line's serials come first, then the others.
        Set<String> choices = new LinkedHashSet<>();
        if (type == 1) {
            OrderDetail detail = realm.where(OrderDetail.class).equalTo("id", detailId).findFirst();
            line = detail;
            onLine = detail == null ? null : detail.getSerialNumbers();
        } else if (type == 2) {
            ReturnDetail detail = realm.where(ReturnDetail.class).equalTo("id", detailId).findFirst();
            line = detail;
            onLine = detail == null ? null : detail.getSerialNumbers();
        } else {
            invoice = realm.where(Invoice.class).equalTo("localId", intent.getLongExtra("arg_invoice", 0)).findFirst();
            InvoiceDetail detail = realm.where(InvoiceDetail.class).equalTo("id", detailId).findFirst();
            line = detail;
            onLine = detail == null ? null : detail.getSerialNumbers();
            // Type 4 is always capped; other invoice lines only when the order flag is passed.
            if (detail != null && (type == 4 || intent.getBooleanExtra("arg_create_invoice_from_order", false))) {
                maxQuantity = detail.getQuantityTemp();
            }
        }
        // Only an invoice screen with "arg_select_imei" may go on without a line; types 1 and 2
        // leave invoice null, so they always close when their line is missing.
        if ((line == null && !(invoice != null && intent.getBooleanExtra("arg_select_imei", false)))) {
            finish();
            return;
        }
        Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
        mTvProductName.setText(product != null ? product.getFullName() : null);
        if (type == 2 && !intent.getBooleanExtra("arg_request_returnable_imei", false)) {
            // A return offers what the invoice sold less what earlier returns took: sold "A,B,C"
            // and returned "B" leaves A and C.
            choices.addAll(split(intent.getStringExtra("arg_serial_number")));
            choices.removeAll(split(intent.getStringExtra("arg_return_serial_number")));
        } else {
            choices.addAll(split(onLine));
            // a sale takes serials in stock (status 1), a quick return those sold (status 0)
            for (ProductSerial serial : realm.where(ProductSerial.class).equalTo("productId", productId)
                    .equalTo("status", type == 2 ? 0 : 1).findAll()) {
                choices.add(serial.getSerialNumber());
            }
        }
        serials.addAll(choices);
        mLvItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mLvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, serials));
        List<String> chosen = split(onLine);
        // Rows whose serial is already on the line start checked; all others start unchecked.
        for (int i = 0; i < serials.size(); i++) mLvItems.setItemChecked(i, chosen.contains(serials.get(i)));
    }

    static List<String> split(String serials) {
        // Null or empty text gives an empty list, and "A,B" gives [A, B]; Arrays.asList is
        // fixed-size, but callers only read or copy it.
        return TextUtils.isEmpty(serials) ? new ArrayList<>() : Arrays.asList(serials.split(","));
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        List<String> chosen = new ArrayList<>();
        // Rows are read back in serials order, so the saved text follows the list order, not the
        // order of ticking.
        for (int i = 0; i < serials.size(); i++) if (mLvItems.isItemChecked(i)) chosen.add(serials.get(i));
        // A return line may be saved with no serials, which sets its quantity to 0.
        if (chosen.isEmpty() && type != 2) {
            Toast.makeText(this, R.string.err_msg_choose_serial, Toast.LENGTH_SHORT).show();
            return;
        }
        // The count of checked rows is the new quantity, so with a cap of 2, three checked rows
        // are refused.
        if (maxQuantity > 0 && chosen.size() > maxQuantity) {
            Toast.makeText(this, getString(R.string.err_msg_quantity_max, InvoiceItemActivity.plain(maxQuantity)),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String joined = TextUtils.join(",", chosen);
        realm.beginTransaction();
        if (line instanceof OrderDetail) {
            ((OrderDetail) line).setSerialNumbers(joined);
            ((OrderDetail) line).setQuantity(chosen.size());
        } else if (line instanceof ReturnDetail) {
            ((ReturnDetail) line).setSerialNumbers(joined);
            ((ReturnDetail) line).setQuantity(chosen.size());
        } else {
            InvoiceDetail detail = (InvoiceDetail) line;
            // A scanned product with no line gets one now, holding the chosen count, marked
            // serial-managed and priced from "arg_pricebook_id"; its sell price uses whatever
            // discount addProduct set.
            if (detail == null) {
                Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
                detail = InvoiceHelper.addProduct(realm, invoice, product, chosen.size());
                detail.setProductSerialImei(true);
                detail.setPrice(InvoiceHelper.getPrice(realm, getIntent().getLongExtra("arg_pricebook_id", 0), product));
                detail.setSellPrice(detail.getPrice() - detail.getDiscount());
            }
            detail.setSerialNumbers(joined);
            detail.setQuantity(chosen.size());
            // Runs after the serials and quantity are set, inside the same transaction, so the
            // totals count the new quantity.
            InvoiceHelper.updateTotals(invoice);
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
