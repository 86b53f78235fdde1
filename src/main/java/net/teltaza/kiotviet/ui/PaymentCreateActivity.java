/*
 * Builds and submits a customer payment receipt, splitting the amount the customer hands over
 * across that customer's unpaid invoices. On creation it opens the default Realm, clears any
 * stored UnpaidInvoice rows and starts loadCustomerData, which fetches the customer and their
 * unpaid invoices on a background thread into Realm; the UI then reads them back through a live
 * RealmResults with a change listener. Typing an amount runs onTextChangeMoneyFromCustomer, then
 * updateMoneyPayment, which resets every invoice's moneyPay before handing the amount to the
 * adapter; the change listener then recomputes the summary. The menu's done actions go through
 * submitPayment to createPayment, which posts the receipt, stores the server's copy locally,
 * lowers the local customer debt and either closes or runs PrintBillTask. The Realm, the live
 * invoice results, the API client and the shared progress dialog are set up in onCreate and used
 * by every later step.
 */
package net.teltaza.kiotviet.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.material.textfield.TextInputLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.PaymentItem;
import net.teltaza.kiotviet.io.model.PaymentReceipt;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.io.model.UnpaidInvoice;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.InvoiceUnpaidAdapter;
import net.teltaza.kiotviet.ui.dialog.SetTimeDialog;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import unnamed.BillContentFormatter;
import unnamed.DateUtil;
import unnamed.SessionManager;
import unnamed.PaymentMethodSelectListener;
import unnamed.EditTextTouchListener;
import unnamed.BaseApiCallback;
import unnamed.ApiClientFactory;
import unnamed.EditTextUtil;

/**
 * Hạch toán thanh toán
 *
 * @see BaseActivity
 */
public class PaymentCreateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SetTimeDialog.Listener {

    public static final int NONE = 0;

    /**
     * Screen views are injected by ButterKnife.bind in onCreate, so none of them can be used
     * before that call.
     */
    @BindView(R.id.mTvTitlePayment)
    public TextView mTvTitlePayment;

    @BindView(R.id.mTvCustomerName)
    public TextView mTvCustomerName;

    @BindView(R.id.mTvCustomerDebt)
    public TextView mTvCustomerDebt;

    @BindView(R.id.mTvPaymentDate)
    public TextView mTvPaymentDate;

    @BindView(R.id.mTvPaymentMethod)
    public TextView mTvPaymentMethod;

    @BindView(R.id.mRlReceiveAccount)
    public RelativeLayout mRlReceiveAccount;

    @BindView(R.id.mTvBankAccountName)
    public TextView mTvBankAccountName;

    @BindView(R.id.mTvBankAccountNumber)
    public TextView mTvBankAccountNumber;

    @BindView(R.id.mTvPricePayment)
    public TextView mTvPricePayment;

    @BindView(R.id.mTvPricePlusToCustomer)
    public TextView mTvPricePlusToCustomer;

    @BindView(R.id.mTvPriceDebtAfter)
    public TextView mTvPriceDebtAfter;

    @BindView(R.id.mEdtMoneyCustomer)
    public EditText mEdtMoneyCustomer;

    @BindView(R.id.mEdtNote)
    public EditText mEdtNote;

    @BindView(R.id.mSpLastSelected)
    public SpinnerLastSelected mSpLastSelected;

    @BindView(R.id.mTxtInputLayout)
    public TextInputLayout mTxtInputLayout;

    @BindView(R.id.mToolbar)
    public Toolbar mToolbar;

    @BindView(R.id.mRefreshLayout)
    public SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.mLnEmptyView)
    public LinearLayout mLnEmptyView;

    @BindView(R.id.mRlWrapRoot)
    public RelativeLayout mRlWrapRoot;

    @BindView(R.id.mRcvItems)
    public RecyclerView mRcvItems;

    @BindView(R.id.mFastScroller)
    public RecyclerViewFastScroller mFastScroller;

    @BindView(R.id.mImvDate)
    public ImageView mImvDate;

    @BindView(R.id.mLnDate)
    public LinearLayout mLnDate;

    @BindView(R.id.mViewBank)
    public View mViewBank;

    @BindView(R.id.mDvItem)
    public View mDvItem;

    /**
     * Holds the chosen payment time and is kept in step with paymentTime by onTimeSet;
     * updateCustomerInfo reads the date label from it.
     */
    public Calendar calendar;

    /**
     * Chosen payment time in epoch milliseconds; it is sent to the server as the receipt's
     * transaction date and seeds the time dialog.
     */
    public long paymentTime;

    public SetTimeDialog setTimeDialog;

    /**
     * Id of the customer being paid, read from the intent extra (0 when absent) and replaced when
     * a different customer is picked.
     */
    public long customerId;

    /**
     * Khách hàng
     */
    public Customer customer;

    /**
     * Số tiền khách trả
     */
    public double moneyFromCustomer;

    /**
     * Retrofit instance built in onCreate; besides backing the API it is passed to
     * Util.showErrorMessage to read error bodies.
     */
    public Retrofit retrofit;

    /**
     * REST API client
     */
    public AppApi api;

    public ProgressDialog progressDialog;

    /**
     * Adapter dành cho RecyclerView
     */
    public InvoiceUnpaidAdapter invoiceAdapter;

    /**
     * List tối ưu dành riêng cho Realm
     */
    public RealmResults<UnpaidInvoice> unpaidInvoices;
    /**
     * Selected method: 0 is cash, 1 is card and 2 is transfer, as mapped in createPayment and
     * shown by updatePaymentMethodView.
     */
    public int paymentMethod;
    /**
     * Method to return to when the bank account picker is cancelled, so the spinner does not stay
     * on a non-cash method that has no account.
     */
    public int previousPaymentMethod;

    public Realm realm;

    /**
     * Tài khoản ngân hàng được chọn bởi người dùng
     */
    public BankAccount bankAccount;

    /**
     * Network calls are kept as fields so onDestroy can cancel any that are still running.
     */
    public Call<Customer> customerCall;

    public Call<AppResponse<UnpaidInvoice>> unpaidCall;

    /**
     * Lắng nghe sự thay đổi của RealmResult
     */
    public RealmChangeListener unpaidChangeListener = new RealmChangeListener() {
        // Runs whenever the live unpaid invoice results change, for example when moneyPay values
        // are written, so the totals and the invoice count in the title stay current.
        @Override
        public void onChange(Object o) {
            updatePaymentSummary();
            mTvTitlePayment.setText(getString(R.string.title_detail_payment, Util.formatQuantity(unpaidInvoices.size())));
        }
    };

    /**
     * True only after a successful load; it gates the done menu actions and the visibility of the
     * done item.
     */
    public boolean dataLoaded;

    /* #Method# */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must be bound before any lookup, and the Realm, API,
        // dialog, results and adapter must all exist before loadCustomerData, whose callbacks use
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payment);
        setTitle(R.string.nav_payment);
        ButterKnife.bind(this, getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        // If the default Realm cannot be opened, its file is deleted and the user is sent to log
        // in again; the early return leaves realm null, which onDestroy checks for.
        try {
            this.realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException | NullPointerException e) {
            Realm.deleteRealm(new RealmConfiguration.Builder()
                    .build());
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // No stored privilege means there is no usable session, so the screen hands over to login.
        if (SessionManager.getPrivilege(realm) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // The API service is stored in the factory's static field before being read back, so later
        // calls through ApiClientFactory use this instance.
        this.retrofit = ApiClientFactory.createRetrofit(this, false);
        ApiClientFactory.apiService = Util.createApiService(this.retrofit);
        api = ApiClientFactory.getApiService();

        // Leftover invoices from an earlier screen are removed so the list shows only rows loaded
        // for this customer.
        deleteUnpaidInvoices();

        customerId = getIntent().getLongExtra("arg_customer_id", 0L);
        RealmQuery customerQuery = realm.where(Customer.class);
        // The customer may not be stored locally yet, in which case customer stays null until a
        // later selection finds one.
        customer = (Customer) customerQuery.equalTo("id", customerId).findFirst();
        if (customer != null) {
            // Re-renders the header when the stored customer changes, for example after
            // loadCustomerData saves fresh details or a payment lowers the debt.
            customer.addChangeListener(new RealmChangeListener() {
                @Override
                public void onChange(Object o) {
                    updateCustomerInfo(PaymentCreateActivity.this);
                }
            });
        }

        // A retailer setting can lock the cash-flow date, and then the date row ignores taps.
        if (SessionManager.getRetailerSettings(realm).isNotAllowModifyCashFlowDate()) {
            mLnDate.setEnabled(false);
        }

        // One progress dialog is shared by loading, payment creation and printing, and each of
        // them shows and cancels it.
        progressDialog = new ProgressDialog(this);

        // initialize the list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.item_divider_simple);
        mRcvItems.addItemDecoration(new DividerItemDecoration(dividerDrawable));
        mRcvItems.setLayoutManager(layoutManager);

        // The query returns every stored UnpaidInvoice row; because the table was just cleared, it
        // fills only as loadCustomerData writes.
        unpaidInvoices = realm.where(UnpaidInvoice.class).findAll();
        unpaidInvoices.addChangeListener(unpaidChangeListener);
        invoiceAdapter = new InvoiceUnpaidAdapter(this, unpaidInvoices, null, false, realm);
        mRcvItems.setAdapter(invoiceAdapter);
        mTvTitlePayment.setText(getString(R.string.title_detail_payment, Util.formatQuantity(unpaidInvoices.size())));

        mTvCustomerName.setCompoundDrawablesWithIntrinsicBounds(
                Util.getVectorDrawable(this, R.drawable.ic_user), null,
                Util.getVectorDrawable(this, R.drawable.ic_chevron_right_grey_24dp), null
        );
        mImvDate.setImageDrawable(Util.getVectorDrawable(this, R.drawable.ic_date_range_gray_24dp));
        mTvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getVectorDrawable(this, R.drawable.ic_chevron_right_grey_24dp),
                null
        );
        mTvBankAccountName.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getVectorDrawable(this, R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        // Starts on cash, which hides the bank account rows until a non-cash method is picked.
        this.paymentMethod = 0;
        updatePaymentMethodView();

        /*
            Bộ chọn hình thức thanh toán
         */

        mSpLastSelected.setSelection(paymentMethod);
        // Spinner entries come from the payment_methods array, so their positions must match the
        // 0, 1, 2 method codes.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.payment_methods, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mSpLastSelected.setAdapter(adapter);
        // The listener fires even when the same item is chosen again, so picking the current
        // method still triggers its handling.
        mSpLastSelected.setOnItemSelectedEvenIfUnchangedListener(new PaymentMethodSelectListener(this));

        // The payment time defaults to the moment the screen opens.
        calendar = Calendar.getInstance();
        paymentTime = calendar.getTimeInMillis();

        mRefreshLayout.setOnRefreshListener(this);

        loadCustomerData();
    }

    @Override
    public void onCancel() {
        // Cancelling the time dialog only closes it and keeps the earlier payment time.
        setTimeDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.done_print, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Skipped when onCreate returned before opening Realm; otherwise listeners are detached
        // and calls cancelled before the Realm they write to is closed.
        if (realm != null && !realm.isClosed()) {
            if (customer != null && customer.isValid()) {
                customer.removeAllChangeListeners();
            }
            if (unpaidInvoices != null) {
                unpaidInvoices.removeAllChangeListeners();
            }
            if (customerCall != null) {
                customerCall.cancel();
            }
            if (unpaidCall != null) {
                unpaidCall.cancel();
            }
            if (createPaymentCall != null) {
                createPaymentCall.cancel();
            }

            // Clears the temporary invoice rows so they do not carry over to the next time the
            // screen opens.
            deleteUnpaidInvoices();

            this.realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                // Both done actions need a network connection and a completed load; otherwise a
                // network error is shown and nothing is sent.
                if (!Util.isNetworkAvailable(this, false) || !dataLoaded) {
                    Util.showNetworkError(this);
                } else {
                    // false means the screen closes after saving; the print action below passes
                    // true to print the receipt instead.
                    submitPayment(false);
                }
                break;
            case R.id.action_done_print:
                if (!Util.isNetworkAvailable(this, false) || !dataLoaded) {
                    Util.showNetworkError(this);
                } else {
                    submitPayment(true);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the plain done item is toggled; it is hidden until data has loaded.
        menu.findItem(R.id.action_done).setVisible(dataLoaded);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // Swipe to refresh repeats the full load of customer and invoices.
        loadCustomerData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the bank account picker opened by onClickBankAccount.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                RealmQuery bankAccountQuery = realm.where(BankAccount.class);
                // The id defaults to -1 when missing, so the query finds no account and the screen
                // falls back to cash.
                bankAccount = (BankAccount) bankAccountQuery.equalTo("id", data.getLongExtra("arg_account_id", -1L)).findFirst();
                if (bankAccount == null) {
                    paymentMethod = 0;
                    previousPaymentMethod = 0;
                } else {
                    // An account was picked, so the current method becomes the one a later cancel
                    // returns to.
                    previousPaymentMethod = paymentMethod;
                }

                updatePaymentMethodView();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The listener is detached while the spinner is set back, so the restored
                // selection is not handled as a new user choice, and it is attached again
                // afterwards.
                mSpLastSelected.setOnItemSelectedEvenIfUnchangedListener(null);
                paymentMethod = previousPaymentMethod;
                mSpLastSelected.setSelection(paymentMethod);
                mSpLastSelected.setOnItemSelectedEvenIfUnchangedListener(new PaymentMethodSelectListener(this));
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            // Only a different customer resets the screen: the old change listener is dropped, the
            // note is cleared and the invoice table is emptied before reloading.
            if (customerId != data.getLongExtra("arg_customer_id", 0L)) {
                customerId = data.getLongExtra("arg_customer_id", 0L);
                if (customer != null) customer.removeAllChangeListeners();
                RealmQuery customerQuery = realm.where(Customer.class);
                customer = (Customer) customerQuery.equalTo("id", customerId).findFirst();
                if (customer != null) {
                    customer.addChangeListener(new RealmChangeListener() {
                        @Override
                        public void onChange(Object o) {
                            updateCustomerInfo(PaymentCreateActivity.this);
                        }
                    });
                    mEdtNote.setText(null);
                }
                deleteUnpaidInvoices();
                loadCustomerData();
            } else {
                // Picking the customer already on screen only shows a message.
                Toast.makeText(this, getString(R.string.error_have_customer), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTimeSet(long timeInMillis) {
        setTimeDialog.dismiss();
        // paymentTime and calendar are both updated, because createPayment reads one and
        // updateCustomerInfo reads the other.
        paymentTime = timeInMillis;
        calendar.setTimeInMillis(timeInMillis);
        mTvPaymentDate.setText(DateUtil.formatDateTime(paymentTime));
    }

    @OnTextChanged(R.id.mEdtMoneyCustomer)
    public void onTextChangeMoneyFromCustomer(Editable editable) {
        // An empty field is treated as zero by passing the zero string resource on.
        if (TextUtils.isEmpty(editable)) {
            updateMoneyPayment(getString(R.string.zero));
        } else {
            boolean moneyValid = false;
            try {
                // Separators are removed before parsing; a value that does not parse or is above
                // 9.99999995904E11 is rejected.
                double moneyInput = Double.parseDouble(Util.removeThousandSeparator(editable.toString()));
                moneyValid = (moneyInput <= 9.99999995904E11);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
            if (!moneyValid) {
                // On rejected input the previous amount is passed back as text (for example 1500.0
                // via String.valueOf), so the stored amount stays the same.
                updateMoneyPayment(String.valueOf(moneyFromCustomer));
            } else {
                updateMoneyPayment(editable.toString());
            }
        }
    }


    @OnClick(R.id.mRlReceiveAccount)
    public void onClickBankAccount(View view) {
        // Request code 1001 matches the bank account branch in onActivityResult.
        startActivityForResult(new Intent(this, BankAccountsActivity.class), 1001);
    }

    @OnClick(R.id.mRlCustomer)
    public void onClickChangeCustomer(View view) {
        Intent intent = new Intent(this, CustomersActivity.class);
        intent.putExtra("arg_screen_create_payment", true);
        intent.putExtra("arg_change_back_icon", false);
        intent.putExtra("arg_request_code", 1002);
        intent.putExtra("arg_customer_id", customerId);
        startActivityForResult(intent, 1002);
    }

    @OnClick(R.id.mLnDate)
    public void onClickChangeDate() {
        // The keyboard is hidden first so it does not cover the time dialog; onTimeSet or onCancel
        // closes the dialog.
        Util.hideKeyboard(this);
        setTimeDialog = SetTimeDialog.newInstance(paymentTime);
        setTimeDialog.show(getSupportFragmentManager(), "");
    }

    @OnClick(R.id.mRlSelectPayment)
    public void onClickSelectPaymentMethod(View view) {
        // The whole payment row opens the hidden spinner's dropdown.
        mSpLastSelected.performClick();
    }

    /**
     * Tải dữ liệu công nợ.
     */
    public void loadCustomerData() {
        // Network calls and their Realm writes run on a background thread, which opens and closes
        // its own Realm instance because a Realm instance is used only on the thread that opened
        // it.
        new AsyncTask() {
            public boolean ioError;

            @Override
            public Object doInBackground(Object[] params) {
                boolean success = false;
                // The single parameter is the customer id passed to execute.
                Long[] id = (Long[]) params;
                Realm realm = Realm.getDefaultInstance();
                try {
                    customerCall = api.getCustomerDetail(id[0]);
                    Response<Customer> customerResponse = customerCall.execute();
                    // Details are saved only on a 200 reply; a failed detail request does not stop
                    // the invoice request.
                    if (customerResponse.isSuccessful()) {
                        if (customerResponse.code() == 200) {
                            Customer customer = customerResponse.body();
                            SessionManager.saveCustomer(customer, realm);
                        }
                    }

                    unpaidCall = api.getCustomerUnPaid(customerId);
                    Response<AppResponse<UnpaidInvoice>> listUnpaidInvoices = unpaidCall.execute();
                    if (listUnpaidInvoices.isSuccessful()) {
                        // Invoices are written only when the reply holds at least one; each unpaid
                        // amount is rounded to a whole number first, for example 1250.6 becomes
                        // 1251.
                        if (listUnpaidInvoices.code() == 200 && listUnpaidInvoices.body().getData().size() > 0) {
                            realm.beginTransaction();
                            List<UnpaidInvoice> unpaidInvoiceList = listUnpaidInvoices.body().getData();
                            for (UnpaidInvoice item : unpaidInvoiceList) {
                                item.setUnPaid(Math.round(item.getUnPaid()));
                            }

                            realm.insertOrUpdate(unpaidInvoiceList);
                            realm.commitTransaction();
                        }
                    }

                    // Reached when no exception was thrown, even if either reply was unsuccessful,
                    // so such replies still count as a successful load.
                    success = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    // Only IO errors set this flag, which picks the network error message over the
                    // generic one.
                    ioError = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    realm.close();
                }
                return success;
            }

            @Override
            public void onPostExecute(Object o) {
                boolean success = (boolean) o;
                super.onPostExecute(success);
                if (success) {
                    // The UI thread's results are queried again and the listener moved to them, so
                    // the adapter and the summary see the rows written by the background Realm.
                    unpaidInvoices.removeChangeListener(unpaidChangeListener);
                    unpaidInvoices = realm.where(UnpaidInvoice.class).findAll();
                    unpaidInvoices.addChangeListener(unpaidChangeListener);

                    updatePaymentSummary();
                    // Setting the field to 0 runs the text change handler, which resets every
                    // invoice's moneyPay and the summary for the new list.
                    mEdtMoneyCustomer.setText("0");
                    updateCustomerInfo(PaymentCreateActivity.this);
                    invoiceAdapter.invoices = unpaidInvoices;
                    invoiceAdapter.notifyDataSetChanged();

                    if (unpaidInvoices.size() > 0) {
                        mDvItem.setVisibility(View.VISIBLE);
                    }

                    progressDialog.cancel();
                    mRlWrapRoot.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                    mLnEmptyView.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);

                    // Marks the load as done and rebuilds the menu so the done item appears.
                    dataLoaded = true;
                    supportInvalidateOptionsMenu();
                } else {
                    progressDialog.cancel();
                    if (ioError) {
                        Util.showNetworkError(PaymentCreateActivity.this);
                    } else {
                        Toast.makeText(PaymentCreateActivity.this, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
                    }
                    // On failure the content is hidden and the empty view with swipe to refresh is
                    // shown, so the user can retry.
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mLnEmptyView.setVisibility(View.VISIBLE);
                    mRlWrapRoot.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);

                    dataLoaded = false;
                    supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage(getString(R.string.loading_data));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute(new Long[]{customerId});
    }

    /**
     * Phương thức thanh toán - triệt tiêu nợ
     */
    public final void submitPayment(final boolean printReceipt) {
        // A zero amount stops submission with a message and sends nothing.
        if (moneyFromCustomer == 0) {
            Toast.makeText(this, R.string.err_msg_not_enter_money, Toast.LENGTH_LONG).show();
        } else {
            // Looks for a COD invoice whose delivery status is not 3 and that this payment fully
            // covers (moneyPay above zero and equal to unPaid); the first match asks whether to
            // complete its COD payments.
            for (UnpaidInvoice invoice : unpaidInvoices) {
                if (invoice.isUsePriceCod()
                        && invoice.getDeliveryStatus() != 3
                        && invoice.getMoneyPay() > 0
                        && invoice.getMoneyPay() == invoice.getUnPaid()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.popup_title_invoice_unpaid_complete);
                    builder.content(R.string.popup_content_invoice_unpaid_complete);
                    builder.cancelable = false;
                    builder.canceledOnTouchOutside = false;
                    builder.positiveText(R.string.popup_content_invoice_unpaid_complete_accept);
                    builder = builder.negativeText(R.string.popup_content_invoice_unpaid_complete_cancel);
                    // Accepting sends the receipt with COD completion set; declining still sends
                    // it, without completion.
                    builder.onPositiveCallback = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            progressDialog.setMessage(getString(R.string.msg_create_payment));
                            progressDialog.show();
                            createPayment(true, printReceipt);
                            dialog.cancel();
                        }
                    };
                    builder.onNegativeCallback = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            progressDialog.setMessage(getString(R.string.msg_create_payment));
                            progressDialog.show();
                            createPayment(false, printReceipt);
                            dialog.cancel();
                        }
                    };
                    confirmDialog = new MaterialDialog(builder);
                    // Back on key release cancels the dialog without sending anything; returning
                    // false leaves other key handling to the dialog.
                    confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                                confirmDialog.cancel();
                            }
                            return false;
                        }
                    });
                    confirmDialog.show();
                    // Stops here so the receipt is sent only from the dialog's buttons.
                    return;
                }
            }

            // No covered COD invoice was found, so the receipt is sent at once without COD
            // completion.
            progressDialog.setMessage(getString(R.string.msg_create_payment));
            progressDialog.show();
            createPayment(false, printReceipt);
        }
    }

    public Call<PaymentReceiptOnline> createPaymentCall;
    public MaterialDialog confirmDialog;

    /**
     * Builds the receipt from the screen's state and posts it; isPayCodCompleted comes from
     * submitPayment's dialog choice and printReceipt decides what happens after success.
     */
    public final void createPayment(final boolean isPayCodCompleted, final boolean printReceipt) {
        PaymentReceipt paymentReceipt = new PaymentReceipt();
        paymentReceipt.setBranchId(SessionManager.getBranchId(this));
        paymentReceipt.setCustomerId(customerId);
        paymentReceipt.setTransDate(DateUtil.formatServerDate(paymentTime));
        String paymentMethodName;
        // Any method value other than 1 or 2 falls into the default branch and is sent as cash.
        switch (paymentMethod) {
            default:
            case 0:
                paymentMethodName = "Cash";
                break;
            case 1:
                paymentMethodName = "Card";
                break;
            case 2:
                paymentMethodName = "Transfer";
                break;
        }
        paymentReceipt.setMethod(paymentMethodName);
        // An account is attached only for card or transfer and only once one has been chosen.
        if (paymentMethod != 0 && bankAccount != null) {
            paymentReceipt.setAccountId(bankAccount.getId());
        }
        paymentReceipt.setDescription(mEdtNote.getText().toString().trim());
        paymentReceipt.setCompleteCodPayments(isPayCodCompleted);

        Iterator<UnpaidInvoice> invoiceIterator = unpaidInvoices.iterator();
        while (invoiceIterator.hasNext()) {
            UnpaidInvoice invoice = invoiceIterator.next();
            // Only invoices that received part of the amount become payment lines, each built from
            // the invoice.
            if (invoice.getMoneyPay() > 0) {
                paymentReceipt.getPayments().add(new PaymentItem(invoice));
            }
        }

        // Phần tiền còn dư sau khi trừ vào các hóa đơn
        double totalMoneyPaid = moneyFromCustomer - realm.where(UnpaidInvoice.class).findAll().sum("moneyPay").doubleValue();
        // Whatever remains after the invoice lines is added as a line of its own; for example
        // 300,000 received with 200,000 spread over invoices adds a 100,000 line, while nothing is
        // added when the remainder is zero or below.
        if (totalMoneyPaid > 0) {
            paymentReceipt.getPayments().add(new PaymentItem(totalMoneyPaid));
        }

        createPaymentCall = api.createPaymentForCustomer(paymentReceipt);
        createPaymentCall.enqueue(new BaseApiCallback<PaymentReceiptOnline>(this) {
            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                Toast.makeText(PaymentCreateActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(PaymentCreateActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PaymentCreateActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(Call<PaymentReceiptOnline> call, Throwable t) {
                super.onFailure(call, t);
                t.printStackTrace();
                // On failure only the dialog is closed, so the user stays on the screen and can
                // submit again.
                progressDialog.cancel();
            }

            @Override
            public void onResponse(Call<PaymentReceiptOnline> call, Response<PaymentReceiptOnline> response) {
                super.onResponse(call, response);
                // The non short-circuit & operators evaluate every check; all three must hold for
                // success.
                boolean success = response.isSuccessful() & (response.body() != null) & (response.code() == 200);
                if (success) {
                    realm.beginTransaction();

                    // Lưu tài khoản ngân hàng và hình thức thanh toán gần đây nhất
                    RealmQuery bankAccountQuery = realm.where(BankAccount.class);
                    bankAccountQuery.equalTo("isDeleted", Boolean.FALSE);
                    RealmResults bankAccounts = bankAccountQuery.findAll();
                    boolean isCashOnly = true;
                    // The account is remembered as the receipt default only for card or transfer,
                    // when at least one non-deleted account exists and one was chosen; in every
                    // other case the stored default is reset to 0.
                    if ((paymentMethod == 1
                            || paymentMethod == 2)
                            && bankAccounts.size() > 0
                            && bankAccount != null) {
                        SessionManager.getSettings(realm)
                                .realmSet$idBankAccountReceipt(bankAccount.getId());
                        isCashOnly = false;
                    }
                    if (isCashOnly) {
                        SessionManager.getSettings(realm)
                                .realmSet$idBankAccountReceipt(0L);
                    }
                    realm.commitTransaction();

                    // Cập nhật lại thông tin
                    PaymentReceiptOnline paymentReceiptOnline = response.body();
                    realm.beginTransaction();
                    // The server's receipt is given the next local id and this branch, user and
                    // customer name before it is stored, so it can be listed and printed locally.
                    paymentReceiptOnline.setLocalId(
                            Util.nextId(realm, PaymentReceiptOnline.class, "localId")
                    );
                    paymentReceiptOnline.setBranchId(
                            SessionManager.getBranchId(PaymentCreateActivity.this)
                    );
                    paymentReceiptOnline.setSoldById(
                            SessionManager.getCurrentUser(PaymentCreateActivity.this).getUserId()
                    );
                    paymentReceiptOnline.setTransDate(paymentReceiptOnline.getTransDate());
                    paymentReceiptOnline.setCustomerName(
                            customer.getName(PaymentCreateActivity.this).toString()
                    );
                    realm.insertOrUpdate(paymentReceiptOnline);
                    // the server took the amount off the customer's debt; so does the local copy
                    customer.setDebt(customer.getDebt() - paymentReceiptOnline.getAmount());
                    realm.commitTransaction();

                    Toast.makeText(PaymentCreateActivity.this, R.string.msg_create_payment_done, Toast.LENGTH_LONG).show();

                    // Without printing the screen simply closes; with printing the stored receipt
                    // is handed to PrintBillTask through createdReceipt.
                    if (!printReceipt) {
                        finish();
                    } else {
                        // Lưu dữ liệu và in phiếu
                        createdReceipt = paymentReceiptOnline;
                        new PrintBillTask().execute();
                    }
                } else {
                    // Special errors are handled by Util; otherwise an unsuccessful reply with an
                    // error body shows its message with the create-payment fallback text.
                    if (Util.hasSpecialError(response)) {
                        Util.handleSpecialError(PaymentCreateActivity.this);
                    } else if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            Util.showErrorMessage(PaymentCreateActivity.this, retrofit, response.errorBody(), getString(R.string.err_msg_create_payment));
                        }
                    }
                }
                // Runs on every reply, but on a print run PrintBillTask shows the dialog again
                // straight afterwards.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Receipt saved by the last successful payment, read by PrintBillTask when it builds the bill.
     */
    public PaymentReceiptOnline createdReceipt;

    /**
     * Refreshes the printing template for the current branch, then formats the saved receipt and
     * opens the print screen.
     */
    public class PrintBillTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... lists) {
            Realm realm = Realm.getDefaultInstance();
            // The template request uses type "4" for the current branch; any template returned
            // with a 200 reply is stored in Realm before formatting.
            Call<AppResponse<PrintingTemplate>> templateCall = api.getPrintingTemplate(SessionManager.getBranchId(PaymentCreateActivity.this), "4");
            try {
                Response<AppResponse<PrintingTemplate>> response = templateCall.execute();
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        realm.beginTransaction();
                        realm.insertOrUpdate(response.body().getData());
                        realm.commitTransaction();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            realm.close();
            return null;
        }

        @Override
        public void onPostExecute(Void list) {
            super.onPostExecute(list);
            PaymentReceiptOnline paymentReceipt = createdReceipt;
            Intent intent = new Intent(PaymentCreateActivity.this, PrintBillActivity.class);
            // Formatting runs on the UI thread with the activity's Realm, after the background
            // write above has been committed.
            String billContent = BillContentFormatter.formatPaymentReceipt(PaymentCreateActivity.this, realm, paymentReceipt);
            intent.putExtra("arg_bill_content", billContent);
            // The receipt code is passed on only when present and not empty.
            if (paymentReceipt != null && !TextUtils.isEmpty(paymentReceipt.getCode())) {
                intent.putExtra("arg_print_invoice_code", paymentReceipt.getCode());
            }
            // This screen is finished before the print screen starts, so going back from printing
            // does not return here.
            finish();
            startActivity(intent);
        }
    }

    /* #EndMethod# */

    /* #RealmMethod# */

    /**
     * Xóa sạch các hóa đơn chưa thanh toán.
     */
    public final void deleteUnpaidInvoices() {
        realm.beginTransaction();
        realm.delete(UnpaidInvoice.class);
        realm.commitTransaction();
    }

    /* #EndRealmMethod# */

    /* #UIMethod# */

    public final void updateMoneyPayment(String updatedMoneyInput) {
        if (unpaidInvoices != null) {
            moneyFromCustomer = Double.parseDouble(Util.removeThousandSeparator(updatedMoneyInput));

            realm.beginTransaction();

            // moneyPay is reset on every row before the adapter gets the new amount, so no share
            // from an earlier amount is left behind.
            for (UnpaidInvoice invoice : unpaidInvoices) {
                invoice.setMoneyPay(0);
            }

            realm.commitTransaction();

            invoiceAdapter.moneyFromCustomer = moneyFromCustomer;
            invoiceAdapter.notifyDataSetChanged();

            // With no invoices the reset writes no row, so the summary is refreshed here directly
            // rather than through the results change listener.
            if (unpaidInvoices.size() == 0) {
                updatePaymentSummary();
            }

            // If the text differs from its formatted form, the field is rewritten; that setText
            // runs the text handler again, which now finds the text formatted and stops.
            if (!updatedMoneyInput.equals(Util.formatMoney(moneyFromCustomer))) {
                String formattedMoneyInput = Util.formatMoney(Double.parseDouble(Util.removeThousandSeparator(updatedMoneyInput)));
                int selectionEnd = mEdtMoneyCustomer.getSelectionEnd();
                // A cursor at the end stays at the end; otherwise it keeps its old offset while
                // that offset is still inside the new text.
                boolean isCursorInEnd = (selectionEnd == updatedMoneyInput.length());
                mEdtMoneyCustomer.setText(formattedMoneyInput);
                mEdtMoneyCustomer.setSelection(!isCursorInEnd && selectionEnd < formattedMoneyInput.length()
                        ? selectionEnd
                        : formattedMoneyInput.length()
                );
            }
        }
    }

    /**
     * Xem xét cập nhật lại thông tin khách hàng nếu cần.
     */
    public static void updateCustomerInfo(PaymentCreateActivity activity) {
        // Skipped when there is no customer or its Realm object is no longer valid; the date label
        // and the note listener below are still set.
        if (activity.customer != null && activity.customer.isValid()) {
            activity.mTvCustomerName.setText(activity.customer.getName(activity));
            // Current debt and debt after payment are shown only to users whose privilege allows
            // reading customer adjustments.
            if (SessionManager.getPrivilege(activity.realm)
                    .isCustomerAdjustmentRead()) {
                activity.mTvCustomerDebt
                        .setText(
                                Util.formatMoney(activity.customer.getDebt())
                        );
                activity.mTvCustomerDebt.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.tv_customer_title_debt).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.tv_debt_after).setVisibility(View.VISIBLE);
                activity.mTvPriceDebtAfter.setVisibility(View.VISIBLE);
            } else {
                activity.mTvCustomerDebt.setVisibility(View.GONE);
                activity.findViewById(R.id.tv_customer_title_debt).setVisibility(View.GONE);
                activity.findViewById(R.id.tv_debt_after).setVisibility(View.GONE);
                activity.mTvPriceDebtAfter.setVisibility(View.GONE);
            }
        }
        activity.mTvPaymentDate.setText(DateUtil.formatDateTime(activity.calendar.getTimeInMillis()));
        // A new touch listener is set on the note each time this runs.
        activity.mEdtNote.setOnTouchListener(new EditTextTouchListener(activity));
    }

    public final void updatePaymentSummary() {
        // Reads the amount from the field again; an empty field counts as 0.
        moneyFromCustomer = EditTextUtil.isEmpty(mEdtMoneyCustomer) ? 0 : Double.parseDouble(Util.removeThousandSeparator(mEdtMoneyCustomer.getText().toString()));
        double totalMoneyPaid = unpaidInvoices == null ? 0 : unpaidInvoices.where().sum("moneyPay").doubleValue();
        // Example: with 300,000 received, 200,000 spread over invoices and a debt of 500,000, the
        // screen shows 200,000 paid, 100,000 extra and 200,000 debt after; without a customer the
        // debt counts as 0.
        double plusToCustomer = moneyFromCustomer - totalMoneyPaid;
        double debtAfter = (customer == null ? 0 : customer.getDebt()) - moneyFromCustomer;
        mTvPricePayment.setText(Util.formatMoney(totalMoneyPaid));
        mTvPricePlusToCustomer.setText(Util.formatMoney(plusToCustomer));
        mTvPriceDebtAfter.setText(Util.formatMoney(debtAfter));
    }

    public final void updatePaymentMethodView() {
        // Cash clears and hides the account rows; any other value shows them, labelled as card for
        // 1 and as bank account otherwise.
        if (paymentMethod == 0) {
            mTvPaymentMethod.setText(R.string.payment_method_cash);
            mTvBankAccountName.setText("");
            mTvBankAccountNumber.setText("");
            mRlReceiveAccount.setVisibility(View.GONE);
            mViewBank.setVisibility(View.GONE);
        } else {
            mTvPaymentMethod.setText(
                    paymentMethod == 1
                            ? R.string.payment_method_bank_card
                            : R.string.payment_method_bank_account
            );
            mRlReceiveAccount.setVisibility(View.VISIBLE);
            // With no account chosen the name row shows a hint in the hint color and hides the
            // number row.
            if (bankAccount == null) {
                mTvBankAccountName.setText(getString(R.string.payment_select_account));
                mTvBankAccountName.setTextColor(ContextCompat.getColor(this, R.color.hint_text));
                mTvBankAccountNumber.setVisibility(View.GONE);
            } else {
                mTvBankAccountName.setText(bankAccount.getBank());
                mTvBankAccountName.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
                mTvBankAccountNumber.setVisibility(View.VISIBLE);
                mTvBankAccountNumber.setText(bankAccount.getAccount());
            }
            mViewBank.setVisibility(View.VISIBLE);
        }
    }

    /* #EndUIMethod# */
}
