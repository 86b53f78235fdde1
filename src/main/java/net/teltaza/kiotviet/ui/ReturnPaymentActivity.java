package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.Payment;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.io.model.ReturnDone;
import net.teltaza.kiotviet.io.model.ReturnInvoiceOnLine;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.io.IOException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import io.realm.RealmList;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.BillContentFormatter;
import unnamed.DateUtil;
import unnamed.ReturnBillContentBuilder;
import unnamed.SessionManager;

/**
 * The pay step of a return (CreateReturnActivity's pay button): what is paid back to the customer, the return less its
 * discount and fee, less the exchange invoice when there is one (when that costs more, what the customer pays), how
 * (cash, card, or a transfer to one of the shop's bank accounts) and how much. Done saves the return, or the return
 * with its exchange invoice, on the server, keeps the reply, ends the working return and goes back to the sale screen.
 */
public class ReturnPaymentActivity extends BaseActivity {

    public static final String ARG_RETURN_QUICK = "arg_return_quick";
    /** The working Return's localId. */
    public static final String ARG_RETURN = "ARG_RETURN";
    /** The sold invoice (InvoiceOnline) as JSON; absent on a quick return. */
    public static final String ARG_INVOICE = "ARG_INVOICE";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_customer_name)
    TextView mTvCustomerName;
    @BindView(R.id.tv_need_pay_title)
    TextView mTvNeedPayTitle;
    @BindView(R.id.tv_need_pay)
    TextView mTvNeedPay;
    @BindView(R.id.sp_payment_method)
    Spinner mSpPaymentMethod;
    @BindView(R.id.tv_bank_account)
    TextView mTvBankAccount;
    @BindView(R.id.et_pay_amount)
    EditText mEtPayAmount;
    @BindView(R.id.btn_done)
    TextView mBtnDone;

    Realm realm;
    Return returnOrder;
    /** The exchange invoice (localId −1), or null. */
    Invoice invoice;
    int paymentMethod;
    BankAccount bankAccount;
    Retrofit retrofit;
    Call<?> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        returnOrder = realm.where(Return.class).equalTo(Return.ID, getIntent().getLongExtra(ARG_RETURN, -1)).findFirst();
        if (returnOrder == null) {
            finish();
            return;
        }
        invoice = returnOrder.getInvoice() != null && returnOrder.getInvoice().isValid()
                && !returnOrder.getInvoice().getInvoiceDetails().isEmpty() ? returnOrder.getInvoice() : null;
        setContentView(R.layout.activity_return_payment);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_pay);
        String soldInvoice = getIntent().getStringExtra(ARG_INVOICE);
        if (getIntent().getBooleanExtra(ARG_RETURN_QUICK, false) || soldInvoice == null) {
            getSupportActionBar().setSubtitle(R.string.action_return_quick);
        } else {
            try {
                getSupportActionBar().setSubtitle(ApiClientFactory.MAPPER.readValue(soldInvoice, InvoiceOnline.class).getCode());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mTvCustomerName.setText(returnOrder.getCustomerId() != 0 && returnOrder.getCustomerName() != null
                ? returnOrder.getCustomerName() : getString(R.string.customer_default_name));
        double needPay = getNeedPay();
        mTvNeedPayTitle.setText(needPay >= 0 ? R.string.label_excess_return : R.string.label_need_pay);
        mTvNeedPay.setText(Util.formatMoney(Math.abs(needPay)));
        mEtPayAmount.setText(Util.formatQuantity(Math.abs(needPay)));
        ArrayAdapter<CharSequence> methods = ArrayAdapter.createFromResource(this, R.array.payment_methods,
                android.R.layout.simple_spinner_item);
        methods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpPaymentMethod.setAdapter(methods);
        mSpPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == paymentMethod) return;
                paymentMethod = position;
                updatePaymentMethodView();
                if (position != 0 && bankAccount == null) onClickBankAccount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        updatePaymentMethodView();
    }

    /** What the returned goods come to: each line's quantity at its sell price, less the discount, plus the surcharge. */
    double getReturnTotal() {
        double total = 0;
        for (ReturnDetail detail : returnOrder.getReturnDetails()) total += detail.getQuantity() * detail.getSellPrice();
        return total - returnOrder.getReturnDiscount() + returnOrder.getSurcharge();
    }

    /** What the exchange invoice comes to: its lines, less its discount, plus its surcharge; 0 without one. */
    double getInvoiceTotal() {
        return invoice == null ? 0 : invoice.getSubTotal() - invoice.getDiscount() + invoice.getSurcharge();
    }

    /** What the shop pays back (below 0: what the customer pays for the exchange). */
    double getNeedPay() {
        return getReturnTotal() - returnOrder.getReturnFee() - getInvoiceTotal();
    }

    double getPayAmount() {
        try {
            return Double.parseDouble(mEtPayAmount.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void updatePaymentMethodView() {
        mTvBankAccount.setVisibility(paymentMethod == 0 ? View.GONE : View.VISIBLE);
        mTvBankAccount.setText(bankAccount != null ? bankAccount.getBank() + " - " + bankAccount.getAccount()
                : getString(R.string.payment_select_account));
    }

    @OnClick(R.id.tv_bank_account)
    void onClickBankAccount() {
        startActivityForResult(new Intent(this, BankAccountsActivity.class), InvoicePayActivity.REQUEST_BANK_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != InvoicePayActivity.REQUEST_BANK_ACCOUNT) return;
        if (resultCode == RESULT_OK && data != null) {
            bankAccount = realm.where(BankAccount.class).equalTo("id", data.getLongExtra("arg_account_id", -1)).findFirst();
        }
        if (bankAccount == null) {
            // no account chosen: back to cash
            paymentMethod = 0;
            mSpPaymentMethod.setSelection(0);
        }
        updatePaymentMethodView();
    }

    @OnClick(R.id.btn_done)
    void onClickDone() {
        double needPay = getNeedPay();
        double paid = Math.min(getPayAmount(), Math.abs(needPay));
        long now = DateUtil.now();
        realm.beginTransaction();
        if (returnOrder.getReturnDate() == null) returnOrder.setReturnDate(DateUtil.formatServerDate(now));
        returnOrder.setReturnTotal(getReturnTotal());
        returnOrder.setPayingAmount(needPay >= 0 ? paid : 0);
        // paid back to the customer: a payment of the return; paid by the customer: a payment of the exchange invoice
        addPayment(returnOrder.getPayments(), needPay >= 0 ? paid : 0);
        if (invoice != null) {
            addPayment(invoice.getPayments(), needPay < 0 ? paid : 0);
            invoice.setTotalPayment(needPay < 0 ? paid : 0);
            invoice.setCustomerPay(needPay < 0 ? paid : 0);
            invoice.setPurchaseDate(returnOrder.getReturnDate());
            invoice.setPurchasedTime(DateUtil.parseDateTime(returnOrder.getReturnDate()));
        }
        realm.commitTransaction();
        mBtnDone.setEnabled(false);
        retrofit = ApiClientFactory.createRetrofit(this, false);
        AppApi api = retrofit.create(AppApi.class);
        if (invoice == null) {
            Call<ReturnOnline> returnCall = api.createReturn(realm.copyFromRealm(returnOrder));
            call = returnCall;
            returnCall.enqueue(new SaveCallback<>());
        } else {
            Call<ReturnInvoiceOnLine> exchangeCall = api.createReturnInvoice(
                    new ReturnDone(realm.copyFromRealm(returnOrder), realm.copyFromRealm(invoice)));
            call = exchangeCall;
            exchangeCall.enqueue(new SaveCallback<>());
        }
    }

    /** The list's one payment of the amount, by the method chosen (none for 0). Inside a transaction. */
    void addPayment(RealmList<Payment> payments, double amount) {
        payments.deleteAllFromRealm();
        if (amount <= 0) return;
        Payment payment = realm.createObject(Payment.class);
        payment.setMethod(InvoicePayActivity.METHODS[paymentMethod]);
        payment.setAccountId(paymentMethod != 0 && bankAccount != null ? bankAccount.getId() : 0);
        payment.setAmount(amount);
        payments.add(payment);
    }

    /** What the server says of the saved return (ReturnOnline) or return with its exchange (ReturnInvoiceOnLine). */
    class SaveCallback<T> extends BaseApiCallback<T> {
        SaveCallback() {
            super(ReturnPaymentActivity.this, ReturnPaymentActivity.this.retrofit);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            super.onResponse(call, response);
            if (!response.isSuccessful() && response.code() != 401) {
                Util.showErrorMessage(ReturnPaymentActivity.this, retrofit, response.errorBody(),
                        getString(R.string.err_msg_create_return));
                mBtnDone.setEnabled(true);
            }
        }

        @Override
        public void onSuccess(T body, Call<T> call, Response<T> response) {
            ReturnOnline saved = body instanceof ReturnInvoiceOnLine ? ((ReturnInvoiceOnLine) body).getReturn() : (ReturnOnline) body;
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(saved);
            if (body instanceof ReturnInvoiceOnLine && ((ReturnInvoiceOnLine) body).getInvoice() != null) {
                realm.copyToRealmOrUpdate(((ReturnInvoiceOnLine) body).getInvoice());
            }
            realm.commitTransaction();
            Toast.makeText(ReturnPaymentActivity.this, getString(R.string.msg_create_invoice_done, saved.getCode()),
                    Toast.LENGTH_LONG).show();
            // printed at once when the settings ask for it: the return, and the exchange invoice after it
            String bill = !SessionManager.getSettings(realm).getEnablePrintReturn() ? null
                    : body instanceof ReturnInvoiceOnLine
                    ? ReturnBillContentBuilder.build(ReturnPaymentActivity.this, realm, (ReturnInvoiceOnLine) body)
                    : BillContentFormatter.format(ReturnPaymentActivity.this, realm, saved, null, null, null, false, null);
            done(saved.getCode(), bill);
        }

        @Override
        public void onSessionExpired() {
            Util.handleSessionExpired(ReturnPaymentActivity.this);
        }

        @Override
        public void onNetworkError() {
            Util.showConnectionError(ReturnPaymentActivity.this);
            mBtnDone.setEnabled(true);
        }

        @Override
        public void onRequestFailed(Call<T> call, Throwable t) {
            Toast.makeText(ReturnPaymentActivity.this, R.string.err_msg_create_return, Toast.LENGTH_LONG).show();
            mBtnDone.setEnabled(true);
        }
    }

    /**
     * The working return is done: it goes with its exchange invoice, and the sale screen comes back on top, under the
     * print of its bill when there is one.
     */
    void done(String code, String bill) {
        realm.beginTransaction();
        if (invoice != null) {
            invoice.getInvoiceDetails().deleteAllFromRealm();
            invoice.getPayments().deleteAllFromRealm();
            invoice.getInvoicePromotions().deleteAllFromRealm();
            invoice.getInvoiceOrderSurcharges().deleteAllFromRealm();
            if (invoice.getDeliveryDetail() != null) invoice.getDeliveryDetail().deleteFromRealm();
            invoice.deleteFromRealm();
        }
        returnOrder.getReturnDetails().deleteAllFromRealm();
        returnOrder.getPayments().deleteAllFromRealm();
        returnOrder.getInvoiceOrderSurcharges().deleteAllFromRealm();
        returnOrder.deleteFromRealm();
        realm.commitTransaction();
        startActivity(new Intent(this, SaleFirstActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        if (bill != null) {
            startActivity(new Intent(this, PrintBillActivity.class).putExtra("arg_print_type", 3)
                    .putExtra("arg_print_invoice_code", code).putExtra("arg_bill_content", bill));
        }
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
        if (call != null) call.cancel();
        if (realm != null) realm.close();
        super.onDestroy();
    }
}
