/*
 * Builds a draft product return in the local Realm database and, optionally, a sale invoice for
 * items bought in the same visit, then hands both to the payment screen. A return either starts
 * from a server invoice, fetched by the id in the launching intent, whose lines with quantity left
 * to return become return lines, or is a quick return that first syncs branch data and then lets
 * the user pick any products. The activity creates and owns one Return object and the temporary
 * Invoice stored under local id -1 that is linked to it. Two Realm change listeners keep the
 * totals, the customer header and the return-versus-buy layout in step with those objects. Child
 * screens are started with numeric request codes, and onActivityResult merges their results back;
 * the draft graph is deleted again in onDestroy or deleteReturn.
 */
package net.teltaza.kiotviet.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.ObjectChangeSet;
import io.realm.RealmList;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.Payment;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductBatchExpire;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.io.model.Surcharge;
import net.teltaza.kiotviet.receiver.BranchValueReceiver;
import net.teltaza.kiotviet.service.GetBranchValueService2;
import net.teltaza.kiotviet.service.ServiceStarter;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.InvoiceDetailAdapter;
import net.teltaza.kiotviet.ui.adapter.ReturnDetailAdapter;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;
import net.teltaza.kiotviet.util.tasksdialogloading.TaskManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

import unnamed.ApiClientFactory;
import unnamed.ArrayHelper;
import unnamed.BaseApiCallback;
import unnamed.CustomerViewUpdater;
import unnamed.DateUtil;
import unnamed.DeleteInvoiceDetailsTransaction;
import unnamed.DeleteReturnDetailsTransaction;
import unnamed.DialogDismissListener;
import unnamed.HtmlUtils;
import unnamed.InvoiceItemListener;
import unnamed.InvoiceUtil;
import unnamed.PopupHelper;
import unnamed.ProductEditListener;
import unnamed.ProductRemovalListener;
import unnamed.RefreshListener;
import unnamed.RetryRefreshListener;
import unnamed.ReturnCalculator;
import unnamed.SessionManager;
import unnamed.ViewVisibilityHelper;

/**
 * Acts as the row listener of the return-line adapter through ProductEditListener and
 * InvoiceItemListener, so the interface methods near the end of the class act on ReturnDetail
 * rows. The buy list gets its own anonymous InvoiceItemListener in onCreate, which works on the
 * sale invoice instead. Interface methods left empty here do nothing when the return adapter
 * raises them.
 */
public class CreateReturnActivity extends BaseActivity implements ProductEditListener, InvoiceItemListener {
    /**
     * Default for the "arg_invoice" extra, so a launch without that extra leaves invoiceId at 0.
     */
    public static final int NO_VALUE = 0;
    @BindView(R.id.rv_invoice_detail)
    public RecyclerView mRvInvoiceDetail;
    @BindView(R.id.rv_invoice_detail_buy)
    public RecyclerView mRvInvoiceDetailBuy;
    @BindView(R.id.ln_empty_view)
    public LinearLayout mLnEmptyView;
    @BindView(R.id.tv_quantity)
    public TextView mTvQuantity;
    @BindView(R.id.tv_total)
    public TextView mTvTotal;
    @BindView(R.id.tv_customer)
    public TextView mTvCustomer;
    @BindView(R.id.tvCustomerPhone)
    public TextView mTvCustomerPhone;
    @BindView(R.id.tvCustomerDebt)
    public TextView mTvCustomerDebt;
    @BindView(R.id.tvPriceBook)
    public TextView mTvPriceBook;
    @BindView(R.id.tv_price_book_title)
    public TextView mTvPriceBookTitle;
    @BindView(R.id.tv_sale_channel_title)
    public TextView mTvSaleChannelTitle;
    @BindView(R.id.tv_delivery_title)
    public TextView mTvDeliveryTitle;
    @BindView(R.id.tv_delivery_status)
    public TextView mTvDeliveryStatus;
    @BindView(R.id.tv_return_title)
    public TextView mTvTitleTotal;
    @BindView(R.id.tv_add_product_first)
    public TextView mTvAddProductFirst;
    @BindView(R.id.rl_wrap_buy)
    public RelativeLayout mRlWrapBuy;
    @BindView(R.id.rl_wrap_return)
    public RelativeLayout mRlWrapReturn;
    @BindView(R.id.rl_wrap_title_return)
    public RelativeLayout mRlWrapTitleReturn;
    @BindView(R.id.tv_add_product_buy)
    public TextView mTvAddProductBuy;
    @BindView(R.id.refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_sale_channel_invoice)
    public TextView mTvSaleChannelInvoice;
    @BindView(R.id.v_top)
    public View mRootLayout;
    @BindView(R.id.view_add_item_line)
    public View dividerAdd;
    @BindView(R.id.l_customer_info)
    public LinearLayout mLnCustomer;
    @BindView(R.id.l_order_info)
    public LinearLayout mLnPriceInfo;
    @BindView(R.id.l_deliveryInfo)
    public LinearLayout mLnDeliveryInfo;
    @BindView(R.id.l_sale_channel)
    public LinearLayout mlSaleChannel;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.rl_wrap_root)
    public RelativeLayout mRlWrapRoot;
    @BindView(R.id.rl_wrap_title_buy)
    public RelativeLayout mRlWrapTitleBuy;
    /**
     * Text colour of the delivery status when the sale invoice has getUsingCod() == 0; cOn is used
     * for any other value.
     */
    @BindColor(R.color.toast_error_color)
    public int cOff;
    @BindColor(R.color.colorPrimary)
    public int cOn;
    /**
     * Customer row for the return's customer id, reloaded by bindCustomer and by the customer
     * picker result. It is null when no Customer row has that id, which the header shows as the
     * default customer name.
     */
    public Customer customer;
    public Realm realm;
    /**
     * Server id of the source invoice, read from the launching intent; loadInvoiceOnline is the
     * method that requests it.
     */
    public long invoiceId;
    public PriceBook priceBook;
    /**
     * Managed Return built either in the quick-return branch of the sync callback or in
     * loadInvoiceOnline. It is null until then, which is why onDestroy, deleteReturn and
     * onActivityResult test it before use.
     */
    public Return returnOrder;
    public ProgressDialog progressDialog;
    public ReturnDetailAdapter returnAdapter;
    public InvoiceDetailAdapter invoiceAdapter;
    /**
     * Read from the "arg_is_return_quick" extra. When true there is no source invoice: products
     * come from search, the customer and price book can be changed, and line quantities are not
     * capped by what was sold.
     */
    public boolean isQuickReturn;
    /**
     * Set once a Return exists and is bound, and cleared when a sync fails. It gates the info and
     * add menu items, and decides whether back shows the cancel dialog or finishes at once.
     */
    public boolean isReturnLoaded;
    /**
     * True while the sale invoice has lines, as set by invoiceChangeListener and the 1012 result,
     * and also on a failed sync; while it holds, onPrepareOptionsMenu hides the add-invoice item.
     */
    public boolean isBuyMode;
    /**
     * Set after a branch sync succeeds. loadInvoiceOnline reads it to avoid starting a second sync
     * for the same invoice and to switch on its check that every invoice product exists locally.
     */
    public boolean isDataSynced;
    /**
     * Id of the price book in use, mirrored into the Return and the sale invoice; changePriceBook
     * treats id 0 as pricing lines at each product's base price.
     */
    public long priceBookId;
    public long returnLocalId;
    public AppApi apiService;
    /**
     * Server copy of the source invoice, set by loadInvoiceOnline once its products are found
     * locally. It stays null for quick returns, and the discount code uses that null to fall back
     * to a return discount of 0.
     */
    public InvoiceOnline onlineInvoice;
    /**
     * Kept so loadInvoiceOnline can turn an error body into AppResponse with this Retrofit's
     * converters.
     */
    public Retrofit retrofit;
    /**
     * Pending customer-detail request made when the customer card opens; cancelled when the
     * customer is removed and in onDestroy.
     */
    public Call<Customer> customerCall;
    /**
     * Full-screen customer card built once in onCreate; the avatar, wrap and text fields below are
     * views inside its content.
     */
    public PopupWindow customerPopup;
    public ImageView customerAvatar;
    public RelativeLayout customerDebtWrap;
    public RelativeLayout customerPointWrap;
    public TextView customerNameText;
    public TextView customerPhoneText;
    public TextView customerDebtText;
    public TextView customerPointText;
    /**
     * Built on the first call to showCancelDialog and reused for later calls.
     */
    public MaterialDialog cancelDialog;
    /**
     * Sale invoice for items bought with the return, the row createInvoice stores under localId -1
     * and links to returnOrder. It may be null, or invalid after an empty invoice was deleted, so
     * most users check isValid first.
     */
    public Invoice invoice;
    public PopupHelper popupHelper;
    /**
     * Request for the source invoice; kept so onDestroy can cancel it and onNetworkError can pass
     * it to the failure handler.
     */
    public Call<InvoiceOnline> invoiceOnlineCall;
    /**
     * Icon shown beside the sale channel title when no SaleChannel row matches the selected id.
     */
    public Drawable defaultChannelIcon;

    /**
     * Runs after each committed change to returnOrder. It rebinds the customer and totals, and for
     * an invoice-based return closes the screen with RESULT_CANCELED once the last return line is
     * gone; quick returns stay open with zero lines so products can be searched again.
     */
    public final RealmObjectChangeListener<RealmModel> returnChangeListener = new RealmObjectChangeListener<RealmModel>() {
        @Override
        public void onChange(RealmModel realmModel, ObjectChangeSet changeSet) {
            // Field access on a deleted Realm object throws, so notifications for an invalid
            // Return are ignored.
            if (returnOrder.isValid()) {
                bindCustomer(returnOrder.getCustomerId());
                updateTotals();
                // Payments are cleared when the customer or the price book changes
                if (changeSet.isFieldChanged("customerId") || changeSet.isFieldChanged("priceBookId")) {
                    // Listeners run outside a write transaction, so the payment deletion opens its
                    // own. The write can notify this listener again, but then neither the customer
                    // nor the price book field is among the changes, so the deletion does not
                    // repeat.
                    realm.beginTransaction();
                    returnOrder.getPayments().deleteAllFromRealm();
                    realm.commitTransaction();
                }
                if (!isQuickReturn && returnOrder.getReturnDetails().size() == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }
    };

    /**
     * Receives progress and results from GetBranchValueService2 through the BranchValueReceiver
     * set up in startBranchValueSync. onShow, onStart and onDismiss drive the progress dialog;
     * onResult decides whether the screen shows an error, builds a quick return, or reloads the
     * source invoice.
     */
    public BranchValueReceiver.Callback branchValueCallback = new BranchValueReceiver.Callback() {
        @Override
        public void onStart() {
            progressDialog.setMessage(getString(R.string.loading_get_products_big_size));
        }

        @Override
        public void onError() {
            // A sync error is handled as an invalid session: the dialog closes and the login
            // screen starts as a new task with FLAG_ACTIVITY_CLEAR_TASK, which also removes this
            // activity from the back stack.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(CreateReturnActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(CreateReturnActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public void onResult(int i, Bundle bundle) {
            // A result that arrives while the activity is finishing is dropped, so no Return is
            // created for a screen that is going away.
            if (isFinishing()) {
                return;
            }
            // Result code 6 is handled as a failed sync. The CB_ERROR extra picks the message: 0
            // shows the no-network message, any other value a generic data error. The content is
            // hidden behind the empty view and pull-to-refresh is armed with a
            // RetryRefreshListener; setting isBuyMode and clearing isReturnLoaded hides both the
            // add and info actions.
            if (i == 6) {
                isBuyMode = true;
                isReturnLoaded = false;
                supportInvalidateOptionsMenu();
                if (bundle.getInt("CB_ERROR") == 0) {
                    Util.showNoNetworkMessage(CreateReturnActivity.this);
                } else {
                    Toast.makeText(CreateReturnActivity.this, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
                }
                mRefreshLayout.setVisibility(View.VISIBLE);
                mLnEmptyView.setVisibility(View.VISIBLE);
                mRlWrapRoot.setVisibility(View.GONE);
                mRefreshLayout.setEnabled(true);
                mRefreshLayout.setOnRefreshListener(new RetryRefreshListener(CreateReturnActivity.this, 1));
            } else {
                // Any other result code counts as success and is first broadcast under
                // action_reload_data_changed with the code in arg_reload_status.
                Intent intent = new Intent("action_reload_data_changed");
                intent.putExtra("arg_reload_status", i);
                sendBroadcast(intent);
                // isDataSynced must be true before loadInvoiceOnline runs again, otherwise a
                // changed invoice would start yet another sync instead of being loaded.
                isDataSynced = true;
                isReturnLoaded = true;
                supportInvalidateOptionsMenu();
                // A quick return gets a blank Return with customer id 0, the session branch and
                // user, and the price book chosen by ReturnCalculator.getDefaultPriceBookId; its
                // localId is the next free one from Util.nextId. After binding, product search
                // opens straight away because the return starts with no lines.
                if (isQuickReturn) {
                    priceBookId = ReturnCalculator.getDefaultPriceBookId(CreateReturnActivity.this,
                            realm, null);
                    returnLocalId = Util.nextId(realm, Return.class, "localId");
                    realm.beginTransaction();
                    returnOrder = realm.createObject(Return.class, returnLocalId);
                    returnOrder.setCustomerId(0);
                    returnOrder.setBranchId(SessionManager.getBranchId(CreateReturnActivity.this));
                    returnOrder.setPriceBookId(priceBookId);
                    returnOrder.setCreatedBy(SessionManager.getCurrentUser(CreateReturnActivity.this).getUserId());
                    ReturnCalculator.refreshReturn(returnOrder);
                    ReturnCalculator.applyReturnDetails(CreateReturnActivity.this, realm, returnOrder);
                    realm.commitTransaction();
                    bindReturnData(CreateReturnActivity.this);
                    onClickAddProduct(null);
                } else {
                    loadInvoiceOnline();
                }
            }
            // Reached by both the failure and the success branch, so the refresh spinner and
            // dialog are cleared whichever one ran.
            mRefreshLayout.setRefreshing(false);
            progressDialog.cancel();
        }

        @Override
        public void onTasksChanged(List<TaskManager.Task> list) {
            // Forwards the background task list to popupHelper.
            popupHelper.onTasksChanged(list);
        }

        @Override
        public void onShow() {
            progressDialog.show();
        }

        @Override
        public void onDismiss() {
            mRefreshLayout.setRefreshing(false);
            progressDialog.cancel();
        }
    };

    /**
     * Switches the screen between two layouts whenever the sale invoice changes. With no invoice
     * lines only the return list shows, titled as return-only, with the first add-product row as
     * tall as the toolbar in a quick return. With lines, the return and buy sections, a combined
     * returned/bought quantity and, for COD retailers, the delivery row appear. isBuyMode follows
     * the same split and the menu is rebuilt so the add action hides or shows with it.
     */
    public final RealmObjectChangeListener<RealmModel> invoiceChangeListener = new RealmObjectChangeListener<RealmModel>() {
        @Override
        public void onChange(RealmModel realmModel, ObjectChangeSet changeSet) {
            if (invoice.isValid()) {
                updateInvoiceTotal();
                if (invoice.getInvoiceDetails().size() == 0) {
                    mLnDeliveryInfo.setVisibility(View.GONE);
                    findViewById(R.id.v_below_delivery).setVisibility(View.GONE);
                    mRlWrapTitleReturn.setVisibility(View.GONE);
                    mRlWrapTitleBuy.setVisibility(View.GONE);
                    mRlWrapBuy.setVisibility(View.GONE);
                    if (isQuickReturn) {
                        mTvAddProductFirst.setHeight(Util.getToolbarHeight(CreateReturnActivity.this, mToolbar));
                    }
                    dividerAdd.setVisibility(View.VISIBLE);
                    mTvTitleTotal.setText(R.string.total_item_text_return);
                    mTvQuantity.setText(Util.formatQuantity(returnOrder.getQuantity()));
                    findViewById(R.id.v_product_list).setVisibility(View.VISIBLE);
                    isBuyMode = false;
                    supportInvalidateOptionsMenu();
                } else {
                    // The delivery row appears only for retailers with COD enabled; its text and
                    // colour follow the invoice's usingCod value, where 0 means off.
                    if (SessionManager.getRetailerSettings(realm).getUseCod()) {
                        mLnDeliveryInfo.setVisibility(View.VISIBLE);
                        findViewById(R.id.v_below_delivery).setVisibility(View.VISIBLE);
                        mTvDeliveryStatus.setText(getString(invoice.getUsingCod() == 0 ? R.string.delivery_info_off : R.string.delivery_info_on));
                        mTvDeliveryStatus.setTextColor(returnOrder.getInvoice().getUsingCod() == 0 ? cOff : cOn);
                    } else {
                        findViewById(R.id.v_below_delivery).setVisibility(View.GONE);
                        mLnDeliveryInfo.setVisibility(View.GONE);
                    }
                    findViewById(R.id.l_pricebook_info).setEnabled(true);
                    mTvPriceBook.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(CreateReturnActivity.this, R.drawable.ic_chevron_right_grey_24dp), null);
                    mRlWrapTitleReturn.setVisibility(View.VISIBLE);
                    mRlWrapTitleBuy.setVisibility(View.VISIBLE);
                    mRlWrapBuy.setVisibility(View.VISIBLE);
                    // Height 0 collapses the first add-product row while items are being bought;
                    // the buy section has its own add row.
                    mTvAddProductFirst.setHeight(0);
                    dividerAdd.setVisibility(View.INVISIBLE);
                    mTvTitleTotal.setText(R.string.total_item_text_return_buy);
                    mTvQuantity.setText(getString(R.string.total_return, Util.formatQuantity(returnOrder.getQuantity()), Util.formatQuantity(invoice.getQuantity())));
                    findViewById(R.id.v_product_list).setVisibility(View.GONE);
                    isBuyMode = true;
                    supportInvalidateOptionsMenu();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_return_invoice);
        setTitle(R.string.title_return);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        mToolbar.setNavigationOnClickListener(__ -> showCancelDialog());
        popupHelper = new PopupHelper(this, false, null);
        // One Realm instance serves the whole activity and is closed in onDestroy; every managed
        // object held in fields belongs to it and can only be used on this thread while it is
        // open.
        realm = Realm.getDefaultInstance();
        // The service built from this Retrofit is stored in ApiClientFactory.apiService before
        // apiService is read through getApiService; retrofit itself is kept for error-body
        // conversion.
        retrofit = ApiClientFactory.createRetrofit(this, false);
        ApiClientFactory.apiService = Util.createApiService(retrofit);
        apiService = ApiClientFactory.getApiService();
        // Launch extras: the source invoice's server id, 0 when absent, and whether this is a
        // quick return.
        invoiceId = getIntent().getLongExtra("arg_invoice", NO_VALUE);
        isQuickReturn = getIntent().getBooleanExtra("arg_is_return_quick", false);
        progressDialog = new ProgressDialog(this);
        mRvInvoiceDetail.setNestedScrollingEnabled(false);
        mRvInvoiceDetailBuy.setNestedScrollingEnabled(false);

        // Default sale-channel icon: the FontAwesome shopping basket, tinted with the sale-channel
        // grey and sized to 22dp.
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this, FontAwesome.Icon.faw_shopping_basket);
        iconicsDrawable.colorListRes(R.color.text_gray_sale_channel);
            iconicsDrawable.invalidateSelf();
        iconicsDrawable.sizeDp(22);
        defaultChannelIcon = iconicsDrawable;
        // Quick-return rows for customer phone, price book and sale channel get the grey chevron,
        // and the sale channel starts at the default name and icon. Invoice-based rows get the
        // ic_chevron_right_trans drawable in the same end slot.
        if (isQuickReturn) {
            mTvCustomerPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp), null);
            mTvPriceBook.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp), null);
            mTvSaleChannelInvoice.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp), null);
            mTvSaleChannelTitle.setText(R.string.sale_channel_default);
            mTvSaleChannelTitle.setCompoundDrawablesWithIntrinsicBounds(defaultChannelIcon, null, null, null);
        } else {
            mTvPriceBook.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_trans_24dp), null);
            mTvCustomerPhone.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_trans_24dp), null);
            mTvSaleChannelInvoice.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_trans_24dp), null);
        }
        mTvPriceBookTitle.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(this, R.drawable.ic_tag_small), null, null, null);
        mTvDeliveryTitle.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(this, R.drawable.ic_delivery), null, null, null);
        mTvDeliveryStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp), null);
        mTvAddProductFirst.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(this, R.drawable.ic_add_circle_outline_24dp), null, null, null);
        mTvAddProductFirst.setOnClickListener(v -> onClickAddProduct(v));
        mTvQuantity.setTypeface(mTvQuantity.getTypeface(), Typeface.BOLD);
        mTvTotal.setTypeface(mTvTotal.getTypeface(), Typeface.BOLD);
        mTvTotal.setTextColor(ContextCompat.getColor(this, R.color.text_highlight_color));
        mTvTitleTotal.setTypeface(mTvTitleTotal.getTypeface(), Typeface.BOLD);
        mTvTitleTotal.setText(R.string.total_item_text_return);
        // returnOrder is still null here; bindReturnData later assigns the Return and its line
        // list to the adapter before notifying it.
        returnAdapter = new ReturnDetailAdapter(this, returnOrder, realm, this, isQuickReturn);
        mRvInvoiceDetail.setAdapter(returnAdapter);
        // Layout manager for the return list; its onLayoutChildren first runs the normal layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                findFirstVisibleItemPosition();
            }
        };
        mRvInvoiceDetail.setLayoutManager(layoutManager);
        mRvInvoiceDetail.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_divider_simple), true, true));

        //Invoice
        invoiceAdapter = new InvoiceDetailAdapter(this, invoice, realm, new InvoiceItemListener() {
            // Buy-line tap: serial-tracked lines open the IMEI screen with arg_type 5;
            // batch-controlled lines open the batch editor under request 1015 when the user may
            // create invoices, and return early because that intent carries its own extras; any
            // other line opens the item editor under request 1006. The adapter itself starts with
            // a null invoice, and invoiceAdapter.invoice is set each time createInvoice runs.
            @Override
            public void onItemClick(View view, int position) {
                InvoiceDetail detail = invoiceAdapter.getItem(position);
                Intent intent;
                if (detail.isProductSerialImei()) {
                    intent = new Intent(CreateReturnActivity.this, InvoiceItemImeiActivity.class);
                    intent.putExtra("arg_product_id", detail.getProductId());
                    intent.putExtra("arg_type", 5);
                } else {
                    if (detail.isBatchExpireControl() && SessionManager.getPrivilege(realm).isInvoiceCreate()) {
                        Intent batchIntent = new Intent(CreateReturnActivity.this, InvoiceItemDetailBatchExpireActivity.class);
                        batchIntent.putExtra("arg_pricebook_id", priceBook.getId());
                        batchIntent.putExtra("arg_invoice", invoice.getLocalId());
                        batchIntent.putExtra("arg_invoice_detail_id", detail.getId());
                        batchIntent.putExtra("arg_type", 0);
                        batchIntent.putExtra("arg_return_invoice", true);
                        startActivityForResult(batchIntent, 1015);
                        return;
                    }
                    intent = new Intent(CreateReturnActivity.this, InvoiceItemActivity.class);
                }
                intent.putExtra("arg_invoice", invoice.getLocalId());
                intent.putExtra("arg_invoice_detail_id", detail.getId());
                startActivityForResult(intent, 1006);
            }

            @Override
            public void onIncreaseQuantity(int position) {
                // Quantity change, line refresh and total update share one transaction, so
                // invoiceChangeListener sees a consistent invoice after the commit; only the
                // changed row is redrawn.
                Util.hideKeyboard(CreateReturnActivity.this);
                InvoiceDetail detail = invoiceAdapter.getItem(position);
                realm.beginTransaction();
                detail.setQuantity(detail.getQuantity() + 1);
                InvoiceUtil.refreshInvoiceDetails(invoice);
                InvoiceUtil.updateInvoiceTotals(invoice);
                realm.commitTransaction();
                invoiceAdapter.notifyItemChanged(position);
            }

            @Override
            public void onQuantityChanged(int position, double quantity) {
                // The new quantity came from the row's own editor, so the row is not redrawn here;
                // refresh and totals still run inside the same transaction.
                InvoiceDetail detail = invoiceAdapter.getItem(position);
                realm.beginTransaction();
                detail.setQuantity(quantity);
                InvoiceUtil.refreshInvoiceDetails(invoice);
                InvoiceUtil.updateInvoiceTotals(invoice);
                realm.commitTransaction();
            }

            @Override
            public void onAddChildClick(int position) {
                // Adds another line for the same product under the tapped line, which is passed to
                // addProductToInvoice as the parent, and recalculates the invoice. The new line
                // then opens in the batch editor under 1015 for batch products, otherwise in the
                // IMEI or item editor under 1001. The buy list is rebuilt from Realm afterwards
                // because a row was inserted.
                InvoiceDetail detail = invoiceAdapter.getItem(position);
                Product product = realm.where(Product.class).equalTo("id", detail.getProductId()).findFirst();
                realm.beginTransaction();
                InvoiceDetail childDetail = InvoiceUtil.addProductToInvoice(realm, invoice, product, priceBook, detail);
                InvoiceUtil.recalculateInvoice(invoice);
                InvoiceUtil.updateInvoiceTotals(invoice);
                realm.commitTransaction();
                if (product.isBatchExpireControl()) {
                    Intent intent = new Intent(CreateReturnActivity.this, InvoiceItemDetailBatchExpireActivity.class);
                    intent.putExtra("action_add_product_child", true);
                    intent.putExtra("arg_pricebook_id", priceBook.getId());
                    intent.putExtra("arg_invoice", invoice.getLocalId());
                    intent.putExtra("arg_invoice_detail_id", childDetail.getId());
                    intent.putExtra("arg_type", 0);
                    intent.putExtra("arg_return_invoice", true);
                    startActivityForResult(intent, 1015);
                } else {
                    Intent intent;
                    if (detail.isProductSerialImei()) {
                        intent = new Intent(CreateReturnActivity.this, InvoiceItemImeiActivity.class);
                        intent.putExtra("arg_product_id", detail.getProductId());
                    } else {
                        intent = new Intent(CreateReturnActivity.this, InvoiceItemActivity.class);
                    }
                    intent.putExtra("action_add_product_child", true);
                    intent.putExtra("arg_invoice", invoice.getLocalId());
                    intent.putExtra("arg_invoice_detail_id", childDetail.getId());
                    startActivityForResult(intent, 1001);
                }
                invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
            }

            @Override
            public void onDecreaseQuantity(int position) {
                Util.hideKeyboard(CreateReturnActivity.this);
                InvoiceDetail detail = invoiceAdapter.getItem(position);
                // The minus button never takes a buy line below 1: with quantity 1.5, 1.5 - 1 =
                // 0.5 is below 1, so nothing changes.
                if (detail.getQuantity() - 1 < 1) {
                    return;
                }
                realm.beginTransaction();
                detail.setQuantity(detail.getQuantity() - 1);
                InvoiceUtil.refreshInvoiceDetails(invoice);
                InvoiceUtil.updateInvoiceTotals(invoice);
                realm.commitTransaction();
                invoiceAdapter.notifyItemChanged(position);
            }

            @Override
            public boolean onQuantityEditorAction(EditText view, int position, KeyEvent event, int actionId) {
                return false;
            }

            @Override
            public void onInvoiceClick(long serverInvoiceId) {
            }

            @Override
            public void onInvoiceUpdated() {
            }

            @Override
            public void onProductSelected(InvoiceDetail invoiceDetail, Product product) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onPriceChanged(int position, double price) {
            }

            @Override
            public void onRemoveItem(int position) {
            }

            @Override
            public void onSpinnerClick(View view, int position, SpinnerLastSelected spinner) {
            }

            @Override
            public void onEditFocusChanged(EditText view, boolean isFirst, int position) {
            }

            @Override
            public void onChangePriceBook() {
            }

            @Override
            public void onEditTextClick(EditText view, int position) {
            }

            @Override
            public void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail invoiceDetail) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public boolean onPriceEditorAction(EditText mEdSellPrice, int position, KeyEvent event, int actionId) {
                return false;
            }

            @Override
            public void onUnitSpinnerClick(View view, int position, AppCompatSpinner spinner) {
            }
        }, 4, SessionManager.getRetailerSettings(realm).getUseCod(), false, null, 0);
        mRvInvoiceDetailBuy.setAdapter(invoiceAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvInvoiceDetailBuy.setLayoutManager(linearLayoutManager);
        mRvInvoiceDetailBuy.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_divider_simple), true, true));
        ((TextView) findViewById(R.id.swipe).findViewById(R.id.tv_remove_title)).setText(R.string.confim_remove_all_item);

        // Every Return row in the database is deleted before this screen builds its own, so no
        // Return left from an earlier screen remains.
        realm.beginTransaction();
        //Delete all records in return table
        realm.delete(Return.class);
        realm.commitTransaction();
        //Init Customer Dialog
        customerPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.item_dialog_customer, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        customerPopup.setTouchable(true);
        customerPopup.setOutsideTouchable(true);
        customerPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black_25)));
        View customerPopupContent = customerPopup.getContentView();
        LinearLayout customerPopupWrap = customerPopupContent.findViewById(R.id.ln_wrap_popup);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customerPopupWrap.getLayoutParams();
        float toolbarHeight = Util.getToolbarHeight(this, mToolbar);
        layoutParams.topMargin = (int) (getResources().getDimension(R.dimen.element_spacing_normal) + toolbarHeight);
        customerPopupWrap.setLayoutParams(layoutParams);

        customerDebtWrap = customerPopupContent.findViewById(R.id.rl_wrap_debt);
        customerPointWrap = customerPopupContent.findViewById(R.id.rl_wrap_point);
        customerAvatar = customerPopupContent.findViewById(R.id.avatar);
        customerNameText = customerPopupContent.findViewById(R.id.tv_name_customer);
        customerPhoneText = customerPopupContent.findViewById(R.id.tv_phone_customer);
        customerDebtText = customerPopupContent.findViewById(R.id.tv_value_debt);
        customerPointText = customerPopupContent.findViewById(R.id.tv_value_point);
        customerNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_arrow_forward_black_24dp), null);
        TextView changeCustomer = customerPopupContent.findViewById(R.id.tvChangeCustomer);
        TextView deleteCustomer = customerPopupContent.findViewById(R.id.tvDeleteCustomer);
        // In an invoice-based return the customer comes from the source invoice, so the change and
        // delete rows are greyed and disabled.
        if (!isQuickReturn) {
            changeCustomer.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            deleteCustomer.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            customerPopupContent.findViewById(R.id.lnChangeCustomer).setEnabled(false);
            customerPopupContent.findViewById(R.id.lnDeleteCustomer).setEnabled(false);
        }

        // A quick return needs fresh branch data before it can be built, so it shows the loading
        // dialog and starts the sync; the sync callback creates the Return. An invoice-based
        // return arms pull-to-refresh, collapses and hides the add-product rows, disables the
        // price book and sale channel rows, and loads the source invoice straight away.
        if (isQuickReturn) {
            showLoading();
            startBranchValueSync();
        } else {
            mRefreshLayout.setOnRefreshListener(new RefreshListener(this, 0));
            mTvAddProductFirst.setHeight(0);
            findViewById(R.id.tv_add_product).setVisibility(View.GONE);
            dividerAdd.setVisibility(View.GONE);
            mLnPriceInfo.setEnabled(false);
            mlSaleChannel.setEnabled(false);
            loadInvoiceOnline();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_buy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before the Realm is closed below.
        if (invoiceOnlineCall != null) {
            invoiceOnlineCall.cancel();
        }
        if (customerCall != null) {
            customerCall.cancel();
        }
        if (realm != null && !realm.isClosed()) {
            if (returnOrder != null) {
                // The listener is removed before deleting so the deletion does not drive UI
                // updates during teardown.
                returnOrder.removeChangeListener(returnChangeListener);
                if (returnOrder.isValid()) {
                    // Removes the whole draft graph in one transaction, children before parents:
                    // the Voucher payment's voucher list, the payments, the delivery detail, the
                    // return lines, then the linked invoice's lines, delivery detail and the
                    // invoice, and last the Return. Realm does not cascade deletes, so each linked
                    // object is removed explicitly; the invoice is reached through returnOrder, so
                    // the Return has to go last.
                    realm.beginTransaction();
                    if (returnOrder.getPayments() != null) {
                        RealmQuery<Payment> paymentQuery = returnOrder.getPayments().where();
                        paymentQuery.equalTo("method", "Voucher");
                        Payment payment = paymentQuery.findFirst();
                        if (payment != null) {
                            payment.getListVoucher().deleteAllFromRealm();
                        }
                        returnOrder.getPayments().deleteAllFromRealm();
                    }
                    if (returnOrder.getDeliveryDetail() != null) {
                        returnOrder.getDeliveryDetail().deleteFromRealm();
                    }
                    returnOrder.getReturnDetails().deleteAllFromRealm();
                    if (returnOrder.getInvoice() != null) {
                        returnOrder.getInvoice().getInvoiceDetails().deleteAllFromRealm();
                        if (returnOrder.getInvoice().getDeliveryDetail() != null) {
                            returnOrder.getInvoice().getDeliveryDetail().deleteFromRealm();
                        }
                        returnOrder.getInvoice().deleteFromRealm();
                    }
                    returnOrder.deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on each supportInvalidateOptionsMenu call. The add item is visible only when the
        // user may create invoices, nothing is being bought yet and the return is loaded; the info
        // item only needs a loaded return.
        boolean isVisible = SessionManager.getPrivilege(realm).isInvoiceCreate() && SessionManager.getPrivilege(realm).isInvoiceCreate()
                && !isBuyMode && isReturnLoaded;
        MenuItem addItem = menu.findItem(R.id.action_add);
        if (addItem != null) {
            // A custom action view receives the add item's clicks itself, so its listener repeats
            // the steps of the action_add case: create the invoice, hand it to the adapter, open
            // product search.
            LinearLayout notificationContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_quick_return, null);
            addItem.setActionView(notificationContainer);
            ((TextView) notificationContainer.findViewById(R.id.return_quick)).setText(getString(R.string.action_add_invoice));
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            notificationContainer.setOnClickListener(__ -> {
                createInvoice();
                invoiceAdapter.invoice = invoice;
                onClickAddProductBuy(null);
            });
        }
        menu.findItem(R.id.action_add).setVisible(isVisible);
        menu.findItem(R.id.action_info).setVisible(isReturnLoaded);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each tap creates a fresh sale invoice, replacing any earlier -1 row, before product
            // search opens.
            case R.id.action_add:
                createInvoice();
                invoiceAdapter.invoice = invoice;
                onClickAddProductBuy(null);
                return true;
            case R.id.action_info:
                // The info screen gets the return's local id, the source invoice code for
                // invoice-based returns, and the sale invoice's local id when one exists.
                Intent info = new Intent(CreateReturnActivity.this, ReturnInfoActivity.class);
                info.putExtra("arg_return_id", returnOrder.getLocalId());
                if (!isQuickReturn) {
                    info.putExtra("arg_invoice_code", onlineInvoice.getCode());
                }
                if (invoice != null && invoice.isValid()) {
                    info.putExtra("ARG_INVOICE_ID", invoice.getLocalId());
                }
                startActivityForResult(info, 1013);
                break;
            case android.R.id.home:
                showCancelDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Before a Return is loaded there is nothing to lose, so back finishes with RESULT_OK;
        // afterwards it asks for confirmation.
        if (isReturnLoaded) {
            showCancelDialog();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnClick(R.id.ln_return_by)
    public void onClickAddProduct(View view) {
        // Only quick returns pick return products by search, with search type 3; invoice-based
        // returns take their lines from the source invoice, so the click does nothing there.
        if (isQuickReturn) {
            Intent intent = new Intent(this, SearchProductActivity.class);
            intent.putExtra("arg_invoice", returnOrder.getLocalId());
            intent.putExtra("arg_request_search_type", 3);
            intent.putExtra("arg_return_quick", isQuickReturn);
            startActivityForResult(intent, 1011);
        }
    }

    @OnClick(R.id.tv_add_product_buy)
    public void onClickAddProductBuy(View view) {
        // Creates the temporary sale invoice on first use, or again after it was deleted for being
        // empty.
        if (invoice == null || !invoice.isValid()) {
            createInvoice();
            invoiceAdapter.invoice = invoice;
        }
        Intent intent = new Intent(this, SearchProductActivity.class);
        intent.putExtra("arg_invoice", invoice.getLocalId());
        intent.putExtra("arg_request_search_type", 4);
        // The source invoice is passed to the search as JSON when there is one; a serialisation
        // error is only logged and the search opens without that extra.
        if (onlineInvoice != null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                intent.putExtra("arg_invoice_online_obj", mapper.writeValueAsString(onlineInvoice));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, 1012);
    }

    public void onClickCustomer(View view) {
        // Only quick returns can change the customer; the picker is preselected with the current
        // customer's id, or 0 without one.
        if (isQuickReturn) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", 1002);
            intent.putExtra("arg_customer_id", customer == null ? 0L : customer.getId());
            startActivityForResult(intent, 1002);
            customerPopup.dismiss();
        }
    }

    public void onClickPayInvoice(View view) {
        // An empty sale invoice is deleted before checkout, with its listeners removed first, so a
        // return with nothing bought goes on to payment without an invoice.
        if (invoice != null && invoice.isValid() && invoice.getInvoiceDetails().size() == 0) {
            invoice.removeAllChangeListeners();
            realm.beginTransaction();
            invoice.deleteFromRealm();
            realm.commitTransaction();
        }
        if (invoice != null && invoice.isValid()) {
            // Each buy line must carry serial numbers when it is serial-tracked and have a
            // non-zero quantity; the first failing line shows a toast and stops checkout.
            for (InvoiceDetail invoiceDetail : invoice.getInvoiceDetails()) {
                if (invoiceDetail.isProductSerialImei() && TextUtils.isEmpty(invoiceDetail.getSerialNumbers())) {
                    Toast.makeText(CreateReturnActivity.this, getString(R.string.err_msg_invoice_detail_invalid_imei, invoiceDetail.getProductName()), Toast.LENGTH_LONG).show();
                    return;
                }
                if (invoiceDetail.getQuantity() == 0) {
                    Toast.makeText(CreateReturnActivity.this, getString(R.string.err_msg_invoice_detail_invalid_quantity, invoiceDetail.getProductName()), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (invoice.getQuantity() == 0) {
                Toast.makeText(CreateReturnActivity.this, R.string.err_msg_empty_invoice, Toast.LENGTH_LONG).show();
                return;
            }
            // The batch check builds two messages. A batch-controlled product with no line that
            // has a batch chosen adds its name to strProductNoBatch. A chosen batch whose on-hand
            // stock is below its line quantity is listed in strBatch: batch B with on hand 2 on a
            // line of quantity 3 fails, on a line of 2 it passes.
            String strProductNoBatch = "";
            String strBatch = "";
            for (InvoiceDetail item : InvoiceUtil.getInvoiceDetailList(realm, invoice)) {
                if (item.isProductSerialImei() && TextUtils.isEmpty(item.getSerialNumbers())) {
                    Toast.makeText(CreateReturnActivity.this, getString(R.string.err_msg_invoice_detail_invalid_imei, item.getProductName()), Toast.LENGTH_LONG).show();
                    return;
                }
                if (item.isBatchExpireControl()) {
                    RealmQuery<InvoiceDetail> invoiceDetailRealmQuery = invoice.getInvoiceDetails().where();
                    invoiceDetailRealmQuery.equalTo("productId", item.getProductId());
                    invoiceDetailRealmQuery.notEqualTo("productBatchExpireId", 0);
                    RealmResults<InvoiceDetail> invoiceDetailList = invoiceDetailRealmQuery.findAll();
                    if (invoiceDetailList.size() > 0) {
                        java.util.Iterator<InvoiceDetail> iterator = invoiceDetailList.iterator();
                        String strErrBatchOnhand = "";
                        while (iterator.hasNext()) {
                            InvoiceDetail detail = iterator.next();
                            RealmQuery<ProductBatchExpire> productBatchExpireRealmQuery = realm.where(ProductBatchExpire.class);
                            // The ProductBatchExpire row is looked up by the local key that
                            // getPrimary builds from the line's batch id, the product id and the
                            // line's batch group id; a line with no matching row is not checked.
                            productBatchExpireRealmQuery.equalTo("localId", ProductBatchExpire.getPrimary(
                                    detail.getProductBatchExpireId(), item.getProductId(), detail.getGroupIdBatchExpires()));
                            ProductBatchExpire productBatchExpire = productBatchExpireRealmQuery.findFirst();
                            if (productBatchExpire != null && productBatchExpire.getOnHand() < detail.getQuantity()) {
                                strErrBatchOnhand += getString(R.string.batch_expires_item_quantity_onhand, productBatchExpire.getBatchName(),
                                        DateUtil.formatDate(productBatchExpire.getExpireDate(), DateUtil.DATE_FORMAT)) + ",";
                            }
                        }

                        if (!TextUtils.isEmpty(strErrBatchOnhand)) {
                            // Drops the trailing comma, so "A,B," becomes "A,B".
                            String strErrBatch = strErrBatchOnhand.substring(0, strErrBatchOnhand.length() - 1);
                            strBatch += getString(R.string.batch_expires_quantity_onhand_click_pay, item.getProductCode(), strErrBatch);
                        }
                    } else {
                        strProductNoBatch += item.getProductName() + ", ";
                    }
                }
            }
            if (!TextUtils.isEmpty(strProductNoBatch)) {
                // Drops the trailing ", ", so "Tea, Milk, " becomes "Tea, Milk"; missing batch
                // selections are reported before stock shortfalls.
                strProductNoBatch = strProductNoBatch.substring(0, strProductNoBatch.length() - 2);
                Toast.makeText(CreateReturnActivity.this, getString(R.string.batch_expires_not_select_product_all, strProductNoBatch), Toast.LENGTH_LONG).show();
                return;
            }
            if (!TextUtils.isEmpty(strBatch)) {
                // Drops the last character of the joined batch message before it goes into the
                // toast.
                strBatch = strBatch.substring(0, strBatch.length() - 1);
                Toast.makeText(CreateReturnActivity.this, getString(R.string.batch_expires_quantity_onhand, strBatch), Toast.LENGTH_LONG).show();
                return;
            }
            // The invoice is saved with the current customer. A delivery detail without a pickup
            // address then gets one built from the session branch, as display text and as JSON;
            // with no branch the delivery detail is detached from the invoice.
            realm.beginTransaction();
            InvoiceUtil.saveInvoice(realm, invoice, customer, false);
            DeliveryDetail deliveryDetail = invoice.getDeliveryDetail();
            if (deliveryDetail != null && TextUtils.isEmpty(deliveryDetail.getBranchTakingAddressJson())) {
                Branch branch = SessionManager.getBranch(this, realm);
                if (branch != null) {
                    PickupAddress pickupAddress = new PickupAddress(branch);
                    deliveryDetail.setBranchTakingAddressStr(pickupAddress.getFormatAddress());
                    deliveryDetail.setBranchTakingAddressJson(ViewVisibilityHelper.toJson(pickupAddress));
                    invoice.setDeliveryDetail(deliveryDetail);
                } else {
                    invoice.setDeliveryDetail(null);
                }
            }
            realm.commitTransaction();
        }
        // Deliveries through the default partner need a receiver phone number, and
        // Util.isValidPhoneNumber must accept it.
        if (invoice != null && invoice.isValid() && invoice.getDeliveryDetail() != null && invoice.getDeliveryDetail().isUseDefaultPartner()) {
            if (TextUtils.isEmpty(invoice.getDeliveryDetail().getContactNumber())) {
                Toast.makeText(this, getResources().getString(R.string.msg_input_receiver_phone), Toast.LENGTH_LONG).show();
                return;
            }
            if (!Util.isValidPhoneNumber(invoice.getDeliveryDetail().getContactNumber())) {
                Toast.makeText(this, getResources().getString(R.string.msg_input_invalid_phone_number), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Everything below needs a live Return and an open Realm.
        if (returnOrder == null || !returnOrder.isValid() || realm == null || realm.isClosed()) {
            return;
        }
        if (returnOrder.getReturnDetails().isValid()) {
            if (invoice != null && invoice.isValid()) {
                boolean isOk = true;
                // For a COD invoice with an expected delivery date, the purchase time may not be
                // later than the end of that day: if E is the end-of-day time of the expected
                // date, a purchase time of E passes and E + 1 fails.
                if (invoice.isUsingCod() && invoice.getDeliveryDetail() != null && !TextUtils.isEmpty(invoice.getDeliveryDetail().getExpectedDelivery())) {
                    long currentTime = DateUtil.getEndOfDay(DateUtil.parseDate(invoice.getDeliveryDetail().getExpectedDelivery()));
                    if (invoice.getPurchasedTime() > currentTime) {
                        isOk = false;
                    }
                }
                if (!isOk) {
                    Toast.makeText(CreateReturnActivity.this, getString(R.string.err_delivery_expected_time), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Checkout needs at least one return line and a non-zero total return quantity;
            // otherwise a toast reports an empty return.
            if (returnOrder.getReturnDetails().size() != 0 && returnOrder.getQuantity() != 0) {
                if (!isQuickReturn) {
                    // Spread the invoice surcharges over the returned amount
                    InvoiceOnline online = onlineInvoice;
                    // returnAmount is the recomputed return total minus the return's discount
                    // share from the source invoice, and each surcharge is scaled by returnAmount
                    // over the invoice total without surcharges. Example: surcharge price 10,
                    // returnAmount 50, invoice total 110 with surcharge 10 gives 10 * 50 / 100 =
                    // 5. When total equals surcharge the old value is kept instead of dividing by
                    // zero.
                    double returnDiscount = ReturnCalculator.calculateReturnDiscount(returnOrder, online);
                    realm.beginTransaction();
                    double returnAmount = ReturnCalculator.calculateReturnTotal(returnOrder) - returnDiscount;
                    double totalSurcharge = 0;
                    for (InvoiceOrderSurcharge surcharge : returnOrder.getInvoiceOrderSurcharges()) {
                        if (online.getTotal() - online.getSurcharge() != 0) {
                            surcharge.setSurValue(Util.roundMoney(surcharge.getPrice() * returnAmount
                                    / (online.getTotal() - online.getSurcharge())));
                        }
                        totalSurcharge += surcharge.getSurValue();
                    }
                    returnOrder.setSurcharge(totalSurcharge);
                    realm.commitTransaction();
                }
                // The payment screen gets the mode, the return's local id and, for invoice-based
                // returns, the filtered invoice JSON; a serialisation failure is logged and the
                // screen does not open.
                Intent intent = new Intent(this, ReturnPaymentActivity.class);
                intent.putExtra("arg_return_quick", isQuickReturn);
                //Serialize the online invoice
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // DeliveryByNull leaves out the DeliveryDetail property. When the source invoice
                // has payments, PaymentByNull leaves out VoucherByNull, and VoucherByNull leaves
                // out Voucher and VoucherCampaign. setFailOnUnknownId(false) makes Jackson
                // serialise a bean without filtering when its filter id is not registered, which
                // covers the case with no payments.
                SimpleFilterProvider filters = new SimpleFilterProvider().setFailOnUnknownId(false).addFilter("DeliveryByNull",
                        SimpleBeanPropertyFilter.serializeAllExcept("DeliveryDetail"));
                if (onlineInvoice != null && onlineInvoice.getPayments().size() > 0) {
                    Set<String> ignory = new HashSet<>();
                    ignory.add("Voucher");
                    ignory.add("VoucherCampaign");
                    filters.addFilter("PaymentByNull", SimpleBeanPropertyFilter.serializeAllExcept("VoucherByNull")).addFilter("VoucherByNull", SimpleBeanPropertyFilter.serializeAllExcept(ignory));
                }
                try {
                    intent.putExtra("ARG_RETURN", returnOrder.getLocalId());
                    if (!isQuickReturn) {
                        // This local String shadows the invoice field inside the try block only.
                        String invoice = mapper.writer(filters).writeValueAsString(onlineInvoice);
                        intent.putExtra("ARG_INVOICE", invoice);
                    }
                    startActivity(intent);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CreateReturnActivity.this, R.string.err_msg_empty_return, Toast.LENGTH_LONG).show();
            }
        }
    }

    @OnClick(R.id.tvPriceBook)
    public void onClickPriceBook(View view) {
        // With a sale invoice the picker works on that invoice's local id; without one only quick
        // returns may pick, passing screen index 2 and the return's local id. An invoice-based
        // return with nothing bought keeps its price book.
        if (returnOrder.getInvoice() != null) {
            Intent intent = new Intent(CreateReturnActivity.this, PriceBooksActivity.class);
            intent.putExtra("arg_current_pb_id", priceBookId);
            intent.putExtra("arg_invoice_id", invoice.getLocalId());
            intent.putExtra("arg_request_code", 1003);
            startActivityForResult(intent, 1003);
        } else if (isQuickReturn) {
            Intent intent = new Intent(CreateReturnActivity.this, PriceBooksActivity.class);
            intent.putExtra("arg_current_pb_id", priceBookId);
            intent.putExtra("arg_screen_index", 2);
            intent.putExtra("arg_invoice_id", returnOrder.getLocalId());
            intent.putExtra("arg_request_code", 1003);
            startActivityForResult(intent, 1003);
        }
    }

    public void onClickRemoveCustomerFromInvoice(View view) {
        // Only quick returns can drop the customer. The return and the sale invoice fall back to
        // customer id 0, and customer becomes the Realm row with id 0, or null if there is none.
        // The pending detail request is cancelled so it cannot update the card, and the price book
        // is checked again for the new customer.
        if (isQuickReturn) {
            RealmQuery<Customer> customerQuery = realm.where(Customer.class);
            customerQuery.equalTo("id", 0);
            customer = customerQuery.findFirst();
            realm.beginTransaction();
            returnOrder.setCustomerId(0);
            if (invoice != null && invoice.isValid()) {
                invoice.setCustomerId(0);
            }
            realm.commitTransaction();
            if (customerCall != null) {
                customerCall.cancel();
            }
            applyDefaultPriceBook(false);
            customerPopup.dismiss();
            customerPhoneText.setText("");
        }
    }

    @OnClick(R.id.tvCustomerDebt)
    public void onClickShowCus(View view) {
        // In a quick return without a real customer, tapping opens the customer picker instead of
        // the card.
        if (isQuickReturn && (customer == null || customer.getId() == 0)) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", 1002);
            intent.putExtra("arg_customer_id", customer != null ? customer.getId() : 0L);
            startActivityForResult(intent, 1002);
            customerPopup.dismiss();
            return;
        }
        if (customer != null && customer.getId() != 0) {
            // The card needs a customer with a non-zero id. When online, debt and points rows are
            // shown and reloaded from the server; offline both rows are hidden.
            customerPopup.showAtLocation((View) findViewById(R.id.cl_root), Gravity.NO_GRAVITY, 0, 0);
            if (!Util.isNetworkAvailable(this, false)) {
                customerDebtWrap.setVisibility(View.GONE);
                customerPointWrap.setVisibility(View.GONE);
            } else {
                customerDebtWrap.setVisibility(View.VISIBLE);
                customerPointWrap.setVisibility(View.VISIBLE);
                customerCall = apiService.getCustomerDetail(customer.getId());
                customerCall.enqueue(new BaseApiCallback<Customer>(this) {
                    @Override
                    public void onSessionExpired() {
                        super.onSessionExpired();
                    }

                    @Override
                    public void onResponse(Call<Customer> call, Response<Customer> response) {
                        // The response is saved to Realm first; the card labels change only if its
                        // id still matches the return's customer, since the customer may have
                        // changed while the request ran.
                        if (response.isSuccessful() && response.code() == 200) {
                            Customer responseCustomer = response.body();
                            SessionManager.saveCustomer(responseCustomer, realm);
                            //Update customer ui
                            if (response.body().getId() == returnOrder.getCustomerId()) {
                                customerDebtText.setText(Util.formatMoney(customer.getDebt()));
                                customerPointText.setText(Util.formatPoint(customer.getRewardPoint()));
                                if (InvoiceUtil.hasDebt(realm, responseCustomer)) {
                                    customerDebtText.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(CreateReturnActivity.this, R.drawable.ic_warning), null);
                                } else {
                                    customerDebtText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                }
                            }
                        }
                    }
                });
            }
            // These checks run after the network branch so they can hide rows it just showed:
            // points need the reward-point setting and point-adjustment read privilege, debt needs
            // customer-adjustment read privilege.
            if (!SessionManager.getRetailerSettings(realm).getRewardPoint()) {
                customerPointWrap.setVisibility(View.GONE);
            } else {
                if (!SessionManager.getPrivilege(realm).isCustomerPointAdjustmentRead()) {
                    customerPointWrap.setVisibility(View.GONE);
                }
            }
            if (!SessionManager.getPrivilege(realm).isCustomerAdjustmentRead()) {
                customerDebtWrap.setVisibility(View.GONE);
            }

            Util.hideKeyboard(this);
        }
    }

    /**
     * The three card rows open the customer detail screen on tab 0 (customer), 1 (debt) or 2
     * (points).
     */
    public void onClickShowCustomer(View view) {
        openCustomerDetail(0);
    }

    public void onClickShowCustomerDebt(View view) {
        openCustomerDetail(1);
    }

    public void onClickShowCustomerPoint(View view) {
        openCustomerDetail(2);
    }

    public void onDismissPopup(View view) {
        customerPopup.dismiss();
    }

    /**
     * Needs a non-null customer. A deleted customer only gets a toast. A customer with edits not
     * yet uploaded cannot be opened while an upload runs; online, an upload is queued and the same
     * toast shown; offline, the no-network message is shown and the detail screen still opens.
     * Customers without such edits open the requested tab under request 1007.
     */
    public final void openCustomerDetail(int index) {
        if (!customer.isDeleted()) {
            if (customer.isEdit()) {
                if (SessionManager.isUploading(this)) {
                    Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                } else if (Util.isNetworkAvailable(this, false)) {
                    Intent intent = new Intent(this, UploadInvoiceService.class);
                    UploadInvoiceService.Companion.enqueueWork(this, intent);
                    Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                } else {
                    Util.showNoNetworkMessage(this);
                    Intent intent = new Intent(CreateReturnActivity.this, CustomerDetailActivity.class);
                    intent.putExtra("agr_customer_id", customer != null ? customer.getId() : 0L);
                    intent.putExtra("arg_tab_index", index);
                    startActivityForResult(intent, 1007);
                }
            } else {
                Intent intent = new Intent(CreateReturnActivity.this, CustomerDetailActivity.class);
                intent.putExtra("agr_customer_id", customer != null ? customer.getId() : 0L);
                intent.putExtra("arg_tab_index", index);
                startActivityForResult(intent, 1007);
            }

        } else {
            Toast.makeText(CreateReturnActivity.this, getString(R.string.show_message_customer_deleted, customer.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks the customer up by id and fills the header. When no row has that id, the default name
     * is shown in the highlight colour and the debt is hidden. The warning icon follows
     * InvoiceUtil.hasDebt, and the debt is hidden again without customer-adjustment read
     * privilege. The popup card views are filled through CustomerViewUpdater as well, so header
     * and card stay in step.
     */
    public final void bindCustomer(long customerId) {
        customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
        if (customer == null) {
            mTvCustomer.setText(R.string.customer_default_name);
            mTvCustomer.setTextColor(ContextCompat.getColor(this, R.color.text_highlight_color));
            mTvCustomerPhone.setText("");
            mTvCustomerDebt.setVisibility(View.GONE);
            if (!isQuickReturn) {
                mLnCustomer.setEnabled(false);
            }
        } else {
            mTvCustomer.setText(customer.getName(this));
            mTvCustomer.setSelected(true);
            mTvCustomer.setTextColor(ContextCompat.getColor(this, R.color.disable_text));
            mTvCustomerPhone.setText(customer.getContactNumber(realm));
            mTvCustomerDebt.setVisibility(View.VISIBLE);
            mTvCustomerDebt.setText(Util.formatMoney(customer.getDebt()));
        }
        if (InvoiceUtil.hasDebt(realm, customer)) {
            mTvCustomerDebt.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_warning), null);
        } else {
            mTvCustomerDebt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (!SessionManager.getPrivilege(realm).isCustomerAdjustmentRead()) {
            mTvCustomerDebt.setVisibility(View.GONE);
        }

        CustomerViewUpdater.bindCustomerInfo(this, realm, customer, customerNameText, customerPhoneText, customerAvatar, customerDebtText, customerPointText);
    }

    @OnClick(R.id.ln_delivery)
    public void gotoDeliveryPage() {
        // Needs a sale invoice; the delivery screen edits that invoice and gets the return
        // subtotal as the return amount. Its result is handled under request 1005.
        Intent intent = new Intent(this, DeliveryActivity.class);
        intent.putExtra("arg_invoice_id", invoice.getLocalId());
        intent.putExtra("arg_type", 0);
        intent.putExtra("arg_return_amount", returnOrder.getSubTotal());
        startActivityForResult(intent, 1005);
    }

    @OnClick(R.id.l_sale_channel)
    public void saleChannelClick(View view) {
        // The picker is preselected with the return's sale channel; the choice comes back under
        // request 1014.
        Intent intent = new Intent(this, SaleChannelActivity.class);
        intent.putExtra("arg_sale_channel_id", returnOrder.getSaleChannelId());
        startActivityForResult(intent, 1014);
    }

    @OnClick(R.id.rl_delete)
    public void deleteReturn() {
        // Same teardown as onDestroy except for the voucher lists, started from the delete row.
        // Listeners on the Return and on the Realm are removed first so no notification runs for
        // the deleted graph. Afterwards returnOrder is invalid, so onDestroy skips its own
        // deletion and only closes the Realm.
        if (returnOrder != null) {
            returnOrder.removeAllChangeListeners();
        }
        realm.removeAllChangeListeners();
        if (returnOrder != null && returnOrder.isValid()) {
            realm.beginTransaction();
            if (returnOrder.getPayments() != null) {
                returnOrder.getPayments().deleteAllFromRealm();
            }
            if (returnOrder.getDeliveryDetail() != null) {
                returnOrder.getDeliveryDetail().deleteFromRealm();
            }
            returnOrder.getReturnDetails().deleteAllFromRealm();
            if (returnOrder.getInvoice() != null) {
                returnOrder.getInvoice().getInvoiceDetails().deleteAllFromRealm();
                if (returnOrder.getInvoice().getDeliveryDetail() != null) {
                    returnOrder.getInvoice().getDeliveryDetail().deleteFromRealm();
                }
                returnOrder.getInvoice().deleteFromRealm();
            }
            returnOrder.deleteFromRealm();
            realm.commitTransaction();
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public final void showCancelDialog() {
        // Built once and reused. It cannot be dismissed by back or by outside touches, only by its
        // buttons; confirming finishes with RESULT_OK, and the draft is then deleted by onDestroy.
        if (cancelDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title = getString(R.string.title_cancel_create_return);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.dismiss);
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.onPositiveCallback = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            };
            builder.onNegativeCallback = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    cancelDialog.dismiss();
                }
            };
            cancelDialog = new MaterialDialog(builder);
        }
        cancelDialog.show();
    }

    public final void showLoading() {
        // The loading dialog cannot be cancelled by the user; the sync callback or
        // loadInvoiceOnline closes it.
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public final void startBranchValueSync() {
        // The receiver's Handler is created on the calling thread, the main thread here, so
        // branchValueCallback may touch views. Price book id 0 is passed to the sync service.
        BranchValueReceiver branchValueReceiver = new BranchValueReceiver(new Handler());
        branchValueReceiver.callback = branchValueCallback;
        Intent syncCatalog = new Intent(Intent.ACTION_SYNC, null, this, GetBranchValueService2.class);
        syncCatalog.putExtra("arg_receiver", branchValueReceiver);
        syncCatalog.putExtra("arg_pricebook_id", 0);
        ServiceStarter.start(this, syncCatalog);
    }

    public static void bindReturnData(CreateReturnActivity activity) {
        // Connects a freshly created Return to the screen: attaches returnChangeListener, stores
        // the return discount when a source invoice exists, fills the return adapter, and
        // refreshes totals and the customer. It is static and takes the activity explicitly; both
        // shown callers pass the current activity.
        activity.returnOrder.addChangeListener(activity.returnChangeListener);
        if (activity.onlineInvoice != null) {
            activity.setTitle(activity.getString(R.string.return_title_return));
            activity.realm.beginTransaction();
            activity.returnOrder.setReturnDiscount(ReturnCalculator.calculateReturnDiscount(activity.returnOrder, activity.onlineInvoice));
            activity.realm.commitTransaction();
        }
        //Ui
        if (activity.invoice != null) {
            // The delivery status is set here only if a sale invoice already exists; otherwise
            // invoiceChangeListener sets it later.
            activity.mTvDeliveryStatus.setText(activity.getString(activity.invoice.getUsingCod() == 0 ? R.string.delivery_info_off : R.string.delivery_info_on));
            activity.mTvDeliveryStatus.setTextColor(activity.returnOrder.getInvoice().getUsingCod() == 0 ? activity.cOff : activity.cOn);
        }
        RealmList<ReturnDetail> returnDetailList = ReturnCalculator.getReturnDetailList(activity.realm, activity.returnOrder);
        activity.returnAdapter.returnOrder = activity.returnOrder;
        activity.returnAdapter.items = new ArrayList<>(returnDetailList);
        activity.returnAdapter.notifyDataSetChanged();
        activity.updateTotals();
        activity.bindCustomer(activity.returnOrder.getCustomerId());
        // A price book that is missing or not valid for the current customer is replaced by
        // PriceBook.createDefault, copied into Realm and written to the Return, so priceBook is
        // non-null from here on.
        activity.priceBook = activity.realm.where(PriceBook.class).equalTo("id", activity.priceBookId).findFirst();
        if (activity.priceBook == null || !InvoiceUtil.isPriceBookValid(activity, activity.realm, activity.priceBook, activity.customer)) {
            activity.priceBook = PriceBook.createDefault(activity);
            activity.priceBookId = activity.priceBook.getId();
            activity.realm.beginTransaction();
            activity.realm.copyToRealmOrUpdate(activity.priceBook);
            activity.returnOrder.setPriceBookId(activity.priceBook.getId());
            activity.realm.commitTransaction();
        }
        activity.mTvPriceBook.setText(activity.priceBook.getName(activity));
        activity.returnAdapter.notifyDataSetChanged();
        activity.bindSaleChannel(activity.returnOrder.getSaleChannelId());

        //Ui
        activity.mRlWrapRoot.setVisibility(View.VISIBLE);
        activity.mRefreshLayout.setVisibility(View.GONE);
        activity.mLnEmptyView.setVisibility(View.GONE);
        activity.mRefreshLayout.setRefreshing(false);
        activity.mRefreshLayout.setEnabled(true);
    }

    public final void loadInvoiceOnline() {
        // Loads the source invoice and turns it into a Return. If the server copy differs from
        // local data and no sync has run yet, a branch sync starts and its callback calls this
        // method again with isDataSynced set. An invoice with promotions or with a product missing
        // locally ends in an error dialog that closes the screen.
        showLoading();
        invoiceOnlineCall = apiService.getInvoiceOnLineDetail(invoiceId);
        invoiceOnlineCall.enqueue(new BaseApiCallback<InvoiceOnline>(this) {
            // Closes the loading dialog; the success and error-body paths below call it
            // explicitly.
            @Override
            public void onFinish() {
                progressDialog.cancel();
            }

            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                progressDialog.cancel();
                Util.handleSessionExpired(CreateReturnActivity.this);
            }

            @Override
            public void onNetworkError() {
                onRequestFailed(invoiceOnlineCall, null);
            }

            @Override
            public void onRequestFailed(Call<InvoiceOnline> call, Throwable t) {
                Util.showErrorMessage(context);
                progressDialog.cancel();
                mRefreshLayout.setVisibility(View.VISIBLE);
                mLnEmptyView.setVisibility(View.VISIBLE);
                mRlWrapRoot.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setEnabled(true);
            }

            @Override
            public void onResponse(Call<InvoiceOnline> call, Response<InvoiceOnline> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    // The sync is started at most once for this load because the callback sets
                    // isDataSynced before calling here again.
                    if (ReturnCalculator.isOnlineInvoiceChanged(realm, response.body()) && !isDataSynced) {
                        startBranchValueSync();
                        return;
                    }

                    boolean flagIsExist = true;
                    String idNotFound = "";
                    // After a sync every invoice product must exist locally; the first missing one
                    // stops the loop and its name goes into the error dialog.
                    if (isDataSynced) {
                        for (InvoiceDetailOnline detailOnline : response.body().getInvoiceDetails()) {
                            RealmQuery<Product> productRealmQuery = realm.where(Product.class);
                            if (productRealmQuery.equalTo("id", detailOnline.getProductId()).findFirst() == null) {
                                flagIsExist = false;
                                idNotFound = detailOnline.getProductName();
                                break;
                            }
                        }
                    }

                    if (flagIsExist) {
                        onlineInvoice = response.body();
                        // A promotion invoice cannot be returned here; the error dialog's OK
                        // finishes the activity.
                        if (onlineInvoice.getInvoicePromotions() != null && !onlineInvoice.getInvoicePromotions().isEmpty()) {
                            showErrorDialog(CreateReturnActivity.this, getString(R.string.msg_do_not_return_promotion_invoice));
                            return;
                        }

                        // Subtotal is rebuilt as total minus surcharge plus discount: total 110,
                        // surcharge 10, discount 5 gives 105.
                        onlineInvoice.setSubTotal((onlineInvoice.getTotal() - onlineInvoice.getSurcharge()) + onlineInvoice.getDiscount());
                        // The source price book is reused unless it is absent or deleted, in which
                        // case id 0 is stored.
                        priceBookId = onlineInvoice.getPriceBook() != null && !onlineInvoice.getPriceBook().isDeleted() ? onlineInvoice.getPriceBook().getId() : 0;
                        returnLocalId = Util.nextId(realm, Return.class, "localId");
                        realm.beginTransaction();
                        returnOrder = realm.createObject(Return.class, returnLocalId);
                        returnOrder.setExecuteDate(DateUtil.formatDateTime(System.currentTimeMillis()));
                        returnOrder.setInvoiceId(onlineInvoice.getId());
                        returnOrder.setCreatedDate(onlineInvoice.getCreatedDate());
                        returnOrder.setCustomerName(onlineInvoice.getCustomerName());
                        returnOrder.setCustomerCode(onlineInvoice.getCustomerCode());
                        returnOrder.setInvoiceCode(onlineInvoice.getCode());
                        returnOrder.setCustomerId(onlineInvoice.getCustomerId());
                        returnOrder.setBranchId(SessionManager.getBranchId(CreateReturnActivity.this));
                        returnOrder.setReceivedById(SessionManager.getCurrentUser(CreateReturnActivity.this).getUserId());
                        // Sum of the line subtotals, used below to work out surcharges that were
                        // stored only as a ratio.
                        double totalAmount = 0;
                        for (InvoiceDetailOnline invoiceDetailOnline : onlineInvoice.getInvoiceDetails()) {
                            totalAmount += invoiceDetailOnline.getSubTotal();
                        }

                        //Surcharge
                        RealmQuery<Surcharge> surchargeRealmQuery = realm.where(Surcharge.class);
                        surchargeRealmQuery.equalTo("isActive", true);
                        surchargeRealmQuery.equalTo("isReturnAuto", true);
                        List<Surcharge> surcharges = InvoiceUtil.filterReturnSurcharges(CreateReturnActivity.this, surchargeRealmQuery.findAll());
                        long[] listIdSurcharge = new long[onlineInvoice.getInvoiceOrderSurcharges().size()];
                        double totalSurcharge = 0;
                        int index = 0;
                        for (InvoiceOrderSurcharge requireSurcharge : onlineInvoice.getInvoiceOrderSurcharges()) {
                            for (Surcharge current : surcharges) {
                                if (requireSurcharge.getSurchargeId() == current.getId() && requireSurcharge.isSurchargeIsReturnAuto()) {
                                    InvoiceOrderSurcharge invoiceOrderSurcharge = new InvoiceOrderSurcharge(requireSurcharge);
                                    //Generate a unique id
                                    long id = System.currentTimeMillis();
                                    for (long aListIdSurcharge : listIdSurcharge) {
                                        if (aListIdSurcharge == id) {
                                            id++;
                                        }
                                    }
                                    listIdSurcharge[index] = id;
                                    index++;

                                    invoiceOrderSurcharge.setIdServer(requireSurcharge.getId());
                                    invoiceOrderSurcharge.setSurValueInvoice(requireSurcharge.getSurValue());
                                    invoiceOrderSurcharge.setId(id);
                                    // A surcharge kept only as a ratio is valued against the
                                    // invoice total after discount: total 200, discount 20, ratio
                                    // 5 gives round(180 * 5 / 100) = 9.
                                    if (invoiceOrderSurcharge.getSurValueRatio() != 0 && invoiceOrderSurcharge.getSurValue() == 0) {
                                        double surRatio = invoiceOrderSurcharge.getSurValueRatio();
                                        double invoiceTotal = (Util.roundMoney(totalAmount) - onlineInvoice.getDiscount());
                                        double surValue = Util.roundMoney(invoiceTotal * surRatio / 100);
                                        invoiceOrderSurcharge.setSurValue(surValue);
                                    }
                                    totalSurcharge += Util.roundMoney(invoiceOrderSurcharge.getSurValue());
                                    returnOrder.getInvoiceOrderSurcharges().add(invoiceOrderSurcharge);
                                }
                            }
                        }
                        returnOrder.setSurcharge(totalSurcharge);
                        returnOrder.setCreatedBy(SessionManager.getCurrentUser(CreateReturnActivity.this).getUserId());
                        returnOrder.setRetailerId(SessionManager.getRetailer(realm).getId());
                        returnOrder.setSaleChannelId(onlineInvoice.getSaleChannelId());
                        //Return details for items not fully returned yet
                        returnOrder.getReturnDetails().clear();
                        for (InvoiceDetailOnline detailOnline : onlineInvoice.getInvoiceDetails()) {
                            // Only lines with quantity still to return become return lines: sold 5
                            // with 2 returned is included, sold 5 with 5 returned is skipped.
                            if (detailOnline.getQuantity() > detailOnline.getReturnQuantity()) {
                                ReturnDetail returnDetail = new ReturnDetail(realm, detailOnline);
                                Product product = new RealmQuery<>(realm, Product.class).equalTo("id", detailOnline.getProductId()).findFirst();
                                if (product != null) {
                                    // When the product exists locally the line also takes its
                                    // serial control flag, on-hand quantity and reserved quantity.
                                    returnDetail.setProductSerialImei(product.getIsLotSerialControl());
                                    returnDetail.setProductQuantity(product.getOnHand());
                                    returnDetail.setReserved(product.getReserved());
                                }
                                returnOrder.getReturnDetails().add(returnDetail);
                            }
                        }
                        // Everything from the new Return to its lines is written in the single
                        // transaction opened above.
                        realm.commitTransaction();
                        bindReturnData(CreateReturnActivity.this);

                        isReturnLoaded = true;
                        supportInvalidateOptionsMenu();
                    } else {
                        showErrorDialog(CreateReturnActivity.this, getString(R.string.msg_no_find_product, idNotFound));
                    }
                    onFinish();
                } else if (!response.isSuccessful() && response.errorBody() != null) {
                    // A failed response's body is converted to AppResponse; its status message is
                    // shown in a dialog when present, otherwise the generic error. The empty view
                    // with pull-to-refresh follows either way.
                    Converter<ResponseBody, AppResponse> errorConverter = retrofit.responseBodyConverter(AppResponse.class, new Annotation[0]);
                    try {
                        AppResponse error = errorConverter.convert(response.errorBody());
                        if (error.getResponseStatus() != null) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateReturnActivity.this);
                            alertDialog.setTitle(R.string.title_err_get_data);
                            alertDialog.setMessage(error.getResponseStatus().getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel())
                                    .show();
                        } else {
                            Util.showErrorMessage(CreateReturnActivity.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Util.showErrorMessage(CreateReturnActivity.this);
                    }
                    onFinish();
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mLnEmptyView.setVisibility(View.VISIBLE);
                    mRlWrapRoot.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setEnabled(true);
                }
            }
        });
    }

    public final void createInvoice() {
        // Only one temporary sale invoice exists at a time: any Invoice with localId -1 is deleted
        // before a new one is created under that key.
        realm.beginTransaction();
        //Delete invoice temp if exist
        RealmQuery<Invoice> invoiceQuery = realm.where(Invoice.class);
        invoiceQuery.equalTo("localId", -1);
        Invoice invoiceTmp = invoiceQuery.findFirst();
        if (invoiceTmp != null) {
            invoiceTmp.deleteFromRealm();
        }
        // This local invoice shadows the field; the field is set after the commit from
        // returnOrder.getInvoice().
        Invoice invoice = realm.createObject(Invoice.class, -1);
        invoice.setType(0);
        invoice.setPriceBookId(priceBookId);
        invoice.setCustomerId(returnOrder.getCustomerId());
        invoice.setCreatedTime(System.currentTimeMillis());
        // The purchase date and time follow the return date when one is set; otherwise only the
        // created time is stamped.
        if (!TextUtils.isEmpty(returnOrder.getReturnDate())) {
            invoice.setPurchaseDate(returnOrder.getReturnDate());
            invoice.setPurchasedTime(DateUtil.parseDateTime(returnOrder.getReturnDate()));
        }
        invoice.setBranchId(SessionManager.getBranchId(this));
        invoice.setSoldById(returnOrder.getReceivedById());
        invoice.setDescription(returnOrder.getDescription());
        invoice.setExcessAmount(true);
        invoice.setCustomerPay(-1);

        RetailerSettings retailerSettings = SessionManager.getRetailerSettings(realm);
        // Surcharges are applied only when the retailer uses them, and COD is switched on
        // automatically only when COD is enabled and auto-checked.
        if (retailerSettings.getUseSurcharge()) {
            InvoiceUtil.applySurcharges(this, realm, invoice);
        }
        // Auto use cod
        if (retailerSettings.getUseCod() && retailerSettings.isAutoCheckCod()) {
            invoice.setUsingCod(1);
        }
        if (invoice.isUsingCod()) {
            //Add default delivery
            if (invoice.getDeliveryDetail() == null) {
                // The default delivery gets the next free DeliveryDetail id, auto weight and
                // status 1. The receiver, phone, address, location and ward come from the customer
                // when known, otherwise the receiver is the default customer name. The invoice
                // status is set to 3 once a delivery is attached.
                long id = Util.nextId(realm, DeliveryDetail.class, "id");
                DeliveryDetail deliveryDetail = DeliveryDetail.getDefault();
                deliveryDetail.setId(id);
                deliveryDetail.setType(0);
                deliveryDetail.setAutoWeight(true);
                deliveryDetail.setStatus(1);
                if (customer != null) {
                    deliveryDetail.setReceiver(customer.getName(this).toString());
                    deliveryDetail.setContactNumber(customer.getContactNumber());
                    deliveryDetail.setAddress(customer.getAddress());
                    deliveryDetail.setLocationId(customer.getLocationId());
                    deliveryDetail.setWardName(customer.getWardName());
                } else {
                    deliveryDetail.setReceiver(getString(R.string.customer_default_name));
                }
                invoice.setDeliveryDetail(realm.copyToRealmOrUpdate(deliveryDetail));
                invoice.setStatus(3);
            }
        }
        // copyToRealmOrUpdate returns the managed invoice that the Return is linked to; reading it
        // back through returnOrder below gives the same row.
        returnOrder.setInvoice(realm.copyToRealmOrUpdate(invoice));
        realm.commitTransaction();

        this.invoice = returnOrder.getInvoice();
        InvoiceUtil.refreshInvoice(this.invoice);
        // The listener is attached only after the commit, so the first notification reflects the
        // finished invoice.
        this.invoice.addChangeListener(invoiceChangeListener);
        // With a customer, the new invoice is bound to it in its own transaction.
        if (customer != null) {
            realm.beginTransaction();
            InvoiceUtil.bindCustomer(this, realm, this.invoice, customer, false);
            realm.commitTransaction();
        }
    }

    public final void applyDefaultPriceBook(boolean isToSetDefault) {
        // Rebinds the customer, then leaves the price book alone in these cases: the set-default
        // request when the invoice is flagged for it and the book is id 0 or null; no customer
        // without a set-default request; or InvoiceUtil.shouldUpdatePriceBook returning true.
        // Otherwise the book is replaced by the customer's price book only when it is null, id 0
        // or not valid for the customer.
        bindCustomer(returnOrder.getCustomerId());
        if ((isToSetDefault && invoice.isSetPriceBookDefault()) && (priceBook == null || priceBook.getId() == 0)) {
            return;
        }

        if ((customer == null && !isToSetDefault) || InvoiceUtil.shouldUpdatePriceBook(this, realm, customer, priceBook)) {
            return;
        }

        long customerDefaultPriceBookId = InvoiceUtil.getCustomerPriceBookId(this, realm, customer);
        // Change price book if the current one is default or invalid
        if (priceBook == null || priceBook.getId() == 0 || !InvoiceUtil.isPriceBookValid(this, realm, priceBook, customer)) {
            changePriceBook(customerDefaultPriceBookId, false, isToSetDefault);
        }
    }

    public final void changePriceBook(long priceBookId, boolean isRecalculate, boolean isToSetDefault) {
        // The id must exist in Realm unless isRecalculate is true, because priceBook.getId() is
        // read right after; with isRecalculate a missing or invalid book is replaced by the
        // default one. The set-default flag is stored only when it was requested and the id is 0.
        priceBook = realm.where(PriceBook.class).equalTo("id", priceBookId).findFirst();
        realm.beginTransaction();
        returnOrder.setSetPriceBookDefault(isToSetDefault && priceBookId == 0);
        if (isRecalculate) {
            if (priceBook == null || !InvoiceUtil.isPriceBookValid(this, realm, priceBook, customer)) {
                priceBook = PriceBook.createDefault(this);
                realm.copyToRealmOrUpdate(priceBook);
            }
        }
        returnOrder.setPriceBookId(priceBook.getId());
        if (isQuickReturn) {
            RealmList<ReturnDetail> returnDetails = returnOrder.getReturnDetails();
            // Quick-return lines are repriced and their discounts reset. With id 0 each line takes
            // its product's base price; otherwise the price book item price, or the base price
            // when the book has no item for the product. A book item priced 120 sets price, unit
            // price and sell price to 120, since the discount was just reset to 0.
            if (priceBook.getId() == 0) {
                for (ReturnDetail detail : returnDetails) {
                    Product product = realm.where(Product.class).equalTo("id", detail.getProductId()).findFirst();
                    if (product != null) {
                        detail.setSellPrice(product.getBasePrice());
                        detail.setPrice(product.getBasePrice());
                        detail.setUnitPrice(product.getBasePrice());
                        detail.setDiscount(0);
                        detail.setDiscountRatio(0);
                    }
                }
            } else {
                for (ReturnDetail detail : returnDetails) {
                    long productId = detail.getProductId();
                    long id = priceBook.getId();
                    RealmQuery<PriceBookItem> query = realm.where(PriceBookItem.class);
                    query.equalTo("priceBookId", id);
                    query.equalTo("productId", productId);
                    PriceBookItem priceBookItem = query.findFirst();
                    if (priceBookItem != null) {
                        detail.setDiscount(0);
                        detail.setDiscountRatio(0);
                        detail.setPrice(priceBookItem.getPrice());
                        detail.setUnitPrice(priceBookItem.getPrice());
                        detail.setSellPrice(priceBookItem.getPrice() - detail.getDiscount());
                        continue;
                    }
                    Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
                    if (product != null) {
                        detail.setDiscount(0);
                        detail.setDiscountRatio(0);
                        detail.setSellPrice(product.getBasePrice() - detail.getDiscount());
                        detail.setPrice(product.getBasePrice());
                        detail.setUnitPrice(product.getBasePrice());
                    }
                }
            }
            returnAdapter.notifyDataSetChanged();
        }

        //invoice
        if (invoice != null && invoice.isValid()) {
            invoice.setSetPriceBookDefault(isToSetDefault && priceBookId == 0);
            invoice.setPriceBookId(priceBook.getId());
            RealmList<InvoiceDetail> invoiceDetails = invoice.getInvoiceDetails();
            if (priceBook.getId() == 0) {
                for (InvoiceDetail detail : invoiceDetails) {
                    Product product = realm.where(Product.class).equalTo("id", detail.getProductId()).findFirst();
                    if (product != null) {
                        detail.setSellPrice(product.getBasePrice());
                        detail.setPrice(product.getBasePrice());
                        detail.setUnitPrice(product.getBasePrice());
                        detail.setDiscount(0);
                        detail.setDiscountRatio(0);
                    }
                }
            } else {
                for (InvoiceDetail detail : invoiceDetails) {
                    long productId = detail.getProductId();
                    PriceBookItem priceBookItem = InvoiceUtil.findPriceBookItem(realm, priceBook.getId(), productId);
                    if (priceBookItem != null) {
                        detail.setDiscount(0);
                        detail.setDiscountRatio(0);
                        detail.setPrice(priceBookItem.getPrice());
                        detail.setUnitPrice(priceBookItem.getPrice());
                        detail.setSellPrice(priceBookItem.getPrice() - detail.getDiscount());
                        continue;
                    }
                    Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
                    if (product != null) {
                        detail.setDiscount(0);
                        detail.setDiscountRatio(0);
                        detail.setSellPrice(product.getBasePrice() - detail.getDiscount());
                        detail.setPrice(product.getBasePrice());
                        detail.setUnitPrice(product.getBasePrice());
                    }
                }
            }
            InvoiceUtil.recalculateInvoice(invoice);
        }
        realm.commitTransaction();

        // The field and the label follow the book actually stored, which can be the default one
        // instead of the id asked for.
        this.priceBookId = priceBook.getId();
        mTvPriceBook.setText(priceBook.getName(this));
    }

    public final void updateInvoiceTotal() {
        // Needs a valid invoice. The label shows the net amount: return subtotal 300 minus invoice
        // subtotal 120 shows 180, and buying more than is returned gives a negative value.
        InvoiceUtil.refreshInvoice(invoice);
        //Subtract from return total
        mTvTotal.setText(Util.formatMoney(returnOrder.getSubTotal() - invoice.getSubTotal()));
    }

    public final void updateTotals() {
        // Recomputes the return through ReturnCalculator, then shows "returned / bought"
        // quantities when a valid sale invoice exists, else the returned quantity alone.
        ReturnCalculator.refreshReturn(returnOrder);
        if (invoice != null && invoice.isValid()) {
            mTvQuantity.setText(getString(R.string.total_return, Util.formatQuantity(returnOrder.getQuantity()), Util.formatQuantity(invoice.getQuantity())));
        } else {
            mTvQuantity.setText(Util.formatQuantity(returnOrder.getQuantity()));
        }
        mTvTotal.setText(Util.formatMoney(returnOrder.getSubTotal() - (invoice != null && invoice.isValid() ? invoice.getSubTotal() : 0)));
    }

    public final void bindSaleChannel(long selectedId) {
        // With no SaleChannel row for the id, including 0, the default name and basket icon are
        // shown.
        SaleChannel saleChannel = realm.where(SaleChannel.class).equalTo("id", selectedId).findFirst();
        mTvSaleChannelTitle.setText(saleChannel == null ? getString(R.string.sale_channel_default) : saleChannel.getName(this));
        mTvSaleChannelTitle.setCompoundDrawablesWithIntrinsicBounds(saleChannel == null ? defaultChannelIcon : saleChannel.getDrawbleImage(this), null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored while finishing or once the Return is gone, since every case below
        // reads it.
        if (isFinishing() || returnOrder == null || !returnOrder.isValid()) {
            return;
        }
        switch (requestCode) {
            case 1001: {
                // Item editor: recomputes the return discount from the source invoice, or 0 for
                // quick returns, then rebuilds both lists from Realm; the return list is rebuilt
                // even when the editor was cancelled.
                if (resultCode == Activity.RESULT_OK) {
                    realm.beginTransaction();
                    if (onlineInvoice != null) {
                        returnOrder.setReturnDiscount(ReturnCalculator.calculateReturnDiscount(returnOrder, onlineInvoice));
                    } else {
                        returnOrder.setReturnDiscount(0);
                    }
                    realm.commitTransaction();
                    //Refresh invoice list
                    invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
                }
                //Refresh return detail list
                RealmList<ReturnDetail> returnDetailList = ReturnCalculator.getReturnDetailList(realm, returnOrder);
                returnAdapter.returnOrder = returnOrder;
                returnAdapter.items = new ArrayList<>(returnDetailList);
                returnAdapter.notifyDataSetChanged();
                break;
            }
            case 1002:
                // Customer picker: the chosen customer, or none, is written to the return and
                // bound to the sale invoice, then the price book is checked against the new
                // customer.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long customerId = data.getLongExtra("arg_customer_id", 0);
                    customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
                    realm.beginTransaction();
                    if (invoice != null) {
                        InvoiceUtil.bindCustomer(this, realm, invoice, customer, true);
                    }
                    if (customer != null) {
                        returnOrder.setCustomerId(customer.getId());
                        returnOrder.setCustomerName(customer.getName(this).toString());
                    } else {
                        returnOrder.setCustomerId(0);
                        returnOrder.setCustomerName("");
                    }
                    realm.commitTransaction();
                    applyDefaultPriceBook(false);
                }
                break;
            case 1003:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long priceBookId = data.getLongExtra("arg_price_book_id", -1L);
                    // -1 means no price book was chosen.
                    if (priceBookId != -1L) {
                        // Passing true stores the set-default flag when the chosen id is 0.
                        changePriceBook(priceBookId, false, true);
                        realm.beginTransaction();
                        //Products missing from the selected price book
                        ArrayList<Long> lstItemIdError = new ArrayList<>();
                        //Check product in return order
                        if (isQuickReturn) {
                            ReturnCalculator.refreshReturn(returnOrder);
                            RealmList<ReturnDetail> returnDetailList = ReturnCalculator.getReturnDetailList(realm, returnOrder);
                            returnAdapter.returnOrder = returnOrder;
                            returnAdapter.items = new ArrayList<>(returnDetailList);
                            returnAdapter.notifyDataSetChanged();
                            // Collects each product id, once, that has no item in the new book,
                            // from the quick-return lines and the sale-invoice lines; the check is
                            // skipped when the book's commodity display type is 1.
                            if (priceBook.getCommodityDisplayType() != 1) {
                                for (ReturnDetail orderDetail : returnOrder.getReturnDetails()) {
                                    RealmQuery<PriceBookItem> queryReturn = realm.where(PriceBookItem.class);
                                    queryReturn.equalTo("productId", orderDetail.getProductId());
                                    queryReturn.equalTo("priceBookId", priceBook.getId());
                                    if (queryReturn.findAll().size() == 0 && !lstItemIdError.contains(orderDetail.getProductId())) {
                                        lstItemIdError.add(orderDetail.getProductId());
                                    }
                                }
                            }
                        }
                        //Check product in invoice
                        if (invoice != null && invoice.isValid()) {
                            if (priceBook.getCommodityDisplayType() != 1) {
                                for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
                                    RealmQuery<PriceBookItem> queryReturn = realm.where(PriceBookItem.class);
                                    queryReturn.equalTo("productId", detail.getProductId());
                                    queryReturn.equalTo("priceBookId", priceBook.getId());
                                    if (queryReturn.findAll().size() == 0 && !lstItemIdError.contains(detail.getProductId())) {
                                        lstItemIdError.add(detail.getProductId());
                                    }
                                }
                            }
                            InvoiceUtil.refreshInvoice(invoice);
                            invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
                        }

                        // Offers to remove the products missing from the new book; yes goes to
                        // ProductRemovalListener with their ids and 3, no to
                        // DialogDismissListener.
                        if (lstItemIdError.size() > 0) {
                            //Offer to remove the missing products
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                            builder.title(R.string.change_pricebook);
                            builder.content(getString(R.string.remove_product_not_in_pricebook_dialog, lstItemIdError.size(), priceBook.getName()));
                            builder.positiveText(R.string.yes);
                            builder.negativeText(R.string.no);
                            builder.cancelable = false;
                            builder.canceledOnTouchOutside = false;
                            builder.onPositiveCallback = new ProductRemovalListener(this, lstItemIdError, 3);
                            builder.onNegativeCallback = DialogDismissListener.INSTANCE;
                            builder.show();
                        }
                        realm.commitTransaction();
                    }
                }
                break;
            case 1005:
                // Delivery screen: the status label is refreshed from the invoice whatever the
                // result code.
                mTvDeliveryStatus.setText(getString(returnOrder.getInvoice().getUsingCod() == 0 ? R.string.delivery_info_off : R.string.delivery_info_on));
                mTvDeliveryStatus.setTextColor(returnOrder.getInvoice().getUsingCod() == 0 ? cOff : cOn);
                break;
            case 1006:
                // Invoice item editor: on OK the invoice lines and totals are refreshed; the buy
                // list is rebuilt either way.
                if (resultCode == Activity.RESULT_OK) {
                    realm.beginTransaction();
                    InvoiceUtil.refreshInvoiceDetails(invoice);
                    InvoiceUtil.updateInvoiceTotals(invoice);
                    realm.commitTransaction();
                }
                invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
                break;
            case 1007:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Customer detail screen may return a customer id; -1 when absent makes
                    // bindCustomer show the default name.
                    long customerId = data.getLongExtra("arg_customer_id", -1L);
                    bindCustomer(customerId);
                }
                break;
            case 1011: {
                // Quick-return search: ids returned under arg_item_selected have their
                // ReturnDetail rows deleted through DeleteReturnDetailsTransaction. Cancelling the
                // search with no lines left ends the screen with RESULT_CANCELED; otherwise the
                // list is rebuilt and the totals refreshed.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //Delete all item selected
                    long[] ids = data.getLongArrayExtra("arg_item_selected");
                    if (ids != null && ids.length > 0) {
                        RealmQuery<ReturnDetail> detailRealmQuery = realm.where(ReturnDetail.class);
                        detailRealmQuery.in("id", ArrayHelper.toObjectArray(ids));
                        RealmResults<ReturnDetail> detailList = detailRealmQuery.findAll();
                        realm.executeTransaction(new DeleteReturnDetailsTransaction(this, detailList));
                    }
                    RealmList<ReturnDetail> returnDetailList = ReturnCalculator.getReturnDetailList(realm, returnOrder);
                    returnAdapter.returnOrder = returnOrder;
                    returnAdapter.items = new ArrayList<>(returnDetailList);
                    returnAdapter.notifyDataSetChanged();
                } else if (returnOrder.getReturnDetails().size() == 0) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    RealmList<ReturnDetail> returnDetailList = ReturnCalculator.getReturnDetailList(realm, returnOrder);
                    returnAdapter.returnOrder = returnOrder;
                    returnAdapter.items = new ArrayList<>(returnDetailList);
                    returnAdapter.notifyDataSetChanged();
                }
                // Update total amount
                if (invoice != null && invoice.isValid()) {
                    updateInvoiceTotal();
                }
                updateTotals();
                break;
            }
            case 1012: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Buy-product search returned OK: the screen switches to the return-and-buy
                    // layout as invoiceChangeListener does, the lines listed under
                    // arg_item_selected are deleted, and list and totals are refreshed.
                    if (SessionManager.getRetailerSettings(realm).getUseCod()) {
                        mLnDeliveryInfo.setVisibility(View.VISIBLE);
                        findViewById(R.id.v_below_delivery).setVisibility(View.VISIBLE);
                        mTvDeliveryStatus.setText(getString(invoice.getUsingCod() == 0 ? R.string.delivery_info_off : R.string.delivery_info_on));
                        mTvDeliveryStatus.setTextColor(returnOrder.getInvoice().getUsingCod() == 0 ? cOff : cOn);
                    } else {
                        findViewById(R.id.v_below_delivery).setVisibility(View.GONE);
                        mLnDeliveryInfo.setVisibility(View.GONE);
                    }
                    findViewById(R.id.l_pricebook_info).setEnabled(true);
                    mTvPriceBook.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(this, R.drawable.ic_chevron_right_grey_24dp), null);
                    mRlWrapTitleReturn.setVisibility(View.VISIBLE);
                    mRlWrapTitleBuy.setVisibility(View.VISIBLE);
                    mRlWrapBuy.setVisibility(View.VISIBLE);
                    mTvAddProductFirst.setHeight(0);
                    dividerAdd.setVisibility(View.INVISIBLE);
                    mTvTitleTotal.setText(R.string.total_item_text_return_buy);
                    mTvQuantity.setText(getString(R.string.total_return, Util.formatQuantity(returnOrder.getQuantity()), Util.formatQuantity(invoice.getQuantity())));
                    findViewById(R.id.v_product_list).setVisibility(View.GONE);
                    isBuyMode = true;
                    supportInvalidateOptionsMenu();
                    long[] ids = data.getLongArrayExtra("arg_item_selected");
                    if (ids != null && ids.length > 0) {
                        RealmQuery<InvoiceDetail> invoiceDetailRealmQuery = realm.where(InvoiceDetail.class);
                        invoiceDetailRealmQuery.in("id", ArrayHelper.toObjectArray(ids));
                        RealmResults<InvoiceDetail> invoiceDetailList = invoiceDetailRealmQuery.findAll();
                        realm.executeTransaction(new DeleteInvoiceDetailsTransaction(this, invoiceDetailList));
                    }
                    //refresh invoice detail list
                    invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
                    // Update total amount
                    updateInvoiceTotal();
                    updateTotals();
                    break;
                }
                // A search cancelled with nothing bought deletes the empty sale invoice; its
                // listeners are removed first so invoiceChangeListener is not left on a deleted
                // object.
                if (invoice != null && invoice.isValid() && invoice.getInvoiceDetails().size() == 0) {
                    invoice.removeAllChangeListeners();
                    realm.beginTransaction();
                    invoice.deleteFromRealm();
                    realm.commitTransaction();
                    break;
                }
                invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
                break;
            }
            case 1014:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The chosen sale channel, 0 when absent, is shown and then stored on the
                    // Return.
                    long selectedId = data.getLongExtra("arg_sale_channel_id", 0);
                    bindSaleChannel(selectedId);
                    realm.beginTransaction();
                    returnOrder.setSaleChannelId(selectedId);
                    realm.commitTransaction();
                }
                break;
            case 1015: {
                // Batch editor: same discount step as 1001, then the return list is rebuilt, and
                // the buy list and totals too when a valid sale invoice with valid lines exists.
                if (resultCode == Activity.RESULT_OK) {
                    realm.beginTransaction();
                    if (onlineInvoice != null) {
                        returnOrder.setReturnDiscount(ReturnCalculator.calculateReturnDiscount(returnOrder, onlineInvoice));
                    } else {
                        returnOrder.setReturnDiscount(0);
                    }
                    realm.commitTransaction();
                }
                RealmList<ReturnDetail> returnDetailList = ReturnCalculator.getReturnDetailList(realm, returnOrder);
                returnAdapter.returnOrder = returnOrder;
                returnAdapter.items = new ArrayList<>(returnDetailList);
                returnAdapter.notifyDataSetChanged();
                if (invoiceAdapter != null && invoice != null && invoice.isValid() && invoice.getInvoiceDetails() != null && invoice.getInvoiceDetails().isValid()) {
                    //refresh invoice detail list
                    invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
                    updateInvoiceTotal();
                    mTvQuantity.setText(getString(R.string.total_return, Util.formatQuantity(returnOrder.getQuantity()), Util.formatQuantity(invoice.getQuantity())));
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIncreaseQuantity(final int position) {
        // In an invoice-based return a line cannot exceed its quantityTemp: with quantityTemp 3,
        // quantity 3 returns at once and quantity 2 becomes 3. Quick returns have no cap. Totals
        // are recomputed inside the open transaction for quick returns, and the return discount is
        // recomputed from the source invoice, or set to 0 without one.
        Util.hideKeyboard(this);
        ReturnDetail detail = returnAdapter.items.get(position);
        if (detail.getQuantity() >= detail.getQuantityTemp() && !isQuickReturn) return;
        realm.beginTransaction();
        if ((detail.getQuantity() + 1) <= detail.getQuantityTemp() || isQuickReturn) {
            detail.setQuantity(detail.getQuantity() + 1);
        } else {
            detail.setQuantity(detail.getQuantityTemp());
        }
        if (isQuickReturn) {
            updateTotals();
        }
        //Update return discount
        if (onlineInvoice != null) {
            returnOrder.setReturnDiscount(ReturnCalculator.calculateReturnDiscount(returnOrder, onlineInvoice));
        } else {
            returnOrder.setReturnDiscount(0);
        }
        realm.commitTransaction();
        returnAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        // Serial-tracked lines open the IMEI screen: an invoice-based return passes the sold and
        // already returned serial numbers of the matching source line, found by invoiceDetailId,
        // while a quick return asks for returnable serials. Batch lines open the batch editor
        // under 1015 when the user may create invoices; other lines open the item editor. All go
        // with arg_type 2 and the return's local id.
        ReturnDetail detail = returnAdapter.items.get(position);
        if (detail.isProductSerialImei()) {
            intent = new Intent(this, InvoiceItemImeiActivity.class);
            intent.putExtra("arg_product_id", detail.getProductId());
            //Pass serial numbers of the original invoice item
            if (!isQuickReturn) {
                InvoiceDetailOnline targetDetail = null;
                for (InvoiceDetailOnline source : onlineInvoice.getInvoiceDetails()) {
                    if (source != null && source.getId() == detail.getInvoiceDetailId()) {
                        targetDetail = source;
                        break;
                    }
                }
                if (targetDetail != null) {
                    intent.putExtra("arg_serial_number", targetDetail.getSerialNumbers());
                    intent.putExtra("arg_return_serial_number", targetDetail.getReturnedSerialNumbers());
                }
            } else {
                intent.putExtra("arg_request_returnable_imei", true);
            }
        } else {
            if (detail.isBatchExpireControl() && SessionManager.getPrivilege(realm).isInvoiceCreate()) {
                intent = new Intent(this, InvoiceItemDetailBatchExpireActivity.class);
                intent.putExtra("arg_pricebook_id", priceBook.getId());
                intent.putExtra("arg_invoice", returnOrder.getLocalId());
                intent.putExtra("arg_invoice_detail_id", detail.getId());
                intent.putExtra("arg_type", 2);
                intent.putExtra("arg_return_quick", isQuickReturn);
                startActivityForResult(intent, 1015);
                return;
            } else {
                intent = new Intent(this, InvoiceItemActivity.class);
            }
        }

        intent.putExtra("arg_type", 2);
        intent.putExtra("arg_invoice", returnOrder.getLocalId());
        intent.putExtra("arg_invoice_detail_id", detail.getId());
        intent.putExtra("arg_return_quick", isQuickReturn);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onAddChildClick(int position) {
    }

    @Override
    public void onProductSelected(InvoiceDetail invoiceDetail, Product product) {
    }

    @Override
    public void onQuantityChanged(int position, double quantity) {
        // Stores the typed quantity and recomputes the return discount in one transaction; the row
        // is not redrawn because the value came from it.
        ReturnDetail detail = returnAdapter.items.get(position);
        realm.beginTransaction();
        detail.setQuantity(quantity);
        //Update return discount
        if (onlineInvoice != null) {
            returnOrder.setReturnDiscount(ReturnCalculator.calculateReturnDiscount(returnOrder, onlineInvoice));
        } else {
            returnOrder.setReturnDiscount(0);
        }
        realm.commitTransaction();
    }

    @Override
    public void onPriceChanged(int position, double quantity) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onDecreaseQuantity(final int position) {
        Util.hideKeyboard(this);
        // Quantities stop at 0 instead of going negative: 2 becomes 1, and 0.5 becomes 0 because
        // 0.5 - 1 is below 0. Totals and the discount are handled as in onIncreaseQuantity.
        ReturnDetail detail = returnAdapter.items.get(position);
        if (detail.getQuantity() == 0) return;
        realm.beginTransaction();
        if (detail.getQuantity() - 1 >= 0) {
            detail.setQuantity(detail.getQuantity() - 1);
        } else {
            detail.setQuantity(0);
        }
        if (isQuickReturn) {
            updateTotals();
        }
        //Update return discount
        if (onlineInvoice != null) {
            returnOrder.setReturnDiscount(ReturnCalculator.calculateReturnDiscount(returnOrder, onlineInvoice));
        } else {
            returnOrder.setReturnDiscount(0);
        }
        realm.commitTransaction();
        returnAdapter.notifyItemChanged(position);
    }

    @Override
    public void onChangePriceBook() {
    }

    @Override
    public void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail invoiceDetail) {

    }

    @Override
    public void onEditFocusChanged(EditText view, boolean isFirst, int position) {

    }

    @Override
    public boolean onPriceEditorAction(EditText mEdSellPrice, int position, KeyEvent event, int actionId) {
        return false;
    }

    @Override
    public boolean onQuantityEditorAction(EditText view, int position, KeyEvent event, int actionId) {
        return false;
    }

    @Override
    public void onInvoiceUpdated() {

    }

    @Override
    public void onEditTextClick(EditText view, int position) {
    }

    @Override
    public void onRemoveItem(int position) {

    }

    @Override
    public void onSpinnerClick(View view, int position, SpinnerLastSelected spinner) {
    }

    @Override
    public void onUnitSpinnerClick(View view, int position, AppCompatSpinner spinner) {
    }

    @Override
    public void onInvoiceClick(long serverInvoiceId) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Removes the products that the chosen price book does not list: the quick return's lines and the exchange
     * invoice's, then refreshes both lists and the totals.
     */
    public final void removeProducts(ArrayList<Long> productIds) {
        // Realm's in() takes a Long array, so the ids are copied out of the list.
        Long[] ids = productIds.toArray(new Long[0]);
        realm.beginTransaction();
        if (isQuickReturn) {
            returnOrder.getReturnDetails().where().in("productId", ids).findAll().deleteAllFromRealm();
            // Quick returns have no source-invoice discount, so it is reset to 0 after their lines
            // go.
            returnOrder.setReturnDiscount(0);
        }
        if (invoice != null && invoice.isValid()) {
            invoice.getInvoiceDetails().where().in("productId", ids).findAll().deleteAllFromRealm();
            InvoiceUtil.refreshInvoiceDetails(invoice);
            InvoiceUtil.updateInvoiceTotals(invoice);
        }
        realm.commitTransaction();
        // The return list is rebuilt from Realm after the commit, and the invoice totals are
        // refreshed only when a valid invoice remains.
        returnAdapter.items = new ArrayList<>(ReturnCalculator.getReturnDetailList(realm, returnOrder));
        returnAdapter.notifyDataSetChanged();
        invoiceAdapter.updateItems(InvoiceUtil.getInvoiceDetailList(realm, invoice));
        if (invoice != null && invoice.isValid()) {
            updateInvoiceTotal();
        }
        updateTotals();
    }

    public static void showErrorDialog(final CreateReturnActivity activity, String message) {
        // The dialog cannot be cancelled, and OK finishes the activity. The message is parsed as
        // HTML, and the positive button is recoloured only after show() because the button does
        // not exist before the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LightDialog);
        builder.setTitle(R.string.title_err_get_data);
        builder.setCancelable(false);
        builder.setMessage(HtmlUtils.fromHtml(message));
        builder.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> activity.finish());
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }
}
