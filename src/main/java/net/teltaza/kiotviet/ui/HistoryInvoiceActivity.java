/*
 * Lists a store's past sales documents (invoices, orders, returns and payment receipts) and lets
 * the user filter, search and open them, with two different flows chosen by DeviceUtil.isTablet.
 * On tablets, invoices and returns are paged from the server through refreshList and
 * loadOnlineInvoices, 25 rows per request, bounded by fromDate/toDate and the optional
 * searchCode/customerKey filters; unuploaded offline invoices are read from Realm instead. On
 * phones, the list is built from live Realm result sets in applyTypeFilter, chosen by filterType
 * and filterStatus, and a full-screen search dialog runs local Realm queries. Every Realm set the
 * activity observes reports to onChange, which re-queries through observeRealmResults and
 * reapplies the current filter. onCreate must read privileges and set the time range before
 * observeRealmResults, because the type filter and the first load depend on both.
 */
package net.teltaza.kiotviet.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.postouch.ui.history.HistoryInvoiceDetailFragment;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.InvoiceListAdapter;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.ui.widget.StickyHeadersLinearLayoutManager;
import net.teltaza.kiotviet.util.Util;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import retrofit2.Call;
import retrofit2.Response;

import unnamed.InvoiceComparators;
import unnamed.FilterFragment;
import unnamed.ReturnsCallback;
import unnamed.DebouncedTextWatcher;
import unnamed.DeviceUtil;
import unnamed.OrdersCallback;
import unnamed.RealmQueryHelper;
import unnamed.BaseApiCallback;
import unnamed.ApiClientFactory;
import unnamed.TemplateSelectCallback;
import unnamed.DateUtil;
import unnamed.SessionManager;
import unnamed.StringUtil;
import unnamed.RealmProvider;
import unnamed.FilterSpinnerAdapter;
import unnamed.BundleBuilder;
import unnamed.EndlessScrollListener;
import unnamed.InvoiceItemListener;
import unnamed.TimeFilterCallback;
import unnamed.RefreshStartRunnable;
import unnamed.LoadInvoicesRunnable;
import unnamed.LoadOrdersRunnable;
import unnamed.SyncClickListener;
import unnamed.ClearSearchListener;
import unnamed.DismissListener;
import unnamed.RootClickListener;
import unnamed.NavigationClickListener;
import unnamed.ClearCustomerListener;
import unnamed.ClearSearchTextListener;
import unnamed.CustomerSearchSource;
import unnamed.SearchQueryHandler;

/**
 * Serves as its own listener for list rows, Realm changes, swipe refresh, the filter dialog, the
 * date-range picker and picker cancellation, so most callbacks land in the methods below and share
 * the same fields.
 */
public class HistoryInvoiceActivity extends DrawerBaseActivity implements
        InvoiceItemListener,
        RealmChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        FilterFragment.Listener,
        RealmProvider,
        DatePickerDialog.OnDateSetListener,
        DialogInterface.OnCancelListener {

    public static final int DEFAULT_ZERO = 0;

    @BindView(R.id.ln_view_empty)
    public RelativeLayout mLnViewEmpty;

    @BindView(R.id.refreshLayout)
    public SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.rvInvoices)
    public RecyclerView mRvInvoices;

    @BindView(R.id.tv_type)
    public TextView mTvType;

    @BindView(R.id.sn_types)
    public SpinnerLastSelected mSnTypes;

    @BindView(R.id.tv_time_type)
    public TextView mTvTimeType;

    @BindView(R.id.sn_time_types)
    public SpinnerLastSelected mSnTimeTypes;

    @BindView(R.id.v_type_filter)
    public FrameLayout vTypeFilter;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.edt_search)
    public EditText edtSearch;
    @BindView(R.id.root)
    public View root;
    @BindView(R.id.iv_clear)
    public ImageView ivSearchClear;

    @BindView(R.id.edt_search_customer)
    public EditText edtSearchCustomer;

    @BindView(R.id.iv_clear_customer)
    public ImageView ivSearchClearCustomer;

    @BindView(R.id.empty_state)
    public TextView emptyState;

    /**
     * Loaded only in the tablet branch of onCreate; setTimeRange indexes it with the time-filter
     * index, so the array must have an entry at every index passed there.
     */
    public String[] timeFilterLabels;

    /**
     * Backing list for invoiceAdapter. After onCreate it is cleared and refilled in place rather
     * than replaced, so the adapter's source keeps pointing at the same object.
     */
    public ArrayList<InvoiceInterface> invoices;
    /**
     * Reassigned to a new list in setupSearchDialog, in the search text watcher and in
     * filterOfflineInvoices, so code that holds an earlier reference will not see later results.
     */
    public ArrayList<InvoiceInterface> searchResults;

    /**
     * On tablets only offlineInvoices is queried; the other seven sets stay null there and are
     * only filled by the phone branch of observeRealmResults.
     */
    public RealmResults<InvoiceOnline> offlineInvoices, pendingInvoices, onlineInvoices;
    public RealmResults<OrderOnline> onlineOrders, offlineOrders, pendingOrders;
    public RealmResults<PaymentReceiptOnline> paymentReceipts;
    public RealmResults<ReturnOnline> returnInvoices;
    public InvoiceListAdapter invoiceAdapter, searchAdapter;
    public Dialog searchDialog;
    public RecyclerView searchRecyclerView;
    public EditText searchEditText;
    public ImageView searchClearIcon;
    /**
     * userId is used in the order filter string of onRefresh; branchId is sent as text with every
     * paged server request.
     */
    public long userId, branchId;
    public AppApi apiService;
    /**
     * pageOffset is the server offset of the next page, reset to 0 by clearInvoiceList and
     * advanced by 25 after each invoice page with more than one row. timeTypeIndex is the current
     * position in the time-filter spinner.
     */
    public int pageOffset = 0, timeTypeIndex;

    /**
     * Set while an invoice, return or order request is in flight so that a second request of the
     * same kind is skipped.
     */
    public boolean isLoading = false;

    /**
     * fromDate and toDate hold server-formatted strings from DateUtil.formatServerDate;
     * setTimeRange and onDateSet write them, and both paged requests send them.
     */
    public String dateFilterText;
    public String fromDate;
    public String toDate;
    /**
     * The "Code" and "CustomerKey" request filters are only added when these are non-empty.
     */
    public String searchCode = "";
    public String customerKey = "";

    /**
     * Read from the session privilege in onCreate; they gate the invoice and return loaders and
     * decide which titles setupTypeFilter offers.
     */
    public boolean canViewInvoices = false, canViewReturns = false;

    /**
     * filterType follows the labels set in applyTypeFilter: 0 all, 1 invoices, 2 orders, 3
     * returns, 4 payment receipts, and 5 unuploaded offline invoices. filterStatus 1 selects
     * online rows, 2 offline rows, and any other value the pending sets. lastTimeTypeIndex is the
     * position restored when a picked date range is rejected.
     */
    public int filterType, filterStatus, lastTimeTypeIndex;

    public FilterFragment filterFragment;
    public DatePickerDialog dateRangePicker;
    public FilterSpinnerAdapter typeSpinnerAdapter, timeSpinnerAdapter;

    public HistoryInvoiceDetailFragment detailFragment;

    /**
     * The in-flight paged calls are kept so a new page request and onDestroy can cancel them.
     */
    public Call<AppResponse<InvoiceOnline>> invoiceCall;
    public Call<AppResponse<ReturnOnline>> returnCall;

    @BindView(R.id.tvNoResult)
    public TextView tvNoResult;

    @Override
    public void init() {
        navigationId = 2;
        setContentView(R.layout.activity_history);
        setTitle(R.string.nav_history);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when the detail fragment and its child dialog both currently
        // have dialogs; in every other case the result goes no further than the base class.
        if (detailFragment != null && detailFragment.getDialog() != null &&
                detailFragment.childDialog != null &&
                detailFragment.childDialog.getDialog() != null) {
            detailFragment.childDialog.onHostActivityResult(requestCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same guard as onActivityResult: permission results reach the child dialog only while
        // both dialogs exist.
        if (detailFragment != null && detailFragment.getDialog() != null &&
                detailFragment.childDialog != null &&
                detailFragment.childDialog.getDialog() != null) {
            detailFragment.childDialog.onHostPermissionsResult(requestCode, grantResults);
        }
    }

    public void onClickFilter(View v) {
        // Opens the type spinner's drop-down as if it had been tapped.
        mSnTypes.performClick();
    }

    /**
     * Khởi tạo View Khi startApp
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports isSetUp, everything below is skipped and the fields keep
        // their defaults.
        if (isSetUp)
            return;

        // The privileges must be known before setupTypeFilter and observeRealmResults run, since
        // both read them.
        canViewInvoices = SessionManager.getPrivilege(realm).isInvoiceRead();
        canViewReturns = SessionManager.getPrivilege(realm).isReturnRead();
        userId = SessionManager.getCurrentUser(this).getUserId();
        branchId = SessionManager.getBranchId(this);

        // Pull-to-refresh starts disabled; lists are reloaded by filter changes and the endless
        // scroll listener, and the layout's spinner is still driven by loads and stopLoading.
        mRefreshLayout.setEnabled(false);

        mTvType.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getVectorDrawable(this, R.drawable.ic_arrow_down), null);
        mTvTimeType.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getVectorDrawable(this, R.drawable.ic_arrow_down), null);
        // This call sets all four compound drawables, so it replaces the arrow set just above and
        // mTvTimeType ends with only the calendar icon on its left.
        mTvTimeType.setCompoundDrawablesWithIntrinsicBounds(Util.getVectorDrawable(this, R.drawable.ic_calendar_gray_3), null, null, null);

        Calendar now = Calendar.getInstance();
        // The range picker opens on today's date, closes itself when the activity pauses, and
        // reports cancellation to onCancel.
        dateRangePicker = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dateRangePicker.dismissOnPause(true);
        dateRangePicker.setStartTitle(getString(R.string.time_start_dialog));
        dateRangePicker.setEndTitle(getString(R.string.time_end_dialog));
        dateRangePicker.setOnCancelListener(this);

        apiService = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        invoices = new ArrayList<>();
        searchResults = new ArrayList<>();

        // Tablets start on invoices (1) and phones on the mixed list (0); filterStatus 0 selects
        // the pending sets on phones.
        filterType = DeviceUtil.isTablet(this) ? 1 : 0;
        filterStatus = 0;

        StickyHeadersLinearLayoutManager layoutManager = new StickyHeadersLinearLayoutManager<>(this, RecyclerView.VERTICAL, false);
        mRvInvoices.setLayoutManager(layoutManager);

        if (!DeviceUtil.isTablet(this)) {
            mRvInvoices.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_divider_simple), false, true));
        }

        invoiceAdapter = new InvoiceListAdapter(this, realm, invoices, this);
        mRvInvoices.setAdapter(invoiceAdapter);
        // The listener asks for the next page through refreshList, which only issues server
        // requests for types 1 and 3.
        mRvInvoices.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A new page is requested only when the list holds at least page × 25 items, which
                // means every earlier page came back full. For example, on page 2 with 40 items,
                // 40 < 50, so the last page was short and nothing more is requested. Offline type
                // 5 never pages.
                if (filterType != 5 && totalItemsCount >= page * 25) {
                    refreshList();
                }
            }
        });

        if (!DeviceUtil.isTablet(this)) {
            setupSearchDialog();
        }

        if (DeviceUtil.isTablet(this)) {
            // tablet layout
            mToolbar.setNavigationIcon(R.drawable.ic_close_toolbar_tablet_selector);
            // On tablets the drawer is locked closed and the toolbar's navigation icon becomes a
            // close button.
            drawerHelper.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 16));

            // The root click listener is only attached when the layout provides a root view.
            if (root != null) root.setOnClickListener(new RootClickListener(this, 20));

            if (edtSearch != null) {
                // The query text goes through a watcher that receives a 500 ms delay, a holder for
                // the last query (starting empty), and a main-thread coroutine scope with its own
                // Job; SearchQueryHandler receives what the watcher passes on.
                SearchQueryHandler searchHandler = new SearchQueryHandler(this, 3);
                Ref.ObjectRef<String> lastQuery = new Ref.ObjectRef<>();
                lastQuery.element = "";
                CoroutineDispatcher dispatcher = Dispatchers.getIO();
                edtSearch.addTextChangedListener(new DebouncedTextWatcher(new Ref.ObjectRef<Job>(), lastQuery, CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(JobKt.Job(null))), 500L, searchHandler));
            }
            if (ivSearchClear != null)
                ivSearchClear.setOnClickListener(new ClearSearchTextListener(this, 0));

            if (edtSearchCustomer != null) {
                // The customer box is wired the same way as the code box above, but hands its text
                // to CustomerSearchSource.
                CustomerSearchSource customerHandler = new CustomerSearchSource(this, 0);
                Ref.ObjectRef<String> lastCustomerQuery = new Ref.ObjectRef<>();
                lastCustomerQuery.element = "";
                CoroutineDispatcher dispatcher = Dispatchers.getIO();
                edtSearchCustomer.addTextChangedListener(new DebouncedTextWatcher(new Ref.ObjectRef<Job>(), lastCustomerQuery, CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(JobKt.Job(null))), 500L, customerHandler));
            }
            if (ivSearchClearCustomer != null)
                ivSearchClearCustomer.setOnClickListener(new ClearCustomerListener(this, 18));

            // type filter
            setupTypeFilter();
            // time filter
            timeFilterLabels = getResources().getStringArray(R.array.time_filter_time_tablet);
            ArrayList<String> titles = new ArrayList<>();
            Collections.addAll(titles, timeFilterLabels);
            timeSpinnerAdapter = new FilterSpinnerAdapter(this, R.layout.spinner_item_more_return_filter, R.id.tvTitle, titles, new ArrayList<>(), new TimeFilterCallback(this, 3), 0, true);
            if (mSnTimeTypes != null)
                mSnTimeTypes.setAdapter(timeSpinnerAdapter);
        } else {
            // phone layout
            mSnTypes.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: the spinner starts at 0 and filterType is 0 on phones, so the
                    // initial callback does nothing; choosing position 2 sets filterType to 2 and
                    // shows orders.
                    if (position != filterType) {
                        filterType = position;
                        applyTypeFilter(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.filter_history_invoice,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            mSnTypes.setAdapter(adapter);
            // On phones this runs a second time, after the call above. Each run builds a new
            // dialog and adapter and overwrites searchDialog, searchAdapter and searchResults.
            setupSearchDialog();
        }

        // Sets today's range before anything loads, so fromDate/toDate are filled for the first
        // request.
        setTimeRange(0);
        if (mSnTimeTypes != null) {
            mSnTimeTypes.setSelection(0);
        }
        // Keeps the time adapter's highlighted row in step with the index just set.
        if (timeSpinnerAdapter != null) timeSpinnerAdapter.selectedPosition = timeTypeIndex;

        observeRealmResults();
        // On tablets observeRealmResults already applies the filter; phones need this call because
        // their applyTypeFilter reads all eight result sets, which exist only after
        // observeRealmResults.
        if (!DeviceUtil.isTablet(this)) applyTypeFilter(filterType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);

        boolean hasItemsToSync = false;

        // The sync item is shown only when unuploaded offline records exist for the current type:
        // invoices for 1 and 5, orders for 2, either for 0. Returns and receipts (3 and 4) always
        // hide it.
        if (filterType == 1 || filterType == 5) {
            hasItemsToSync = offlineInvoices.size() > 0;
        } else if (filterType == 2) {
            hasItemsToSync = offlineOrders.size() > 0;
        } else if (filterType == 0) {
            hasItemsToSync = offlineInvoices.size() > 0 || offlineOrders.size() > 0;
        }
        menu.findItem(R.id.action_sync).setVisible(hasItemsToSync);

        // On tablets the sync item gets a custom action view. Taps on such a view do not reach
        // onOptionsItemSelected, so onPrepareOptionsMenu attaches its click listener.
        if (DeviceUtil.isTablet(this)) {
            MenuItem deviceItem = menu.findItem(R.id.action_sync);
            deviceItem.setActionView(R.layout.layout_menu_icon_sync);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search action exists only on phones; tablets use the inline search boxes.
        menu.findItem(R.id.action_search).setVisible(!DeviceUtil.isTablet(this));
        if (DeviceUtil.isTablet(this)) {
            MenuItem deviceItem = menu.findItem(R.id.action_sync);
            FrameLayout btnSync = (FrameLayout) deviceItem.getActionView();
            btnSync.setOnClickListener(new SyncClickListener(this, deviceItem, 2));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sync:
                // Queues the upload service's work and tells the user the sync is starting; the
                // list updates later through the Realm change listeners.
                Intent i = new Intent(this, UploadInvoiceService.class);
                UploadInvoiceService.Companion.enqueueWork(this, i);
                DeviceUtil.notifier.show(this, getString(R.string.msg_starting_sycn), 1);
                return true;
            case R.id.action_filter:
                // The filter dialog is created once, with both view flags set to true, and reused
                // afterwards.
                if (filterFragment == null) {
                    filterFragment = new FilterFragment();
                    filterFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

                    Bundle args = new Bundle();
                    args.putBoolean("arg_can_view_invoices", true);
                    args.putBoolean("arg_can_view_orders", true);
                    filterFragment.setArguments(args);
                }

                // The dialog is shown only when no fragment is already tagged "filter", which
                // prevents stacked copies. It is given the current type and status each time it
                // opens.
                Fragment prevFragment = getSupportFragmentManager().findFragmentByTag("filter");
                if (prevFragment == null || !(prevFragment instanceof FilterFragment)) {
                    filterFragment.selectedType = filterType;
                    filterFragment.selectedStatus = filterStatus;
                    filterFragment.show(getSupportFragmentManager(), "filter");
                }
                return true;
            case R.id.action_search:
                if (searchDialog != null) {
                    // Only phones build searchDialog; on tablets this stays null and the item is
                    // hidden anyway.
                    searchDialog.show();
                    searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                // Falls through to the base implementation, whose result is returned.
                break;
            case android.R.id.home:
                Util.beforeFinish(this);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupSearchDialog() {
        // The search layout fills the whole window and is anchored at the bottom, inside a dialog
        // styled as a search screen.
        View dialogLayout = getLayoutInflater().inflate(R.layout.l_search, null);
        searchDialog = new Dialog(this, R.style.MaterialSearch);
        searchDialog.setContentView(dialogLayout);
        searchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        searchDialog.getWindow().setGravity(Gravity.BOTTOM);

        searchResults = new ArrayList<>();
        searchRecyclerView = (RecyclerView) dialogLayout.findViewById(R.id.rv_search);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_divider_simple)));

        // Search rows use their own adapter over searchResults, so tapping a result does not
        // depend on the main list's rows.
        searchAdapter = new InvoiceListAdapter(this, realm, searchResults, new InvoiceItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Payment receipts open the payment detail screen: every row under type 4, and
                // receipt rows in the mixed type 0. All other rows open the invoice detail, with
                // the type number from getInvoiceType.
                if (filterType != 4
                        && (filterType != 0 || !(searchAdapter.rows.get(position).invoice instanceof PaymentReceiptOnline))) {
                    Intent intent = new Intent(HistoryInvoiceActivity.this, InvoiceHistoryDetailActivity.class);
                    InvoiceInterface invoice = searchAdapter.rows.get(position).invoice;
                    intent.putExtra("arg_invoice_id", invoice.iGetId());
                    intent.putExtra("arg_invoice_type", getInvoiceType(invoice));
                    startActivity(intent);
                } else {
                    // view phiếu chi
                    Intent intent = new Intent(HistoryInvoiceActivity.this, PaymentHistoryDetailActivity.class);
                    intent.putExtra("arg_invoice_id", searchAdapter.rows.get(position).invoice.iGetId());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemHideKeyboard(View view, int position) {
                Util.hideKeyboard(HistoryInvoiceActivity.this);
            }
        });
        searchRecyclerView.setAdapter(searchAdapter);

        searchEditText = (EditText) dialogLayout.findViewById(R.id.edt_tool_search);
        searchClearIcon = (ImageView) dialogLayout.findViewById(R.id.iv_search_clear);
        ImageView ivBarCode = (ImageView) dialogLayout.findViewById(R.id.iv_barcode);

        ivBarCode.setVisibility(View.GONE);
        searchEditText.setHint(R.string.hint_search_history_invoice);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each edit the adapter is reset to the current searchResults, which may
                // still hold the previous query's rows.
                searchAdapter.setData(searchResults);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query is trimmed and lower-cased with the US locale. The Realm
                // conditions below are case-insensitive, so casing only matters for the customer
                // lookup.
                if (s.length() > 0) {
                    searchResults = new ArrayList<>();
                    String searchKey = s.toString().trim().toLowerCase(Locale.US);

                    // Customers matching the unsigned key are turned into an id array for the `in`
                    // conditions below. When no customer matches, the array is empty.
                    RealmResults<Customer> customers = findCustomers(searchKey);
                    Long[] customerIds = new Long[customers.size()];

                    for (int i = 0; i < customers.size(); i++) {
                        customerIds[i] = customers.get(i).getId();
                    }

                    // In a Realm query, conditions with no or() between them are joined with AND.
                    // Each block below appends the code condition, the helper's customerName
                    // condition, and then the customer conditions shown, sorts one document type,
                    // and adds it to searchResults.
                    if (filterType == 0) {
                        Realm realm = HistoryInvoiceActivity.this.realm;
                        RealmQuery query = realm.where(InvoiceOnline.class);
                        // The invoice conditions are grouped, so the `or` before the customer-id
                        // test stays inside this group.
                        query.beginGroup();
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.contains("customerCode", searchKey, Case.INSENSITIVE);
                        query.or();
                        query.in("customerId", customerIds);
                        query.endGroup();
                        RealmResults<InvoiceOnline> invoiceResults = query.findAll();
                        invoiceResults = invoiceResults.sort("id", Sort.DESCENDING);
                        searchResults.addAll(invoiceResults);

                        query = HistoryInvoiceActivity.this.realm.where(OrderOnline.class);
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.in("customerId", customerIds);
                        RealmResults<OrderOnline> orderResults = query.findAll();
                        orderResults = orderResults.sort("id", Sort.DESCENDING);
                        searchResults.addAll(orderResults);

                        query = HistoryInvoiceActivity.this.realm.where(PaymentReceiptOnline.class);
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.in("customerId", customerIds);
                        RealmResults<PaymentReceiptOnline> paymentResults = query.findAll();
                        // Receipts are ordered by localId, while the other document types are
                        // ordered by id.
                        paymentResults = paymentResults.sort("localId", Sort.DESCENDING);
                        searchResults.addAll(paymentResults);

                        query = HistoryInvoiceActivity.this.realm.where(ReturnOnline.class);
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.contains("customerCode", searchKey, Case.INSENSITIVE);
                        query.or();
                        query.in("customerId", customerIds);
                        RealmResults<ReturnOnline> returnResults = query.findAll();
                        returnResults = returnResults.sort("id", Sort.DESCENDING);
                        searchResults.addAll(returnResults);
                    } else if (filterType == 1) {
                        RealmQuery query = realm.where(InvoiceOnline.class);
                        query.beginGroup();
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.contains("customerCode", searchKey, Case.INSENSITIVE);
                        query.or();
                        query.in("customerId", customerIds);
                        query.endGroup();
                        RealmResults<InvoiceOnline> results = query.findAll();
                        results = results.sort("id", Sort.DESCENDING);
                        searchResults.addAll(results);
                    } else if (filterType == 2) {
                        RealmQuery query = realm.where(OrderOnline.class);
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.in("customerId", customerIds);
                        RealmResults<OrderOnline> results = query.findAll();
                        results = results.sort("id", Sort.DESCENDING);
                        searchResults.addAll(results);
                    } else if (filterType == 4) {
                        RealmQuery query = realm.where(PaymentReceiptOnline.class);
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.in("customerId", customerIds);
                        RealmResults<PaymentReceiptOnline> results = query.findAll();
                        results = results.sort("localId", Sort.DESCENDING);
                        searchResults.addAll(results);
                    } else if (filterType == 3) {
                        RealmQuery query = realm.where(ReturnOnline.class);
                        query.contains("code", searchKey, Case.INSENSITIVE);
                        RealmQueryHelper.orContains(query, "customerName", searchKey, Case.INSENSITIVE);
                        query.contains("customerCode", searchKey, Case.INSENSITIVE);
                        query.or();
                        query.in("customerId", customerIds);

                        RealmResults<ReturnOnline> results = query.findAll();
                        results = results.sort("id", Sort.DESCENDING);
                        searchResults.addAll(results);
                    }

                    // The per-type lists are merged and then re-sorted with the shared comparator,
                    // so the final order is the comparator's, not the per-type id order.
                    if (searchResults.size() > 1) {
                        Collections.sort(searchResults, InvoiceComparators.d);
                    }
                    searchAdapter.setData(searchResults);

                    searchRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the query hides the list without emptying searchResults, and
                    // scrolls back to the top so the next query starts there.
                    searchRecyclerView.setVisibility(View.INVISIBLE);
                    if (searchResults.size() > 0) {
                        searchRecyclerView.scrollToPosition(0);
                    }
                }
                // The clear icon is shown only while the box has text.
                searchClearIcon.setVisibility((searchEditText.getText().length() > 0) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clear, back and outside taps are handled by listener classes built with this activity
        // and a number; the number picks the action inside those classes.
        searchClearIcon.setOnClickListener(new ClearSearchListener(this, 15));
        dialogLayout.findViewById(R.id.iv_back_search).setOnClickListener(new ClearSearchTextListener(this, 1));
        dialogLayout.setOnClickListener(new DismissListener(this, 15));
    }

    @Override
    public void onDestroy() {
        try {
            // Tablets registered only offlineInvoices and may still have paged calls in flight, so
            // those calls are cancelled here. Phones registered all eight result sets.
            if (DeviceUtil.isTablet(this)) {
                if (offlineInvoices != null) {
                    offlineInvoices.removeChangeListener(this);
                }

                if (invoiceCall != null) invoiceCall.cancel();

                if (returnCall != null) returnCall.cancel();
            } else {
                onlineOrders.removeChangeListener(this);

                offlineOrders.removeChangeListener(this);

                pendingOrders.removeChangeListener(this);

                onlineInvoices.removeChangeListener(this);

                offlineInvoices.removeChangeListener(this);

                pendingInvoices.removeChangeListener(this);

                paymentReceipts.removeChangeListener(this);

                returnInvoices.removeChangeListener(this);
            }

            // After the per-set listeners are removed, any remaining Realm listeners are dropped
            // and the realm is closed, if it is still open.
            if (realm != null && !realm.isClosed()) {
                realm.removeAllChangeListeners();
                realm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after teardown, so getActivityContext returns null once the activity is
        // destroyed.
        baseContext = null;
        super.onDestroy();
    }

    @Override
    public Context getActivityContext() {
        // Returns the context captured in attachBaseContext, not the activity itself.
        return baseContext;
    }

    public final void refreshList() {
        // Every type except offline type 5 needs the network. When the device is offline, the
        // request is dropped silently and the list is left as it is.
        if (filterType != 5 && !Util.isNetworkAvailable(this, false)) {
            return;
        }

        // Any earlier call is cancelled and isLoading is cleared, so the loaders below can start a
        // fresh request for the current filters and offset.
        if (invoiceCall != null && invoiceCall.isExecuted()) {
            invoiceCall.cancel();
        }

        if (returnCall != null && returnCall.isExecuted()) {
            returnCall.cancel();
        }

        isLoading = false;
        // Hides the progress dialog and the refresh spinner before a possible new request.
        stopLoading();

        switch (filterType) {
            case 5:
                // Offline invoices come straight from the live Realm set, are copied, sorted and
                // shown in one pass, and are never paged.
                invoices.clear();
                invoices.addAll(offlineInvoices);

                if (invoices.size() > 1) {
                    Collections.sort(invoices, InvoiceComparators.d);
                }
                invoiceAdapter.setData(invoices);
                updateEmptyState();
                break;
            case 1:
                loadOnlineInvoices();
                break;
            case 3:
                // Returns require the return-read privilege; without it nothing is requested and
                // the list stays empty.
                if (isLoading || !canViewReturns) {
                    break;
                }

                isLoading = true;
                if (returnCall != null && returnCall.isExecuted()) {
                    returnCall.cancel();
                }

                // The refresh spinner is started through a runnable posted to the layout, so it
                // starts after the layout's pending work.
                mRefreshLayout.post(new LoadInvoicesRunnable(this, 7));

                HashMap<String, String> filters = new HashMap<>();
                if (!searchCode.isEmpty()) filters.put("Code", searchCode);
                if (!customerKey.isEmpty()) filters.put("CustomerKey", customerKey);

                // Requests 25 returns from pageOffset within fromDate..toDate, with the optional
                // Code/CustomerKey filters. ReturnsCallback receives the response.
                returnCall = apiService.getReturnOnlines(String.valueOf(branchId), filters, pageOffset, 25L, fromDate, toDate);
                returnCall.enqueue(new ReturnsCallback(this, this));
                break;
            // Types 0, 2 and 4 have no server loader here; phone lists for them are built from
            // Realm in applyTypeFilter.
            default:
                break;
        }
    }

    public final void loadOnlineInvoices() {
        // Skips when a request is already running or invoice reading is not allowed. refreshList
        // clears isLoading before calling here, so this guard mainly blocks repeat calls from
        // onRefresh.
        if (isLoading || !canViewInvoices) {
            return;
        }

        isLoading = true;

        if (invoiceCall != null && invoiceCall.isExecuted()) {
            invoiceCall.cancel();
        }

        mRefreshLayout.post(new RefreshStartRunnable(this, 10));

        HashMap<String, String> filters = new HashMap<>();
        if (!searchCode.isEmpty()) filters.put("Code", searchCode);
        if (!customerKey.isEmpty()) filters.put("CustomerKey", customerKey);

        // The flag is true only when the session has a branch and that branch is not limited by
        // transactions; it is sent with the request as given.
        boolean notLimited = SessionManager.getBranch(this, realm) != null && !SessionManager.getBranch(this, realm).isLimitedByTrans();
        invoiceCall = apiService.getInvoiceOnline(String.valueOf(branchId), filters, pageOffset, 25L, notLimited, fromDate, toDate);
        invoiceCall.enqueue(new BaseApiCallback<AppResponse<InvoiceOnline>>(this) {
            @Override
            public void onFinish() {
                mRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onResponse(Call<AppResponse<InvoiceOnline>> call, Response<AppResponse<InvoiceOnline>> response) {
                super.onResponse(call, response);

                // Rows are only used when the body and its data are present and the response is
                // HTTP 200.
                if (response.body() != null && response.body().getData() != null && response.isSuccessful() && response.code() == 200) {
                    int length = response.body().getData().size();
                    // The first element of the returned data is always skipped. For example, 26
                    // rows append rows 1..25 and advance pageOffset by 25, while 10 rows append 9
                    // and still advance by 25. A single row adds nothing and leaves the offset
                    // unchanged.
                    if (length > 1) {
                        pageOffset += 25;
                        invoices.addAll(new ArrayList<>(response.body().getData().subList(1, length)));
                        invoiceAdapter.setData(invoices);
                    }
                    updateEmptyState();
                } else {
                    // Any other response keeps the current list and only shows the no-data
                    // message.
                    DeviceUtil.notifier.show(HistoryInvoiceActivity.this, getString(R.string.msg_no_data), 3);
                }
                // isLoading is cleared here and again inside onFinish; both leave the same
                // state.
                onFinish();
                isLoading = false;
            }

            @Override
            public void onSessionExpired() {
                // On an expired session the user is sent to the login screen in a new task that
                // clears the current one.
                super.onSessionExpired();
                DeviceUtil.notifier.show(HistoryInvoiceActivity.this, getString(R.string.err_msg_invalid_session), 3);
                Intent intent = new Intent(HistoryInvoiceActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<AppResponse<InvoiceOnline>> call, Throwable t) {
                super.onFailure(call, t);

                // A failed request keeps the pages already loaded and refreshes the empty state
                // from them.
                updateEmptyState();
                onFinish();
                isLoading = false;
            }
        });
    }

    public final void updateEmptyState() {
        // The empty state follows the adapter's row count, so it must run after the adapter has
        // received its data.
        if (invoiceAdapter.getItemCount() > 0) {
            emptyState.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemHideKeyboard(View view, int position) {
        Util.hideKeyboard(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The keyboard is hidden from the tapped view before any detail screen opens.
        Util.hideKeyboardFrom(view);
        if (filterType != 4
                && (filterType != 0 || !(invoiceAdapter.rows.get(position).invoice instanceof PaymentReceiptOnline))) {
            InvoiceInterface invoice = invoiceAdapter.rows.get(position).invoice;

            if (DeviceUtil.isTablet(this)) {
                // The tablet detail needs the network unless the offline type 5 is shown.
                if (!Util.isNetworkAvailable(this, false) && filterType != 5) {
                    DeviceUtil.notifier.show(this, getString(R.string.msg_history_offline), 3);
                    return;
                }
                long invoiceId = invoice.iGetId();
                int invoiceType = getInvoiceType(invoice);
                // The detail dialog receives the invoice id, its type number and an offline flag
                // that is always false here. It is kept in detailFragment so onActivityResult and
                // onRequestPermissionsResult can reach its child dialog.
                Bundle bundle = BundleBuilder.of("arg_invoice_id", invoiceId, "arg_invoice_type", invoiceType);
                bundle.putBoolean("arg_data_offline", false);
                HistoryInvoiceDetailFragment fragment = new HistoryInvoiceDetailFragment();
                fragment.setArguments(bundle);
                detailFragment = fragment;
                fragment.show(getSupportFragmentManager(), "HistoryInvoiceDetailFragment");
            } else {
                Intent intent = new Intent(this, InvoiceHistoryDetailActivity.class);
                intent.putExtra("arg_invoice_id", invoice.iGetId());
                intent.putExtra("arg_invoice_type", getInvoiceType(invoice));

                startActivity(intent);
            }
        } else {
            // view phiếu chi
            Intent intent = new Intent(HistoryInvoiceActivity.this, PaymentHistoryDetailActivity.class);
            intent.putExtra("arg_invoice_id", invoiceAdapter.rows.get(position).invoice.iGetId());
            startActivity(intent);
        }
    }

    /**
     * Maps a document to the type number that the detail screens read: 1 invoice, 2 order, 3
     * return, 4 receipt. Any other implementation also gets 1.
     */
    public final int getInvoiceType(InvoiceInterface invoice) {
        if (invoice instanceof InvoiceOnline) {
            return 1;
        } else if (invoice instanceof OrderOnline) {
            return 2;
        } else if (invoice instanceof ReturnOnline) {
            return 3;
        } else if (invoice instanceof PaymentReceiptOnline) {
            return 4;
        }

        return 1;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Stores the incoming context before the base class wraps it; getActivityContext returns
        // this stored value.
        baseContext = newBase;
        super.attachBaseContext(newBase);
    }

    public final void observeRealmResults() {
        // Tablets watch only unuploaded offline invoices. The old listener is removed first
        // because onChange calls this method again, and keeping it would register the activity
        // twice.
        if (DeviceUtil.isTablet(this)) {
            if (offlineInvoices != null) {
                offlineInvoices.removeChangeListener(this);
            }

            RealmQuery<InvoiceOnline> query = realm.where(InvoiceOnline.class);
            query.equalTo("offline", true);
            query.equalTo("uploaded", false);
            query.sort("createdDate", Sort.DESCENDING);
            final RealmResults<InvoiceOnline> sortedInvoices = query.findAll();
            offlineInvoices = sortedInvoices;
            sortedInvoices.addChangeListener(this);

            // Rebuilt here because the offline title depends on offlineInvoices, which has just
            // been re-queried.
            setupTypeFilter();

            // When offline invoices exist and there is no network, the offline type is chosen. Its
            // title is the last one setupTypeFilter adds, so the last spinner position is
            // selected. Without invoice read but with return read, the list starts on returns.
            if (offlineInvoices != null && !offlineInvoices.isEmpty() && !Util.isNetworkAvailable(this, false)) {
                filterType = 5;
                // With the offline title alone there is no type spinner to move.
                if (typeSpinnerAdapter != null) {
                    typeSpinnerAdapter.selectedPosition = typeSpinnerAdapter.getCount() - 1;
                    mSnTypes.setSelection(typeSpinnerAdapter.getCount() - 1);
                }
            } else if (!canViewInvoices && canViewReturns) {
                filterType = 3;
            }
            applyTypeFilter(filterType);
        } else {
            // onlineInvoices is used as the sign that all eight phone sets were registered before,
            // so all eight listeners are removed before new queries replace them.
            if (onlineInvoices != null) {
                onlineOrders.removeChangeListener(this);

                offlineOrders.removeChangeListener(this);

                pendingOrders.removeChangeListener(this);

                onlineInvoices.removeChangeListener(this);

                offlineInvoices.removeChangeListener(this);

                pendingInvoices.removeChangeListener(this);

                paymentReceipts.removeChangeListener(this);

                returnInvoices.removeChangeListener(this);
            }

            // Offline set: invoices marked offline and not yet uploaded, newest first. The sync
            // menu and filterStatus 2 read it.
            RealmQuery<InvoiceOnline> query = realm.where(InvoiceOnline.class);
            query.equalTo("offline", true);
            query.equalTo("uploaded", false);
            query.sort("createdDate", Sort.DESCENDING);
            final RealmResults<InvoiceOnline> sortedInvoices = query.findAll();
            offlineInvoices = sortedInvoices;
            sortedInvoices.addChangeListener(this);

            // Pending set: not uploaded and status other than 2. It is the default invoice list
            // and the seed for search.
            query = realm.where(InvoiceOnline.class);
            query.notEqualTo("status", 2);
            query.equalTo("uploaded", false);
            query.sort("createdDate", Sort.DESCENDING);
            final RealmResults<InvoiceOnline> sortedPendingInvoices = query.findAll();
            pendingInvoices = sortedPendingInvoices;
            sortedPendingInvoices.addChangeListener(this);

            // Online set: status other than 2 and not marked offline.
            query = realm.where(InvoiceOnline.class);
            query.notEqualTo("status", 2);
            query.equalTo("offline", false);
            query.sort("createdDate", Sort.DESCENDING);
            final RealmResults<InvoiceOnline> sortedOnlineInvoices = query.findAll();
            onlineInvoices = sortedOnlineInvoices;
            sortedOnlineInvoices.addChangeListener(this);

            // The three order sets mirror the invoice sets but exclude id -2 and use status 4 in
            // place of 2.
            RealmQuery<OrderOnline> query6 = realm.where(OrderOnline.class);
            query6.equalTo("offline", true);
            query6.equalTo("uploaded", false);
            query6.notEqualTo("id", -2L);
            query6.sort("createdDate", Sort.DESCENDING);
            final RealmResults<OrderOnline> sortedOfflineOrders = query6.findAll();
            offlineOrders = sortedOfflineOrders;
            sortedOfflineOrders.addChangeListener(this);

            query6 = realm.where(OrderOnline.class);
            query6.notEqualTo("status", 4);
            query6.equalTo("uploaded", false);
            query6.notEqualTo("id", -2L);
            query6.sort("createdDate", Sort.DESCENDING);
            final RealmResults<OrderOnline> sortedPendingOrders2 = query6.findAll();
            pendingOrders = sortedPendingOrders2;
            sortedPendingOrders2.addChangeListener(this);

            query6 = realm.where(OrderOnline.class);
            query6.notEqualTo("status", 4);
            query6.equalTo("offline", false);
            query6.notEqualTo("id", -2L);
            query6.sort("createdDate", Sort.DESCENDING);
            final RealmResults<OrderOnline> sortedPendingOrders3 = query6.findAll();
            onlineOrders = sortedPendingOrders3;
            sortedPendingOrders3.addChangeListener(this);

            // Receipts and returns are not split by status: every stored row is watched, newest
            // first by transaction or return date.
            RealmQuery<PaymentReceiptOnline> query2 = realm.where(PaymentReceiptOnline.class);
            query2.sort("transDate", Sort.DESCENDING);
            final RealmResults<PaymentReceiptOnline> sortedPaymentReceipts = query2.findAll();
            paymentReceipts = sortedPaymentReceipts;
            sortedPaymentReceipts.addChangeListener(this);

            RealmQuery<ReturnOnline> query3 = realm.where(ReturnOnline.class);
            query3.sort("returnDate", Sort.DESCENDING);
            final RealmResults<ReturnOnline> sortedReturnInvoices = query3.findAll();
            returnInvoices = sortedReturnInvoices;
            sortedReturnInvoices.addChangeListener(this);
        }
    }

    public final void setupTypeFilter() {
        // Titles are added in a fixed order (invoices, returns, then offline), so the offline
        // entry, when present, is always the last position.
        ArrayList<String> typeTitles = new ArrayList<>();

        if (canViewInvoices) typeTitles.add(getString(R.string.invoice));
        if (canViewReturns) typeTitles.add(getString(R.string.returns));
        if (offlineInvoices != null && offlineInvoices.size() > 0) typeTitles.add(getString(R.string.offline_invoice));

        // The type selector appears only when there are at least two titles. For example, with
        // invoice read only and no offline invoices there is one title, so the selector is hidden
        // and the adapter from an earlier call stays in place.
        if (!typeTitles.isEmpty() && typeTitles.size() != 1) {
            vTypeFilter.setVisibility(View.VISIBLE);
            typeSpinnerAdapter = new FilterSpinnerAdapter(this, R.layout.spinner_item_more_history, R.id.tvTitle, typeTitles, new ArrayList<>(), new TemplateSelectCallback(this, 2), 0, true);
            mSnTypes.setAdapter(typeSpinnerAdapter);
        } else {
            vTypeFilter.setVisibility(View.GONE);
        }
    }

    public final RealmResults<Customer> findCustomers(String searchKey) {
        // Only live customers are matched: not removed, not deleted, active, and with newId 0.
        // When the retailer setting manages customers by branch, they are also limited to the
        // current branch.
        RealmQuery query = realm.where(Customer.class);
        query.equalTo("removed", Boolean.FALSE);
        query.equalTo("isDeleted", Boolean.FALSE);
        query.equalTo("isActive", Boolean.TRUE);
        query.equalTo("newId", 0L);
        if (SessionManager.getRetailerSettings(realm).getManagerCustomerByBranch()) {
            query.equalTo("branchId", SessionManager.getBranchId(this));
        }
        // The key is unsigned with StringUtil.unsign and compared case-insensitively against the
        // customer's unsigned organization field.
        query.contains("organizationUnsign", StringUtil.unsign(searchKey), Case.INSENSITIVE);
        return query.findAll();
    }

    public final void filterOfflineInvoices() {
        // With both search fields empty, the full offline list is shown and the no-result label
        // reflects its size.
        if (searchCode.isEmpty() && customerKey.isEmpty()) {
            if (tvNoResult != null) {
                tvNoResult.setVisibility(invoices.size() != 0 ? View.GONE : View.VISIBLE);
            }
            invoiceAdapter.setData(invoices);
        } else {
            searchResults = new ArrayList<>();
            // Customers are looked up with customerKey only; searchCode is matched against invoice
            // codes below.
            RealmResults<Customer> customers = findCustomers(customerKey);
            Long[] customerIds = new Long[customers.size()];
            for (int i = 0; i < customers.size(); i++) {
                customerIds[i] = customers.get(i).getId();
            }

            // The query keeps unuploaded offline invoices whose code contains searchCode and whose
            // customer name, customer code or customer id matches. The group keeps the two or()
            // calls from loosening the first three conditions.
            RealmQuery query = realm.where(InvoiceOnline.class);
            query.equalTo("offline", Boolean.TRUE);
            query.equalTo("uploaded", Boolean.FALSE);
            query.contains("code", searchCode, Case.INSENSITIVE);
            query.beginGroup();
            query.contains("customerName", customerKey, Case.INSENSITIVE);
            query.or();
            query.contains("customerCode", customerKey, Case.INSENSITIVE);
            query.or();
            query.in("customerId", customerIds);
            query.endGroup();
            query.sort("createdDate", Sort.DESCENDING);
            RealmResults<InvoiceOnline> results = query.findAll();
            searchResults.addAll(results);

            // The results are re-sorted with the shared comparator, as the other lists are, so
            // createdDate order is not the final order.
            if (searchResults.size() > 1) {
                Collections.sort(searchResults, InvoiceComparators.d);
            }
            if (tvNoResult != null) {
                tvNoResult.setVisibility(searchResults.size() != 0 ? View.GONE : View.VISIBLE);
            }
            invoiceAdapter.setData(searchResults);
        }
    }

    @Override
    public Realm getRealm() {
        // Exposes the activity's realm to helpers built with this activity as their RealmProvider.
        return realm;
    }

    @Override
    public void onRefresh() {
        // A refresh started while the progress dialog is up is cancelled at once.
        if (progressDialog.isShowing()) {
            mRefreshLayout.setRefreshing(false);
            return;
        }

        // Only invoices (1) and orders (2) refresh from the server here. Any other type, or an
        // order refresh while loading, does nothing.
        if (filterType == 1) {
            loadOnlineInvoices();
        } else if (filterType != 2 || isLoading) {
        } else {
            isLoading = true;
            mRefreshLayout.post(new LoadOrdersRunnable(this, 8));

            // The filter asks for orders created by the current user whose status is not 2; for
            // example, userId 42 gives "CreatedBy eq 42 and Status ne 2".
            String filterString = "CreatedBy eq " + userId + " and Status ne 2";
            // An incremental request from the last order sync time is used when that time formats
            // to non-empty text and pendingOrders does not hold exactly one row; otherwise every
            // matching order is requested. OrdersCallback handles either reply.
            if (!TextUtils.isEmpty(DateUtil.formatSyncTime(SessionManager.getSettings(realm).realmGet$updateOrdersTime())) && pendingOrders.size() != 1) {
                apiService.getOrderOnline(DateUtil.formatSyncTime(SessionManager.getSettings(realm).realmGet$updateOrdersTime()), filterString)
                        .enqueue(new OrdersCallback(this, this));
            } else {
                apiService.getOrderOnline(filterString).enqueue(new OrdersCallback(this, this));
            }
        }
    }

    @Override
    public void onChange(Object o) {
        // The sync item's visibility depends on the offline sets, so the menu is rebuilt on every
        // change.
        supportInvalidateOptionsMenu();
        // Re-queries and re-registers the listeners. On tablets it also calls applyTypeFilter
        // itself, so the filter is applied a second time with the filterType it may have changed.
        observeRealmResults();
        applyTypeFilter(filterType);
    }

    @Override
    public void stopLoading() {
        // Closes the shared progress dialog and stops the swipe spinner; refreshList calls this
        // before every new load.
        progressDialog.cancel();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFilterSelected(int filterType, int filterStatus) {
        // The filter dialog's choice replaces both fields before the list is rebuilt.
        this.filterType = filterType;
        this.filterStatus = filterStatus;
        applyTypeFilter(filterType);
    }

    public final void applyTypeFilter(int typeFilter) {
        if (DeviceUtil.isTablet(this)) {
            // Emptying both search boxes passes empty text to their watchers, so a type change
            // also clears any search.
            if (edtSearchCustomer != null) edtSearchCustomer.setText("");
            if (edtSearch != null) edtSearch.setText("");

            // Offline type 5 with no offline invoices falls back to invoices (filterType 1) and
            // keeps the time selector visible. A real offline list hides the time selector, since
            // offline rows are not loaded by date.
            if (typeFilter == 5 && (offlineInvoices == null || offlineInvoices.isEmpty())) {
                filterType = 1;
                if (mTvTimeType != null) mTvTimeType.setVisibility(View.VISIBLE);
            } else {
                if (mTvTimeType != null)
                    mTvTimeType.setVisibility(typeFilter == 5 ? View.GONE : View.VISIBLE);
            }

            // Every tablet type change resets the range to today before loading.
            setTimeRange(0);
            if (mSnTimeTypes != null) {
                mSnTimeTypes.setSelection(0);
            }
            timeSpinnerAdapter.selectedPosition = timeTypeIndex;

            // With neither read privilege and no offline invoices, the permission message is
            // shown. Otherwise the empty-state text follows the type, and no network replaces it
            // with the offline message.
            if ((!canViewInvoices && !canViewReturns) && (offlineInvoices == null || offlineInvoices.isEmpty())) {
                emptyState.setVisibility(View.VISIBLE);
                emptyState.setText(getString(R.string.msg_history_no_permission));
            } else {
                if (typeFilter == 1) {
                    emptyState.setText(getString(R.string.msg_no_find_invoice));
                    mTvType.setText(R.string.invoice);
                } else if (typeFilter == 3) {
                    emptyState.setText(getString(R.string.msg_no_find_return));
                    mTvType.setText(R.string.returns);
                } else if (typeFilter == 5) {
                    mTvType.setText(R.string.offline_invoice);
                }
                if (!Util.isNetworkAvailable(this, false)) {
                    emptyState.setVisibility(View.VISIBLE);
                    emptyState.setText(getString(R.string.msg_history_offline));
                }
            }

            // Resets the offset to 0 and empties the list, so refreshList fetches the first page
            // of the new type.
            clearInvoiceList();
            refreshList();
        } else {
            String text = "";
            if (filterStatus == 1) {
                text = getString(R.string.online);
            } else if (filterStatus == 2) {
                text = getString(R.string.offline);
            }

            // searchResults is rebuilt from the pending sets; it is what the phone search dialog
            // shows before anything is typed.
            searchResults.clear();
            if (typeFilter == 0) {
                searchResults.addAll(pendingInvoices);
                searchResults.addAll(pendingOrders);
                searchResults.addAll(paymentReceipts);
                searchResults.addAll(returnInvoices);
                emptyState.setText(getString(R.string.msg_no_items));
                mTvType.setText(R.string.all);

                // The status picks the invoice and order source: 1 online sets, 2 offline sets,
                // anything else the pending sets. Returns and receipts are added whatever the
                // status.
                if (filterStatus == 1) {
                    invoices.clear();
                    invoices.addAll(onlineInvoices);
                    invoices.addAll(onlineOrders);
                } else if (filterStatus == 2) {
                    invoices.clear();
                    invoices.addAll(offlineInvoices);
                    invoices.addAll(offlineOrders);
                } else {
                    invoices.clear();
                    invoices.addAll(pendingInvoices);
                    invoices.addAll(pendingOrders);
                }
                invoices.addAll(returnInvoices);
                invoices.addAll(paymentReceipts);

                if (invoices.size() > 1) {
                    Collections.sort(invoices, InvoiceComparators.d);
                }
                if (searchResults.size() > 1) {
                    Collections.sort(searchResults, InvoiceComparators.d);
                }
            } else if (typeFilter == 1) {
                searchResults.addAll(pendingInvoices);
                emptyState.setText(getString(R.string.msg_no_find_invoice));
                mTvType.setText(R.string.invoice);

                if (filterStatus == 1) {
                    invoices.clear();
                    invoices.addAll(onlineInvoices);
                } else if (filterStatus == 2) {
                    invoices.clear();
                    invoices.addAll(offlineInvoices);
                } else {
                    invoices.clear();
                    invoices.addAll(pendingInvoices);
                }
            } else if (typeFilter == 2) {
                searchResults.addAll(pendingOrders);
                mTvType.setText(R.string.order);

                if (filterStatus == 1) {
                    invoices.clear();
                    invoices.addAll(onlineOrders);
                } else if (filterStatus == 2) {
                    invoices.clear();
                    invoices.addAll(offlineOrders);
                } else {
                    invoices.clear();
                    invoices.addAll(pendingOrders);
                }
            } else if (typeFilter == 4) {
                searchResults.addAll(paymentReceipts);
                mTvType.setText(R.string.payments);

                invoices.clear();
                invoices.addAll(paymentReceipts);
            } else if (typeFilter == 3) {
                searchResults.addAll(returnInvoices);
                emptyState.setText(getString(R.string.msg_no_find_return));
                mTvType.setText(R.string.returns);

                invoices.clear();
                invoices.addAll(returnInvoices);
            }

            // The adapter is updated through its fields, then buildRows and notifyDataSetChanged,
            // so the rows match the invoices list just built.
            invoiceAdapter.filtered = false;
            invoiceAdapter.source = invoices;
            invoiceAdapter.buildRows(invoices);
            invoiceAdapter.notifyDataSetChanged();
            if (!DeviceUtil.isTablet(this)) {
                searchAdapter.setData(searchResults);
            }
            // Rebuilds the menu so the sync item matches the new type.
            supportInvalidateOptionsMenu();

            // An empty list swaps the recycler for the empty view.
            if (invoices.size() == 0) {
                mLnViewEmpty.setVisibility(View.VISIBLE);
                mRvInvoices.setVisibility(View.GONE);
            } else {
                mLnViewEmpty.setVisibility(View.GONE);
                mRvInvoices.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void clearInvoiceList() {
        // The offset must go back to 0 with the list, or the next request would skip rows of the
        // new filter.
        pageOffset = 0;
        invoices.clear();
        invoiceAdapter.setData(invoices);
    }

    @OnClick(R.id.tv_type)
    public void onTypeFilterClick() {
        // Tapping the type label opens its spinner; the null check covers layouts without it.
        if (mSnTypes != null)
            mSnTypes.performClick();
    }

    @OnClick(R.id.tv_time_type)
    public void onTimeFilterClick() {
        // Tapping the time label opens the time spinner when the layout has one.
        if (mSnTimeTypes != null)
            mSnTimeTypes.performClick();
    }

    /**
     * Cancelling the range picker changes nothing; the current dates and spinner position stay in
     * effect.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDateSet(DatePickerDialog view, int fromYear, int fromMonth, int fromDayOfMonth, int toYear, int toMonth, int toDayOfMonth) {
        // The range is accepted when the start is not after the end, compared by year, then month,
        // then day. For example, with equal years and fromMonth 3, toMonth 1, the check fails and
        // the range is rejected.
        if (fromYear <= toYear && (fromYear != toYear || fromMonth <= toMonth) && (fromYear != toYear || fromMonth != toMonth || fromDayOfMonth <= toDayOfMonth)) {
            // Each bound starts from the current time with the chosen date; the DateUtil helpers
            // then move it to the start or end of its day before formatting.
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.YEAR, fromYear);
            startTime.set(Calendar.MONTH, fromMonth);
            startTime.set(Calendar.DAY_OF_MONTH, fromDayOfMonth);

            DateUtil.setStartOfDay(startTime);

            Calendar endTime = Calendar.getInstance();
            endTime.set(Calendar.YEAR, toYear);
            endTime.set(Calendar.MONTH, toMonth);
            endTime.set(Calendar.DAY_OF_MONTH, toDayOfMonth);

            DateUtil.setEndOfDay(endTime);

            fromDate = DateUtil.formatServerDate(this, startTime.getTime());
            toDate = DateUtil.formatServerDate(this, endTime.getTime());
            // A picked range marks the last time-spinner position as selected and also stores it
            // as the position to restore later.
            timeTypeIndex = mSnTimeTypes.getCount() - 1;
            lastTimeTypeIndex = timeTypeIndex;

            if (mTvTimeType != null) {
                // The label shows both display dates through the range format string.
                mTvTimeType.setText(getString(R.string.time_filter_formater_new, DateUtil.formatDisplayDate(this, startTime.getTimeInMillis()), DateUtil.formatDisplayDate(this, endTime.getTimeInMillis())));
            }

            // A new range starts again from the first page.
            clearInvoiceList();
            refreshList();
            return;
        }
        // A rejected range puts the spinner back on the last accepted position before showing the
        // error.
        if (timeTypeIndex != lastTimeTypeIndex) {
            timeTypeIndex = lastTimeTypeIndex;
            mSnTimeTypes.setSelection(lastTimeTypeIndex);
        }
        DeviceUtil.notifier.show(this, getString(R.string.msg_error_select_time), 3);
    }

    public final void setTimeRange(int index) {
        // Both indexes are set, so a later rejected custom range falls back to this choice.
        timeTypeIndex = index;
        lastTimeTypeIndex = index;

        String[] range = {"", ""};
        Calendar startCal, endCal;
        switch (index) {
            // Case 0 covers today from start of day to end of day. Case 1 moves the calendar back
            // one day and covers that whole day.
            case 0:
                startCal = DateUtil.getCalendar(this);
                DateUtil.setStartOfDay(startCal);
                range[0] = DateUtil.formatServerDate(this, startCal.getTime());

                DateUtil.setEndOfDay(startCal);
                range[1] = DateUtil.formatServerDate(this, startCal.getTime());
                break;
            case 1:
                startCal = DateUtil.getCalendar(this);
                DateUtil.setStartOfDay(startCal);
                DateUtil.setStartOfDay(startCal);
                startCal.add(Calendar.DAY_OF_MONTH, -1);

                range[0] = DateUtil.formatServerDate(this, startCal.getTime());

                DateUtil.setEndOfDay(startCal);
                range[1] = DateUtil.formatServerDate(this, startCal.getTime());
                break;
            // Case 2 starts two days before today and ends at the end of today, which gives three
            // calendar days. Case 3 goes back six days, which gives seven days.
            case 2:
                startCal = DateUtil.getCalendar(this);
                DateUtil.setStartOfDay(startCal);
                startCal.add(Calendar.DAY_OF_MONTH, -2);
                DateUtil.setStartOfDay(startCal);
                range[0] = DateUtil.formatServerDate(this, startCal.getTime());

                endCal = DateUtil.getCalendar(this);
                DateUtil.setStartOfDay(endCal);
                DateUtil.setEndOfDay(endCal);
                range[1] = DateUtil.formatServerDate(this, endCal.getTime());

                break;
            case 3:
                startCal = DateUtil.getCalendar(this);
                DateUtil.setStartOfDay(startCal);
                startCal.add(Calendar.DAY_OF_MONTH, -6);
                DateUtil.setStartOfDay(startCal);
                range[0] = DateUtil.formatServerDate(this, startCal.getTime());

                endCal = DateUtil.getCalendar(this);
                DateUtil.setStartOfDay(endCal);
                DateUtil.setEndOfDay(endCal);
                range[1] = DateUtil.formatServerDate(this, endCal.getTime());

                break;
        }

        // Indices without a case keep the initial values of range in fromDate and toDate.
        fromDate = range[0];
        toDate = range[1];

        if (mTvTimeType != null && timeFilterLabels != null) {
            // The label is read from timeFilterLabels at the same index, so the labels exist only
            // where the tablet branch loaded them.
            mTvTimeType.setText(timeFilterLabels[index]);
        }
    }

    /**
     * Clearing the filter dialog leaves the current type and status as they are.
     */
    @Override
    public void onFilterCleared() {

    }

}
