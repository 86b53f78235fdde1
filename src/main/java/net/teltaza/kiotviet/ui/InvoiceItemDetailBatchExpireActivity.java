/*
 * Chooses the batch and quantity of one line. It reads the line of the given type and its product
 * id, lists every stored batch whose key holds that id, and checks the line's current batch. On
 * done it writes the chosen batch id, group and quantity to the line in one Realm transaction. The
 * batch key string serves both as the lookup filter and as the source of the saved batch id and
 * group, which onDone splits apart. The quantity field is written and read with
 * InvoiceItemActivity.plain and parse, and a change to an invoice line also recomputes the invoice
 * totals.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.ProductBatchExpire;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import io.realm.RealmObject;
import unnamed.InvoiceHelper;

/**
 * Chooses the batch (lot and expiry date) of a batch-managed line and its quantity. The document and line are named as
 * for InvoiceItemActivity ("arg_type" 0 an invoice, also the exchange invoice of a return ("arg_return_invoice"), 1 the
 * order being edited, 2 a return; "arg_invoice", "arg_invoice_detail_id"). A sale's line takes at most the batch's
 * stock, a line of an invoice made from an order ("arg_create_invoice_from_order") at most what is left to deliver.
 */
public class InvoiceItemDetailBatchExpireActivity extends BaseActivity {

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
    Invoice invoice;
    RealmObject line;
    /**
     * Rows of the list in query order, so a checked position indexes straight into this list.
     */
    List<ProductBatchExpire> batches;
    /**
     * The cap taken from the line itself, 0 for none; onDone combines it with the chosen batch's
     * stock.
     */
    double maxQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_choice);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_choose_batch);
        realm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        type = intent.getIntExtra("arg_type", 0);
        long detailId = intent.getLongExtra("arg_invoice_detail_id", 0);
        long productId, batchId;
        double quantity;
        String name;
        if (type == 1) {
            OrderDetail detail = realm.where(OrderDetail.class).equalTo("id", detailId).findFirst();
            line = detail;
            productId = detail == null ? 0 : detail.getProductId();
            batchId = detail == null ? 0 : detail.getProductBatchExpireId();
            quantity = detail == null ? 0 : detail.getQuantity();
            name = detail == null ? null : detail.getProductFullName();
        } else if (type == 2) {
            ReturnDetail detail = realm.where(ReturnDetail.class).equalTo("id", detailId).findFirst();
            line = detail;
            productId = detail == null ? 0 : detail.getProductId();
            batchId = detail == null ? 0 : detail.getProductBatchExpireId();
            quantity = detail == null ? 0 : detail.getQuantity();
            name = detail == null ? null : detail.getProductName();
            // Unlike the other types, a return line is capped only by what its invoice sold, never
            // by stock.
            if (detail != null && !intent.getBooleanExtra("arg_return_quick", false)) maxQuantity = detail.getQuantityTemp();
        } else {
            invoice = realm.where(Invoice.class).equalTo("localId", intent.getLongExtra("arg_invoice", 0)).findFirst();
            InvoiceDetail detail = realm.where(InvoiceDetail.class).equalTo("id", detailId).findFirst();
            // An invoice line is kept only when its invoice also exists, so either one missing
            // leaves line null and closes the screen below.
            line = invoice == null ? null : detail;
            productId = detail == null ? 0 : detail.getProductId();
            batchId = detail == null ? 0 : detail.getProductBatchExpireId();
            quantity = detail == null ? 0 : detail.getQuantity();
            name = detail == null ? null : detail.getProductFullName();
            if (detail != null && intent.getBooleanExtra("arg_create_invoice_from_order", false)) {
                maxQuantity = detail.getQuantityTemp();
            }
        }
        // Every type reaches this check; a missing line ends the screen before any view is filled.
        if (line == null) {
            finish();
            return;
        }
        mTvProductName.setText(name);
        mEtQuantity.setText(InvoiceItemActivity.plain(quantity));
        // a batch's key is "batchId_productId_group" (ProductBatchExpire.getPrimary)
        batches = realm.where(ProductBatchExpire.class).contains("localId", "_" + productId + "_").findAll();
        List<String> labels = new ArrayList<>();
        for (ProductBatchExpire batch : batches) {
            labels.add(getString(R.string.batch_label, batch.getBatchName(), batch.getExpireDate(),
                    InvoiceItemActivity.plain(batch.getOnHand())));
        }
        mLvItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        for (int i = 0; i < batches.size(); i++) {
            // Matches the batch prefix: batch id 7 checks "7_12_null" but not "70_12_null".
            if (batches.get(i).getLocalId().startsWith(batchId + "_")) mLvItems.setItemChecked(i, true);
        }
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        // In single-choice mode this is -1 when nothing is checked; the upper bound guards against
        // a list that no longer matches batches.
        int position = mLvItems.getCheckedItemPosition();
        if (position < 0 || position >= batches.size()) {
            Toast.makeText(this, R.string.err_msg_choose_batch, Toast.LENGTH_SHORT).show();
            return;
        }
        ProductBatchExpire batch = batches.get(position);
        double quantity = InvoiceItemActivity.parse(mEtQuantity);
        // A return line is capped only by maxQuantity; a sale line is capped by the batch's stock
        // and also by maxQuantity when that is set. With maxQuantity 5 and 3 on hand, max is 3, so
        // typing 4 is refused. When max is not positive, only quantity > 0 is required.
        double max = type == 2 ? maxQuantity : maxQuantity > 0 ? Math.min(maxQuantity, batch.getOnHand()) : batch.getOnHand();
        if (quantity <= 0 || (max > 0 && quantity > max)) {
            mEtQuantity.setError(max > 0 ? getString(R.string.err_msg_quantity_max, InvoiceItemActivity.plain(max))
                    : getString(R.string.err_msg_invalid_quantity));
            return;
        }
        // The limit of 3 keeps any further underscores in the group: "7_12_null" gives batch 7 and
        // a group stored as null, and "7_12_a_b" gives group "a_b".
        String[] key = batch.getLocalId().split("_", 3);
        long batchId = Long.parseLong(key[0]);
        String group = key.length < 3 || key[2].equals("null") ? null : key[2];
        realm.beginTransaction();
        if (line instanceof OrderDetail) {
            ((OrderDetail) line).setProductBatchExpireId(batchId);
            ((OrderDetail) line).setGroupIdBatchExpires(group);
            ((OrderDetail) line).setQuantity(quantity);
        } else if (line instanceof ReturnDetail) {
            ((ReturnDetail) line).setProductBatchExpireId(batchId);
            ((ReturnDetail) line).setGroupIdBatchExpires(group);
            ((ReturnDetail) line).setQuantity(quantity);
        } else {
            ((InvoiceDetail) line).setProductBatchExpireId(batchId);
            ((InvoiceDetail) line).setGroupIdBatchExpires(group);
            ((InvoiceDetail) line).setQuantity(quantity);
            // Runs after the new quantity is set, inside the transaction, so the totals count it.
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
