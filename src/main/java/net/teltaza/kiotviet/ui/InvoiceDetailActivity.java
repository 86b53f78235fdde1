/*
 * Edits one invoice or order stored in Realm, found by the local id in the arg_invoice extra, and
 * leads it to the payment screen. The activity keeps one Realm instance from onCreate to
 * onDestroy, listens for changes on the invoice object, and on each change reloads the customer,
 * refreshes the adapter list and recomputes the totals. Item, customer, price book, sale channel,
 * search, scan and delivery screens are started for a result, and onActivityResult applies each
 * outcome by its request code. Paying runs onClickPayInvoice checks, then saveInvoice, then
 * possibly two promotion requests, and ends in openPayInvoice. When arg_from_order is set, a
 * separate layout is used and customer changes are disabled.
 */
package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import io.realm.Case;
import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.InvoicePromotion;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductBatchExpire;
import net.teltaza.kiotviet.io.model.ProductEntities;
import net.teltaza.kiotviet.io.model.ProductSerial;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.InvoiceDetailAdapter;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AddProductTransaction;
import unnamed.DateUtil;
import unnamed.SessionManager;
import unnamed.NegativeClickListener;
import unnamed.PayRunnable;
import unnamed.InvoiceHelper;
import unnamed.ReloadRunnable;
import unnamed.FocusChangeListener;
import unnamed.DialogListener;
import unnamed.CancelEditListener;
import unnamed.ProductWeightHelper;
import unnamed.DialogButtonListener;
import unnamed.OfflineModeListener;
import unnamed.ViewVisibilityHelper;
import unnamed.OpenItemRunnable;
import unnamed.QuantityRunnable;
import unnamed.BaseApiCallback;
import unnamed.ApiClientFactory;
import unnamed.RemoveAllListener;
import unnamed.InvoiceDetailListener;
import unnamed.SaveExitListener;
import unnamed.AdapterRunnable;
import unnamed.AdapterRefreshRunnable;
import unnamed.OnBoardingRunnable;
import unnamed.SearchRunnable;
import unnamed.AddProductClickListener;
import unnamed.SyncHelper;
import unnamed.DeliveryFeeListener;
import unnamed.DismissDialogListener;
import unnamed.NoOpDialogListener;
import unnamed.WeightWatcher;
import unnamed.FeeWatcher;
import unnamed.DeliveryValidator;

/**
 * Besides the screen lifecycle, it serves as the InvoiceDetailListener that InvoiceDetailAdapter
 * calls back for row clicks, quantity buttons, batch or serial picks, child lines, the price book
 * row and the delivery row.
 */
public class InvoiceDetailActivity extends BaseActivity implements
        InvoiceDetailListener {

    /**
     * Zero used in comparisons with long ids; customer id 0, price book id 0 and sale channel id 0
     * each take a special path in the methods below.
     */
    public static final int ZERO = 0;
    @BindView(R.id.root_layout)
    public View mRootLayout;
    @BindView(R.id.rv_invoice_detail)
    public RecyclerView mRvInvoiceDetail;

    @BindView(R.id.l_add_product_container)
    public LinearLayout mViSearch;
    @BindView(R.id.et_tool_search)
    public EditText mEtToolSearch;
    @BindView(R.id.iv_bar_code_scanner)
    public ImageView mIvBarCodeScanner;
    @BindView(R.id.tv_name_product_invoice_item)
    public TextView mTvNameProductInvoiceItem;
    @BindView(R.id.divider_above_promotion_message)
    public View dividerAbovePromotionMessage;
    @BindView(R.id.divider_below_promotion_message)
    public View dividerBelowPromotionMessage;
    @BindView(R.id.layout_promotion)
    public LinearLayout layoutPromotion;
    @BindView(R.id.text_promotion_title)
    public TextView textPromotionTitle;
    /**
     * Opened in onCreate and closed last in onDestroy; every query, listener and transaction in
     * this class goes through it, so all of them must run on the main thread that opened it.
     */
    public Realm realm;
    /**
     * Managed Realm object, so edits show at once in the adapter. Code checks isValid before use
     * because deleteInvoice can delete it and a closed Realm makes it invalid too.
     */
    public Invoice invoice;
    public InvoiceDetailAdapter adapter;
    /**
     * Current price book for the invoice. applyPriceBook, the reload receiver and onCreate replace
     * it, and the lookups can leave it null when no row has the requested id.
     */
    public PriceBook priceBook;
    /**
     * Null or id 0 are both treated as "no chosen customer": showCustomerPopup then opens the
     * customer picker instead of the popup, and loadCustomer leaves the popup fields untouched.
     */
    public Customer customer;
    public SaleChannel saleChannel;

    @BindView(R.id.tv_add_product)
    public TextView mTvAddProduct;
    @BindView(R.id.tv_quantity)
    public TextView mTvQuantity;
    @BindView(R.id.tv_total)
    public TextView mTvTotal;
    @BindView(R.id.tv_customer_type)
    public TextView mTvCustomerType;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    /**
     * Runs after each committed change to the invoice. Each run reloads the customer, posts an
     * adapter refresh and recomputes totals, then handles payments, empty from-order invoices and
     * needPayFlag.
     */
    public RealmObjectChangeListener invoiceListener = new RealmObjectChangeListener() {
        @Override
        public void onChange(RealmModel element, ObjectChangeSet changeSet) {
            // A deleted invoice still notifies this listener once; isValid is then false and the
            // whole body is skipped.
            if (invoice.isValid()) {
                loadCustomer(invoice.getCustomerId());
                adapter.handler.post(new AdapterRefreshRunnable(adapter));
                refreshTotals();
                if (invoice.getType() == 0) {
                    // Only a type-0 invoice touches its payments here, and only when customerId or
                    // priceBookId is in the change set, realm.isInTransaction() is false and a payment list
                    // exists. The transaction is skipped otherwise.
                    if ((changeSet.isFieldChanged("customerId") || changeSet.isFieldChanged("priceBookId"))
                            && !realm.isInTransaction() && invoice.getPayments() != null) {
                        // This commit notifies this same listener again, but that change set names
                        // neither customerId nor priceBookId, so the deletion is not repeated.
                        realm.beginTransaction();
                        invoice.getPayments().deleteAllFromRealm();
                        realm.commitTransaction();
                    }
                }
                // An invoice opened from an order closes with RESULT_CANCELED once its last line
                // is gone, but only while the decor view reports isShown().
                if (isFromOrder && invoice.getInvoiceDetails().size() == 0){
                    if(getWindow().getDecorView().getRootView().isShown()){
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                // needPayFlag is sent to the payment screen as arg_customer_need_pay in
                // openPayInvoice and is cleared only when the delivery screen returns with request
                // code 1005.
                if (changeSet.isFieldChanged("surcharge") || changeSet.isFieldChanged("invoiceDetails")) {
                    needPayFlag = true;
                }
            }
        }
    };

    public TextView textDebt;
    public TextView textPoint;
    /**
     * Non-cancelable dialog created in onCreate. requestInvoicePromotions shows it and keeps it up
     * across the second request; continueAfterPromotion, the error branches and the 1016 and 1017
     * results dismiss it.
     */
    public ProgressDialog loadingDialog;
    /**
     * Holds only the most recent promotion request; each of the two request methods overwrites it,
     * so onDestroy cancels whichever of them is still pending.
     */
    public Call<List<ProductWithPromotion>> promotionCall;
    /**
     * Built lazily by confirmExitInvoice or confirmCancelEdit and reused. Both callers decide
     * between the two from the arg_from_order value, so only one kind is built during one
     * activity.
     */
    public MaterialDialog confirmDialog;
    /**
     * Built once in onCreate with a custom weight and fee view. Its two fields are wired to
     * WeightWatcher, FeeWatcher and FocusChangeListener.
     */
    public MaterialDialog deliveryDialog;
    public EditText etWeight;
    public EditText etFee;
    public boolean weightEdited;
    public boolean feeEdited;
    public boolean feeFocused;
    public double weightValue;
    public AppApi api;
    /**
     * Read once from the arg_from_order extra in onCreate. It picks the layout, locks customer
     * changes, sets arg_type 4 instead of 0 for item screens and sends payment through request
     * code 1015.
     */
    public boolean isFromOrder;
    public boolean needPayFlag;
    /**
     * Set by openPayInvoice when the subtotal differs from lastSubTotal, sent as
     * arg_change_subtotal, and reset to false right after the payment screen is started.
     */
    public boolean subTotalChangedFlag;
    /**
     * Subtotal last sent to the payment screen. onCreate seeds it, so a first payment with an
     * unchanged subtotal reports no change.
     */
    public double lastSubTotal;
    /**
     * Last customer detail request. onDestroy cancels it, and so does removing the customer, so a
     * late reply doesn't refresh the popup.
     */
    public Call<Customer> customerCall;
    /**
     * On the reload broadcast, looks the price book up again by the invoice's priceBookId, or by
     * ZERO when the invoice is gone; if no row matches, priceBook becomes null.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("action_reload_data_changed")) {
                    priceBook = realm.where(PriceBook.class)
                            .equalTo("id", invoice != null && invoice.isValid() ? invoice.getPriceBookId() : ZERO).findFirst();
                }
            }
        }
    };
    /**
     * Posts to the main looper; loadCustomer uses it to queue a ReloadRunnable after each customer
     * lookup.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens the edit screen for one line. A promotion lock blocks plain lines, a pending quantity
     * change delays the open, and the line type picks one of three screens.
     */
    @Override
    public void openInvoiceItem(View item, int position) {
        if (invoice != null && invoice.isValid()) {
            // While the invoice has a promotion and promotionEditable is false, only batch or
            // serial lines may still be opened, so their batch or serial can still be chosen.
            if (invoice.hasPromotion() && !promotionEditable) {
                InvoiceDetail i = adapter.getItem(position);
                if (!(i.isBatchExpireControl() || i.isProductSerialImei())) {
                    showPromotionLockedMessage();
                    return;
                }
            }
            // ready is false while a quantity change posted by onQuantityChanged is pending; the
            // open retries every 100 ms through OpenItemRunnable until it is true.
            if (!ready) {
                new Handler().postDelayed(new OpenItemRunnable(this, item, position), 100);
            } else {
                final InvoiceDetail i = adapter.getItem(position);
                if (i != null && i.isValid()) {
                    final Intent intent;
                    if (i.isProductSerialImei()) {
                        intent = new Intent(this, InvoiceItemImeiActivity.class);
                        intent.putExtra("arg_product_id", i.getProductId());
                        intent.putExtra("arg_create_invoice_from_order",isFromOrder);
                    }else if (i.isBatchExpireControl() && SessionManager.getPrivilege(realm).isInvoiceCreate()) {
                        intent = new Intent(this, InvoiceItemDetailBatchExpireActivity.class);
                        intent.putExtra("arg_pricebook_id", priceBook.getId());
                        intent.putExtra("arg_invoice", invoice.getLocalId());
                        intent.putExtra("arg_invoice_detail_id", i.getId());
                        intent.putExtra("arg_type", 0);
                        intent.putExtra("arg_create_invoice_from_order",isFromOrder);
                        // Returns here because this branch has set all its extras, with arg_type
                        // fixed at 0; the shared extras below would otherwise overwrite arg_type.
                        startActivityForResult(intent, 1008);
                        return;
                    } else {
                        intent = new Intent(this, InvoiceItemActivity.class);
                    }
                    intent.putExtra("arg_invoice", invoice.getLocalId());
                    intent.putExtra("arg_invoice_detail_id", i.getId());
                    // Line screens get 4 for an order-created invoice and 0 otherwise, and both
                    // report back through request code 1001.
                    intent.putExtra("arg_type", isFromOrder ? 4 : 0);
                    startActivityForResult(intent, 1001);
                }
            }
        }
    }

    public TextView textCustomerName;
    public TextView textCustomerPhone;
    public ImageView imageAvatar;
    public RelativeLayout layoutDebt;
    public RelativeLayout layoutPoint;
    /**
     * Full-screen, focusable popup inflated in onCreate; the text and image fields above point
     * into its content view and are filled by loadCustomer.
     */
    public PopupWindow customerPopup;

    /**
     * With no customer, and outside an order, opens the customer picker for request 1002. With a
     * real customer it shows the popup instead. For an order with no customer, nothing happens.
     */
    @Override
    public void showCustomerPopup() {
        if (!isFromOrder && (customer == null || customer.getId() == 0)) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", 1002);
            intent.putExtra("arg_customer_id", customer != null ? customer.getId() : 0L);
            startActivityForResult(intent, 1002);
        } else if (customer != null && customer.getId() != ZERO) {
            customerPopup.showAtLocation((View) findViewById(R.id.cl_root), Gravity.NO_GRAVITY, 0, 0);
            boolean showCustomerDebt = Util.isNetworkAvailable(this, false);
            // The rows start visible only with network, and the checks below can only hide them.
            // For example, online, with reward points on but no point-adjustment read privilege,
            // the debt row shows and the point row is hidden.
            if (showCustomerDebt) {
                layoutDebt.setVisibility(View.VISIBLE);
                layoutPoint.setVisibility(View.VISIBLE);
                refreshCustomerDetail();
            } else {
                layoutDebt.setVisibility(View.GONE);
                layoutPoint.setVisibility(View.GONE);
            }
            boolean isGranted = SessionManager.getRetailerSettings(realm).getRewardPoint();
            if (!isGranted) {
                layoutPoint.setVisibility(View.GONE);
            } else {
                if (!SessionManager.getPrivilege(realm).isCustomerPointAdjustmentRead()) {
                    layoutPoint.setVisibility(View.GONE);
                }
            }
            if (!SessionManager.getPrivilege(realm).isCustomerAdjustmentRead()) {
                layoutDebt.setVisibility(View.GONE);
            }
            Util.hideKeyboard(this);
        }
    }

    /**
     * Sets the invoice type and status, then continues to promotions or payment like saveInvoice.
     * Status 4 instead syncs the customer, opens the delivery screen with arg_is_confirm_status
     * for request 1005 and stops.
     */
    public final void changeInvoiceStatus(final int type, final int status) {
        if (status == 4) {
            //Update lai doi tuong, do bi edit
            realm.beginTransaction();
            InvoiceHelper.syncCustomer(realm, invoice, customer, false);
            InvoiceHelper.updateTotals(invoice);
            realm.commitTransaction();

            Intent intent = new Intent(this, DeliveryActivity.class);
            intent.putExtra("arg_invoice_id", invoice.getLocalId());
            intent.putExtra("arg_is_confirm_status", true);
            startActivityForResult(intent, 1005);
            return;
        } else {
            realm.beginTransaction();
            invoice.setType(type);
            invoice.setStatus(status);
            DeliveryDetail deliveryDetail = invoice.getDeliveryDetail();
            if (deliveryDetail != null) {
                // A delivery detail still at status 0 is moved to 1 with the new invoice status.
                if (invoice.getDeliveryDetail().getStatus() == 0) {
                    invoice.getDeliveryDetail().setStatus(1);
                }
                // A delivery without a pickup address gets one built from the session branch,
                // stored both as formatted text and as JSON; with no branch, the delivery detail
                // is dropped from the invoice.
                if (TextUtils.isEmpty(deliveryDetail.getBranchTakingAddressJson())) {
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
            }
            realm.commitTransaction();
        }
        // Promotions are requested only for an order when the retailer uses order promotions, or
        // for an invoice when it uses promotions and isn't an order-created invoice that already
        // has online-order promotions. For example, type 0 with promotions off goes straight to
        // openPayInvoice.
        if ((type == 1 && SessionManager.getRetailerSettings(realm).isUsePromotionForOrder())
                || (type == 0
                && SessionManager.getRetailerSettings(realm).getUsePromotion()
                && !(isFromOrder && invoice.isHavePromoOrderOnline()))) {
            Util.hideKeyboard(this);
            // Offline mode skips the server and pays at once. Online without a network shows the
            // dialog that lets the user open settings or switch to offline mode.
            if (SessionManager.isOfflineMode(this)) {
                openPayInvoice();
            } else {
                final boolean showCustomerDebt = Util.isNetworkAvailable(this, false);
                if (showCustomerDebt) {
                    requestInvoicePromotions();
                } else {
                    showPromotionNetworkDialog();
                }
            }
        } else {
            openPayInvoice();
        }
    }


    /**
     * Second promotion request: sends the whole subtotal as one entity and opens
     * InvoicePromotionActivity for request 1017 when any result carries sale promotions. Every
     * other outcome, except an expired session, continues to payment. Always returns false.
     */
    public final boolean requestProductPromotions() {
        if (realm != null && !realm.isClosed()) {
            ProductEntities productEntities = new ProductEntities();
            productEntities.setRetailerId(SessionManager.getRetailer(realm)
                    .getId());
            productEntities.setBranchId(SessionManager.getBranchId(InvoiceDetailActivity.this));
            productEntities.setUserId(invoice.getSoldById());
            productEntities.setPurchaseDate(DateUtil.formatServerDate(Calendar.getInstance().getTimeInMillis()));
            if (customer != null) {
                productEntities.setCustomerId(customer.getId());
                productEntities.setCustomerDob(customer.getBirthDate());
                productEntities.setCustomerGroupIds(customer.getCustomerGroupsId());
            }
            productEntities.setFromOrder(invoice.getType() == 1);
            ArrayList<ProductEntities.Entity> entites = new ArrayList<>();
            // The single entity carries only the invoice subtotal; no line data is added in this
            // request.
            ProductEntities.Entity entity = new ProductEntities.Entity();
            entity.setInvoiceValue(invoice.getSubTotal());
            entites.add(entity);
            productEntities.setEntites(entites);
            SimpleFilterProvider filterProvider = new SimpleFilterProvider();
            List<String> properties = new ArrayList<>();
            properties.add("ProductId");
            properties.add("CategoryId");
            properties.add("MasterProductId");
            properties.add("IsRewardPoint");
            properties.add("Quantity");
            properties.add("Quantity");
            properties.add("Unit");
            // Beans serialized with the InvoiceEntity filter id drop the listed line-level
            // properties, so each entity sends its invoice value and not product fields.
            filterProvider.addFilter("InvoiceEntity", SimpleBeanPropertyFilter.serializeAllExcept(new HashSet<>(properties)));
            // Builds its own Retrofit client with the filter provider rather than using the shared
            // api field, so the filter applies only to this call.
            promotionCall = ApiClientFactory.createRetrofitWithFilter(InvoiceDetailActivity.this, false, filterProvider).create(AppApi.class).getAvailableSalePromotionForProduct(productEntities);
            promotionCall.enqueue(new Callback<List<ProductWithPromotion>>() {
                @Override
                public void onResponse(Call<List<ProductWithPromotion>> call, Response<List<ProductWithPromotion>> response) {
                    // Once the invoice is deleted or the Realm is closed, isValid is false and the
                    // response is ignored.
                    if (mRootLayout != null && invoice != null && invoice.isValid()) {
                        if (!isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        if (response.isSuccessful() && response.code() == 200) {
                            List<ProductWithPromotion> products = response.body();
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            boolean checkHaveCalculateSalePromotion = false;
                            // One product with a non-empty promotion list is enough to open the
                            // promotion screen, which receives the whole list as JSON.
                            for (ProductWithPromotion i : products) {
                                if (i.getSalePromotions().size() > 0) {
                                    checkHaveCalculateSalePromotion = true;
                                    break;
                                }
                            }
                            if (checkHaveCalculateSalePromotion) {
                                Intent intent = new Intent(InvoiceDetailActivity.this, InvoicePromotionActivity.class);
                                try {
                                    String json = mapper.writeValueAsString(products);

                                    intent.putExtra("arg_list_salepromotion", json);
                                    intent.putExtra("arg_invoice", invoice.getLocalId());
                                    startActivityForResult(intent, 1017);
                                } catch (JsonProcessingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                continueAfterPromotion();
                            }
                        } else {
                            // 401 means the session is no longer valid: it is reported with the
                            // line count and subtotal, then the login screen opens as a new task
                            // that clears this one.
                            if (response.code() == 401) {
                                SyncHelper.reportInvalidSession(InvoiceDetailActivity.this, invoice.getInvoiceDetails().size(), invoice.getSubTotal(), true, false);
                                if (!isFinishing()) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                Toast.makeText(InvoiceDetailActivity.this,
                                        R.string.err_msg_invalid_session,
                                        Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(InvoiceDetailActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                loadingDialog.dismiss();
                                // A server error without the special marker goes to payment at
                                // once. One with the marker first switches the app to offline
                                // mode, stamped with the current time, then also goes to payment.
                                if (!Util.hasSpecialError(response)) {
                                    continueAfterPromotion();
                                    return;
                                }
                                SessionManager.setOfflineMode(InvoiceDetailActivity.this, true);
                                SessionManager.setOfflineModeTime(InvoiceDetailActivity.this, DateUtil.now());

                                continueAfterPromotion();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<ProductWithPromotion>> call, Throwable t) {
                    continueAfterPromotion();

                }
            });
        }
        return false;
    }

    /**
     * First promotion request: shows the loading dialog, sends one entity per master line, and
     * opens ProductPromotionActivity for request 1016 when any result has promotions. When none
     * do, or on most errors, it falls back to requestProductPromotions. Always returns false.
     */
    public final boolean requestInvoicePromotions() {
        if (realm != null && !realm.isClosed()) {
            loadingDialog.show();
            ProductEntities productEntities = new ProductEntities();
            productEntities.setRetailerId(SessionManager.getRetailer(realm).getId());
            productEntities.setBranchId(SessionManager.getBranchId(this));
            productEntities.setUserId(invoice.getSoldById());
            productEntities.setPurchaseDate(DateUtil.formatServerDate(Calendar.getInstance().getTimeInMillis()));
            if (customer != null) {
                productEntities.setCustomerId(customer.getId());
                productEntities.setCustomerDob(customer.getBirthDate());
                productEntities.setCustomerGroupIds(customer.getCustomerGroupsId());
                // Reward point settings are sent only when the invoice has a customer.
                productEntities.setSettingRewardPoint(true);
            }
            productEntities.setFromOrder(invoice.getType() == 1);
            ArrayList<ProductEntities.Entity> entites = new ArrayList<>();
            List<InvoiceDetail> invoiceDetails = InvoiceHelper.getSortedDetails(realm, invoice);
            for (InvoiceDetail invoiceDetail : invoiceDetails) {
                if (invoiceDetail.isMaster()) {
                    // Master lines whose product is missing from the local Realm add no entity.
                    Product product = realm.where(Product.class).equalTo("id", invoiceDetail.getProductId()).findFirst();

                    if (product != null) {
                        double quantity = 1;
                        if (invoice != null && invoiceDetail.isValid()) {
                            // The quantity sent is realmQuery.sum("quantity") over all item details
                            // with the same productId, so child lines of a product count toward
                            // its master's entity. It falls back to 1 only when the detail is no
                            // longer valid.
                            RealmQuery realmQuery = invoice.getItemDetails().where();
                            realmQuery.equalTo("productId", invoiceDetail.getProductId());
                            quantity = realmQuery.sum("quantity").doubleValue();
                        }
                        // For example, productId 7 with a master line of quantity 2 and a child
                        // line of quantity 3 gives an entity of quantity 5 for that master line.
                        ProductEntities.Entity entity = new ProductEntities.Entity(product, quantity);
                        entites.add(entity);
                    }
                }
            }
            productEntities.setEntites(entites);
            SimpleFilterProvider filterProvider = new SimpleFilterProvider();
            List<String> properties = new ArrayList<>();
            properties.add("InvoiceValue");
            // The reverse of the other request: the invoice value property is dropped and the
            // line-level product fields are sent.
            filterProvider.addFilter("InvoiceEntity", SimpleBeanPropertyFilter.serializeAllExcept(new HashSet<>(properties)));
            promotionCall = ApiClientFactory.createRetrofitWithFilter(InvoiceDetailActivity.this, false, filterProvider).create(AppApi.class).getAvailableSalePromotionForProduct(productEntities);
            promotionCall.enqueue(new Callback<List<ProductWithPromotion>>() {
                @Override
                public void onResponse(Call<List<ProductWithPromotion>> call, Response<List<ProductWithPromotion>> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        List<ProductWithPromotion> products = response.body();
                        Intent intent = null;
                        boolean checkHaveCalculateSalePromotion = false;
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        for (ProductWithPromotion i : products) {
                            if (i.getSalePromotions().size() > 0) {
                                checkHaveCalculateSalePromotion = true;
                                break;
                            }
                        }
                        try {
                            mapper.writeValueAsString(products);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkHaveCalculateSalePromotion) {
                            intent = new Intent(InvoiceDetailActivity.this, ProductPromotionActivity.class);
                            try {
                                String json = mapper.writeValueAsString(products);
                                intent.putExtra("arg_list_salepromotion", json);
                                intent.putExtra("arg_invoice", invoice.getLocalId());
                                startActivityForResult(intent, 1016);
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestProductPromotions();
                        }
                    } else {
                        if (response.code() == 401) {
                            SyncHelper.reportInvalidSession(InvoiceDetailActivity.this, invoice.getInvoiceDetails().size(), invoice.getSubTotal(), true, false);
                            loadingDialog.dismiss();
                            Toast.makeText(InvoiceDetailActivity.this,
                                    R.string.err_msg_invalid_session,
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(InvoiceDetailActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            loadingDialog.dismiss();
                            // A special error switches to offline mode and pays at once without
                            // the second request. A plain error still tries the second request.
                            if (Util.hasSpecialError(response)) {
                                SessionManager.setOfflineMode(InvoiceDetailActivity.this, true);
                                SessionManager.setOfflineModeTime(InvoiceDetailActivity.this, DateUtil.now());
                                openPayInvoice();
                            } else {
                                requestProductPromotions();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<ProductWithPromotion>> call, Throwable t) {
                    // Any failure marks the network unavailable. Only a failure whose message
                    // equals the SSL timeout string skips straight to payment; others try the
                    // second request.
                    SessionManager.setNetworkAvailable(InvoiceDetailActivity.this, false);
                    if (t.getMessage() != null && t.getMessage().equals(getString(R.string.msg_error_ssl_timeout))){
                        continueAfterPromotion();
                    }else{
                        requestProductPromotions();
                    }
                }
            });
        }
        return false;
    }

    /**
     * Checks the invoice, writes surcharge, customer and totals, then starts the flow for type 1
     * (order) or 0 (invoice). A COD invoice not yet in the wanted status goes through
     * changeInvoiceStatus instead.
     */
    @SuppressWarnings("ConstantConditions")
    public final void saveInvoice(int type) {
        if (invoice == null || !invoice.isValid()) {
            return;
        }
        if (invoice == null || invoice.getInvoiceDetails() == null || !invoice.getInvoiceDetails().isValid()) {
            return;
        }

        //Ngay dat hang khong dc lon hon ngay giao
        boolean isInvalidDelivery = false;
        // Only a COD invoice with an expected delivery date and no default partner is checked; for
        // example, a purchase time one day after the expected delivery date stops the save with a
        // toast.
        if (invoice != null && invoice.isValid() && invoice.isUsingCod() && invoice.getDeliveryDetail() != null && !TextUtils.isEmpty(invoice.getDeliveryDetail().getExpectedDelivery())) {
            long expectedDelivery = DateUtil.toMillis(DateUtil.parseDate(invoice.getDeliveryDetail().getExpectedDelivery()));
            if (!invoice.getDeliveryDetail().isUseDefaultPartner() && invoice.getPurchasedTime() > expectedDelivery) {
                isInvalidDelivery = true;
            }
        }
        if (isInvalidDelivery) {
            Toast.makeText(this, getString(R.string.err_delivery_expected_time), Toast.LENGTH_LONG).show();
            return;
        }

        // A total quantity of 0 stops the save before any write.
        if (invoice.getQuantity() == 0) {
            Toast.makeText(this, R.string.err_msg_empty_invoice, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Master lines of an order-created invoice with both quantity and quantityTemp at 0 pass;
        // any other line with quantity 0 stops the save with a toast naming the product.
        for (InvoiceDetail i : invoice.getInvoiceDetails()) {
                if (i.isMaster() && i.getQuantity() == 0 && i.getQuantityTemp() == 0 && isFromOrder) {
                } else if (i.getQuantity() == 0) {
                    Toast.makeText(this, getString(R.string.err_msg_invoice_detail_invalid_quantity, i.getProductName()), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }
            // One transaction for surcharge, subtotal, customer and totals, so the invoice
            // listener sees a single commit for all of them.
            realm.beginTransaction();
        //Neu invoice ko co surcharge -> add 1 surcharge default
        if (!invoice.isAddSurcharge()) {
            InvoiceHelper.addDefaultSurcharge(this, realm, invoice);
        }
        InvoiceHelper.calculateSubTotal(invoice);
        // For an order-created invoice the customer is not applied again, only synced below.
        if(!isFromOrder) {
            InvoiceHelper.applyCustomer(invoice, customer);
        }
        InvoiceHelper.updateTotals(invoice);

        //Update lai doi tuong, do bi edit
        InvoiceHelper.syncCustomer(realm, invoice, customer, false);

        realm.commitTransaction();

        // For COD, type 1 must reach status 1, and type 0 must be at status 3 or 4; otherwise
        // changeInvoiceStatus is called with the target and this method stops. For example, type 0
        // at status 0 calls changeInvoiceStatus(0, 3).
        if (invoice.isUsingCod()) {
            if (type == 1 && invoice.getStatus() != 1) {
                changeInvoiceStatus(1, 1);
                return;
            }else if(type == 0 && (invoice.getStatus() != 4 && invoice.getStatus() != 3)) {
                changeInvoiceStatus(0, 3);
                return;
            }
        }
        // Second transaction: stores the type and fills a missing pickup address from the branch,
        // or drops the delivery detail when there is no branch, as changeInvoiceStatus does.
        realm.beginTransaction();
        invoice.setType(type);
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

        if ((type == 1 && SessionManager.getRetailerSettings(realm).isUsePromotionForOrder())
                || (type == 0
                && SessionManager.getRetailerSettings(realm).getUsePromotion()
                && !(isFromOrder && invoice.isHavePromoOrderOnline()))) {
            Util.hideKeyboard(this);
            if (SessionManager.isOfflineMode(this)) {
                openPayInvoice();
            } else {
                final boolean showCustomerDebt = Util.isNetworkAvailable(this, false);
                if (showCustomerDebt) {
                    requestInvoicePromotions();
                } else {
                    showPromotionNetworkDialog();
                }
            }
        } else {
            openPayInvoice();
        }
    }

    /**
     * Fetches the customer from the server and saves it through SessionManager.saveCustomer. When
     * the reply still matches the invoice's customer, it refreshes the popup numbers and the
     * adapter's customer. Customer id 0, a non-200 reply or an empty body change nothing.
     */
    public void refreshCustomerDetail() {
        if (customer != null && customer.getId() != ZERO && customer.isValid()) {
            customerCall = api.getCustomerDetail(customer.getId());
            customerCall.enqueue(new BaseApiCallback<Customer>(this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onResponse(Call<Customer> call,
                                       Response<Customer> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        if (response.body() == null) {
                            return;
                        }
                        SessionManager.saveCustomer(response.body(), realm);
                        if (invoice != null && invoice.isValid() && response.body().getId() == invoice.getCustomerId()) {
                            // Debt and points are read from the managed customer field, not from
                            // the response body.
                            textDebt.setText(Util.formatMoney(customer.getDebt()));
                            textPoint.setText(Util.formatPoint(customer.getRewardPoint()));
                            adapter.customer = customer;
                            adapter.handler.post(new AdapterRunnable(adapter));
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the payment screen with the flags it needs. Order-created invoices use request 1015,
     * so a paid result can be passed back to the caller; others start it without a result.
     */
    public final void openPayInvoice() {
        // For example, lastSubTotal 100 and subtotal 120 send arg_change_subtotal true and store
        // 120; a second payment at 120 then sends false.
        if (lastSubTotal != invoice.getSubTotal()) {
            lastSubTotal = invoice.getSubTotal();
            subTotalChangedFlag = true;
        }
        Intent payInvoice = new Intent(this,
                InvoicePayActivity.class);
        payInvoice.putExtra("arg_invoice", invoice.getLocalId());
        payInvoice.putExtra("arg_customer_need_pay", needPayFlag);
        payInvoice.putExtra("arg_change_subtotal", subTotalChangedFlag);
        if (isFromOrder) {
            payInvoice.putExtra("arg_from_order", true);
            startActivityForResult(payInvoice, 1015);
        } else {
            startActivity(payInvoice);
        }
        subTotalChangedFlag = false;
    }

    /**
     * position is the tab to open in the customer screen: 0 details, 1 debt, 2 points, as the
     * three click handlers pass it. A deleted customer only gets a toast.
     */
    public final void openCustomerDetail(int position) {
        if (!customer.isDeleted()) {
            Util.hideKeyboard(this);

            // A locally edited customer, while online mode is on, is not opened unless the network
            // is down. If an upload is running, only a toast shows; otherwise the upload service
            // is queued and a toast shows.
            if (customer.isEdit() && !SessionManager.isOfflineMode(this)) {
                if (SessionManager.isUploading(this)) {
                    Toast.makeText(this, R.string.msg_create_invoice_check_uploading,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (Util.isNetworkAvailable(this, false)) {
                        Intent intent = new Intent(this,
                                UploadInvoiceService.class);
                        UploadInvoiceService.Companion.enqueueWork(this, intent);
                        Toast.makeText(this, R.string.msg_create_invoice_check_uploading,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Util.showOfflineMessage(this);
                        Intent intent = new Intent(this, CustomerDetailActivity.class);
                        intent.putExtra("agr_customer_id", customer != null ? customer.getId() : 0L);
                        intent.putExtra("arg_tab_index", position);
                        startActivityForResult(intent, 1007);
                    }
                }
            } else {
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("agr_customer_id", customer != null ? customer.getId() : 0L);
                intent.putExtra("arg_tab_index", position);
                startActivityForResult(intent, 1007);
            }
        } else {
            Toast.makeText(this, getString(R.string.show_message_customer_deleted, customer.getName()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the customer by id and queues a ReloadRunnable even when no customer matches. Popup
     * fields are filled only for a real customer, with a warning icon on the debt when
     * InvoiceHelper.isDebtWarning says so.
     */
    public final void loadCustomer(long customerId) {
        customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
        mainHandler.post(new ReloadRunnable(this, 9));
        if (customer == null || ZERO == customer.getId()) return;
        textCustomerName.setText(customer.getName());
        String phone = customer.getContactNumber(realm);
        if (TextUtils.isEmpty(phone)) {
            textCustomerPhone.setVisibility(View.GONE);
        } else {
            textCustomerPhone.setText(phone);
            textCustomerPhone.setVisibility(View.VISIBLE);
        }
        Util.loadAvatar(this, customer.getName(), customer.getAvatar(), imageAvatar);
        textDebt.setText(Util.formatMoney(customer.getDebt()));
        textPoint.setText(Util.formatPoint(customer.getRewardPoint()));
        final boolean showCustomerDebt = InvoiceHelper.isDebtWarning(realm, customer);
        if (showCustomerDebt) {
            textDebt.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    Util.getDrawable(this, R.drawable.ic_warning), null);
        } else {
            textDebt.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
    }

    /**
     * Recalculates the invoice through InvoiceHelper and shows its quantity and subtotal in the
     * bottom bar.
     */
    public final void refreshTotals() {
        InvoiceHelper.recalculate(invoice);
        mTvQuantity.setText(Util.formatQuantity(invoice.getQuantity()));
        mTvTotal.setText(Util.formatMoney(invoice.getSubTotal()));
    }

    /**
     * Switches the invoice to a price book and reprices its lines. createDefault lets a missing or
     * inapplicable book be replaced by PriceBook.createDefault. notifyToServer marks a user choice
     * and lets an order-created invoice reprice.
     */
    public final void applyPriceBook(long pricebookId, boolean createDefault, boolean notifyToServer) {
        priceBook = realm.where(PriceBook.class).equalTo("id", pricebookId).findFirst();
        // When the id equals the invoice's current one, only the header label is refreshed; no
        // line or invoice field is written.
        if (pricebookId != invoice.getPriceBookId()) {
            // Khi tao hoa don tu order, gia chi thay doi khi nguoi dung tu chon bang gia
            boolean changePrice = !isFromOrder || notifyToServer;

            // Lines are edited on the list returned by realm.copyFromRealm and written back with
            // realm.copyToRealmOrUpdate inside the transaction below.
            List<InvoiceDetail> invoiceDetails = realm.copyFromRealm(invoice.getInvoiceDetails());
            // Id 0 prices every line at its product's base price with discounts cleared; lines
            // whose product is missing keep their values.
            if (pricebookId == ZERO) {
                for (InvoiceDetail invoiceDetail : invoiceDetails) {
                    Product product = realm.where(Product.class).equalTo("id", invoiceDetail.getProductId()).findFirst();
                    if (product != null) {
                        if (changePrice) {
                            invoiceDetail.setSellPrice(product.getBasePrice());
                            invoiceDetail.setPrice(product.getBasePrice());
                            invoiceDetail.setUnitPrice(product.getBasePrice());
                            invoiceDetail.setDiscount(0);
                            invoiceDetail.setDiscountRatio(0);
                        }
                    }
                }
            } else {
                for (InvoiceDetail invoiceDetail : invoiceDetails) {
                    long productId = invoiceDetail.getProductId();
                    PriceBookItem priceBookItem;
                    if ((priceBookItem = InvoiceHelper.findPriceBookItem(realm, pricebookId, productId)) != null) {
                        //Nếu sản phẩm có trong bảng giá thì sẽ lấy giá trong bảng giá.
                        if (changePrice) {
                            invoiceDetail.setDiscount(0);
                            invoiceDetail.setDiscountRatio(0);
                            invoiceDetail.setPrice(priceBookItem.getPrice());
                            invoiceDetail.setUnitPrice(priceBookItem.getPrice());
                            // The discount was just set to 0, so the sell price equals the price
                            // book price; for example, an item priced 50000 gives price, unit
                            // price and sell price 50000.
                            invoiceDetail.setSellPrice(priceBookItem.getPrice() - invoiceDetail.getDiscount());
                        }

                    } else {
                        Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
                        //Nếu không có trong bảng giá thì lấy về giá cơ bản
                        if (product != null) {
                            if (changePrice) {
                                invoiceDetail.setDiscount(0);
                                invoiceDetail.setDiscountRatio(0);
                                invoiceDetail.setSellPrice(product.getBasePrice() - invoiceDetail.getDiscount());
                                invoiceDetail.setPrice(product.getBasePrice());
                                invoiceDetail.setUnitPrice(product.getBasePrice());
                            }
                        }
                    }
                }
            }

            realm.beginTransaction();
            // The default-price-book mark is set only when the user picked id 0.
            invoice.setSetPriceBookDefault(notifyToServer && pricebookId == ZERO);
            if(createDefault) {
                if (this.priceBook == null || !InvoiceHelper.isPriceBookApplicable(this, realm, priceBook, customer)) {
                    this.priceBook = PriceBook.createDefault(this);
                    realm.copyToRealmOrUpdate(priceBook);
                }
            }
            invoice.setPriceBookId(priceBook.getId());
            // Writes the edited copies back over the managed lines with the same ids, then
            // recalculates the subtotal in the same transaction.
            realm.copyToRealmOrUpdate(invoiceDetails);
            InvoiceHelper.calculateSubTotal(invoice);
            realm.commitTransaction();
        }
        adapter.priceBookName = this.priceBook.getName(this).toString();
        // Rebinds adapter position 1 after the price book name changes.
        adapter.notifyItemChanged(1);
    }

    /**
     * Shared end of every promotion path: dismisses the loading dialog unless the activity is
     * finishing, then opens payment.
     */
    public final void continueAfterPromotion() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        openPayInvoice();
    }

    /**
     * Exit prompt for a normal invoice; its positive button is labeled to delete the temporary
     * invoice and its negative button to save it.
     */
    public final void confirmExitInvoice() {
        if (confirmDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.title_confirm_exit_invoice));
            builder.positiveText(R.string.delete_temp_invoice);
            builder.negativeText(R.string.save);
            builder.onPositive(new SaveExitListener(this, 9));
            builder.onNegative(new DialogListener(this, 0));
            confirmDialog = builder.build();
        }
        confirmDialog.show();
    }

    /**
     * Cancel-edit prompt for an order-created invoice; cancelable and autoDismiss are off, so only
     * the two listeners can close it.
     */
    public final void confirmCancelEdit() {
        if (confirmDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.title_cancel_edit_order));
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.dismiss);
            builder.cancelable(false);
            builder.autoDismiss(false);
            builder.onPositive(new CancelEditListener(this, 11));
            builder.onNegative(new NegativeClickListener(this, 6));
            builder.typeface("helvetica-neue-medium.ttf", "helvetica-neue-medium.ttf");
            confirmDialog = builder.build();
        }
        confirmDialog.show();
    }

    /**
     * Loads the invoice, builds the layout, popup, delivery dialog and adapter, then settles the
     * price book and sale channel. It finishes at once when arg_invoice is absent or no invoice
     * has that local id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        if (getIntent().hasExtra("arg_invoice")) {
            long invoiceId = getIntent().getLongExtra("arg_invoice", -1);
            invoice = realm.where(Invoice.class).equalTo("localId", invoiceId).findFirst();
            if (invoice == null) {
                finish();
                return;
            }
            // The listener is added right after the lookup and removed in onDestroy while the
            // invoice is still valid.
            invoice.addChangeListener(invoiceListener);
            Intent i = getIntent();
            isFromOrder = i.getBooleanExtra("arg_from_order", false);
            // The order layout lacks the search row that the normal layout uses, and later steps
            // adjust views for that.
            setContentView(!isFromOrder ? R.layout.activity_invoice_detail
                    : R.layout.activity_invoice_order_detail);
            setTitle(R.string.app_name);
            ButterKnife.bind(this, this.getWindow().getDecorView());
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(Util.getDrawable(this, R.drawable.ic_clear_white_24dp));
            findViewById(R.id.ic_add_product).setVisibility(View.GONE);
            Util.registerReceiver(this, reloadReceiver, new IntentFilter("action_reload_data_changed"));
            if (isFromOrder) {
                if (invoice.hasPromotion()) {
                    textPromotionTitle.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(this, R.drawable.ic_gift), null, null, null);
                    for (int i1 = 0; i1 < invoice.getInvoicePromotions().size(); i1++) {
                        String promotionInfo = invoice.getInvoicePromotions().get(i1).getPromotionInfo();
                        // Only the text after the last ": " is shown; for example, "A: B: C" shows
                        // "C", and text without ": " shows unchanged.
                        String[] prettyString = promotionInfo.split(": ");
                        RelativeLayout promotionItem = (RelativeLayout) LayoutInflater.from(this)
                                .inflate(R.layout.item_promotion_applied_detail, null, true);
                        ((TextView) promotionItem.findViewById(R.id.promotion_content)).setText(prettyString[prettyString.length - 1]);
                        layoutPromotion.addView(promotionItem);
                        // Dividers go only between promotion rows, so n rows get n - 1 dividers.
                        if (i1 < invoice.getInvoicePromotions().size() - 1) {
                            layoutPromotion.addView(Util.createDivider(this));
                        }
                    }
                    layoutPromotion.setVisibility(View.VISIBLE);
                    dividerAbovePromotionMessage.setVisibility(View.VISIBLE);
                    dividerBelowPromotionMessage.setVisibility(View.VISIBLE);
                }
                getSupportActionBar().setTitle(getString(R.string.invoice_title_from_order, invoice.getOrderCode()));
            } else {
                getSupportActionBar().setTitle(getString(invoice.getType() == 1
                        ? R.string.invoice_title_order : R.string.invoice_title_invoice, invoice.getLocalId()));
            }
            api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
            mTvAddProduct.setCompoundDrawablesWithIntrinsicBounds(
                    Util.getDrawable(this, R.drawable.ic_add_circle_outline_24dp), null, null, null);
            mTvQuantity.setTypeface(mTvQuantity.getTypeface(), Typeface.BOLD);
            mTvAddProduct.setOnClickListener(new AddProductClickListener(this,19));

            mTvTotal.setTypeface(mTvTotal.getTypeface(), Typeface.BOLD);
            mTvTotal.setTextColor(ContextCompat.getColor(this,R.color.trans_black_75));

            mTvNameProductInvoiceItem.setTypeface(mTvNameProductInvoiceItem.getTypeface(), Typeface.BOLD);

            customerPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.item_dialog_customer, null),
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            customerPopup.setTouchable(true);
            customerPopup.setOutsideTouchable(true);
            customerPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black_25)));
            View contentLayout = customerPopup.getContentView();
            LinearLayout lnPopupWrap = contentLayout.findViewById(R.id.ln_wrap_popup);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lnPopupWrap.getLayoutParams();
            // The popup's top margin is the toolbar height times 1 for orders or 2 otherwise, plus
            // normal spacing; for example, a 56 px toolbar gives 112 px plus spacing on a normal
            // invoice.
            int mulTimesMargin = isFromOrder ? 1 : 2;
            float toolbarHeight = Util.getViewHeight(this, mToolbar) * mulTimesMargin;
            layoutParams.topMargin = (int) (toolbarHeight + getResources().getDimension(R.dimen.element_spacing_normal));
            lnPopupWrap.setLayoutParams(layoutParams);
            layoutDebt = contentLayout.findViewById(R.id.rl_wrap_debt);
            layoutPoint = contentLayout.findViewById(R.id.rl_wrap_point);
            imageAvatar = contentLayout.findViewById(R.id.avatar);
            textCustomerName = contentLayout.findViewById(R.id.tv_name_customer);
            textCustomerPhone = contentLayout.findViewById(R.id.tv_phone_customer);
            textDebt = contentLayout.findViewById(R.id.tv_value_debt);
            textPoint = contentLayout.findViewById(R.id.tv_value_point);
            TextView textChangeCustomer = contentLayout.findViewById(R.id.tvChangeCustomer);
            TextView textDeleteCustomer = contentLayout.findViewById(R.id.tvDeleteCustomer);
            textCustomerName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    Util.getDrawable(this, R.drawable.ic_arrow_forward_black_24dp), null);
            // For order-created invoices the change and remove customer rows are greyed and not
            // clickable, matching onClickCustomer and onClickRemoveCustomerFromInvoice, which do
            // nothing then.
            if (isFromOrder) {
                textChangeCustomer.setTextColor(ContextCompat.getColor(this,R.color.secondary_text));
                textDeleteCustomer.setTextColor(ContextCompat.getColor(this,R.color.secondary_text));
                contentLayout.findViewById(R.id.lnChangeCustomer).setClickable(false);
                contentLayout.findViewById(R.id.lnDeleteCustomer).setClickable(false);
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.title_dialog_confirm_delivery));
            builder.customView(R.layout.dialog_confirm_weight_promo, false);
            builder.positiveColor(ContextCompat.getColor(this,R.color.button_dialog));
            builder.negativeColor(ContextCompat.getColor(this,R.color.button_dialog));
            // Here the negative button is labeled Update and goes to DeliveryFeeListener; the
            // positive button is labeled Skip.
            builder.negativeText(R.string.update);
            builder.positiveText(R.string.skip);
            builder.cancelable(false);
            builder.autoDismiss(false);
            builder.onPositive(new DialogListener(InvoiceDetailActivity.this, 1));
            builder.onNegative(new DeliveryFeeListener(InvoiceDetailActivity.this, 14));
            deliveryDialog = builder.build();
            View viewDelivery = deliveryDialog.getCustomView();
            TextView tvContentWeight = viewDelivery.findViewById(R.id.tv_content_weight);
            etWeight = viewDelivery.findViewById(R.id.et_weight);
            etFee = viewDelivery.findViewById(R.id.et_fee);
            LinearLayout lnDeliveryFee = viewDelivery.findViewById(R.id.ln_delivery_fee);
            etWeight.addTextChangedListener(new WeightWatcher(this, InvoiceDetailActivity.this, etWeight));
            etFee.setOnFocusChangeListener(new FocusChangeListener(InvoiceDetailActivity.this, 2));
            etFee.addTextChangedListener(new FeeWatcher(InvoiceDetailActivity.this));

            adapter = new InvoiceDetailAdapter(InvoiceDetailActivity.this, invoice, realm, InvoiceDetailActivity.this,
                    4, false, true, null, invoice.getType());
            mRvInvoiceDetail.setAdapter(adapter);
            // Totals are shown before the price book check because applyPriceBook can rewrite line
            // prices.
            refreshTotals();
            RealmQuery priceBookQuery = realm.where(PriceBook.class);
            priceBookQuery.equalTo("id", invoice.getPriceBookId());
            priceBook = (PriceBook) priceBookQuery.findFirst();
            loadCustomer(invoice.getCustomerId());
            // A missing price book, or one not applicable to the loaded customer, switches the
            // invoice to id 0 without creating a default book or marking a user choice.
            if (priceBook == null || !InvoiceHelper.isPriceBookApplicable(InvoiceDetailActivity.this, realm, priceBook, customer)) {
                applyPriceBook(0, false, false);
            } else {
                adapter.priceBookName = priceBook.getName(this).toString();
                adapter.notifyItemChanged(1);
            }
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            mRvInvoiceDetail.setLayoutManager(layoutManager);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(this,R.drawable.item_divider_simple), false, true);
            mRvInvoiceDetail.addItemDecoration(itemDecoration);
            TextView tvRemoveTitle = findViewById(R.id.l_total_order).findViewById(R.id.tv_remove_title);
            tvRemoveTitle.setText(R.string.confim_remove_all_item);
            Privilege privilege = SessionManager.getPrivilege(realm);
            if (privilege != null) {
                findViewById(R.id.btn_invoice).setVisibility(privilege.isInvoiceCreate() ? View.VISIBLE : View.GONE);
                // The order button needs both the order-create privilege and the retailer setting
                // that allows orders.
                findViewById(R.id.btn_order).setVisibility(privilege.isOrderCreate() && SessionManager.getRetailerSettings(realm).getSellAllowOrder() ? View.VISIBLE : View.GONE);
            }

            // The search field can't take focus, so a tap reaches onSearchClick and opens the
            // product search screen.
            mEtToolSearch.setFocusable(false);
            Drawable drawable = Util.getDrawable(this, R.drawable.ic_barcode);
            mIvBarCodeScanner.setImageDrawable(drawable);

            if (isFromOrder) {
                findViewById(R.id.l_search).setVisibility(View.GONE);
                findViewById(R.id.rl_add_product_child).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_below_search).setVisibility(View.GONE);
                // On an order-created invoice the invoice button shows whatever the privilege, and
                // the order button is always hidden.
                findViewById(R.id.btn_invoice).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_order).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRvInvoiceDetail.getLayoutParams();
                params.topMargin = 0;
                mRvInvoiceDetail.setLayoutParams(params);
            }
            Authentication authentication = SessionManager.getAuthentication(InvoiceDetailActivity.this);
            boolean showOnBoarding = false;
            if (authentication != null) {
                SharedPreferences sharedPreferences = getSharedPreferences("sp_kiot", Context.MODE_PRIVATE);
                String sp_keyOnboarding = sharedPreferences.getString("sp_on_boarding_search_products_invoice_detail", "");
                // The onboarding key joins retailer id and user id between bars. For example,
                // retailer 12 and user 34 give "|1234|". The stored string is overwritten with
                // itself plus this key, so earlier keys stay.
                String key = "|" + authentication.getRetailerId() + authentication.getUserId() + "|";
                if (!sp_keyOnboarding.contains(key)) {
                    showOnBoarding = true;
                    sharedPreferences.edit().putString("sp_on_boarding_search_products_invoice_detail", sp_keyOnboarding + key).apply();
                }
            }
            if (showOnBoarding) {
                // The onboarding guide is delayed 250 ms and shown only on the first visit for
                // this key.
                new Handler().postDelayed(new OnBoardingRunnable(this, 7), 250);
            }
            loadingDialog = new ProgressDialog(InvoiceDetailActivity.this);
            loadingDialog.setCancelable(false);

            RealmQuery saleChannelQuery = realm.where(SaleChannel.class);
            saleChannelQuery.equalTo("id", invoice.getSaleChannelId());
            saleChannel = (SaleChannel) saleChannelQuery.findFirst();
            // An unknown sale channel falls back to the default channel, and the invoice is saved
            // with channel id 0.
            if (saleChannel == null) {
                saleChannel = SaleChannel.getDefaultSaleChannel(this);
                realm.beginTransaction();
                invoice.setSaleChannelId(0L);
                realm.commitTransaction();
            }
            mTvNameProductInvoiceItem.setText(saleChannel.getName(this));
            mTvNameProductInvoiceItem.setCompoundDrawablesWithIntrinsicBounds(saleChannel.getDrawbleImage(this), null, null, null);
            // Promotion lines can be changed only while the invoice status equals the DELIVERING
            // status of online orders; the adapter gets the same flag.
            Boolean canChange = invoice.getStatus() == OrderOnline.OrderStatus.DELIVERING.getStatus();
            promotionEditable = canChange;
            adapter.promotionEditable = canChange;
            adapter.notifyDataSetChanged();
            lastSubTotal = invoice.getSubTotal();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invoice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases everything in order: receiver, pending calls, invoice listener, adapter items, and
     * the Realm last, since the steps before it still touch managed objects.
     */
    @Override
    public void onDestroy() {
        if (reloadReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver never registered,
            // which happens when onCreate finished before registering it.
            try {
                unregisterReceiver(reloadReceiver);
            } catch (Exception e) {
            }
        }
        if (customerCall != null && !customerCall.isCanceled()) {
            customerCall.cancel();
        }
        if (promotionCall != null && !promotionCall.isCanceled()) {
            promotionCall.cancel();
        }
        if (invoice != null && invoice.isValid()) {
            invoice.removeChangeListener(invoiceListener);
        }
        // The adapter gets an empty list before the Realm closes, so it no longer holds lines from
        // the closed Realm.
        if (adapter != null && realm != null && !realm.isClosed())
            adapter.setItems(new RealmList<>());
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    public void onDismissPopup(View view) {
        customerPopup.dismiss();
    }

    /**
     * These InvoiceDetailListener callbacks have no effect in this activity; the two key callbacks
     * return false.
     */
    @Override
    public boolean onEditorAction(EditText v, int actionId, KeyEvent event, int ime) {
        return false;
    }

    @Override
    public boolean onKeyPressed(EditText v, int actionId, KeyEvent event, int ime) {
        return false;
    }

    @Override
    public void onTextChanged(EditText v, int ime) {

    }

    @Override
    public void onSpinnerSelected(View v, int ime, SpinnerLastSelected spinnerLastSelected) {

    }


    @Override
    public void onSpinnerItemChanged(View v, int ime, AppCompatSpinner spinnerPoint) {

    }

    @Override
    public void onPriceBookSelected(final long pbId) {

    }

    @Override
    public void onProductSelected(final InvoiceDetail d, Product p) {
    }

    @Override
    public void onInvoiceDetailChanged(final Invoice invoice, InvoiceDetail detail) {

    }

    @Override
    public void onItemClicked(View item, int position) {

    }

    @Override
    public void onFocusChanged(EditText v, boolean hasFocus, int ime) {

    }

    @Override
    public void onDiscountChanged(final int p, final double d) {
    }

    /**
     * For an order-created invoice that already has no lines, the promotions and the invoice
     * itself are deleted too. Otherwise only the lines go and the invoice stays.
     */
    @OnClick(R.id.rl_delete)
    public void deleteInvoice() {
        if(isFromOrder && invoice.getInvoiceDetails().size() == 0){
            realm.beginTransaction();
            invoice.getInvoiceDetails().deleteAllFromRealm();
            invoice.getSaInvoiceDetails().clear();
            invoice.getInvoicePromotions().deleteAllFromRealm();
            invoice.deleteFromRealm();
            realm.commitTransaction();
            adapter.clearItems();
        }else{
            realm.beginTransaction();
            invoice.getInvoiceDetails().deleteAllFromRealm();
            invoice.getSaInvoiceDetails().clear();

            realm.commitTransaction();
            adapter.clearItems();
        }
    }

    /**
     * Adds 1 to a line, for example 2 becomes 3, unless a promotion lock applies. Child lines
     * without batch control are passed to adapter.syncDetail afterwards.
     */
    @Override
    public void onIncreaseQuantity(int position) {
        if (invoice.hasPromotion() && !promotionEditable) {
            showPromotionLockedMessage();
            return;
        }

        Util.hideKeyboard(this);
        InvoiceDetail detail = adapter.getItem(position);
        if (detail != null && detail.isValid()) {
            realm.beginTransaction();
            detail.setQuantity(detail.getQuantity() + 1);
            realm.commitTransaction();
            adapter.notifyItemChanged(position);

            if (!detail.isMaster() && !detail.isBatchExpireControl()) {
                adapter.syncDetail(detail);
            }
        }
    }

    @Override
    public void onDecreaseQuantity(int position) {
        if (invoice.hasPromotion() && !promotionEditable) {
            showPromotionLockedMessage();
            return;
        }

        Util.hideKeyboard(this);
        InvoiceDetail detail = adapter.getItem(position);
        if (detail != null && detail.isValid()) {
            // The lower limit is 1: a quantity of 1 or less is left as is, while 1.5 still drops
            // to 0.5.
            if (detail.getQuantity() <= 1) {
                return;
            }
            realm.beginTransaction();
            detail.setQuantity(detail.getQuantity() - 1);
            realm.commitTransaction();
            adapter.notifyItemChanged(position);

            if (!detail.isMaster() && !detail.isBatchExpireControl()) {
                adapter.syncDetail(detail);
            }
        }
    }

    /**
     * Defers the new quantity to a QuantityRunnable. ready is cleared first so opening, search and
     * pay wait, and all earlier pending runnables on this handler are dropped, so only the latest
     * change in the same loop turn runs.
     */
    @Override
    public void onQuantityChanged(int position, double quantity) {
        final InvoiceDetail detail = adapter.getItem(position);
        if (detail != null && detail.isValid()) {
            QuantityRunnable quantityRunnable = new QuantityRunnable(this, detail, quantity);
            ready = false;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(quantityRunnable, 0);
        }
    }

    /**
     * Handler used only for quantity runnables, so its removeCallbacksAndMessages(null) can't drop
     * other work.
     */
    public Handler handler = new Handler();
    public boolean ready = true;

    /**
     * Opens the batch picker (request 1008) or the serial picker (request 1001) with
     * arg_open_choose_batch; lines with neither control open nothing.
     */
    @Override
    public void onBatchOrSerialClick(int position) {
        final InvoiceDetail i = adapter.getItem(position);
        final Intent intent;
        if (i.isBatchExpireControl()) {
            intent = new Intent(this, InvoiceItemDetailBatchExpireActivity.class);
            intent.putExtra("arg_pricebook_id", priceBook.getId());
            intent.putExtra("arg_invoice", invoice.getLocalId());
            intent.putExtra("arg_invoice_detail_id", i.getId());
            intent.putExtra("arg_type", 0);
            intent.putExtra("arg_create_invoice_from_order",isFromOrder);
            intent.putExtra("arg_open_choose_batch", true);
            startActivityForResult(intent, 1008);
        } else if (i.isProductSerialImei()) {

            intent = new Intent(this, InvoiceItemImeiActivity.class);
            intent.putExtra("arg_product_id", i.getProductId());
            intent.putExtra("arg_invoice", invoice.getLocalId());
            intent.putExtra("arg_invoice_detail_id", i.getId());
            intent.putExtra("arg_type", isFromOrder ? 4 : 0);
            intent.putExtra("arg_open_choose_batch", true);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Each request code maps to one screen started above; most cases end by reloading the sorted
     * lines into the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        //Xoa thong tin du tha khi doi khach hang
                        long customerId = data.getLongExtra("arg_customer_id", 0);
                        customer = realm.where(Customer.class).equalTo("id", customerId).findFirst();
                        realm.beginTransaction();
                        InvoiceHelper.setCustomer(this, realm, invoice, customer, true);
                        // Delivery partner fields are cleared only when a partner is set; other
                        // delivery data stays.
                        if (DeliveryValidator.hasDeliveryPartner(invoice.getDeliveryDetail())) {
                            DeliveryDetail deliveryDetail = invoice.getDeliveryDetail();
                            if (deliveryDetail != null) {
                                deliveryDetail.setPrice(0.0);
                                deliveryDetail.setServiceCode("");
                                deliveryDetail.setServiceCodeText("");
                                deliveryDetail.setPartnerName("");
                                deliveryDetail.setPartnerCode("");
                                deliveryDetail.setUseDefaultPartner(false);
                                deliveryDetail.setExpectedDeliveryText("");
                                deliveryDetail.setCoupon("");
                                deliveryDetail.setDeliveryBy(0L);
                            }
                        }
                        realm.commitTransaction();
                        // The price book is re-checked for the new customer without marking it a
                        // user choice.
                        refreshCustomerAndPriceBook(false);
                        adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
                        refreshCustomerDetail();
                    }
                }
            }
            break;
            case 1003: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        long priceBookId = data.getLongExtra("arg_price_book_id", -1);
                        if (priceBookId != -1) {
                            // notifyToServer true means the user picked this book, so even an
                            // order-created invoice is repriced.
                            applyPriceBook(priceBookId, false, true);
                            InvoiceHelper.recalculate(invoice);
                            // When the price book's display type isn't 1, products on the invoice
                            // with no item in that book are collected so the user can remove them.
                            if (priceBook.getCommodityDisplayType() != 1) {
                                List<Long> invalidProducts = new ArrayList<>();
                                for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
                                    RealmQuery priceBookItemRealmQuery = realm.where(PriceBookItem.class);
                                    priceBookItemRealmQuery.equalTo("productId", detail.getProductId());
                                    realm.checkIfValid();
                                    priceBookItemRealmQuery.equalTo("priceBookId", priceBook.getId());
                                    if (priceBookItemRealmQuery.findAll().size() == ZERO) {
                                        boolean concat = false;
                                        // Keeps the list distinct; for example, lines for products
                                        // 5, 5 and 8 with no item for 5 give [5], and the dialog
                                        // reports one product.
                                        for (long invalidProductId :invalidProducts) {
                                            if (invalidProductId == detail.getProductId()) {
                                                concat = true;
                                                break;
                                            }
                                        }
                                        if (!concat) {
                                            invalidProducts.add(detail.getProductId());
                                        }
                                    }
                                }
                                if (invalidProducts.size() > 0) {
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                                    builder.title(R.string.change_pricebook);
                                    builder.content(getString(R.string.remove_product_not_in_pricebook_dialog, invalidProducts.size(), priceBook.getName()));
                                    builder.positiveText(R.string.yes);
                                    builder.negativeText(R.string.no);
                                    builder.cancelable(false);
                                    builder.autoDismiss(false);
                                    builder.onPositive(new RemoveAllListener(InvoiceDetailActivity.this, invalidProducts, 3));
                                    builder.onNegative(NoOpDialogListener.INSTANCE);
                                    builder.show();
                                }
                            }
                            adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
                        }
                    }
                }
            }
            break;
            // Totals are refreshed only on OK, but the list is reloaded in every case.
            case 1001: {
                if (resultCode == RESULT_OK) {
                    refreshTotals();
                }
                adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
            }
            break;
            // A scanned code is matched first as a serial number, case-insensitively, then as the
            // code of an active sellable product; an unmatched code is placed selected in the
            // search field.
            case 1004: {
                if (resultCode == RESULT_OK && data != null) {
                    String barcode = ScannerActivity.getScanResult(data).toLowerCase(Locale.US);
                    RealmQuery serialQuery = realm.where(ProductSerial.class);
                    serialQuery.equalTo("serialNumber", barcode, Case.INSENSITIVE);
                    ProductSerial productSerial = (ProductSerial) serialQuery.findFirst();
                    if (productSerial == null) {
                        final RealmQuery realmQuery = realm.where(Product.class);
                        realmQuery.equalTo("isActive", Boolean.TRUE);
                        realmQuery.equalTo("allowsSale", Boolean.TRUE);
                        realmQuery.equalTo("code", barcode, Case.INSENSITIVE);
                        Product product = (Product) realmQuery.findFirst();
                        if (product != null) {
                            // A serial-controlled product opens the serial picker with
                            // arg_select_imei; any other product is added through
                            // AddProductTransaction.
                            if (product.getIsLotSerialControl()) {
                                Intent intent = new Intent(this, InvoiceItemImeiActivity.class);
                                intent.putExtra("arg_invoice", invoice.getLocalId());
                                intent.putExtra("arg_product_id", product.getId());
                                intent.putExtra("arg_pricebook_id", priceBook.getId());
                                intent.putExtra("arg_select_imei", true);
                                startActivityForResult(intent, 1001);
                            } else {
                                realm.executeTransaction(new AddProductTransaction(this, product, 2));
                            }
                        } else {
                            mEtToolSearch.setText(barcode);
                            mEtToolSearch.setSelection(0, mEtToolSearch.length());
                        }
                    } else {
                        // A serial at status 0 gets an out-of-stock toast, and the method returns
                        // before the list reload and super.onActivityResult.
                        if (productSerial.getStatus() == 0) {
                            Toast.makeText(InvoiceDetailActivity.this, R.string.msg_serial_out_of_stock, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final RealmQuery realmQuery = realm.where(Product.class);
                        realmQuery.equalTo("id", productSerial.getProductId());
                        Product product = (Product) realmQuery.findFirst();
                        if (product != null) {
                            // Looks up any existing line for this product in the map keyed by
                            // product id. With none, a new line of quantity 1 is created with the
                            // price book price, or the base price when the book has no item.
                            InvoiceDetail invoiceDetail = invoice.getSaInvoiceDetails().get(product.getId());
                            if (invoiceDetail == null) {
                                realm.beginTransaction();

                                // A fresh primary key from Util.nextId.
                                InvoiceDetail item = realm.createObject(InvoiceDetail.class, Util.nextId(realm, InvoiceDetail.class, "id"));
                                PriceBookItem priceBookItem = InvoiceHelper.findPriceBookItem(realm, priceBook.getId(), product.getId());
                                if (priceBookItem != null) {
                                    item.setPrice(priceBookItem.getPrice());
                                    item.setSellPrice(priceBookItem.getPrice());
                                } else {
                                    item.setPrice(product.getBasePrice());
                                    item.setSellPrice(product.getBasePrice());
                                }
                                item.setProductId(product.getId());
                                item.setProductName(product.getName());
                                item.setProductFullName(product.getFullName());
                                item.setProductUnit(product.getUnit());
                                item.setProductAttrs(InvoiceHelper.getAttributes(product).toString());
                                item.setProductCode(product.getCode());
                                item.setProductQuantity(product.getOnHand());
                                item.setReserved(product.getReserved());
                                item.setQuantity(1);
                                item.setRewardPoint(product.getIsRewardPoint());
                                item.setNote(product.getOrderTemplate());
                                item.setProductSerialImei(product.getIsLotSerialControl());
                                // A unit or variant with a conversion value above 0 and no weight
                                // of its own takes its master product's weight; for example, a box
                                // unit with weight 0 uses the master product's weight.
                                if ((product.getMasterProductId() != ZERO || product.getMasterUnitId() != ZERO)
                                        && product.getConversionValue() > 0 && product.getWeight() == ZERO) {
                                    RealmQuery query = realm.where(Product.class);
                                    long masterId = product.getMasterProductId() != ZERO ? product.getMasterProductId() : product.getMasterUnitId();
                                    Product p = (Product) query.equalTo("id", masterId).findFirst();
                                    if (p != null) {
                                        ProductWeightHelper.applyWeight(product, p.getWeight(), item);
                                    }
                                } else {
                                    ProductWeightHelper.applyWeight(product, product.getWeight(), item);
                                }
                                item.setSerialNumbers(productSerial.getSerialNumber());
                                invoice.getInvoiceDetails().add(item);
                                realm.commitTransaction();

                            } else {
                                // The split is on a bare comma with no trimming, so the barcode
                                // must match a stored serial but for case. The barcode was lower-cased
                                // with Locale.US above.
                                String[] serialNumbers = invoiceDetail.getSerialNumbers().split(",");
                                for (String serial : serialNumbers) {
                                    if (barcode.equalsIgnoreCase(serial)) {
                                        Toast.makeText(InvoiceDetailActivity.this, R.string.msg_serial_exist_invoice, Toast.LENGTH_LONG).show();
                                        mEtToolSearch.setText(barcode);
                                        mEtToolSearch.setSelection(0, mEtToolSearch.length());
                                        return;
                                    }
                                }
                                // The existing line gets the serial appended after a comma and its
                                // quantity raised by 1. Its data is then copied into a line with a
                                // fresh id, and the old line is deleted in the same transaction.
                                realm.beginTransaction();
                                invoiceDetail.setSerialNumbers(invoiceDetail.getSerialNumbers() + "," + productSerial.getSerialNumber());
                                invoiceDetail.setQuantity(invoiceDetail.getQuantity() + 1);

                                InvoiceDetail newInvoiceDetail = realm.createObject(InvoiceDetail.class, Util.nextId(realm, InvoiceDetail.class, "id"));
                                newInvoiceDetail.setPrice(invoiceDetail.getPrice());
                                newInvoiceDetail.setSellPrice(invoiceDetail.getSellPrice());
                                newInvoiceDetail.setProductId(invoiceDetail.getProductId());
                                newInvoiceDetail.setProductName(invoiceDetail.getProductName());
                                newInvoiceDetail.setProductFullName(invoiceDetail.getProductFullName());
                                newInvoiceDetail.setProductUnit(invoiceDetail.getProductUnit());
                                newInvoiceDetail.setProductAttrs(invoiceDetail.getProductAttrs());
                                newInvoiceDetail.setProductCode(invoiceDetail.getProductCode());
                                newInvoiceDetail.setProductQuantity(invoiceDetail.getProductQuantity());
                                newInvoiceDetail.setQuantity(invoiceDetail.getQuantity());
                                newInvoiceDetail.setRewardPoint(invoiceDetail.isRewardPoint());
                                newInvoiceDetail.setUsePoint(invoiceDetail.isUsePoint());
                                newInvoiceDetail.setDiscountRatio(invoiceDetail.getDiscountRatio());
                                newInvoiceDetail.setDiscount(invoiceDetail.getDiscount());
                                newInvoiceDetail.setNote(invoiceDetail.getNote());
                                newInvoiceDetail.setProductSerialImei(invoiceDetail.isProductSerialImei());
                                newInvoiceDetail.setWeight(invoiceDetail.getWeight());
                                invoice.getInvoiceDetails().add(newInvoiceDetail);

                                invoiceDetail.deleteFromRealm();

                                realm.commitTransaction();
                            }
                            // The serial is tied to the invoice's local id and totals are
                            // recomputed, in both the new-line and existing-line cases.
                            realm.beginTransaction();
                            productSerial.setInvoiceDetailId(invoice.getLocalId());
                            InvoiceHelper.updateTotals(invoice);
                            realm.commitTransaction();

                        } else {
                            mEtToolSearch.setText(barcode);
                            mEtToolSearch.setSelection(0, mEtToolSearch.length());
                        }
                    }
                    adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
                }
            }
            break;

            case 1005: {
                // Whatever the delivery screen returns, the customer no longer needs to be told to
                // pay.
                needPayFlag = false;
                break;
            }

            // OK with EXTRA_IGNORE_PROMOTION goes to payment; OK without it runs the second
            // promotion request; any other result only dismisses the loading dialog.
            case 1016: {
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra("EXTRA_IGNORE_PROMOTION")) {
                        continueAfterPromotion();
                    } else {
                        requestProductPromotions();
                    }
                } else {
                    if (!isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
                break;
            }
            case 1017: {
                if (resultCode == RESULT_OK) {
                    continueAfterPromotion();
                } else {
                    // Cancelling the second promotion screen clears the promotions already on the
                    // invoice, so a later payment starts without them.
                    if (invoice.getInvoicePromotions() != null && invoice.getInvoicePromotions().size() > 0) {
                        InvoiceHelper.clearPromotions(invoice, realm);
                    }
                    if (!isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
                break;
            }
            // After product search the list and totals reload; when the invoice is gone the method
            // returns without calling super.onActivityResult.
            case 1006: {
                if (invoice != null && invoice.isValid()) {
                    adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
                    refreshTotals();
                    if (resultCode == RESULT_OK) {
                        // Sort setting 0 scrolls to the top row and any other value to the last
                        // row, where a newly added product sits in each order.
                        if(SessionManager.getSettings(realm).realmGet$sortProductInInvoiceBy() == 0){
                            mRvInvoiceDetail.scrollToPosition(0);
                        }else{
                            mRvInvoiceDetail.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }
                    break;
                } else {
                    return;
                }
            }
            case 1018: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A missing extra gives id 0, which finds no row when 0 isn't stored, so
                        // the default sale channel is used.
                        long saleChannelId = data.getLongExtra("arg_sale_channel_id", 0);
                        saleChannel = realm.where(SaleChannel.class).equalTo("id", saleChannelId).findFirst();
                        if (saleChannel == null) {
                            saleChannel = SaleChannel.getDefaultSaleChannel(this);
                        }
                        mTvNameProductInvoiceItem.setText(saleChannel.getName(this));
                        mTvNameProductInvoiceItem.setCompoundDrawablesWithIntrinsicBounds(saleChannel.getDrawbleImage(this), null, null, null);
                        realm.beginTransaction();
                        invoice.setSaleChannelId(saleChannel.getId());
                        realm.commitTransaction();
                    }
                }
            }
            break;
            case 1008: {
                refreshTotals();
                adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
            }
            break;
            case 1007:
                if (resultCode == RESULT_OK && data != null) {
                    long customerId = data.getLongExtra("arg_customer_id", -1);
                    loadCustomer(customerId);
                }
                break;

            case 1015:

                // A paid order-created invoice closes this activity and passes the invoice id back
                // with RESULT_OK; other results leave it open.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Intent result = new Intent();
                        long invoiceId = data.getLongExtra("arg_invoice_id", ZERO);
                        result.putExtra("arg_invoice_id", invoiceId);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the extra directly rather than isFromOrder; both hold the same value after onCreate.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("arg_from_order", false)) {
            confirmCancelEdit();
        } else {
            confirmExitInvoice();
        }
    }

    public void onClickCustomer(View view) {
        if (!isFromOrder) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", 1002);
            intent.putExtra("arg_customer_id", customer == null ? 0L : customer.getId());
            startActivityForResult(intent, 1002);
            customerPopup.dismiss();
        }
    }

    /**
     * Type 1 saves the invoice as an order.
     */
    public void onClickOrderInvoice(View view) {
        Util.preventDoubleClick(view);
        saveInvoice(1);
    }

    /**
     * Pays after checking serial and batch lines: a serial line without serial numbers stops at
     * once, batch problems are collected, and only with no problems does saveInvoice(0) run.
     */
    public void onClickPayInvoice(View view) {
        if (!ready) {
            new Handler().postDelayed(new PayRunnable(this, view, 7), 100);
        } else {
            Util.preventDoubleClick(view);
            StringBuilder msg0 = new StringBuilder();
            StringBuilder msg1 = new StringBuilder();
            for (InvoiceDetail i : InvoiceHelper.getSortedDetails(realm, invoice)) {
                // The same empty master lines that saveInvoice allows are skipped here too.
                if (i.isMaster() && i.getQuantity() == 0 && i.getQuantityTemp() == 0 && isFromOrder) {
                    continue;
                }
                if (i.isProductSerialImei() && TextUtils.isEmpty(i.getSerialNumbers())) {
                    Toast.makeText(InvoiceDetailActivity.this, getString(R.string.err_msg_invoice_detail_invalid_imei, i.getProductName()), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // A batch product with no line holding a batch id adds its name to msg0; batches
                // whose on-hand stock is below the line quantity add a message to msg1.
                if (i.isBatchExpireControl()) {
                    RealmQuery<InvoiceDetail> query = invoice.getInvoiceDetails().where();
                    query.equalTo("productId", i.getProductId());
                    query.notEqualTo("productBatchExpireId", ZERO);
                    RealmResults<InvoiceDetail> details = query.findAll();
                    if (details.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (InvoiceDetail detail : details) {
                            RealmQuery batchQuery = realm.where(ProductBatchExpire.class);
                            // Batch rows are keyed by a localId built from the batch id, product
                            // id and group ids, and matched case-sensitively.
                            batchQuery.equalTo("localId", ProductBatchExpire.getPrimary(detail.getProductBatchExpireId(), i.getProductId(),
                                    detail.getGroupIdBatchExpires()), Case.SENSITIVE);
                            ProductBatchExpire pBatch = (ProductBatchExpire) batchQuery.findFirst();
                            if (pBatch != null) {
                                if (pBatch.getOnHand() < detail.getQuantity()) {
                                    builder.append(getString(R.string.batch_expires_item_quantity_onhand, pBatch.getBatchName(), DateUtil.formatDate(pBatch.getExpireDate(),DateUtil.DATE_FORMAT))).append(",");
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(builder.toString())) {
                            // Drops the trailing comma; for example, "B1 (date),B2 (date),"
                            // becomes "B1 (date),B2 (date)".
                            String tit = builder.toString().substring(0, builder.toString().length() - 1);
                            msg1.append(getString(R.string.batch_expires_quantity_onhand_click_pay, i.getProductCode(), tit));
                        }
                    } else {
                        msg0.append(i.getProductName()).append(", ");
                    }
                }

            }
            // Missing batches are reported before stock shortfalls; msg0 loses its trailing ", ",
            // so "Milk, Tea, " shows as "Milk, Tea".
            if (!TextUtils.isEmpty(msg0)) {
                Toast.makeText(InvoiceDetailActivity.this,
                        getString(R.string.batch_expires_not_select_product_all, msg0.substring(0, msg0.length() - 2)),
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }
            if (!TextUtils.isEmpty(msg1)) {
                Toast.makeText(InvoiceDetailActivity.this,
                        getString(R.string.batch_expires_quantity_onhand, msg1.substring(0, msg1.length() - 1)),
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }
            saveInvoice(0);
        }
    }

    /**
     * Switches the invoice to the customer row with id 0, through the same setCustomer call the
     * picker uses, then re-checks the price book; order-created invoices are left alone.
     */
    public void onClickRemoveCustomerFromInvoice(@SuppressWarnings("unused") View view) {
        if (!isFromOrder) {
            RealmQuery customerQuery = realm.where(Customer.class);
            customerQuery.equalTo("id", 0);
            customer = (Customer) customerQuery.findFirst();
            realm.beginTransaction();
            InvoiceHelper.setCustomer(this, realm, invoice, customer, true);
            realm.commitTransaction();
            if (customerCall != null) {
                customerCall.cancel();
            }

            //Khi xoa khach hang khoi invoice thi apply bang gia cho khach hang le
            refreshCustomerAndPriceBook(false);
            adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
            customerPopup.dismiss();
        }
    }

    public void onClickShowCustomer(@SuppressWarnings("unused") View view) {
        openCustomerDetail(0);
    }

    public void onClickShowCustomerDebt(@SuppressWarnings("unused") View view) {
        openCustomerDetail(1);
    }

    public void onClickShowCustomerPoint(@SuppressWarnings("unused") View view) {
        openCustomerDetail(2);
    }

    /**
     * Home acts like back; the info item opens InvoiceInfoActivity; both fall to the superclass
     * for the return value except home, which returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (isFromOrder) {
                confirmCancelEdit();
            } else {
                confirmExitInvoice();
            }
            return true;
        }
        if (itemId == R.id.action_info) {
            Intent infoInvoice = new Intent(this, InvoiceInfoActivity.class);
            infoInvoice.putExtra("arg_invoice_id", invoice.getLocalId());
            infoInvoice.putExtra("arg_from_order", isFromOrder);
            startActivity(infoInvoice);
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.l_sale_channel)
    public void onSaleChannelClick(View v) {
        Intent intent = new Intent(this, SaleChannelActivity.class);
        intent.putExtra("arg_sale_channel_id", invoice.getSaleChannelId());
        startActivityForResult(intent, 1018);
    }

    /**
     * Passing null asks the search screen to start the barcode scanner through
     * arg_request_scan_barcode.
     */
    @OnClick(R.id.iv_bar_code_scanner)
    public void onScanBarcode() {
        onSearchClick(null);
    }

    @OnClick(R.id.et_tool_search)
    public void onSearchClick(View view) {
        // Waits, like the other entry points, until the pending quantity change has run.
        if (!ready) {
            new Handler().postDelayed(new SearchRunnable(this, view, 3), 100);
        } else {
            if (invoice != null && invoice.isValid()) {
                Intent intent = new Intent(InvoiceDetailActivity.this,
                        SearchProductActivity.class);
                intent.putExtra("arg_invoice", invoice.getLocalId());
                if(view == null) intent.putExtra("arg_request_scan_barcode", true);
                startActivityForResult(intent, 1006);
            }
        }
    }

    @Override
    public void openPriceBooks() {
        Intent intent = new Intent(this, PriceBooksActivity.class);
        intent.putExtra("arg_current_pb_id", invoice.getPriceBookId());
        intent.putExtra("arg_invoice_id", invoice.getLocalId());
        intent.putExtra("arg_request_code", 1003);
        startActivityForResult(intent, 1003);
    }

    /**
     * Adds a child line under the line at position unless it already has more than 50 children;
     * for example, with 50 children a 51st is still added, with 51 the toast shows.
     */
    @Override
    public void onAddProductChild(int position) {
        final InvoiceDetail par = adapter.getItem(position);
        if (InvoiceHelper.countChildren(invoice, par) > 50) {
            Toast.makeText(InvoiceDetailActivity.this, getString(R.string.mes_max_multiple_product), Toast.LENGTH_LONG).show();
        } else {


            final Product product = realm.where(Product.class).equalTo("id", par.getProductId()).findFirst();
            realm.beginTransaction();
            InvoiceDetail i = InvoiceHelper.addChildDetail(realm, invoice, product, priceBook, par);
            InvoiceHelper.updateChildIndexes(invoice);
            InvoiceHelper.updateTotals(invoice);

            realm.commitTransaction();

            final Intent intent;
            // The product's batch flag picks the batch screen (1008); otherwise the parent's
            // serial flag picks the serial or generic screen (1001).
            if (product.isBatchExpireControl()) {
                intent = new Intent(this, InvoiceItemDetailBatchExpireActivity.class);
                intent.putExtra("action_add_product_child", true);

                intent.putExtra("arg_pricebook_id", priceBook.getId());
                intent.putExtra("arg_invoice", invoice.getLocalId());
                intent.putExtra("arg_invoice_detail_id", i.getId());
                intent.putExtra("arg_type", 0);
                intent.putExtra("arg_create_invoice_from_order",isFromOrder);
                startActivityForResult(intent, 1008);
            } else {
                if (par.isProductSerialImei()) {
                    intent = new Intent(this, InvoiceItemImeiActivity.class);
                    intent.putExtra("arg_product_id", par.getProductId());
                } else {
                    intent = new Intent(this, InvoiceItemActivity.class);
                }
                intent.putExtra("action_add_product_child", true);
                intent.putExtra("arg_invoice", invoice.getLocalId());
                intent.putExtra("arg_invoice_detail_id", i.getId());
                intent.putExtra("arg_type", isFromOrder ? 4 : 0);

                startActivityForResult(intent, 1001);
            }
            adapter.setItems(InvoiceHelper.getSortedDetails(realm, invoice));
        }
    }

    /**
     * Syncs the customer into the invoice before the delivery screen reads it; the result returns
     * through 1005 like the confirm path.
     */
    @Override
    public void openDelivery() {
        realm.beginTransaction();
        InvoiceHelper.syncCustomer(realm, invoice, customer, false);
        realm.commitTransaction();

        Intent intent = new Intent(this, DeliveryActivity.class);
        intent.putExtra("arg_invoice_id", invoice.getLocalId());
        startActivityForResult(intent, 1005);
    }

    /**
     * Shown when promotions are needed but the network is down; the neutral button opens settings,
     * the negative switches to offline mode, and the positive dismisses.
     */
    public final void showPromotionNetworkDialog() {
        new AlertDialog.Builder(this, R.style.LightDialog)
                .setMessage(R.string.msg_promotion_network_issue)
                .setNeutralButton(R.string.action_settings, new DialogButtonListener(this, 5))
                .setNegativeButton(R.string.btn_offline_mode, new OfflineModeListener(this, 6))
                .setPositiveButton(R.string.cancel, DismissDialogListener.INSTANCE)
                .create().show();
    }

    public final void showPromotionLockedMessage() {
        Toast.makeText(this, R.string.edit_order_msg_can_not_change_promotion, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set in onCreate from the invoice status; while false, an invoice with promotions rejects
     * quantity changes and opening plain lines.
     */
    public boolean promotionEditable = false;

    /**
     * Reloads the customer and fixes the price book. With no customer, the session's default book
     * is used if allowed, else a resolved id with a default created if needed. With a customer,
     * the book changes only when it isn't allowed and is either missing, id 0, or not applicable.
     */
    public final void refreshCustomerAndPriceBook(boolean notifyToServer) {
        loadCustomer(invoice.getCustomerId());
        if (customer == null) {//Khách lẻ
            RealmQuery query = realm.where(PriceBook.class);
            query.equalTo("id", SessionManager.getDefaultPriceBookId(this));
            PriceBook priceBook = (PriceBook) query.findFirst();
            if (priceBook == null || !InvoiceHelper.isPriceBookAllowed(this, realm, null, priceBook)) {
                applyPriceBook(InvoiceHelper.resolvePriceBookId(this, realm, null, invoice.getPriceBookId()), true, false);
            } else {
                applyPriceBook(priceBook.getId(), false, false);
            }
        } else {
            // For example, a customer for whom the current book is allowed keeps it with no
            // change, even if the book is no longer applicable.
            if (!InvoiceHelper.isPriceBookAllowed(this, realm, customer, priceBook)) {
                long pBkId = InvoiceHelper.resolvePriceBookId(this, realm, customer, invoice.getPriceBookId());
                if (priceBook == null || priceBook.getId() == ZERO) {
                    applyPriceBook(pBkId, false, notifyToServer);
                } else {
                    if (!InvoiceHelper.isPriceBookApplicable(this, realm, priceBook, customer)) {
                        applyPriceBook(pBkId, false, notifyToServer);
                    }
                }
            }
        }
    }
}
