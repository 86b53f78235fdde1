/*
 * Edits one line of a document. It loads the line and, for an invoice, the invoice itself from the
 * default Realm according to "arg_type", and shows the line's values. On done it checks the fields
 * and writes them back inside one transaction. The line is held as a plain RealmObject, and onDone
 * and onRemove pick its model by instanceof, so one set of checks serves all three line models.
 * For types 0, 4 and 5, InvoiceHelper.updateTotals runs in the same transaction as the change; for
 * types 1 and 2, invoice stays null, and onRemove tests that. The static plain and parse are also
 * used by the batch and serial screens to write and read their quantity field.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import io.realm.RealmObject;
import unnamed.InvoiceHelper;
import unnamed.SessionManager;

/**
 * Edits one line of a document: its quantity, price, discount (an amount or a percent of the price) and note, or
 * removes it. "arg_type" names the document of "arg_invoice" (a local id): 0 an invoice, 4 an invoice made from an
 * order, 5 the exchange invoice of a return (all Invoice/InvoiceDetail), 1 the order being edited
 * (OrderOnline/OrderDetail), 2 a return (Return/ReturnDetail); "arg_invoice_detail_id" the line. An invoice's totals
 * are updated here; the order and return screens recalculate theirs on RESULT_OK.
 */
public class InvoiceItemActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_product_name)
    TextView mTvProductName;
    @BindView(R.id.tv_product_code)
    TextView mTvProductCode;
    @BindView(R.id.et_quantity)
    EditText mEtQuantity;
    @BindView(R.id.et_price)
    EditText mEtPrice;
    @BindView(R.id.et_discount)
    EditText mEtDiscount;
    @BindView(R.id.cb_discount_ratio)
    CheckBox mCbDiscountRatio;
    @BindView(R.id.et_note)
    EditText mEtNote;

    Realm realm;
    /**
     * The value of "arg_type"; besides choosing the models, it decides whether a quantity of 0 is
     * accepted (only type 2).
     */
    int type;
    /** The line: an InvoiceDetail, an OrderDetail or a ReturnDetail. */
    RealmObject line;
    /** The invoice of types 0, 4 and 5. */
    Invoice invoice;
    /** The most the line may hold (what is left to deliver of an order line, or to return of an invoice line); 0: no limit. */
    double maxQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_item);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        realm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        type = intent.getIntExtra("arg_type", 0);
        long documentId = intent.getLongExtra("arg_invoice", 0);
        long detailId = intent.getLongExtra("arg_invoice_detail_id", 0);
        setTitle(intent.getBooleanExtra("action_add_product_child", false) ? R.string.title_invoice_item_child
                : R.string.title_invoice_item);
        double quantity, price, discount, discountRatio;
        String name, code, note = null;
        if (type == 1) {
            OrderDetail detail = realm.where(OrderDetail.class).equalTo("id", detailId).findFirst();
            if (detail == null) {
                finish();
                return;
            }
            line = detail;
            name = detail.getProductFullName();
            code = detail.getProductCode();
            quantity = detail.getQuantity();
            price = detail.getPrice();
            discount = detail.getDiscount();
            discountRatio = detail.getDiscountRatio();
            note = detail.getNote();
        } else if (type == 2) {
            ReturnDetail detail = realm.where(ReturnDetail.class).equalTo("id", detailId).findFirst();
            Return document = realm.where(Return.class).equalTo("localId", documentId).findFirst();
            // A return line needs its Return to exist too, though only the detail is used
            // afterwards; either one missing closes the screen with no result.
            if (detail == null || document == null) {
                finish();
                return;
            }
            line = detail;
            name = detail.getProductName();
            code = detail.getProductCode();
            quantity = detail.getQuantity();
            price = detail.getPrice();
            discount = detail.getDiscount();
            discountRatio = detail.getDiscountRatio();
            // a line of an invoice's return gives back at most what the invoice sold; a quick return has no invoice
            if (!intent.getBooleanExtra("arg_return_quick", false)) maxQuantity = detail.getQuantityTemp();
            mEtNote.setVisibility(View.GONE);
        } else {
            invoice = realm.where(Invoice.class).equalTo("localId", documentId).findFirst();
            InvoiceDetail detail = realm.where(InvoiceDetail.class).equalTo("id", detailId).findFirst();
            if (invoice == null || detail == null) {
                finish();
                return;
            }
            line = detail;
            // An invoice line's full name may be null, so the short product name stands in for the
            // title.
            name = detail.getProductFullName() != null ? detail.getProductFullName() : detail.getProductName();
            code = detail.getProductCode();
            quantity = detail.getQuantity();
            price = detail.getPrice();
            discount = detail.getDiscount();
            discountRatio = detail.getDiscountRatio();
            note = detail.getNote();
            // Only type 4 is capped; lines of types 0 and 5 keep maxQuantity 0, which means no
            // limit.
            if (type == 4) maxQuantity = detail.getQuantityTemp();
        }
        mTvProductName.setText(name);
        mTvProductCode.setText(code);
        mEtQuantity.setText(plain(quantity));
        mEtPrice.setText(plain(price));
        // A stored ratio above 0 means the discount was entered as a percent, so the field shows
        // the percent (10 rather than the amount it produced) and the box is ticked; otherwise it
        // shows the amount.
        mCbDiscountRatio.setChecked(discountRatio > 0);
        mEtDiscount.setText(plain(discountRatio > 0 ? discountRatio : discount));
        mEtNote.setText(note);
        Privilege privilege = SessionManager.getPrivilege(realm);
        // the unit price changes with the user's privilege, when the settings allow it
        mEtPrice.setEnabled(privilege != null && privilege.getInvoiceChangeUnitPrice()
                && SessionManager.getSettings(realm).getChangeUnitPrice());
        boolean discountAllowed = privilege != null && privilege.isInvoiceChangeDiscount();
        // The same privilege governs the amount and the percent switch, so neither can change
        // without it.
        mEtDiscount.setEnabled(discountAllowed);
        mCbDiscountRatio.setEnabled(discountAllowed);
    }

    /** A number as typed: no grouping, no needless decimals. */
    static String plain(double value) {
        // Dropping the commas turns grouped text such as "1,500" into "1500", which parse and the
        // number keyboard accept back.
        return Util.formatQuantity(value).replace(",", "");
    }

    /** The number in the field; -1 when it isn't one. */
    static double parse(EditText field) {
        try {
            // Commas are removed first, so grouped text like "1,500" reads as 1500; empty or
            // non-numeric text throws and gives -1, and every caller treats a negative value as
            // invalid.
            return Double.parseDouble(field.getText().toString().replace(",", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @OnClick(R.id.btn_increase)
    void onIncrease() {
        // An unreadable field counts as 0, so the first tap gives 1; a tap that would pass
        // maxQuantity does nothing (at 5 with a cap of 5 the field stays at 5).
        double quantity = Math.max(0, parse(mEtQuantity)) + 1;
        if (maxQuantity <= 0 || quantity <= maxQuantity) mEtQuantity.setText(plain(quantity));
    }

    @OnClick(R.id.btn_decrease)
    void onDecrease() {
        // An unreadable field gives -2, and a sale line at 1 gives 0; both fail the test, so the
        // field is left unchanged.
        double quantity = parse(mEtQuantity) - 1;
        // a return line may go down to 0; a sale's line is removed instead
        if (quantity >= (type == 2 ? 0 : 1)) mEtQuantity.setText(plain(quantity));
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        double quantity = parse(mEtQuantity);
        // The -1 from an unreadable field fails here too; only a return line may keep 0.
        if (quantity < 0 || (quantity == 0 && type != 2)) {
            mEtQuantity.setError(getString(R.string.err_msg_invalid_quantity));
            return;
        }
        if (maxQuantity > 0 && quantity > maxQuantity) {
            mEtQuantity.setError(getString(R.string.err_msg_quantity_max, Util.formatQuantity(maxQuantity)));
            return;
        }
        double price = parse(mEtPrice);
        if (price < 0) {
            mEtPrice.setError(getString(R.string.err_msg_invalid_price));
            return;
        }
        // An empty discount field means no discount; otherwise parse's -1 for empty text would
        // fail the range check below.
        double value = mEtDiscount.getText().toString().trim().isEmpty() ? 0 : parse(mEtDiscount);
        boolean ratio = mCbDiscountRatio.isChecked();
        // A percent must lie within 0..100 and an amount within 0..price, so price minus discount
        // never goes below 0.
        if (value < 0 || (ratio ? value > 100 : value > price)) {
            mEtDiscount.setError(getString(R.string.err_msg_invalid_discount));
            return;
        }
        // A percent becomes an amount rounded to a whole unit: a price of 12345 at 10% gives
        // 1234.5, which rounds to 1235. The ratio is stored beside it so the screen can show the
        // percent again, while an amount discount stores a ratio of 0.
        double discount = ratio ? Math.round(price * value / 100) : value;
        double discountRatio = ratio ? value : 0;
        String note = mEtNote.getText().toString().trim();
        realm.beginTransaction();
        if (line instanceof OrderDetail) {
            OrderDetail detail = (OrderDetail) line;
            detail.setQuantity(quantity);
            detail.setPrice(price);
            detail.setDiscount(discount);
            detail.setDiscountRatio(discountRatio);
            // The unit price less the per-unit discount, e.g. 12345 - 1235 = 11110.
            detail.setSellPrice(price - discount);
            detail.setNote(note);
        } else if (line instanceof ReturnDetail) {
            ReturnDetail detail = (ReturnDetail) line;
            detail.setQuantity(quantity);
            detail.setPrice(price);
            detail.setDiscount(discount);
            detail.setDiscountRatio(discountRatio);
            // A return line gets no note; its note field is hidden in onCreate.
            detail.setSellPrice(price - discount);
        } else {
            InvoiceDetail detail = (InvoiceDetail) line;
            detail.setQuantity(quantity);
            detail.setPrice(price);
            detail.setDiscount(discount);
            detail.setDiscountRatio(discountRatio);
            detail.setSellPrice(price - discount);
            detail.setNote(note);
            // Runs inside the transaction after the line's fields change, so the totals and the
            // line commit together.
            InvoiceHelper.updateTotals(invoice);
        }
        realm.commitTransaction();
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btn_remove)
    void onRemove() {
        realm.beginTransaction();
        // The line is deleted before the totals are recomputed, so the new totals no longer count
        // it.
        line.deleteFromRealm();
        if (invoice != null) InvoiceHelper.updateTotals(invoice);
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
