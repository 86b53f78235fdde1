/*
 * Takes payment for a locally stored draft sale and records it. onCreate loads the draft Invoice
 * from Realm by its local id and prefills what the customer gives. Editing that amount recomputes
 * the change or debt, and a non-cash method asks for a bank account through BankAccountsActivity.
 * Done writes the payment onto the draft, then either sends it through SaveCallback or keeps it
 * with saveOffline; both paths end in done(id), which deletes the draft and then prints or closes.
 * The Realm opened in onCreate is shared by every step and is closed in onDestroy, which also
 * cancels any request still pending.
 */
package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceDone;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.OrderUpload;
import net.teltaza.kiotviet.io.model.Payment;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import io.realm.Realm;
import io.realm.RealmModel;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.BillContentFormatter;
import unnamed.DateUtil;
import unnamed.SessionManager;

/**
 * The pay step of the cart: the amount due, what the customer gives and how (cash, card, or a transfer to one of the
 * shop's bank accounts), and the change. Done saves the invoice (type 0) or the order (type 1) on the server, keeps
 * the reply and ends the draft; without the server the sale is kept as an offline document that
 * UploadInvoiceService sends later.
 */
public class InvoicePayActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to tell the account picker's result apart.
     */
    static final int REQUEST_BANK_ACCOUNT = 1001;
    /**
     * Indexed by the spinner position, so R.array.payment_methods must list cash, card and
     * transfer in this same order.
     */
    static final String[] METHODS = {"Cash", "Card", "Transfer"};

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_customer_name)
    TextView mTvCustomerName;
    @BindView(R.id.tv_need_pay)
    TextView mTvNeedPay;
    @BindView(R.id.et_customer_pay)
    EditText mEtCustomerPay;
    @BindView(R.id.sp_payment_method)
    Spinner mSpPaymentMethod;
    @BindView(R.id.tv_bank_account)
    TextView mTvBankAccount;
    @BindView(R.id.tv_change_title)
    TextView mTvChangeTitle;
    @BindView(R.id.tv_change)
    TextView mTvChange;
    @BindView(R.id.btn_done)
    TextView mBtnDone;

    Realm realm;
    Invoice invoice;
    boolean fromOrder;
    /**
     * Spinner position of the chosen method; 0 is cash.
     */
    int paymentMethod;
    BankAccount bankAccount;
    /**
     * The request in flight, kept so that onDestroy can cancel it.
     */
    Call<?> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        // A missing extra looks up -1; when nothing matches, the screen ends before any view is
        // bound.
        invoice = realm.where(Invoice.class).equalTo("localId", getIntent().getLongExtra("arg_invoice", -1)).findFirst();
        if (invoice == null) {
            finish();
            return;
        }
        fromOrder = getIntent().getBooleanExtra("arg_from_order", false);
        setContentView(R.layout.activity_invoice_pay);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_pay);
        Customer customer = realm.where(Customer.class).equalTo("id", invoice.getCustomerId()).findFirst();
        mTvCustomerName.setText(customer != null ? customer.getName(this) : getString(R.string.customer_default_name));
        mTvNeedPay.setText(Util.formatMoney(getNeedPay()));
        mBtnDone.setText(invoice.getType() == 1 ? R.string.action_order : R.string.action_pay);
        // what the customer gave last time stands, unless the lines or the total changed since; else the full amount
        // when the settings say the customer pays it all, or nothing
        boolean changed = getIntent().getBooleanExtra("arg_customer_need_pay", false)
                || getIntent().getBooleanExtra("arg_change_subtotal", false);
        // When the customer pays in full by setting, the prefill is the whole amount due;
        // otherwise it is 0.
        double fullPay = SessionManager.getSettings(realm).getCustomerAutoPay() ? getNeedPay() : 0;
        // Example: a draft that stored 50000 with nothing changed shows 50000 again; a stored 0,
        // or a change flag, shows fullPay instead.
        mEtCustomerPay.setText(Util.formatQuantity(changed || invoice.getCustomerPay() == 0
                ? fullPay : invoice.getCustomerPay()));
        ArrayAdapter<CharSequence> methods = ArrayAdapter.createFromResource(this, R.array.payment_methods,
                android.R.layout.simple_spinner_item);
        methods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpPaymentMethod.setAdapter(methods);
        mSpPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reporting the position already held changes nothing, and that includes the
                // spinner's first report of 0; the guard is also what lets onActivityResult reset
                // to cash quietly.
                if (position == paymentMethod) return;
                paymentMethod = position;
                updatePaymentMethodView();
                // Choosing card or transfer with no account yet opens the picker at once; coming
                // back without one falls back to cash.
                if (position != 0 && bankAccount == null) onClickBankAccount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        updatePaymentMethodView();
    }

    /** What the invoice comes to: its lines, less its discount, plus its surcharge. */
    double getNeedPay() {
        // Example: a sub-total of 100000 with a 10000 discount and a 5000 surcharge comes to
        // 95000.
        return invoice.getSubTotal() - invoice.getDiscount() + invoice.getSurcharge();
    }

    /**
     * Commas are stripped before parsing, so "100,000" reads as 100000; empty or unparsable text
     * counts as 0.
     */
    double getCustomerPay() {
        try {
            return Double.parseDouble(mEtCustomerPay.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @OnTextChanged(value = R.id.et_customer_pay, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onCustomerPayChanged(Editable text) {
        // Example: with 95000 due, 100000 given shows change of 5000, and 90000 given shows a debt
        // of 5000; the sign picks the label and the absolute value is shown.
        double rest = getCustomerPay() - getNeedPay();
        mTvChangeTitle.setText(rest >= 0 ? R.string.label_change : R.string.label_debt);
        mTvChange.setText(Util.formatMoney(Math.abs(rest)));
    }

    void updatePaymentMethodView() {
        // Cash needs no account, so the account row is hidden for it.
        mTvBankAccount.setVisibility(paymentMethod == 0 ? View.GONE : View.VISIBLE);
        mTvBankAccount.setText(bankAccount != null ? bankAccount.getBank() + " - " + bankAccount.getAccount()
                : getString(R.string.payment_select_account));
    }

    @OnClick(R.id.tv_bank_account)
    void onClickBankAccount() {
        startActivityForResult(new Intent(this, BankAccountsActivity.class), REQUEST_BANK_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BANK_ACCOUNT) return;
        if (resultCode == RESULT_OK && data != null) {
            // On cancel the account chosen earlier is kept; a missing id looks up -1, which can
            // leave bankAccount null.
            bankAccount = realm.where(BankAccount.class).equalTo("id", data.getLongExtra("arg_account_id", -1)).findFirst();
        }
        if (bankAccount == null) {
            // no account chosen: back to cash
            paymentMethod = 0;
            // paymentMethod is set first so the listener's guard ignores this selection and does
            // not reopen the picker.
            mSpPaymentMethod.setSelection(0);
        }
        updatePaymentMethodView();
    }

    @OnClick(R.id.btn_done)
    void onClickDone() {
        double given = getCustomerPay();
        // The payment never exceeds the amount due: 100000 given against 95000 due records 95000
        // paid and flags the excess.
        double paid = Math.min(given, getNeedPay());
        // the time set in the invoice's info screen stays; without one the sale is dated now
        long now = invoice.getPurchasedTime() > 0 ? invoice.getPurchasedTime() : DateUtil.now();
        realm.beginTransaction();
        // Earlier payments are removed so that pressing Done again after a failed save does not
        // stack a second payment.
        invoice.getPayments().deleteAllFromRealm();
        // Nothing given means no Payment row, and the total paid is 0.
        if (paid > 0) {
            Payment payment = realm.createObject(Payment.class);
            payment.setMethod(METHODS[paymentMethod]);
            // Only card and transfer carry an account id; cash stores 0.
            payment.setAccountId(paymentMethod != 0 && bankAccount != null ? bankAccount.getId() : 0);
            payment.setAmount(paid);
            invoice.getPayments().add(payment);
        }
        invoice.setTotalPayment(paid);
        invoice.setCustomerPay(given);
        invoice.setExcessAmount(given > getNeedPay());
        invoice.setPurchasedTime(now);
        invoice.setPurchaseDate(DateUtil.formatServerDate(now));
        realm.commitTransaction();
        // Disabled so the sale is not submitted twice while it is being saved; the failure paths
        // in SaveCallback enable it again.
        mBtnDone.setEnabled(false);
        // In offline mode or without a network, the server is not tried at all.
        if (SessionManager.isOfflineMode(this) || !Util.isNetworkAvailable(this, false)) {
            saveOffline();
        } else if (invoice.getType() == 1) {
            // copyFromRealm gives a detached copy of the draft to build the upload from; type 1
            // goes to createOrder and any other type to createInvoice.
            Call<OrderOnline> orderCall = api().createOrder(new OrderUpload(realm.copyFromRealm(invoice)), false);
            call = orderCall;
            orderCall.enqueue(new SaveCallback<>());
        } else {
            Call<InvoiceOnline> invoiceCall = api().createInvoice(new InvoiceDone(realm.copyFromRealm(invoice)));
            call = invoiceCall;
            invoiceCall.enqueue(new SaveCallback<>());
        }
    }

    AppApi api() {
        // Builds a new Retrofit client on every call.
        return ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
    }

    /** What the server says of the saved invoice or order. */
    class SaveCallback<T extends RealmModel> extends BaseApiCallback<T> {
        SaveCallback() {
            super(InvoicePayActivity.this);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            super.onResponse(call, response);
            // A refused reply other than 401 shows the error and lets the user press Done again; a
            // 401 gets neither here.
            if (!response.isSuccessful() && response.code() != 401) {
                Toast.makeText(InvoicePayActivity.this, R.string.err_msg_create_invoice, Toast.LENGTH_LONG).show();
                mBtnDone.setEnabled(true);
            }
        }

        @Override
        public void onSuccess(T body, Call<T> call, Response<T> response) {
            // The body is an InvoiceOnline for an invoice and an OrderOnline for an order, because
            // of which call onClickDone made.
            String code = body instanceof InvoiceOnline ? ((InvoiceOnline) body).getCode() : ((OrderOnline) body).getCode();
            long id = body instanceof InvoiceOnline ? ((InvoiceOnline) body).getId() : ((OrderOnline) body).getId();
            realm.beginTransaction();
            // The reply is dated with the sale's purchase date before it is stored.
            if (body instanceof InvoiceOnline) ((InvoiceOnline) body).setCreatedDate(invoice.getPurchaseDate());
            else ((OrderOnline) body).setCreatedDate(invoice.getPurchaseDate());
            // Stores the server's copy, replacing any row with the same id.
            realm.copyToRealmOrUpdate(body);
            realm.commitTransaction();
            Toast.makeText(InvoicePayActivity.this, getString(R.string.msg_create_invoice_done, code), Toast.LENGTH_LONG).show();
            // Passes the server id, which done uses to find the stored invoice when printing.
            done(id);
        }

        @Override
        public void onSessionExpired() {
            Toast.makeText(InvoicePayActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
            // Clearing the task leaves login as the only screen.
            startActivity(new Intent(InvoicePayActivity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @Override
        public void onNetworkError() {
            // The payment is already committed on the draft, so the sale is kept locally instead
            // of being lost.
            saveOffline();
        }

        @Override
        public void onRequestFailed(Call<T> call, Throwable t) {
            Toast.makeText(InvoicePayActivity.this, R.string.err_msg_create_invoice, Toast.LENGTH_LONG).show();
            // The user may try Done again.
            mBtnDone.setEnabled(true);
        }
    }

    /**
     * Keeps the sale as an offline invoice or order (a negative id until the server gives one), for
     * UploadInvoiceService to send.
     */
    void saveOffline() {
        // Example: local id 42 becomes -42, so an offline document is told apart from server ids
        // by its sign.
        long id = -invoice.getLocalId();
        // A single transaction covers the whole build and the copy, including the id lookups in
        // addPayments.
        realm.beginTransaction();
        if (invoice.getType() == 1) {
            OrderOnline order = new OrderOnline();
            order.setId(id);
            order.setBranchId(invoice.getBranchId());
            order.setSoldById(invoice.getSoldById());
            order.setSaleChannelId(invoice.getSaleChannelId());
            order.setDescription(invoice.getDescription());
            order.setDeliveryDetail(invoice.getDeliveryDetail());
            order.setPriceBookId(invoice.getPriceBookId());
            order.setCustomerId(invoice.getCustomerId());
            order.setCustomerName(invoice.getCustomerName());
            order.setPurchaseDate(invoice.getPurchaseDate());
            order.setCreatedDate(invoice.getPurchaseDate());
            order.setSubTotal(invoice.getSubTotal());
            order.setDiscount(invoice.getDiscount());
            // The total is the amount due from getNeedPay.
            order.setTotal(getNeedPay());
            order.setTotalPayment(invoice.getTotalPayment());
            for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
                OrderDetailOnline line = new OrderDetailOnline();
                line.setProductId(detail.getProductId());
                line.setProductCode(detail.getProductCode());
                line.setProductName(detail.getProductName());
                line.setQuantity(detail.getQuantity());
                line.setPrice(detail.getPrice());
                line.setDiscount(detail.getDiscount());
                line.setNote(detail.getNote());
                order.getOrderDetails().add(line);
            }
            addPayments(order.getPayments());
            order.setOffline(true);
            realm.copyToRealmOrUpdate(order);
        } else {
            InvoiceOnline online = new InvoiceOnline();
            online.setId(id);
            online.setCustomerId(invoice.getCustomerId());
            online.setCustomerName(invoice.getCustomerName());
            online.setSaleChannelId(invoice.getSaleChannelId());
            online.setSoldById(invoice.getSoldById());
            online.setDescription(invoice.getDescription());
            online.setDeliveryDetail(invoice.getDeliveryDetail());
            // The invoice stores the price book object itself, looked up by the draft's id, where
            // the order stores only the id.
            online.setPriceBook(realm.where(net.teltaza.kiotviet.io.model.PriceBook.class).equalTo("id", invoice.getPriceBookId()).findFirst());
            online.setPurchaseDate(invoice.getPurchaseDate());
            online.setCreatedDate(invoice.getPurchaseDate());
            online.setSubTotal(invoice.getSubTotal());
            online.setDiscount(invoice.getDiscount());
            online.setSurcharge(invoice.getSurcharge());
            online.setTotal(getNeedPay());
            for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
                InvoiceDetailOnline line = new InvoiceDetailOnline();
                line.setProductId(detail.getProductId());
                line.setProductCode(detail.getProductCode());
                line.setProductName(detail.getProductName());
                line.setQuantity(detail.getQuantity());
                line.setPrice(detail.getPrice());
                line.setDiscount(detail.getDiscount());
                // Example: quantity 2 at 50000 less 5000 per unit gives a line sub-total of 90000.
                line.setSubTotal(detail.getQuantity() * (detail.getPrice() - detail.getDiscount()));
                line.setSerialNumbers(detail.getSerialNumbers());
                online.getInvoiceDetails().add(line);
            }
            addPayments(online.getPayments());
            online.setOffline(true);
            realm.copyToRealmOrUpdate(online);
        }
        realm.commitTransaction();
        Toast.makeText(this, R.string.msg_invoice_saved_offline, Toast.LENGTH_LONG).show();
        done(id);
    }

    void addPayments(java.util.List<PaymentOnline> into) {
        for (Payment payment : invoice.getPayments()) {
            PaymentOnline online = new PaymentOnline();
            // Each copied payment gets its id from Util.nextId on PaymentOnline.
            online.setId(Util.nextId(realm, PaymentOnline.class, "id"));
            online.setMethod(payment.getMethod());
            online.setAccountId(payment.getAccountId());
            online.setAmount(payment.getAmount());
            into.add(online);
        }
    }

    /**
     * The draft is done: it goes, and the cart closes with it (from an order, with the invoice's id, which the order
     * prints); an invoice sold at the counter prints at once when the settings ask for it, after the template picker
     * when they ask for that too.
     */
    void done(long id) {
        // Read before the draft is deleted, because the type can no longer be read from a deleted
        // object; an invoice reached from an order never prints here.
        boolean print = !fromOrder && invoice.getType() == 0 && SessionManager.getSettings(realm).getEnablePrintInvoice();
        realm.beginTransaction();
        // Deleting the invoice does not remove its linked rows, so details, payments and
        // promotions are deleted first.
        invoice.getInvoiceDetails().deleteAllFromRealm();
        invoice.getPayments().deleteAllFromRealm();
        invoice.getInvoicePromotions().deleteAllFromRealm();
        invoice.deleteFromRealm();
        realm.commitTransaction();
        if (!print) {
            close(id);
            return;
        }
        // Found by the id passed in, which is the server's or the negative offline one, both
        // stored before done is called.
        InvoiceOnline saved = realm.where(InvoiceOnline.class).equalTo("id", id).findFirst();
        MaterialDialog picker = BillContentFormatter.showTemplateDialog(this, realm, saved,
                getString(R.string.title_print_template), template -> {
                    Intent bill = new Intent(this, PrintBillActivity.class).putExtra("arg_print_type", 0)
                            .putExtra("arg_print_invoice_code", saved.getCode())
                            .putExtra("arg_bill_content",
                                    BillContentFormatter.format(this, realm, saved, null, null, null, false, null));
                    // The cart closes before the print screen starts, so the print screen opens
                    // over the sale screen.
                    close(id);
                    // the print screen, over the sale screen
                    startActivity(bill);
                }, (dialog, which) -> close(id));
        // Backing out of the picker closes the cart, just as its negative button does.
        if (picker != null) picker.setOnCancelListener(dialog -> close(id));
    }

    /** The cart closes: from an order, with the invoice's id; else the sale screen comes back on top. */
    private void close(long id) {
        if (fromOrder) {
            // The caller receives the id of the invoice.
            setResult(RESULT_OK, new Intent().putExtra("arg_invoice_id", id));
        } else {
            // CLEAR_TOP with SINGLE_TOP brings an existing sale screen back instead of stacking a
            // new one.
            startActivity(new Intent(this, SaleFirstActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves without paying, and the draft stays in Realm.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so that no callback reaches the Realm after it is closed.
        if (call != null) call.cancel();
        if (realm != null) realm.close();
        super.onDestroy();
    }
}
