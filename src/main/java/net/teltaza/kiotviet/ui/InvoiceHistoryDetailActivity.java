/*
 * Shows one past invoice, order or return (invoice type 1, 2 or 3 from the intent) and prints or
 * shares its bill. onCreate reads the id and type, takes the document from the local Realm store,
 * the server through loadDetailFromServer, or both, and setupTabs builds the pager from whatever
 * ends up in the invoice field. Menu actions set shareMode and printDelivery, then either open a
 * template dialog or call buildBillContent. buildBillContent either refetches through the detail
 * callback classes or formats billContent and calls printInvoice, which may first refresh the
 * customer's reward points before opening PrintBillActivity. The Realm instance opened in onCreate
 * is shared by every step and closed in onDestroy, which also cancels any pending calls.
 */
package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltaza.mykiot.data.model.QrcodeMyKiot;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;
import io.realm.RealmQuery;

import kv.miniapp.standard.MiniApp;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.ReturnInvoiceOnLine;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.widget.ImprovedSwipeLayout;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ReturnDetailCallback;
import unnamed.BillContentFormatter;
import unnamed.ReturnBillContentBuilder;
import unnamed.SessionManager;
import unnamed.InvoiceTabAdapter;
import unnamed.RealmProvider;
import unnamed.MiniAppConfig;
import unnamed.BaseApiCallback;
import unnamed.NavigationClickListener;
import unnamed.ApiClientFactory;
import unnamed.MiniAppLoaderImpl;
import unnamed.DeliveryPrintCallback;
import unnamed.PrintCallback;
import unnamed.BundleBuilder;
import unnamed.MiniAppListener;
import unnamed.MiniAppStateObserver;
import unnamed.MiniAppRequest;
import unnamed.MiniAppViewModel;
import unnamed.InvoiceDetailCallback;
import unnamed.OrderDetailCallback;
import unnamed.MiniAppLoader;
import unnamed.DialogCallbacks;

/**
 * Exposes its Realm instance through getRealm, and passes itself to the callback classes it
 * constructs.
 */
public class InvoiceHistoryDetailActivity extends BaseActivity implements RealmProvider {
    @BindView(R.id.refresh_layout)
    public ImprovedSwipeLayout mRefreshLayout;
    @BindView(R.id.tab_layout)
    public TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    public ViewPager mViewPager;
    @BindView(R.id.nested_scroll)
    public NestedScrollView mNestedScroll;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    /**
     * Created in onCreate. It is shown non-cancelable before each network request and closed from
     * that request's callback.
     */
    public ProgressDialog progressDialog;
    /**
     * Replaced by a new adapter every time setupTabs runs, so repeated loads do not stack tabs.
     */
    public InvoiceTabAdapter pagerAdapter;
    /**
     * Read from the intent with -1 as the default. It is the key for both the Realm "id" lookups
     * and the API detail calls.
     */
    public long invoiceId;
    /**
     * Selects the endpoint and model: 1 fetches InvoiceOnline, 2 fetches OrderOnline, 3 fetches
     * ReturnOnline. It defaults to 1 when the intent has no type.
     */
    public int invoiceType;
    /**
     * Holds either a Realm row or an unmanaged response body. It stays null when nothing is cached
     * and no load has finished, and setupTabs and the menu code skip their work in that case.
     */
    public InvoiceInterface invoice;
    /**
     * When non-null, it is passed as the order argument to BillContentFormatter after the customer
     * refresh in printInvoice.
     */
    public OrderOnline order;
    /**
     * Set only for returns. Its new invoice id separates a plain return bill (0) from a combined
     * return-plus-replacement bill.
     */
    public ReturnOnline returnInvoice;
    public Privilege privilege;
    /**
     * Recomputed by setupTabs from the presence of a delivery detail. It is read by every print
     * path and by the delivery template choice.
     */
    public boolean hasDelivery = false;
    /**
     * True only after the delivery print menu item. Combined with hasDelivery, it decides whether
     * the bill includes delivery info.
     */
    public boolean printDelivery = false;
    /**
     * The formatted bill text handed to PrintBillActivity. It is rebuilt before each print or
     * share.
     */
    public String billContent;
    public boolean shareMode = false;
    public Realm realm;
    /**
     * The four calls are kept in fields so onDestroy can cancel whichever are still pending.
     */
    public Call<InvoiceOnline> invoiceCall;
    public Call<OrderOnline> orderCall;
    public Call<Customer> customerCall;
    public Call<ReturnOnline> returnCall;
    /**
     * Passed unchanged to BillContentFormatter on every format call.
     */
    public QrcodeMyKiot qrcode;

    /**
     * Does nothing when the user is not logged in; otherwise it shows the dialog and requests the
     * detail endpoint that matches invoiceType. Invoices fall back to the cached Realm row on any
     * failure. Orders and returns fall back to the cache only on a server error, and on a network
     * failure they show the refresh layout instead.
     */
    public final void loadDetailFromServer() {
        final Context context = this;

        Util.hideKeyboard(this);
        if (!SessionManager.isLoggedIn(this)) {
            return;
        }

        // Non-cancelable, so the user cannot act on stale data while the request runs. Each
        // callback's onFinish or failure handler closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        int invoiceType = this.invoiceType;
        AppApi appApi = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        if (invoiceType == 1) {
            invoiceCall = appApi.getInvoiceOnLineDetail(invoiceId);
            invoiceCall.enqueue(new BaseApiCallback<InvoiceOnline>(this) {

                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    progressDialog.cancel();
                    Util.handleSessionExpired(InvoiceHistoryDetailActivity.this);
                }

                @Override
                public void onRequestFailed(Call<InvoiceOnline> call, Throwable t) {
                    Util.showNetworkError(InvoiceHistoryDetailActivity.this);
                    progressDialog.cancel();
                    Realm realm = InvoiceHistoryDetailActivity.this.realm;
                    RealmQuery<InvoiceOnline> invoiceOnLineRealmQuery = realm.where(InvoiceOnline.class);
                    invoice = (InvoiceInterface) invoiceOnLineRealmQuery.equalTo("id", invoiceId).findFirst();
                    if (invoice != null) {
                        setupTabs();
                    }
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onFailure(Call<InvoiceOnline> call, Throwable t) {
                    super.onFailure(call, t);
                    // a call cancelled as the screen closes finds the screen gone
                    if (call.isCanceled()) return;
                    progressDialog.cancel();
                    Realm realm = InvoiceHistoryDetailActivity.this.realm;
                    RealmQuery<InvoiceOnline> invoiceOnLineRealmQuery = realm.where(InvoiceOnline.class);
                    invoice = (InvoiceInterface) invoiceOnLineRealmQuery.equalTo("id", invoiceId).findFirst();
                    if (invoice != null) {
                        setupTabs();
                    }
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onResponse(Call<InvoiceOnline> call, Response<InvoiceOnline> response) {
                    // Only a 200 success replaces the document. A server error falls back to the
                    // cache, and any other failure leaves the current invoice untouched.
                    super.onResponse(call, response);

                    if (response.isSuccessful() && response.code() == 200) {
                        // Must run before invoice is replaced, because saveDeliveryDetail inspects
                        // the previous (cached) invoice's delivery detail to decide whether to
                        // store the fresh one.
                        saveDeliveryDetail(response.body().getDeliveryDetail());
                        invoice = response.body();
                        setupTabs();
                        supportInvalidateOptionsMenu();
                    } else if (Util.isServerError(response)) {
                        Realm realm = InvoiceHistoryDetailActivity.this.realm;
                        RealmQuery<InvoiceOnline>
                                invoiceOnLineRealmQuery = realm.where(InvoiceOnline.class);
                        invoice = (InvoiceInterface) invoiceOnLineRealmQuery.equalTo("id", invoiceId).findFirst();
                        if (invoice != null) {
                            setupTabs();
                        }
                    }
                    // Called explicitly so the dialog is closed in every branch of the response.
                    onFinish();
                }
            });
        } else if (invoiceType == 2) {
            // get order detail
            orderCall = appApi.getOrderOnLineDetail(invoiceId);
            orderCall.enqueue(new BaseApiCallback<OrderOnline>(this) {
                @Override
                public void onResponse(Call<OrderOnline> call, Response<OrderOnline> response) {
                    super.onResponse(call, response);

                    // Also checks for a non-null body, since the body is dereferenced immediately.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        saveDeliveryDetail(response.body().getDeliveryDetail());
                        invoice = response.body();

                        // Recompute the subtotal from total, surcharge and discount
                        InvoiceInterface invoice = InvoiceHistoryDetailActivity.this.invoice;
                        // Sets the subtotal to total minus surcharge plus discount. For example,
                        // total 100, surcharge 5 and discount 10 give 100 − 5 + 10 = 105.
                        double totalPayment = invoice.getTotal() - invoice.getSurcharge();
                        invoice.setSubTotal(totalPayment + invoice.getDiscount());


                        setupTabs();
                        supportInvalidateOptionsMenu();
                    } else if (Util.isServerError(response)) {

                        Realm realm = InvoiceHistoryDetailActivity.this.realm;
                        RealmQuery<OrderOnline>
                                orderOnlineRealmQuery = realm.where(OrderOnline.class);
                        invoice = (InvoiceInterface) orderOnlineRealmQuery.equalTo("id", invoiceId).findFirst();
                        if (invoice != null) {
                            setupTabs();
                        }
                    }
                    onFinish();
                }

                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    progressDialog.cancel();
                    Util.handleSessionExpired(InvoiceHistoryDetailActivity.this);
                }

                @Override
                public void onRequestFailed(Call<OrderOnline> call, Throwable t) {
                    Util.showNetworkError(InvoiceHistoryDetailActivity.this);
                    progressDialog.cancel();
                    // Unlike the invoice branch, no cache fallback runs here. The document loaded
                    // in onCreate stays, and the refresh layout is shown in its refreshing state.
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mRefreshLayout.setRefreshing(true);
                }
            });
        } else if (invoiceType == 3) {
            // get return detail
            returnCall = appApi.getReturnDetail(invoiceId);
            returnCall.enqueue(new BaseApiCallback<ReturnOnline>(this) {
                @Override
                public void onResponse(Call<ReturnOnline> call, Response<ReturnOnline> response) {
                    super.onResponse(call, response);

                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        // Both fields are set so the print paths can read the return's new invoice
                        // id from returnInvoice.
                        invoice = returnInvoice = response.body();
                        setupTabs();
                        supportInvalidateOptionsMenu();
                    } else if (Util.isServerError(response)) {
                        Realm realm = InvoiceHistoryDetailActivity.this.realm;
                        RealmQuery<ReturnOnline>
                                returnOnlineRealmQuery = realm.where(ReturnOnline.class);
                        invoice = (InvoiceInterface) returnOnlineRealmQuery.equalTo("id", invoiceId).findFirst();
                        if (invoice != null) {
                            setupTabs();
                        }
                    }
                    onFinish();
                }

                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    progressDialog.cancel();
                    Util.handleSessionExpired(InvoiceHistoryDetailActivity.this);
                }

                @Override
                public void onRequestFailed(Call<ReturnOnline> call, Throwable t) {
                    Util.showNetworkError(InvoiceHistoryDetailActivity.this);
                    progressDialog.cancel();
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Print type sent for plain invoices. Orders send 1 and returns send 3.
     */
    public static final int NONE_TYPE = 0;

    /**
     * Takes the local path when logged out, offline, for types other than 2 and 3, or when the
     * document has no customer (id 0). Otherwise it fetches the customer to refresh reward points
     * first. invoice must be non-null whenever the check reaches getCustomerId.
     */
    public final void printInvoice() {
        Util.hideKeyboard(this);

        boolean isLoggedOut = !SessionManager.isLoggedIn(this);
        if (isLoggedOut || !Util.isNetworkAvailable(this, false) || (invoiceType != 2 && invoiceType != 3) || invoice.getCustomerId() == 0) {
            if (shareMode) {
                startShareBill();
            } else {
                // Chooses the print type from the runtime class of the document, not from
                // invoiceType.
                int printType = NONE_TYPE;
                if (invoice instanceof OrderOnline) {
                    printType = 1;
                } else if (invoice instanceof ReturnOnline) {
                    printType = 3;
                }

                Intent intent = new Intent(this, PrintBillActivity.class);
                intent.putExtra("arg_print_type", printType);
                // Delivery info goes on the bill only when the document has a delivery detail and
                // the user chose delivery print.
                intent.putExtra("arg_print_delivery", hasDelivery && printDelivery);
                intent.putExtra("arg_from_history", true);
                intent.putExtra("arg_bill_content", billContent);
                // Sharing from the preview is offered for invoices and orders, never for returns
                // or delivery slips.
                intent.putExtra("arg_is_share_allow", (invoiceType == 1 || invoiceType == 2) && !printDelivery);

                // The code extra is added only when the document has a non-empty code.
                if (invoice != null && !TextUtils.isEmpty(invoice.getCode())) {
                    intent.putExtra("arg_print_invoice_code", invoice.getCode());
                }

                startActivity(intent);
            }


        } else {
            // The dialog is closed by this callback's onFinish.
            progressDialog.setCancelable(false);
            progressDialog.show();


            AppApi appApi = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);

            customerCall = appApi.getCustomerDetail(invoice.getCustomerId());
            customerCall.enqueue(new BaseApiCallback<Customer>(this) {
                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                }

                @Override
                public void onRequestFailed(Call<Customer> call, Throwable t) {
                    Util.showNetworkError(InvoiceHistoryDetailActivity.this);
                    if (shareMode) {
                        startShareBill();
                    } else {
                        int printType = NONE_TYPE;
                        if (invoice instanceof OrderOnline) {
                            printType = 1;
                        } else if (invoice instanceof ReturnOnline) {
                            printType = 3;
                        }

                        Intent intent = new Intent(InvoiceHistoryDetailActivity.this, PrintBillActivity.class);
                        intent.putExtra("arg_print_type", printType);
                        intent.putExtra("arg_print_delivery", hasDelivery && printDelivery);
                        intent.putExtra("arg_from_history", true);
                        intent.putExtra("arg_bill_content", billContent);
                        intent.putExtra("arg_is_share_allow", (invoiceType == 1 || invoiceType == 2) && !printDelivery);
                        if (invoice != null && !TextUtils.isEmpty(invoice.getCode())) {
                            intent.putExtra("arg_print_invoice_code", invoice.getCode());
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void onResponse(Call<Customer> call, Response<Customer> response) {
                    // Any non-200 response skips printing. The only effect is onFinish closing the
                    // dialog.
                    if (response.isSuccessful() && response.code() == 200) {
                        Customer customer = response.body();
                        // Saves the customer, then copies its reward point onto the document
                        // inside a write transaction, because managed Realm objects can only
                        // change within one.
                        SessionManager.saveCustomer(customer, realm);
                        realm.beginTransaction();
                        invoice.setPoint(customer.getRewardPoint());
                        realm.commitTransaction();

                        // A return with a replacement invoice keeps the combined bill built before
                        // the fetch.
                        if (invoiceType != 3 || returnInvoice.getNewInvoiceId() == 0) {
                            // Rebuilds the bill so the refreshed points appear on it, passing
                            // order only when that field is set.
                            if (order != null) {
                                billContent = BillContentFormatter.format(getBaseContext(), realm, invoice, null, order, null, hasDelivery && printDelivery, qrcode);
                            } else {
                                billContent = BillContentFormatter.format(getBaseContext(), realm, invoice, null, null, null, hasDelivery && printDelivery, qrcode);
                            }
                        }

                        if (InvoiceHistoryDetailActivity.this.shareMode) {
                            startShareBill();
                        } else {
                            int printType = NONE_TYPE;
                            if (invoice instanceof OrderOnline) {
                                printType = 1;
                            } else if (invoice instanceof ReturnOnline) {
                                printType = 3;
                            }

                            Intent intent = new Intent(InvoiceHistoryDetailActivity.this, PrintBillActivity.class);
                            intent.putExtra("arg_print_type", printType);
                            intent.putExtra("arg_print_delivery", hasDelivery && printDelivery);
                            intent.putExtra("arg_from_history", true);
                            intent.putExtra("arg_bill_content", billContent);
                            intent.putExtra("arg_is_share_allow", (invoiceType == 1 || invoiceType == 2) && !printDelivery);
                            if (invoice != null && !TextUtils.isEmpty(invoice.getCode())) {
                                intent.putExtra("arg_print_invoice_code", invoice.getCode());
                            }
                            startActivity(intent);
                        }
                    }
                    onFinish();
                }
            });
        }
    }

    /**
     * Online invoices and orders are refetched, and the callback classes receive the result; this
     * method returns without formatting on that path. Offline documents and returns are formatted
     * here from current state, and then printInvoice runs.
     */
    public void buildBillContent() {

        Util.hideKeyboard(this);

        if (SessionManager.isLoggedIn(this) && Util.isNetworkAvailable(this, false) && (invoiceType == 1 || invoiceType == 2)) {
            progressDialog.setCancelable(false);
            // The dialog is left for the detail callbacks to close.
            progressDialog.show();

            AppApi appApi = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);

            if (invoiceType == 1) {
                invoiceCall = appApi.getInvoiceOnLineDetail(invoiceId);
                invoiceCall.enqueue(new InvoiceDetailCallback(this, this));
            } else if (invoiceType == 2) {
                orderCall = appApi.getOrderOnLineDetail(invoiceId);
                orderCall.enqueue(new OrderDetailCallback(this, this));
            } else if (invoiceType == 3) {
                returnCall = appApi.getReturnDetail(invoiceId);
                returnCall.enqueue(new ReturnDetailCallback(this, this));
            }

            return;
        }

        if (invoiceType == 3) {
            // A return without a replacement invoice is formatted alone, whether or not the device
            // is online.
            if (returnInvoice.getNewInvoiceId() == 0) {

                if (SessionManager.isLoggedIn(this) && Util.isNetworkAvailable(this, false)) {
                    Realm realm = InvoiceHistoryDetailActivity.this.realm;
                    billContent = BillContentFormatter.format(getBaseContext(), realm, invoice, null, null, null, hasDelivery && printDelivery, qrcode);

                    printInvoice();
                    return;
                } else {
                    Realm realm = InvoiceHistoryDetailActivity.this.realm;
                    billContent = BillContentFormatter.format(getBaseContext(), realm, invoice, null, null, null, hasDelivery && printDelivery, qrcode);

                    printInvoice();
                    return;
                }

            } else {
                // Builds a combined bill from the return and its replacement invoice. The
                // replacement is read only from the local store, and findFirst gives null when
                // that invoice is not stored.
                ReturnInvoiceOnLine returnInvoiceOnLine = new ReturnInvoiceOnLine();
                returnInvoiceOnLine.setReturn(returnInvoice);
                RealmQuery<InvoiceOnline> realmQuery = realm.where(InvoiceOnline.class);
                realmQuery.equalTo("id", returnInvoice.getNewInvoiceId());
                returnInvoiceOnLine.setInvoice(realmQuery.findFirst());
                Context context = getBaseContext();
                Realm realm = this.realm;
                billContent = ReturnBillContentBuilder.build(context, realm, returnInvoiceOnLine);
            }

        } else {
            // Reached for invoices and orders only when logged out or offline, so the bill comes
            // from whatever document is already loaded.
            Realm realm = InvoiceHistoryDetailActivity.this.realm;
            billContent = BillContentFormatter.format(getBaseContext(), realm, invoice, null, null, null, hasDelivery && printDelivery, qrcode);
        }


        printInvoice();
    }

    /**
     * Requires invoice to be non-null, because its code becomes the toolbar title. The info tab is
     * always added; the delivery tab is added only when a delivery detail exists, and otherwise
     * the tab strip is hidden. Fragments receive only the id and type through their arguments. The
     * type is re-read from the intent with the same default of 1, so it matches the field set in
     * onCreate.
     */
    public final void setupTabs() {
        Intent intent = getIntent();
        int invoiceType = intent.getIntExtra("arg_invoice_type", 1);

        getSupportActionBar().setTitle(invoice.getCode());

        pagerAdapter = new InvoiceTabAdapter<>(getSupportFragmentManager());
        InvoiceDetailInfoFragment fragmentInfo = new InvoiceDetailInfoFragment();
        Bundle argsInfo = BundleBuilder.of("arg_invoice_id", invoiceId, "arg_invoice_type", invoiceType);
        fragmentInfo.setArguments(argsInfo);
        String titleInfo = getString(R.string.tab_info_invoice);
        pagerAdapter.fragments.add(fragmentInfo);
        pagerAdapter.titles.add(titleInfo);

        if (invoice.getDeliveryDetail() != null) {
            //Fragment delivery
            InvoiceDetailDeliveryFragment fragmentDelivery = new InvoiceDetailDeliveryFragment();
            Bundle args_delivery = BundleBuilder.of("arg_invoice_id", invoiceId, "arg_invoice_type", invoiceType);
            fragmentDelivery.setArguments(args_delivery);
            String titleDelivery = getString(R.string.tab_delivery_info_invoice);
            pagerAdapter.fragments.add(fragmentDelivery);
            pagerAdapter.titles.add(titleDelivery);
        } else {
            mTabLayout.setVisibility(View.GONE);
        }

        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both possible tabs alive while the user switches between them.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        // Pull-to-refresh is disabled once content is shown; the failure handlers re-show the
        // layout in its refreshing state.
        mRefreshLayout.setEnabled(false);

        // Updated last, so print paths see the delivery state of the document just displayed.
        hasDelivery = invoice.getDeliveryDetail() != null;
    }

    /**
     * Opens PrintBillActivity in share-image mode with the current billContent. The preview is
     * allowed only if the privilege grants repeat printing of invoices.
     */
    public final void startShareBill() {
        final Context context = this;

        Intent intent = new Intent(context, PrintBillActivity.class);
        intent.putExtra("arg_bill_content", billContent);
        intent.putExtra("arg_from_history", true);

        intent.putExtra("arg_share_invoice_image", true);
        intent.putExtra("arg_is_print_preview_allow", SessionManager.getPrivilege(realm).isInvoice_RepeatPrint());

        intent.putExtra("arg_is_share_allow", true);
        startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setTitle(R.string.title_activity_invoice_detail);

        // Views must be bound before any code below, including setupTabs, touches them.
        ButterKnife.bind(this, getWindow().getDecorView());
        mNestedScroll.setFillViewport(true);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_white);
        // Up navigation is handled by the listener, which receives this activity and the code 18.
        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 18));

        Intent intent = getIntent();
        invoiceId = intent.getLongExtra("arg_invoice_id", -1);


        // Opened before any query, the privilege lookup or loadDetailFromServer, all of which use
        // it.
        this.realm = Realm.getDefaultInstance();

        // Must exist before loadDetailFromServer, which shows it.
        progressDialog = new ProgressDialog(this);

        // Read once here and used by onPrepareOptionsMenu to decide whether print is visible.
        privilege = SessionManager.getPrivilege(realm);


        invoiceType = getIntent().getIntExtra("arg_invoice_type", 1);

        if (invoiceType == 1) {

            // The offline flag defaults to true, so the server is used only when the caller passes
            // false and the network is up. In that case nothing is read from the cache first, and
            // invoice stays null until the response arrives.
            boolean isDataOffline = getIntent().getBooleanExtra("arg_data_offline", true);

            if (isDataOffline || !Util.isNetworkAvailable(this, false)) {
                Realm realm = this.realm;
                RealmQuery<InvoiceOnline> realmQuery = realm.where(InvoiceOnline.class);
                invoice = (InvoiceInterface) realmQuery.equalTo("id", invoiceId).findFirst();
            } else {
                loadDetailFromServer();
            }

        } else if (invoiceType == 2) {

            // Orders load the cached copy first and then refresh from the server when allowed, so
            // the screen can show data before the response.
            boolean isDataOffline = getIntent().getBooleanExtra("arg_data_offline", true);
            Realm realm = InvoiceHistoryDetailActivity.this.realm;
            RealmQuery<OrderOnline> realmQuery = realm.where(OrderOnline.class);
            invoice = (InvoiceInterface) realmQuery.equalTo("id", invoiceId).findFirst();

            if (!isDataOffline && Util.isNetworkAvailable(this, false)) {
                loadDetailFromServer();
            }

        } else if (invoiceType == 3) {
            boolean isDataOffline = getIntent().getBooleanExtra("arg_data_offline", true);
            Realm realm = InvoiceHistoryDetailActivity.this.realm;
            RealmQuery<ReturnOnline> realmQuery = realm.where(ReturnOnline.class);
            // Returns also fill returnInvoice, which buildBillContent and the menu read for the
            // new invoice id.
            returnInvoice = realmQuery.equalTo("id", invoiceId).findFirst();
            invoice = returnInvoice;

            if (!isDataOffline && Util.isNetworkAvailable(this, false)) {
                loadDetailFromServer();
            }
        }

        // Builds tabs right away from the cached copy. A later server response rebuilds them.
        if (invoice != null) {
            setupTabs();

            // A delivery detail without id has not been stored yet, so reload it from the server
            if (invoice.getDeliveryDetail() == null || invoice.getDeliveryDetail().getId() != 0 || progressDialog.isShowing()) {
            } else {
                // Skipped when the dialog is already showing, because that means
                // loadDetailFromServer was already started above.
                loadDetailFromServer();
            }
        }

        // Starts a mini app load authenticated with the session's bearer token. Its status is
        // observed with this activity passed as the owner.
        String bearerToken = SessionManager.getAuthentication(this).getBearerToken();
        MiniAppConfig config = new MiniAppConfig("", 0L, "", bearerToken, "");
        MiniAppRequest miniAppRequest = new MiniAppRequest(2, config);
        MiniAppListener listener = new MiniAppListener(this);
        MiniAppLoader<MiniApp> loader = new MiniAppLoaderImpl(listener, miniAppRequest, this);
        ((MiniAppViewModel) loader.getMiniApp()).status.observe(this, new MiniAppStateObserver(this));
        ((MiniAppViewModel) loader.getMiniApp()).load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invoice_detail, menu);
        MenuItem item = menu.findItem(R.id.share_invoice_image);
        // Share is offered only for invoices and orders, matching the share flag given to
        // PrintBillActivity.
        item.setVisible(invoiceType == 1 || invoiceType == 2);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close the Realm instance.
        if (this.realm != null && !this.realm.isClosed()) {
            this.realm.close();
        }

        if (invoiceCall != null) {
            invoiceCall.cancel();
        }
        if (orderCall != null) {
            orderCall.cancel();
        }
        if (customerCall != null) {
            customerCall.cancel();
        }
        if (returnCall != null) {
            returnCall.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share_invoice_image:
            case R.id.action_print:

                shareMode = item.getItemId() == R.id.share_invoice_image;
                printDelivery = false;

                // Returns that have a replacement invoice skip the template choice and go straight
                // to the combined bill.
                if (invoiceType == 1 || invoiceType == 2 || (invoiceType == 3 && returnInvoice != null && returnInvoice.getNewInvoiceId() == 0)) {
                    Realm realm = this.realm;
                    if (BillContentFormatter.hasMultipleTemplates(realm, invoice)) {
                        realm = InvoiceHistoryDetailActivity.this.realm;
                        InvoiceInterface invoice = this.invoice;
                        Resources resources = getResources();
                        int title = item.getItemId() == R.id.action_print ? R.string.print : R.string.share;
                        BillContentFormatter.showTemplateDialog(this, realm, invoice, resources.getString(title), new PrintCallback(this, 4), DialogCallbacks.INSTANCE);
                        break;
                    }
                }

                buildBillContent();
                break;

            case R.id.action_print_delivery:

                shareMode = false;
                printDelivery = true;

                if (invoiceType == 1 || invoiceType == 2) {

                    Realm realm = this.realm;
                    InvoiceInterface invoice = this.invoice;
                    // The template type is 10 when the document has delivery info, and otherwise
                    // the invoice's own template type.
                    if (BillContentFormatter.hasMultipleTemplatesForType(realm, hasDelivery ? 10 : BillContentFormatter.getTemplateType(invoice))) {
                        realm = InvoiceHistoryDetailActivity.this.realm;
                        invoice = this.invoice;
                        BillContentFormatter.showDeliveryTemplateDialog(this, realm, invoice, new DeliveryPrintCallback(this, 4), DialogCallbacks.INSTANCE, hasDelivery);
                        break;
                    }
                }

                buildBillContent();
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (invoice != null) {


            boolean printVisible = true;
            boolean isPrintDelivery = false;

            switch (invoiceType) {
                case 1: {
                    printVisible = privilege.isInvoice_RepeatPrint();
                    isPrintDelivery = invoice.getDeliveryDetail() != null;
                    menu.findItem(R.id.action_print).setTitle(getString(R.string.pref_title_select_print_template_invoice_new));
                    break;
                }

                case 2: {
                    printVisible = privilege.isOrder_RepeatPrint();
                    isPrintDelivery = invoice.getDeliveryDetail() != null;
                    menu.findItem(R.id.action_print).setTitle(getString(R.string.pref_title_select_print_template_order_new));
                    break;
                }

                case 3: {
                    printVisible = privilege.isReturn_RepeatPrint();
                    menu.findItem(R.id.action_print).setTitle(getString(R.string.pref_title_select_print_template_return_new));
                    break;
                }
            }

            menu.findItem(R.id.action_print)
                    .setVisible(printVisible);

            menu.findItem(R.id.action_print_delivery)
                    .setVisible(isPrintDelivery);

            if (isPrintDelivery) {
                menu.findItem(R.id.action_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Realm getRealm() {
        return this.realm;
    }

    /**
     * Acts only when the current invoice already holds a delivery detail with id 0 and the fresh
     * detail is non-null. In one transaction it gives the fresh detail the next free id, copies it
     * into Realm and attaches it to the current invoice. Callers must run it before replacing
     * invoice with the response body.
     */
    public void saveDeliveryDetail(DeliveryDetail deliveryDetail) {
        /***
         * Cập nhật lại delivery detail nếu trước đó không cập nhật được thông tin
         */

        DeliveryDetail deliveryDe = invoice != null ? invoice.getDeliveryDetail() : null;
        if (deliveryDe == null)
            return;

        if (deliveryDe.getId() == 0 && deliveryDetail != null) {
            realm.beginTransaction();
            deliveryDetail.setId(Util.nextId(realm, DeliveryDetail.class, "id"));
            this.invoice.setDeliveryDetail(realm.copyToRealm(deliveryDetail));
            realm.commitTransaction();
        }


    }
}
