/*
 * Shows a date-filtered, paged list of online orders (listType 1) or invoices (any other value)
 * for the session's branch, and lets the user pick one. onAttach takes the host as
 * InvoiceListCallback, onCreate builds the Retrofit API, opens a Realm and reads privileges, and
 * onViewCreated wires the list, time filter, search boxes and first loadInvoices call, so that
 * order is required. The spinner and the range picker set fromDate/toDate, empty the shared
 * invoices list and restart paging at offset 0, while an endless scroll listener requests further
 * pages. A tapped invoice passes promotion, voucher/point and return-deadline checks before
 * selectInvoice hands its id and code to the host and dismisses. onDestroyView cancels the four
 * stored calls and closes the Realm.
 */
package net.teltaza.kiotviet.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;

import io.realm.Realm;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.ui.LoginActivity;
import net.teltaza.kiotviet.ui.adapter.InvoiceListAdapter;
import net.teltaza.kiotviet.ui.widget.CustomAlertBanner;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.BaseDialogFragment;
import unnamed.ClearSearchAction;
import unnamed.DateUtil;
import unnamed.EndlessScrollListener;
import unnamed.FilterSpinnerAdapter;
import unnamed.InvoiceItemListener;
import unnamed.InvoiceListCallback;
import unnamed.RetrofitCallback;
import unnamed.ReturnConfirmAction;
import unnamed.SearchTextWatcher;
import unnamed.SearchTwoTextWatcher;
import unnamed.SelectConfirmAction;
import unnamed.SessionManager;
import unnamed.SpinnerItemAction;
import unnamed.DeviceUtil;

/**
 * The fragment itself is the refresh, spinner-selection, row-click and date-range listener, so
 * those UI events all arrive at methods of this class.
 */
public class InvoiceListDialogFragment extends BaseDialogFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, InvoiceItemListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Spinner position of the first time filter, which getDateRangeForFilter maps to today.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * When true, refresh and endless scrolling page through returnedInvoices with loadReturnItems
     * instead of loadInvoices, and onClickFilter refuses to open the spinner.
     */
    public boolean isReturnMode = false;
    /**
     * Server offset of the next loadInvoices page. Each successful response adds pageSize, and
     * every filter change or refresh resets it to 0.
     */
    public int pageOffset = 0;
    /**
     * Items requested per page, and also the step added to pageOffset and returnPageOffset after
     * each response.
     */
    public int pageSize = 25;
    /**
     * Offset for loadReturnItems paging; onRefresh resets it to 0 when in return mode.
     */
    public int returnPageOffset = 0;
    /**
     * Search terms sent only by loadReturnItems; searchTextTwo is sent only on the invoice branch.
     */
    public String searchText, searchTextTwo;
    /**
     * Result of the last list response; onItemClick shows the no-network message instead of acting
     * on a tap while this is false.
     */
    public boolean loadSucceeded;
    /**
     * Set when loadInvoices starts and cleared when its callback finishes; while true,
     * onClickFilter ignores taps.
     */
    public boolean isLoading;
    /**
     * Makes the next return-invoice response show a not-found toast when it holds no invoice.
     * Every such response and onFinish clear it.
     */
    public boolean isBarcodeSearch = false;
    /**
     * Read from the arg_type argument, default 0; 1 selects orders, and every other value is
     * treated as invoices.
     */
    public int listType;
    public RetailerSettings retailerSettings;

    /**
     * Backing list handed to the adapter. Filter changes clear it in place and assign it back to
     * adapter.items, so load callbacks and adapter work on the same instance.
     */
    public ArrayList<InvoiceInterface> invoices;
    public ArrayList<InvoiceInterface> returnedInvoices;
    /**
     * Server-reported total for the current filter. It drives the header count and whether the
     * empty-state text shows.
     */
    public long totalCount = 0L;
    public long branchId;

    /**
     * Created on the first deadline overrun and then reused; each later use rebinds its button
     * action to the current invoice.
     */
    public MaterialDialog timeWarningDialog;
    public MaterialDialog promotionWarningDialog;

    public Context context;
    public AppApi appApi;
    public Retrofit retrofit;
    /**
     * Stored so a newer loadInvoices call can cancel a pending one, and so onDestroyView can
     * cancel whatever is still running.
     */
    public Call<AppResponse<OrderOnline>> orderListCall;
    public Call<AppResponse<InvoiceOnline>> invoiceListCall;
    public Call<AppResponse<OrderOnline>> returnOrderCall;
    public Call<AppResponse<InvoiceOnline>> returnInvoiceCall;
    public AlertDialog errorDialog;
    public Realm realm;
    public InvoiceListAdapter adapter;
    public FilterSpinnerAdapter moreFilterAdapter;
    /**
     * Scratch values of validateReturnTime, overwritten on every call.
     */
    public Calendar now;
    public Calendar returnDeadline;
    public Unbinder unbinder;
    public InvoiceListCallback callback;
    public Privilege privilege;

    // Filter
    public DatePickerDialog datePickerDialog;
    /**
     * Spinner index of the active time filter; the last index stands for a custom date range.
     */
    public int selectedFilter = DEFAULT_INDEX;
    /**
     * Index to roll back to when the range picker returns an inverted range.
     */
    public int lastSelectedFilter;
    /**
     * Server-format bounds passed to every loadInvoices request.
     */
    public String fromDate, toDate;
    public String[] timeFilterLabels;

    @BindView(R.id.tv_no_invoice)
    public TextView tvNoInvoice;
    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.fastscroller)
    public RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.tv_total_invoice)
    public TextView mTvTotalInvoice;
    @BindView(R.id.rv_items)
    public RecyclerView mRcvItems;
    @BindView(R.id.edt_tool_search)
    public EditText mEtToolSearch;
    @BindView(R.id.edt_tool_search_two)
    public EditText mEtToolSearchTwo;
    @BindView(R.id.iv_search_clear)
    public ImageView mImgToolClearSearch;
    @BindView(R.id.iv_search_clear_two)
    public ImageView mImgToolClearSearchTwo;
    @BindView(R.id.iv_barcode)
    public ImageView imgToolBarCode;
    @BindView(R.id.rl_invoice)
    public RelativeLayout rlInvoice;
    @BindView(R.id.rl_alert_banner)
    public CustomAlertBanner rlAlertBanner;
    @BindView(R.id.tv_return_quick)
    public View tvReturnQuick;
    @BindView(R.id.tv_time_range)
    public TextView tvTimeRange;
    @BindView(R.id.ln_search_text)
    public LinearLayout lnSearchText;
    @BindView(R.id.ln_search_text_two)
    public LinearLayout lnSearchTextTwo;
    @BindView(R.id.sp_time_filter)
    public SpinnerLastSelected spTimeFilter;
    @BindView(R.id.filter_time)
    public FrameLayout filterTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding needs the view inflated by the base class; the Unbinder is released at the end
        // of onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter wraps the same invoices list the load callbacks append to, so adding items
        // plus a range notification updates the rows.
        adapter = new InvoiceListAdapter(context, invoices, this, listType);

        // This manager re-checks after each layout whether the fast scroller is needed.
        FastScrollLayoutManager lm = new FastScrollLayoutManager(this, context, RecyclerView.VERTICAL, false);
        mRcvItems.setLayoutManager(lm);

        mFastScroller.setRecyclerView(mRcvItems);
        mFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // The header starts from the list size at this point and is replaced by the server total
        // once a page arrives.
        mTvTotalInvoice.setText(listType == 1
                ? getString(R.string.invoice_list_total_order, Util.formatNumber(invoices.size()))
                : getString(R.string.invoice_list_total_invoice, Util.formatNumber(invoices.size())));

        final Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_simple);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(dividerDrawable, false, true);

        mRcvItems.addItemDecoration(itemDecoration);
        mRcvItems.setLayoutManager(lm);
        mRcvItems.setAdapter(adapter);
        // Pull-to-refresh is available only with invoice-read privilege.
        mRefreshLayout.setEnabled(privilege.isInvoiceRead());

        mRefreshLayout.setOnRefreshListener(this);

        tvTimeRange.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(context, R.drawable.ic_calendar_gray_3), null, null, null);

        // When scrolling reaches the end, the next page is requested from the current mode's
        // source. Offsets advance in the response handlers, not here.
        mRcvItems.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isReturnMode) {
                    loadInvoices();
                } else {
                    loadReturnItems();
                }
            }
        });

        // A single-date picker based on today; the limited-return branch below replaces it with a
        // range picker preset to the return window.
        Calendar calendar = DateUtil.getCalendar(context);
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.dismissOnPause(true);
        datePickerDialog.setStartTitle(getString(R.string.time_start_dialog));
        datePickerDialog.setEndTitle(getString(R.string.time_end_dialog));
        datePickerDialog.setOnCancelListener(this);

        retailerSettings = SessionManager.getRetailerSettings(realm);
        timeFilterLabels = getResources().getStringArray(R.array.time_filter_order_return);
        // With custom filters off, a plain array adapter is used. Otherwise FilterSpinnerAdapter
        // is used, and its selectedPosition has to be kept in step with the spinner by hand, as
        // done below.
        if (!DeviceUtil.isCustomFilterEnabled(context)) {
            ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(context, R.array.time_filter_order_return, android.R.layout.simple_spinner_item);
            arrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            spTimeFilter.setAdapter(arrayAdapter);
        } else {
            ArrayList<String> labels = new ArrayList<>();
            Collections.addAll(labels, timeFilterLabels);
            moreFilterAdapter = new FilterSpinnerAdapter((Activity) context, R.layout.spinner_item_more_return_filter, R.id.tvTitle, labels, new ArrayList<>(), new SpinnerItemAction(this, 5), 0, true);
            spTimeFilter.setAdapter(moreFilterAdapter);
        }

        // Orders, and invoices without a return time limit, start on the today filter. Invoices
        // with a limit start on a custom range covering the return window.
        boolean isOrder = listType == 1;
        boolean limitedDateToReturn = !isOrder && retailerSettings.isUseLimitTimeToReturn();
        if (isOrder || !limitedDateToReturn) {
            selectedFilter = DEFAULT_INDEX;
            spTimeFilter.setSelection(selectedFilter);
            if (moreFilterAdapter != null) {
                moreFilterAdapter.selectedPosition = selectedFilter;
            }
            tvTimeRange.setText(timeFilterLabels[selectedFilter]);
            mTvTotalInvoice.setText(getString(listType == 1
                    ? R.string.invoice_list_total_order
                    : R.string.invoice_list_total_invoice, "0"));

            pageOffset = 0;
            // Today's bounds for the first page at offset 0.
            String[] dates = getDateRangeForFilter(selectedFilter);
            fromDate = dates[0];
            toDate = dates[1];
            loadInvoices();
        } else {
            // For example, with numberDayToReturn 7 and today being day D, the range runs from day
            // D-7 at start of day to day D at end of day. A negative day count leaves the start at
            // today.
            Calendar fromCalendar = DateUtil.getCalendar(context);
            if (SessionManager.getRetailerSettings(realm).getNumberDayToReturn() >= 0) {
                fromCalendar.add(Calendar.DATE, -retailerSettings.getNumberDayToReturn());
            }
            DateUtil.setStartOfDay(fromCalendar);

            Calendar toCalendar = DateUtil.getCalendar(context);
            DateUtil.setEndOfDay(toCalendar);

            // The range picker replaces the one built above, so the picker opens on this window.
            datePickerDialog = DatePickerDialog.newInstance(this,
                    fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH),
                    toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            fromDate = DateUtil.formatServerDate(context, fromCalendar.getTime());
            toDate = DateUtil.formatServerDate(context, toCalendar.getTime());
            // The last spinner entry marks the custom range, and lastSelectedFilter matches it so
            // a bad pick rolls back here.
            selectedFilter = spTimeFilter.getCount() - 1;
            lastSelectedFilter = selectedFilter;
            tvTimeRange.setText(formatTimeRange(fromCalendar, toCalendar));

            // The list is cleared in place and reassigned so the adapter keeps sharing it with the
            // load callbacks.
            invoices.clear();
            adapter.items = invoices;
            adapter.notifyDataSetChanged();
            mTvTotalInvoice.setText(getString(isOrder
                    ? R.string.invoice_list_total_order
                    : R.string.invoice_list_total_invoice, "0"));
            mRefreshLayout.setEnabled(privilege.isInvoiceRead());

            spTimeFilter.setSelection(selectedFilter);
            if (moreFilterAdapter != null) {
                moreFilterAdapter.selectedPosition = selectedFilter;
            }
            // Only the plain spinner registers this fragment as its selection listener; the custom
            // adapter was given this fragment through SpinnerItemAction instead.
            if (!DeviceUtil.isCustomFilterEnabled(context)) {
                spTimeFilter.setOnItemSelectedEvenIfUnchangedListener(this);
            }
            // The first page loads only with invoice-read privilege.
            if (privilege.isInvoiceRead()) {
                loadInvoices();
            }
        }

        // listType 0 gets the invoice hints; any other value gets the order hint.
        mEtToolSearch.setHint(listType == 0
                ? R.string.hint_search_list_invoice_tablet
                : R.string.hint_search_list_order);
        mEtToolSearch.setEnabled(privilege.isInvoiceRead());
        mEtToolSearch.setFocusable(privilege.isInvoiceRead());
        mEtToolSearch.setEllipsize(TextUtils.TruncateAt.END);
        // The watcher receives this fragment so text changes can update its search state.
        mEtToolSearch.addTextChangedListener(new SearchTextWatcher(this));

        // The barcode icon is hidden in this dialog.
        imgToolBarCode.setVisibility(View.GONE);

        mImgToolClearSearch.setOnClickListener(v -> {
            mEtToolSearch.getText().clear();
            mImgToolClearSearch.setVisibility(View.GONE);
        });


        mEtToolSearchTwo.setHint(listType == 0
                ? R.string.hint_search_list_invoice_tablet_two
                : R.string.hint_search_list_order);
        mEtToolSearchTwo.setEnabled(privilege.isInvoiceRead());
        mEtToolSearchTwo.setFocusable(privilege.isInvoiceRead());
        mEtToolSearchTwo.setEllipsize(TextUtils.TruncateAt.END);
        mEtToolSearchTwo.addTextChangedListener(new SearchTwoTextWatcher(this));


        // The second clear icon is handled by ClearSearchAction, which receives this fragment.
        mImgToolClearSearchTwo.setOnClickListener(new ClearSearchAction(this, 0));
        // Quick return is offered only with return-create privilege.
        tvReturnQuick.setVisibility(privilege.isReturnCreate() ? View.VISIBLE : View.GONE);

        // Without read privilege, search, filter and list areas are made INVISIBLE, so they keep
        // their space while the alert banner explains.
        if (!privilege.isInvoiceRead()) {
            lnSearchText.setVisibility(View.INVISIBLE);
            lnSearchTextTwo.setVisibility(View.INVISIBLE);
            tvTimeRange.setVisibility(View.INVISIBLE);
            rlInvoice.setVisibility(View.INVISIBLE);
            filterTime.setVisibility(View.INVISIBLE);
            rlAlertBanner.setVisibility(View.VISIBLE);
        } else {
            rlAlertBanner.setVisibility(View.GONE);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Lifecycle method handlers">
    @Override
    public void onAttach(Context context) {
        // The host activity must implement InvoiceListCallback, or the cast throws
        // ClassCastException. Context is kept for later Android and API calls.
        super.onAttach(context);
        this.context = context;
        this.callback = (InvoiceListCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on onAttach having set context and callback first. Fragment arguments must be
        // present, since getInt is called on them directly.
        super.onCreate(savedInstanceState);
        // retrofit is kept beside appApi because loadInvoices uses its converter to decode error
        // bodies.
        retrofit = ApiClientFactory.createRetrofit(context, false);
        appApi = retrofit.create(AppApi.class);

        final Bundle bundle = getArguments();
        listType = bundle.getInt("arg_type", 0);

        invoices = new ArrayList<>();
        returnedInvoices = new ArrayList<>();
        branchId = SessionManager.getBranchId(context);
        // This Realm is closed in onDestroyView.
        realm = Realm.getDefaultInstance();
        privilege = callback.getPrivilege();
    }

    @Override
    public void onDestroyView() {
        // Pending requests and the error dialog are cancelled before the views they touch are
        // unbound.
        if (orderListCall != null) {
            orderListCall.cancel();
        }
        if (invoiceListCall != null) {
            invoiceListCall.cancel();
        }
        if (returnOrderCall != null) {
            returnOrderCall.cancel();
        }
        if (returnInvoiceCall != null) {
            returnInvoiceCall.cancel();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        // Unbinding comes after super, so bound views stay set through the base teardown.
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public int getWidthPercent() {
        return 94;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_order_return;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume: 96% height, pinned top-centre, 30 pixels below the top edge.
        setHeightPercent(96);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = 30;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Registered as the date picker's cancel listener. It does nothing, so cancelling leaves
     * fromDate and toDate as they were.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="UI event">

    @OnClick(R.id.filter_time)
    public void onClickFilter() {
        // The filter cannot open during a load, in return mode, or without read privilege.
        if (isLoading || isReturnMode || !privilege.isInvoiceRead()) {
            return;
        }
        spTimeFilter.performClick();
    }

    @OnClick(R.id.iv_close)
    public void onClick(View view) {
        Util.preventDoubleClick(view);
        hideKeyboard();

        dismiss();
    }

    @OnClick(R.id.tv_return_quick)
    public void onClickReturnQuick(View view) {
        Util.preventDoubleClick(view);
        hideKeyboard();

        // The host is told before dismissing, while the callback is still attached.
        this.callback.onQuickReturn();
        dismiss();
    }

    @Override
    public void onItemClick(View itemView, int p) {
        // A tap acts only when the network is up and the last load succeeded. Orders open
        // EditOrderActivity with request code 1020; invoices go through return checks.
        if (Util.isNetworkAvailable(context, false) && loadSucceeded) {
            if (listType == 1) {
                // A delivering order with promotions cannot be edited here, so a toast is shown
                // instead.
                if (adapter.items.get(p).getStatus() == OrderOnline.OrderStatus.DELIVERING.getStatus()
                        && !adapter.items.get(p).getInvoicePromotions().isEmpty()) {
                    Toast.makeText(context, getString(R.string.edit_order_msg_unsupported_promotion), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(context, EditOrderActivity.class);
                intent.putExtra("arg_order_id", adapter.items.get(p).iGetId());

                startActivityForResult(intent, 1020);
            } else {
                InvoiceInterface invoice = adapter.items.get(p);
                // Only InvoiceOnline items get the promotion and payment checks; any other
                // InvoiceInterface goes straight to validateReturnTime.
                if (invoice instanceof InvoiceOnline) {
                    InvoiceOnline invoiceOnline = (InvoiceOnline) invoice;
                    if ((invoiceOnline.getInvoicePromotions() != null) && !invoiceOnline.getInvoicePromotions().isEmpty()) {
                        Toast.makeText(context, R.string.msg_do_not_return_promotion_invoice, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A voucher or point payment counts only when its status is 0. For example,
                    // [Voucher status 0, Cash] sets hasVoucher only.
                    if (invoiceOnline.getPayments() != null) {
                        boolean hasVoucher = false;
                        boolean hasPoint = false;
                        for (PaymentOnline payment : invoiceOnline.getPayments()) {
                            if (payment.getMethod().equals("Voucher") && payment.getStatus() == 0) {
                                hasVoucher = true;
                            }
                            if (payment.getMethod().equals("Point") && payment.getStatus() == 0) {
                                hasPoint = true;
                            }
                        }

                        if (hasVoucher || hasPoint) {
                            // Vouchers block the return outright when the retailer disallows them;
                            // points, or allowed vouchers, only warn.
                            if (hasVoucher && !SessionManager.getRetailerSettings(realm).getAllowReturnInvoiceHasVoucher()) {
                                Toast.makeText(context, R.string.msg_error_return_invoice_have_voucher, Toast.LENGTH_LONG).show();
                            } else {
                                // Message precedence: both flags give the combined text, otherwise
                                // the voucher text, otherwise the point text.
                                String stringMsg = getString(hasVoucher ? R.string.msg_warning_return_have_voucher : R.string.msg_warning_return_have_point);
                                if (hasPoint && hasVoucher) {
                                    stringMsg = getString(R.string.msg_warning_return_have_voucher_point);
                                }

                                // Built on first use; later calls replace the message and the invoice. Its
                                // right button runs ReturnConfirmAction, and this path skips
                                // validateReturnTime.
                                if (promotionWarningDialog == null) {
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                                    builder.title = getString(R.string.title_exceed_time_warning);
                                    builder.content(stringMsg);
                                    builder.negativeText(R.string.skip);
                                    builder.positiveText(R.string.ok);
                                    builder.cancelable = false;
                                    builder.canceledOnTouchOutside = false;
                                    builder.onPositiveCallback = new ReturnConfirmAction(this, invoice, 4);

                                    promotionWarningDialog = new MaterialDialog(builder);
                                } else {
                                    promotionWarningDialog.getBuilder().onPositive(new ReturnConfirmAction(this, invoice, 4));
                                    promotionWarningDialog.setMessage(stringMsg);
                                }

                                promotionWarningDialog.show();
                            }
                            // Every voucher/point case stops here, either blocked or waiting on
                            // the dialog.
                            return;
                        }
                    }
                }

                validateReturnTime(invoice);
            }
        } else {
            Util.showNoNetwork(context);
        }
    }

    /**
     * With a return time limit, the deadline is the purchase date plus numberDayToReturn days, set
     * to 23:59. Past it, a confirmable warning or a plain notice is shown. Within it, or with no
     * limit, the invoice is selected directly.
     */
    public final void validateReturnTime(InvoiceInterface invoice) {
        now = DateUtil.getCalendar(context);
        returnDeadline = DateUtil.parseCalendar(invoice.getPurchaseDate());
        boolean isUseLimitTimeToReturn = SessionManager.getRetailerSettings(realm).isUseLimitTimeToReturn();
        if (isUseLimitTimeToReturn) {
            // If parseCalendar yields null, the deadline is counted from now.
            if (returnDeadline == null) {
                returnDeadline = DateUtil.getCalendar(context);
            }
            // A negative day count adds nothing, so the deadline is purchase day at 23:59.
            if (SessionManager.getRetailerSettings(realm).getNumberDayToReturn() >= 0) {
                returnDeadline.add(Calendar.DATE, SessionManager.getRetailerSettings(realm).getNumberDayToReturn());
            }
            returnDeadline.set(Calendar.HOUR_OF_DAY, 23);
            returnDeadline.set(Calendar.MINUTE, 59);
            // For example, purchase on day D with 3 days allowed gives a deadline of D+3 at 23:59;
            // tapping on D+4 triggers the overrun handling.
            if (now.after(returnDeadline)) {
                if (SessionManager.getRetailerSettings(realm).isWarningReturn()) {
                    // Both ends are moved to start of day, so the overdue span is measured between
                    // midnights.
                    Calendar calendar = DateUtil.parseCalendar(invoice.getPurchaseDate());
                    DateUtil.setStartOfDay(calendar);
                    Calendar current = DateUtil.getCalendar(context);
                    DateUtil.setStartOfDay(current);

                    // The negative button, labelled OK, continues through SelectConfirmAction. The
                    // positive button, labelled dismiss, has no action set here.
                    if (timeWarningDialog == null) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                        builder.title = getString(R.string.title_exceed_time_warning);
                        builder.content(getString(R.string.message_exceed_time_warning, DateUtil.formatDuration(realm, calendar.getTimeInMillis(), current.getTimeInMillis())));
                        builder.negativeText(R.string.ok);
                        builder.positiveText(R.string.dismiss);
                        builder.cancelable = false;
                        builder.canceledOnTouchOutside = false;
                        builder.onNegativeCallback = new SelectConfirmAction(this, invoice, 5);
                        timeWarningDialog = new MaterialDialog(builder);
                    }
                    // Rebinding and resetting the message keep a reused dialog pointing at the
                    // current invoice and its span.
                    timeWarningDialog.getBuilder().onNegative(new SelectConfirmAction(this, invoice, 5));
                    timeWarningDialog.setMessage(getString(R.string.message_exceed_time_warning, DateUtil.formatDuration(realm, calendar.getTimeInMillis(), current.getTimeInMillis())));
                    timeWarningDialog.show();
                } else {
                    // Only notify that the return period has passed
                    Calendar calendar = DateUtil.parseCalendar(invoice.getPurchaseDate());
                    DateUtil.setStartOfDay(calendar);
                    Calendar current = DateUtil.getCalendar(context);
                    DateUtil.setStartOfDay(current);

                    // This path only informs the user; the invoice is not selected.
                    DeviceUtil.notifier.show(context,
                            getString(R.string.scan_barcode_warning_time,
                            DateUtil.formatDuration(realm, calendar.getTimeInMillis(), current.getTimeInMillis())),
                            3);
                }
            } else {
                selectInvoice(invoice);
            }
        } else {
            selectInvoice(invoice);
        }
    }


    @OnClick(R.id.ll_root)
    public void clickHideKeyboard() {
        // rootView is provided by the base class; clearing focus also drops the cursor from the
        // search boxes.
        Util.hideSoftKeyboard((Activity) context, rootView);
        View focusView = ((Activity) context).getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        // Compares year, then month, then day. For example, from day 5 to day 4 in the same month
        // and year is rejected, and the previous filter is restored.
        if (fromYear > toYear || (fromYear == toYear && fromMonth > toMonth) || (fromYear == toYear && fromMonth == toMonth && fromDay > toDay)) {
            // Rollback to the previous selected filter
            if (selectedFilter != lastSelectedFilter) {
                selectedFilter = lastSelectedFilter;
                spTimeFilter.setSelection(selectedFilter);
            }
            Toast.makeText(context, getString(R.string.msg_error_select_time), Toast.LENGTH_LONG).show();
            return;
        }
        // The range is widened to whole days, so a single-day pick covers that day from its start
        // to its end.
        Calendar from = DateUtil.getCalendar(context);
        from.set(Calendar.YEAR, fromYear);
        from.set(Calendar.MONTH, fromMonth);
        from.set(Calendar.DAY_OF_MONTH, fromDay);
        DateUtil.setStartOfDay(from);

        Calendar to = DateUtil.getCalendar(context);
        to.set(Calendar.YEAR, toYear);
        to.set(Calendar.MONTH, toMonth);
        to.set(Calendar.DAY_OF_MONTH, toDay);
        DateUtil.setEndOfDay(to);

        fromDate = DateUtil.formatServerDate(context, from.getTime());
        toDate = DateUtil.formatServerDate(context, to.getTime());
        // The last index marks the custom range and becomes the new rollback point.
        selectedFilter = spTimeFilter.getCount() - 1;
        lastSelectedFilter = selectedFilter;
        tvTimeRange.setText(formatTimeRange(from, to));

        invoices.clear();
        adapter.items = invoices;
        adapter.notifyDataSetChanged();
        mTvTotalInvoice.setText(getString(listType == 1
                ? R.string.invoice_list_total_order
                : R.string.invoice_list_total_invoice, "0"));
        // The refresh spinner stays on until the loadInvoices callback clears it.
        mRefreshLayout.setRefreshing(true);

        pageOffset = 0;
        loadInvoices();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The last entry only opens the range picker. onDateSet applies the range, and until then
        // selectedFilter keeps the previous choice.
        if (position == spTimeFilter.getCount() - 1) {
            // User click item time picker
            datePickerDialog.show(((Activity) context).getFragmentManager(), "DatePickerDialog");
            return;
        }
        // Re-selecting the current filter does nothing.
        if (selectedFilter != position) {
            selectedFilter = position;

            lastSelectedFilter = position;
            String[] dates = getDateRangeForFilter(selectedFilter);
            fromDate = dates[0];
            toDate = dates[1];
            tvTimeRange.setText(timeFilterLabels[selectedFilter]);

            // Reload invoices
            invoices.clear();
            adapter.items = invoices;
            adapter.notifyDataSetChanged();
            mTvTotalInvoice.setText(getString(listType == 1
                    ? R.string.invoice_list_total_order
                    : R.string.invoice_list_total_invoice, "0"));

            mRefreshLayout.setRefreshing(true);
            pageOffset = 0;
            loadInvoices();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * @param filter index of an item in the {@code time_filter_order_return} string array
     * @return an array of two strings which hold [FROM_DATE, TO_DATE]
     */
    public final String[] getDateRangeForFilter(int filter) {
        // Indexes outside 0–3 fall through and return two empty strings.
        String fromDate = "";
        String toDate = "";
        switch (filter) {
            // Filter today
            case 0: {
                Calendar now = DateUtil.getCalendar(context);
                // The same Calendar is reused, so the start bound is formatted before moving it to
                // end of day.
                DateUtil.setStartOfDay(now);
                fromDate = DateUtil.formatServerDate(context, now.getTime());
                DateUtil.setEndOfDay(now);
                toDate = DateUtil.formatServerDate(context, now.getTime());
            }
            break;

            // Filter yesterday
            case 1: {
                Calendar yesterday = DateUtil.getCalendar(context);
                DateUtil.setStartOfDay(yesterday);
                // Start of day is set before stepping back one day, giving yesterday's midnight.
                yesterday.add(Calendar.DATE, -1);
                fromDate = DateUtil.formatServerDate(context, yesterday.getTime());
                DateUtil.setEndOfDay(yesterday);
                toDate = DateUtil.formatServerDate(context, yesterday.getTime());
            }
            break;

            // Filter from two days ago to today
            case 2: {
                Calendar now = DateUtil.getCalendar(context);
                DateUtil.setStartOfDay(now);
                // For example, with today as day D, the range is D-2 at 00:00 to D at end of day,
                // which is three calendar days.
                now.add(Calendar.DATE, -2);
                fromDate = DateUtil.formatServerDate(context, now.getTime());
                // A fresh calendar makes the end bound today rather than the shifted start day.
                now = DateUtil.getCalendar(context);
                DateUtil.setEndOfDay(now);
                toDate = DateUtil.formatServerDate(context, now.getTime());
            }
            break;

            // Filter from six days ago to today
            case 3: {
                Calendar now = DateUtil.getCalendar(context);
                DateUtil.setStartOfDay(now);
                now.add(Calendar.DATE, -6);
                fromDate = DateUtil.formatServerDate(context, now.getTime());
                now = DateUtil.getCalendar(context);
                DateUtil.setEndOfDay(now);
                toDate = DateUtil.formatServerDate(context, now.getTime());
            }
            break;
        }
        return new String[]{fromDate, toDate};
    }

    public final String formatTimeRange(Calendar from, Calendar to) {
        return getString(R.string.time_filter_formater_new, DateUtil.formatDisplayDate(context, from.getTimeInMillis()), DateUtil.formatDisplayDate(context, to.getTimeInMillis()));
    }

    @Override
    public void onRefresh() {
        // The header shows zero until the response sets the total.
        mTvTotalInvoice.setText(listType == 1
                ? getString(R.string.invoice_list_total_order, getString(R.string.zero))
                : getString(R.string.invoice_list_total_invoice, getString(R.string.zero)));
        // Each mode empties only its own list and offset before reloading from 0.
        if (isReturnMode) {
            returnPageOffset = 0;
            returnedInvoices.clear();
            adapter.notifyDataSetChanged();
            loadReturnItems();
        } else {
            pageOffset = 0;
            invoices.clear();
            totalCount = 0;
            adapter.notifyDataSetChanged();
            loadInvoices();
        }
    }

    public final void loadInvoices() {
        // Fetches the page at pageOffset within fromDate..toDate and appends it to invoices. A
        // pending call of the same kind is cancelled first, so only the newest request adds rows.
        isLoading = true;
        if (listType == 1) {
            if (orderListCall != null && !orderListCall.isCanceled()) {
                orderListCall.cancel();
            }
            orderListCall = appApi.getOrderOnline(String.valueOf(branchId), "", pageOffset, pageSize, true, fromDate, toDate);
            orderListCall.enqueue(new RetrofitCallback(context, retrofit) {
                @Override
                public void onFinished(boolean succeeded) {
                    // Called from onResponse on both success and failure; it records the outcome
                    // and ends the loading state.
                    loadSucceeded = succeeded;
                    mRefreshLayout.setRefreshing(false);
                    isLoading = false;
                }

                @Override
                public void onSuccess(Object body, Call call, Response response) {
                    handleOrders(response);
                }

                public void handleOrders(Response response) {
                    // The first data element is skipped; only items from index 1 on are appended.
                    // For example, 26 elements add 25 rows, and pageOffset goes from 0 to 25.
                    List<OrderOnline> newOrders = new ArrayList<>();
                    if (((AppResponse<?>) response.body()).getData().size() > 1) {
                        newOrders = new ArrayList<>((List)((AppResponse<?>) response.body()).getData().subList(1, ((AppResponse<?>) response.body()).getData().size()));
                    }
                    invoices.addAll(newOrders);
                    pageOffset += pageSize;
                    totalCount = ((AppResponse<?>) response.body()).getTotal();
                    mTvTotalInvoice.setText(getString(R.string.invoice_list_total_order, Util.formatNumber(totalCount)));
                    // The start index is the size before the append.
                    adapter.notifyItemRangeInserted(invoices.size() - newOrders.size(), newOrders.size());
                    tvNoInvoice.setVisibility(totalCount != 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A 401 or 403 goes to its dedicated handler. Otherwise a 200 with a body is
                    // applied, unless the call was cancelled meanwhile; then neither handleOrders
                    // nor onFinished runs.
                    if (response.code() == 401) {
                        onUnauthorized();
                    } else if (response.code() == 403) {
                        onForbidden();
                    } else if (Util.isBlockedResponse(response)) {
                        Util.showBlockedDialog(context);
                    } else {
                        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                            if (call.isCanceled()) {
                                return;
                            }
                            handleOrders(response);
                            onFinished(true);
                            return;
                        }
                        // A decodable error body goes to handleErrorBody; anything else shows the
                        // generic error.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            handleErrorBody(response);
                        } else {
                            Util.showErrorMessage(context);
                        }
                    }
                    // Every path that reaches here records failure and ends loading.
                    onFinished(false);
                }
            });
        } else {
            if (invoiceListCall != null && !invoiceListCall.isCanceled()) {
                invoiceListCall.cancel();
            }
            // The flag sent is true only when a branch is found and it is not isLimitedByTrans;
            // with no branch it is false.
            final boolean isLimitedByTrans = SessionManager.getBranch(context, realm) != null
                    && !SessionManager.getBranch(context, realm).isLimitedByTrans();
            invoiceListCall = appApi.getInvoiceOnline(String.valueOf(branchId), "", "", pageOffset, pageSize, isLimitedByTrans, fromDate, toDate);
            invoiceListCall.enqueue(new BaseApiCallback<AppResponse<InvoiceOnline>>(context) {
                @Override
                public void onFinish() {
                    mRefreshLayout.setRefreshing(false);
                    isLoading = false;
                }

                @Override
                public void onSessionExpired() {
                    // Sends the user to LoginActivity in a fresh task and closes this dialog.
                    super.onSessionExpired();
                    Toast.makeText(context, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
                    Intent it = new Intent(context, LoginActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);

                    dismiss();
                }

                @Override
                public void onRequestFailed(Call<AppResponse<InvoiceOnline>> call, Throwable t) {
                    // Transport-level failure: an error message is shown and the load is marked
                    // failed.
                    Util.showErrorMessage(context);
                    loadSucceeded = false;
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<AppResponse<InvoiceOnline>> call, Response<AppResponse<InvoiceOnline>> response) {
                    super.onResponse(call, response);

                    // Same rule as orders: data index 0 is skipped, and a 0- or 1-element list
                    // adds nothing but still advances pageOffset.
                    if (response.isSuccessful() && response.code() == 200) {
                        List<InvoiceOnline> invoices = new ArrayList<>();
                        if (response.body().getData().size() > 1) {
                            invoices = new ArrayList<>((List)response.body().getData().subList(1, response.body().getData().size()));
                        }
                        pageOffset += pageSize;

                        // Qualified because the local list named invoices hides the field.
                        InvoiceListDialogFragment.this.invoices.addAll(invoices);
                        adapter.notifyItemRangeInserted(InvoiceListDialogFragment.this.invoices.size() - invoices.size(), invoices.size());

                        totalCount = response.body().getTotal();
                        mTvTotalInvoice.setText(getString(R.string.invoice_list_total_invoice, Util.formatNumber(totalCount)));
                        loadSucceeded = true;
                        tvNoInvoice.setVisibility(totalCount != 0 ? View.GONE : View.VISIBLE);
                    } else if (Util.isBlockedResponse(response)) {
                        Util.showBlockedDialog(context);
                        loadSucceeded = false;
                    } else if (!response.isSuccessful() && response.errorBody() != null) {
                        // No dialog is shown when the host is finishing or this fragment is
                        // detached.
                        if (((Activity) context).isFinishing() || isDetached()) {
                            return;
                        }
                        // The error body is decoded with the same Retrofit converters used for
                        // normal responses. A server responseStatus opens a non-cancelable dialog
                        // whose OK closes this list.
                        Converter converter = retrofit.responseBodyConverter(AppResponse.class, new Annotation[0]);
                        AppResponse errorResponse;
                        try {
                            errorResponse = (AppResponse) converter.convert(response.errorBody());
                            if (errorResponse.getResponseStatus() != null) {
                                // Server error code
                                errorDialog = new AlertDialog.Builder(context).create();
                                errorDialog.setTitle(R.string.title_err_get_data);
                                errorDialog.setMessage(errorResponse.getResponseStatus().getMessage());
                                errorDialog.setCancelable(false);
                                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                                        (dialog, which) -> InvoiceListDialogFragment.this.dismiss());
                                errorDialog.show();
                            } else {
                                Util.showErrorMessage(context);
                            }
                            loadSucceeded = false;
                        } catch (IOException e) {
                            // If decoding fails, the generic message is shown instead.
                            e.printStackTrace();
                            Util.showErrorMessage(context);
                        }
                    }
                    // Runs after every handled response, clearing refresh and isLoading.
                    onFinish();
                }
            });
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Order handlers">

    public final void selectInvoice(InvoiceInterface invoice) {
        // Hands id and code to the host and then closes the dialog.
        callback.onInvoiceSelected(invoice.getId(), invoice.getCode());
        dismiss();
    }

    public final void loadReturnItems() {
        // Return-mode paging uses the same endpoints with search terms, returnPageOffset and no
        // date bounds, and appends to returnedInvoices. It does not cancel earlier calls or set
        // isLoading.
        if (listType == 1) {
            // For orders, only searchText is sent.
            returnOrderCall = appApi.getOrderOnline(String.valueOf(branchId), searchText, returnPageOffset, pageSize, true, null, null);
            returnOrderCall.enqueue(new BaseApiCallback<AppResponse<OrderOnline>>(context) {
                @Override
                public void onFinish() {
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    Util.handleInvalidSession(context);
                }

                @Override
                public void onNetworkError() {
                    Util.showNoNetwork(context);
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<AppResponse<OrderOnline>> call, Response<AppResponse<OrderOnline>> response) {
                    // Only a 200 success changes the list; other responses leave it and the offset
                    // untouched in this override.
                    if (response.isSuccessful() && response.code() == 200) {
                        List<OrderOnline> orders = new ArrayList<>();
                        // A null body or a data list of one element or fewer adds nothing;
                        // otherwise index 0 is skipped.
                        if (response.body() != null && response.body().getData().size() > 1) {
                            orders = new ArrayList<>((List)response.body().getData().subList(1, response.body().getData().size()));
                        }

                        returnPageOffset += pageSize;
                        returnedInvoices.addAll(orders);
                        adapter.notifyItemRangeInserted(returnedInvoices.size() - orders.size(), orders.size());
                        mRefreshLayout.setRefreshing(false);

                        mTvTotalInvoice.setText(getString(R.string.invoice_list_total_order, Util.formatNumber(response.body().getTotal())));
                        tvNoInvoice.setVisibility(response.body().getTotal() != 0 ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else {
            returnInvoiceCall = appApi.getInvoiceOnline(String.valueOf(branchId), searchText, searchTextTwo, returnPageOffset, pageSize, true, null, null);
            returnInvoiceCall.enqueue(new BaseApiCallback<AppResponse<InvoiceOnline>>(context) {
                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    Util.handleInvalidSession(context);
                }

                @Override
                public void onNetworkError() {
                    Util.showNoNetwork(context);
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<AppResponse<InvoiceOnline>> call, Response<AppResponse<InvoiceOnline>> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        List<InvoiceOnline> invoices = new ArrayList<>();
                        if (response.body() != null && response.body().getData().size() > 1) {
                            invoices = new ArrayList<>((List)response.body().getData().subList(1, response.body().getData().size()));
                        }

                        returnPageOffset += pageSize;
                        returnedInvoices.addAll(invoices);
                        adapter.notifyItemRangeInserted(returnedInvoices.size() - invoices.size(), invoices.size());
                        mRefreshLayout.setRefreshing(false);
                        // A barcode lookup whose data has 0 or 1 element yields no invoice after
                        // the skip, so a not-found toast is shown.
                        if (isBarcodeSearch && (response.body().getData().size() == 1 || response.body().getData().size() == 0)) {
                            Toast.makeText(context, getString(R.string.scan_barcode_not_find_invoice), Toast.LENGTH_LONG).show();
                        }

                        mTvTotalInvoice.setText(getString(R.string.invoice_list_total_invoice, Util.formatNumber(response.body().getTotal())));
                        tvNoInvoice.setVisibility(response.body().getTotal() != 0 ? View.GONE : View.VISIBLE);
                    }
                    // Cleared after every response, so only the lookup that set it can toast.
                    isBarcodeSearch = false;
                }

                @Override
                public void onFinish() {
                    mRefreshLayout.setRefreshing(false);
                    isBarcodeSearch = false;
                }
            });
        }
    }
    // </editor-fold>
}
