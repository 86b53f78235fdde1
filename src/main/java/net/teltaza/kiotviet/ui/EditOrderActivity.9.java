package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import io.realm.Realm;
import java.util.List;

import kv.miniapp.standard.MiniApp;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.ApiClientFactory;
import unnamed.BillContentFormatter;
import unnamed.ColorResolver;
import unnamed.ConfirmDialog;
import unnamed.DataStore;
import unnamed.ItemEventListener;
import unnamed.MiniAppCallback;
import unnamed.MiniAppInstance;
import unnamed.MiniAppLoader;
import unnamed.MiniAppLoaderImpl;
import unnamed.MiniAppObserver;
import unnamed.MiniAppParams;
import unnamed.MiniAppRequest;
import unnamed.NavigationClickListener;
import unnamed.OrderDetailListener;
import unnamed.RealmQueryFactory;
import unnamed.RefreshListener;
import unnamed.SessionManager;
import unnamed.ShareListener;
import unnamed.ShareOptions;
import unnamed.Spring;
import unnamed.SpringConfig;
import unnamed.SpringListener;
import unnamed.SpringSystem;
import unnamed.TextUtil;

/**
 * Screen for editing an online order. It works on a Realm copy of the order, which onDestroy
 * deletes again, so edits reach the server only through an explicit save.
 */
public class EditOrderActivity extends BaseActivity implements OrderDetailListener, ItemEventListener {

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.tv_delivery_title)
    public TextView mTvDeliveryTitle;
    @BindView(R.id.tv_price_book_title)
    public TextView mTvPriceBookTitle;
    @BindView(R.id.tv_price_book)
    public TextView mTvPriceBook;
    @BindView(R.id.tv_delivery_status)
    public TextView mTvDeliveryStatus;
    @BindView(R.id.rv_invoice_detail)
    public RecyclerView mRvInvoiceDetail;
    @BindView(R.id.tv_quantity)
    public TextView mTvQuantity;
    @BindView(R.id.tv_total)
    public TextView mTvTotal;
    @BindView(R.id.et_promo)
    public EditText mEtPromo;
    @BindView(R.id.sc_promo_type)
    public SwitchCompat mScPromoType;
    @BindView(R.id.fast_scroller)
    public RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.sn_payment_method)
    public SpinnerLastSelected mSnPaymentMethod;
    @BindView(R.id.tv_payment_method_selected)
    public TextView mTvPaymentMethodSelected;
    @BindView(R.id.tv_payment_method_account_selected)
    public TextView mTvPaymentMethodAccountSelected;
    @BindView(R.id.et_customer_pay)
    public EditText mEtCustomerPay;
    @BindView(R.id.rb_excess)
    public RadioButton mRbExcess;
    @BindView(R.id.tv_add_product)
    public TextView mTvAddProduct;
    @BindView(R.id.tv_contact_number)
    public TextView mTvContactNumber;
    @BindView(R.id.tv_sale_channel_status)
    public TextView mTvSaleChannelStatus;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;

    public DataStore dataStore;
    public Retrofit retrofit;
    public Realm realm;
    public AppApi appApi;
    public Call<Customer> customerCall;
    public Call<List<ProductWithPromotion>> promotionCall;
    public Call<OrderOnline> orderCall;
    public ConfirmDialog discardDialog;
    public ConfirmDialog changeCustomerDialog;

    public ProgressDialog progressDialog;

    public OrderOnline order;
    public OrderOnline originalOrder;
    public long orderId;
    public long pendingOrderId;
    public long deliveryDetailId;
    public boolean edited;
    public SpringListener calculatorListener;
    public Spring calculator;
    public OrderDetailAdapter orderDetailAdapter;
    public double[] discountValues;
    public double changeAmount;
    public double amountPaid;
    public boolean errorShown;
    public boolean hasCustomer;

    public PopupWindow customerPopup;
    public RelativeLayout customerDebtLayout, customerPointLayout;
    public TextView customerNameView, customerPhoneView, customerDebtText, customerPointText;
    public LinearLayout changeCustomerLayout, deleteCustomerLayout;
    public ImageView avatarImage;
    public TextView changeCustomerView, deleteCustomerView;
    public SaleChannel saleChannel;
    public List<InvoiceOrderSurcharge> surcharges;
    public boolean isPercentDiscount;
    public boolean canChangeDiscount;
    public boolean allowPromotionEdit = false;

    public double[] discountPair;
    public RadioGroup choiceGroup;
    public TextWatcher customerPayWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        setTitle(R.string.nav_handle_order);

        // Views are bound here, and every view field below is used only after this call.
        ButterKnife.bind(this, getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        getSupportActionBar().m(true);
        getSupportActionBar().o(R.drawable.ic_clear_white_24dp);
        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 14));
        dataStore = new DataStore(this, false, null);
        realm = Realm.getDefaultInstance();
        retrofit = ApiClientFactory.createRetrofit(this, false);
        ApiClientFactory.apiService = Util.buildApiService(retrofit);
        appApi = ApiClientFactory.createAppApi();
        // orderId is 0 when the intent carries no "arg_order_id" extra.
        orderId = getIntent().getLongExtra("arg_order_id", 0);
        progressDialog = new ProgressDialog(this);

        mTvDeliveryTitle.setCompoundDrawablesWithIntrinsicBounds(
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_delivery),
                null,
                null,
                null
        );

        mTvPriceBookTitle.setCompoundDrawablesWithIntrinsicBounds(
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_tag_small),
                null,
                null,
                null
        );

        mTvPriceBook.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        mTvDeliveryStatus.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        mTvPaymentMethodSelected.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        mTvPaymentMethodAccountSelected.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        mTvAddProduct.setCompoundDrawablesWithIntrinsicBounds(
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_add_circle_outline_24dp),
                null,
                null,
                null
        );

        mTvContactNumber.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        mTvSaleChannelStatus.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, net.teltaza.kiotviet.touch.R.drawable.ic_chevron_right_grey_24dp),
                null
        );

        // When the settings forbid changing the discount, the percent/amount switch is disabled.
        // Its checked state is still set from isPercentDiscount below.
        canChangeDiscount = SessionManager.getSettings(realm).isInvoiceChangeDiscount();
        Util.applySwitchStyle(mScPromoType);
        if (!canChangeDiscount) {
            mScPromoType.setEnabled(false);
        }

        mTvQuantity.setTypeface(mTvQuantity.getTypeface(), Typeface.BOLD);
        mTvTotal.setTypeface(mTvTotal.getTypeface(), Typeface.BOLD);
        mTvTotal.setTextColor(ColorResolver.getColor(this, net.teltaza.kiotviet.touch.R.color.trans_black_75));

        // Setup invoice detail list
        orderDetailAdapter = new OrderDetailAdapter(this, order, realm, this);
        mRvInvoiceDetail.setAdapter(orderDetailAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false) {

            public boolean showcasePending = true;

            @Override
            public void B0(RecyclerView.s recycler, RecyclerView.w state) {
                super.B0(recycler, state);
                int pos = o1();
                // The fast scroller is shown only when the list has more items than fit on screen.
                // diff + 1 is the visible count: first 2 and last 7 make 6 visible, so 10 items
                // show the scroller and 6 hide it.
                if (pos == 0 || pos != RecyclerView.NO_POSITION) {
                    int diff = q1() - pos;
                    mFastScroller.setVisibility(orderDetailAdapter.getItemCount() > diff + 1 ? View.VISIBLE : View.GONE);
                    // The swipe-to-remove tutorial is tried only once there is at least one row to
                    // point at. showcasePending becomes false only after it is actually shown, so
                    // the check runs again on later layouts while it stays pending.
                    if (showcasePending && orderDetailAdapter.getItemCount() > 0) {
                        boolean showed;
                        Authentication auth = SessionManager.getAuthentication(EditOrderActivity.this);
                        SharedPreferences pref = null;
                        if (auth != null) {
                            pref = EditOrderActivity.this.getSharedPreferences("sp_kiot", MODE_PRIVATE);
                            // The marker is the retailer id and user id joined and fenced by "|".
                            // This keeps the tutorial to once per retailer and user pair on this
                            // device.
                            String str = "|" + auth.getRetailerId() + auth.getUserId() + "|";
                            String str2 = pref.getString("sp_on_boarding_list_invoice_detail", "");
                            showed = str2.contains(str);
                            if (!showed) {
                                // This replaces the whole stored value with this single marker.
                                pref.edit().putString("sp_on_boarding_list_invoice_detail", str).apply();
                            }
                        } else {
                            // Without an authentication there is no marker to record, so the
                            // tutorial is treated as already seen and never shown.
                            showed = true;
                        }
                        if (!showed) {
                            Drawable indicator = Util.getDrawable(EditOrderActivity.this, R.drawable.ic_chevron_left_white_24dp);
                            Util.showTutorial(EditOrderActivity.this, E(o1()), null, indicator, false)
                                    .setContentTitle(getString(R.string.showcase_swipe_to_remove_title));
                            showcasePending = false;
                        }
                    }
                } else {
                    mFastScroller.setVisibility(View.GONE);
                }
            }
        };
        Drawable divider = ColorResolver.getDrawable(this, R.drawable.item_divider_simple);
        mRvInvoiceDetail.h(new DividerItemDecoration(divider, false, false));
        mRvInvoiceDetail.setLayoutManager(linearLayoutManager);
        mFastScroller.setRecyclerView(mRvInvoiceDetail);
        mFastScroller.setupViews(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // Init payment method spinner
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.payment_methods, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(net.teltaza.kiotviet.touch.R.layout.item_spinner_dropdown);
        mSnPaymentMethod.setAdapter(spinnerAdapter);

        // Init promotion mode
        mScPromoType.setChecked(isPercentDiscount);

        // Two slots for the discount. Index 1 is the value shown in the promo field in amount
        // mode.
        discountValues = new double[2];

        // Spring that scales the quantity and total labels
        calculator = SpringSystem.getInstance().createSpring();
        SpringConfig calculatorConfig = new SpringConfig(100, 8);
        calculator.setSpringConfig(calculatorConfig);

        calculatorListener = new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.state.value;
                // This maps the spring value onto a scale factor around 1. A value of 0 gives 1.0
                // (normal size), and 0.2 gives 1.1.
                value = value * 0.5f + 1f;
                mTvQuantity.setScaleX(value);
                mTvQuantity.setScaleY(value);
                mTvTotal.setScaleX(value);
                mTvTotal.setScaleY(value);
            }
        };

        discountPair = new double[2];
        // The excess option starts selected.
        mRbExcess.setChecked(true);

        mRefreshLayout.setOnRefreshListener(new RefreshListener(this));

        // Setup customer popup
        customerPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.item_dialog_customer, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        customerPopup.setTouchable(true);
        customerPopup.setOutsideTouchable(true);
        customerPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black_25)));
        View contentView = customerPopup.getContentView();
        LinearLayout wrapContentCustomer = contentView.findViewById(R.id.ln_wrap_popup);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapContentCustomer.getLayoutParams();
        float toolbarHeight = Util.getToolbarHeight2(this, mToolbar);
        // The card starts below the toolbar. It is offset by the spacing plus the toolbar height,
        // so a 16px spacing and a 56px toolbar give a 72px top margin.
        lp.topMargin = (int) (getResources().getDimension(com.kms.sdk.softpos.R.dimen.element_spacing_normal) + toolbarHeight);
        wrapContentCustomer.setLayoutParams(lp);
        customerDebtLayout = contentView.findViewById(R.id.rl_wrap_debt);
        customerPointLayout = contentView.findViewById(R.id.rl_wrap_point);
        avatarImage = contentView.findViewById(R.id.avatar);
        customerNameView = contentView.findViewById(R.id.tv_name_customer);
        customerPhoneView = contentView.findViewById(R.id.tv_phone_customer);
        customerDebtText = contentView.findViewById(R.id.tv_value_debt);
        customerPointText = contentView.findViewById(R.id.tv_value_point);
        customerNameView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Util.getDrawable(this, R.drawable.ic_arrow_forward_black_24dp),
                null
        );
        changeCustomerView = contentView.findViewById(R.id.tvChangeCustomer);
        deleteCustomerView = contentView.findViewById(R.id.tvDeleteCustomer);
        changeCustomerLayout = contentView.findViewById(R.id.lnChangeCustomer);
        deleteCustomerLayout = contentView.findViewById(R.id.lnDeleteCustomer);

        fetchOrderDetail(false);

        // The invoice action row is shown only when both invoice creation and order-to-invoice are
        // enabled. When the settings are null, its visibility is left as inflated.
        if (SessionManager.getSettings(realm) != null)
            findViewById(R.id.l_action_invoice).setVisibility(SessionManager.getSettings(realm).isInvoiceCreate() == true && SessionManager.getSettings(realm).isOrderMakeInvoice() == true ? View.VISIBLE : View.GONE);

        String bearerToken = SessionManager.getAuthentication(this).getBearerToken();
        // The mini app gets the bearer token of the current session, while the other parameters
        // are left empty or zero.
        MiniAppParams params = new MiniAppParams("", 0, "", bearerToken, "");
        MiniAppRequest miniAppRequest = new MiniAppRequest(2, params);
        MiniAppLoader<MiniApp> miniAppLoader = new MiniAppLoaderImpl<>(
                new MiniAppCallback(this),
                miniAppRequest,
                this
        );
        ((MiniAppInstance) miniAppLoader.getMiniApp()).state.observe(this, new MiniAppObserver(this));
        ((MiniAppInstance) miniAppLoader.getMiniApp()).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmExit();
                break;
            case R.id.action_info:
                Intent intent = new Intent(EditOrderActivity.this, InvoiceInfoActivity.class);
                intent.putExtra("arg_invoice_id", order.getId());
                intent.putExtra("arg_from_order", false);
                intent.putExtra("arg_type", 1);
                startActivity(intent);
                break;
            case R.id.action_save:
                // When a customer is set and the order already has payments with a positive total,
                // saving first asks for confirmation. Otherwise it submits directly.
                if (hasCustomer && (order.getPayments().size() > 0) && (order.getTotalPayment() > 0d)) {
                    // The confirmation dialog is built lazily on first use and then reused.
                    if (changeCustomerDialog == null)
                        showChangeCustomerDialog();
                    changeCustomerDialog.show();
                } else
                    submitOrder(false);
                // This returns without calling super, unlike the other menu items.
                return true;
            case R.id.action_print:
                new CustomerDetailTask().execute();
                break;
            case R.id.share_invoice_image:
                // Image sharing needs the bill permission. Without it the print preview opens
                // instead.
                if (BillContentFormatter.hasPermission(realm, 1))
                    BillContentFormatter.share(
                            this,
                            realm,
                            1,
                            new ShareListener(this, 0),
                            ShareOptions.DEFAULT,
                            false,
                            getResources().getString(R.string.share)
                    );
                else
                    openPrintPreview();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled so their callbacks do not run against a destroyed screen
        // or a closed Realm.
        if (customerCall != null && !customerCall.isCanceled())
            customerCall.cancel();
        if (promotionCall != null && !promotionCall.isCanceled())
            promotionCall.cancel();
        if (orderCall != null && !orderCall.isCanceled())
            orderCall.cancel();
        if (customerPayWatcher != null)
            mEtCustomerPay.removeTextChangedListener(customerPayWatcher);
        // The local copy is removed in one transaction. Its child lists are emptied before the
        // order row itself is deleted. This is skipped when the order never loaded, is already
        // invalid, or the Realm is closed.
        if (order != null && order.isValid() && !realm.isClosed()) {
            order.removeChangeListener(orderChangeListener);
            realm.beginTransaction();
            if (order.getPayments() != null)
                order.getPayments().k();
            order.getOrderDetails().k();
            if (order.getDeliveryDetail() != null) {
                // The delivery detail is deleted only when a query for its orderId finds no
                // DeliveryDetail rows.
                if (RealmQueryFactory.createQuery(realm, realm, DeliveryDetail.class)
                        .l("orderId", order.getDeliveryDetail().getOrderId())
                        .count() == 0)
                    order.getDeliveryDetail().deleteFromRealm();
            }
            if (order.getInvoiceOrderSurcharges() != null)
                order.getInvoiceOrderSurcharges().k();

            order.deleteFromRealm();
            realm.commitTransaction();
        }
        // The Realm is closed only after all writes above, and only if it is still open.
        if (!realm.isClosed())
            realm.close();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scale listener is detached while paused, so the labels stop animating off screen.
        calculator.removeListener(calculatorListener);
    }

    @OnTextChanged(value = R.id.et_invoice_note, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onNoteTextChange(Editable editable) {
        if (order != null) {
            realm.beginTransaction();
            order.setDescription(editable.toString().trim());
            realm.commitTransaction();
        }
    }

    @OnFocusChange(R.id.et_promo)
    public void onFocusEtPromoInvoice(boolean hasFocus) {
        // Reformatting applies only in amount mode, and percent values are left as typed.
        if (!isPercentDiscount) {
            if (hasFocus) {
                String unformatedText = TextUtil.getText(mEtPromo);
                // On focus the field shows the raw number and selects it, so typing replaces the
                // whole value.
                mEtPromo.setText(unformatedText);
                mEtPromo.selectAll();
            } else {
                // On losing focus the field is redrawn from discountValues[1], not from the typed
                // text.
                mEtPromo.setText(Util.formatNumber(discountValues[1]));
            }
        }
    }

    public void onDismissPopup(View view) {
        customerPopup.dismiss();
    }

}
