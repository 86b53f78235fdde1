package net.teltaza.kiotviet.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.BindView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.internal.OsResults;
import java.util.ArrayList;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AreaDelivery;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.CustomerGroupDetail;
import net.teltaza.kiotviet.io.model.DeliveryPartner;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.BillContentFormatter;
import unnamed.CustomerViewUpdater;
import unnamed.SessionManager;
import unnamed.ConfirmDialog;
import unnamed.RealmQueryFactory;
import unnamed.RealmInvoiceList;
import unnamed.DebtChecker;
import unnamed.RealmFinder;
import unnamed.DataStore;
import unnamed.QuantityChangeListener;
import unnamed.CancelClickListener;
import unnamed.ColorResolver;
import unnamed.HtmlUtils;
import unnamed.ConfirmClickListener;
import unnamed.BaseApiCallback;
import unnamed.OrderTotalsHelper;
import unnamed.DialogClickListener;
import unnamed.OrderRefreshListener;

/**
 * Edits an online order: loads it, checks its references against local data and syncs branch data
 * once if any are missing. It also shows the customer and applies quantity changes made from the
 * adapter.
 */
public class EditOrderActivity extends BaseActivity implements QuantityChangeListener, OrderRefreshListener {

    /**
     * When false, an order with a promotion cannot have its quantities changed.
     */
    public boolean mCanEditPromotion = false;
    /**
     * Online order entity bound to this activity.
     */
    public OrderOnline mOrder;
    public Retrofit mRetrofit;
    public ProgressDialog mProgressDialog;
    public OrderDetailAdapter mAdapter;
    public ImageView mIvCustomerInfo;
    public TextView mTvCustomerInfo, mTvCustomerInfoDetail, mTvCustomerInfoNote, mTvCustomerInfoExtra;
    public ConfirmDialog mGroupDialog;

    public String mOrderCode;
    public Realm mRealm;
    public DataStore mDataStore;
    public AppApi mAppApi;
    public long mOrderId;
    public long mBranchId;

    // Customer info
    public Customer mCustomer;

    public boolean mOrderLoaded;

    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ln_empty_view)
    public LinearLayout mLnEmptyView;
    @BindView(R.id.rl_wrap_root)
    public RelativeLayout mRlWrapRoot;

    @BindView(R.id.tv_customer_name)
    public TextView mTvCustomerName;
    @BindView(R.id.tv_customer_debt)
    public TextView mTvCustomerDebt;

    @BindView(R.id.tv_contact_number)
    public TextView mTvContactNumber;

    public boolean mHasChanges;
    /**
     * Set once branch data has been synced. fetchOrderDetail uses it to avoid starting a second
     * sync.
     */
    public boolean mBranchDataSynced;

    public ConfirmDialog mChangeCustomerDialog;
    /**
     * Id of the order's customer as found locally, or 0 when it is not found.
     */
    public long mOrderCustomerId;

    public Customer mOrderCustomer;
    public List<CustomerGroup> mCustomerGroups;

    /**
     * Loads the order from the server. With isRefresh set, only its modified date is taken over;
     * otherwise its customer, price book, customer group, delivery, products and sale channel are
     * checked against local data before the order is applied.
     */
    public final void fetchOrderDetail(final boolean isRefresh) {
        showLoadingDialog();
        mAppApi.getOrderOnLineDetail(mOrderId).enqueue(new BaseApiCallback<OrderOnline>(this) {
            @Override
            public void dismissProgress() {
                // The dialog is cancelled only while the activity is not finishing and the dialog
                // is still showing.
                if (!EditOrderActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }

            @Override
            public void onRequestAborted() {
                super.onRequestAborted();
                if (!EditOrderActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                Util.handleRequestAborted(EditOrderActivity.this);
            }

            @Override
            public void onFailed(Call<OrderOnline> call, Throwable t) {
                Util.logException(t);
                if (!EditOrderActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }

                // On failure the empty view is shown and swipe refresh is re-enabled, so a pull
                // can retry the load.
                mRefreshLayout.setVisibility(View.VISIBLE);
                mLnEmptyView.setVisibility(View.VISIBLE);
                mRlWrapRoot.setVisibility(View.GONE);
                mRefreshLayout.setEnabled(true);
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<OrderOnline> call, Response<OrderOnline> response) {
                super.onResponse(call, response);
                // The refresh path takes only the server's modified date and then submits with
                // submitOrder(false). If mOrder is null or no longer valid, the only effect is
                // dismissing the progress dialog.
                if (isRefresh) {

                    dismissProgress();
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        if (mOrder != null && mOrder.isValid()) {
                            // Writes to mOrder are wrapped in mRealm.a() and mRealm.m(), the same
                            // way as in increaseItemQuantity.
                            mRealm.a();
                            mOrder.setModifiedDate(response.body().getModifiedDate());
                            mRealm.m();
                            submitOrder(false);
                        }
                    } else if (Util.isSessionExpired(response)) {
                        Util.handleSessionExpired(EditOrderActivity.this);
                    }

                } else {

                    if (response.isSuccessful() && response.code() == 200) {

                        Realm realm = mRealm;
                        boolean isNeedGetBranchData;

                        OrderOnline serverOrder = response.body();

                        // The checks run in a fixed order and stop at the first missing reference:
                        // customer, price book, customer group, then delivery partner, delivery
                        // area, each product and the sale channel. A customer, group, partner or
                        // location id of 0 means none is set and is not looked up. The price book
                        // and sale channel are always looked up.
                        if (serverOrder.getCustomerId() != 0 && RealmQueryFactory.create(realm, realm, Customer.class)
                                .l("id", serverOrder.getCustomerId())
                                .q() == null) {
                            isNeedGetBranchData = true;
                        } else if (RealmQueryFactory.create(realm, realm, PriceBook.class)
                                .l("id", serverOrder.getPriceBookId())
                                .q() == null || serverOrder.getPricebookName().contains("{DEL}")) {
                            isNeedGetBranchData = true;
                        } else if (serverOrder.getActiveCustomerGroupId() != 0 && RealmQueryFactory.create(realm, realm, CustomerGroup.class)
                                .l("id", serverOrder.getActiveCustomerGroupId())
                                .q() == null) {
                            isNeedGetBranchData = true;
                        } else {
                            isNeedGetBranchData = false;
                            if (serverOrder.getDeliveryDetail() != null) {
                                if (serverOrder.getDeliveryDetail().getDeliveryBy() != 0 && RealmQueryFactory.create(realm, realm, DeliveryPartner.class)
                                        .l("id", serverOrder.getDeliveryDetail().getDeliveryBy())
                                        .q() == null && !serverOrder.getDeliveryDetail().isUseDefaultPartner()) {
                                    isNeedGetBranchData = true;
                                } else if (serverOrder.getDeliveryDetail().getLocationId() != 0 && RealmQueryFactory.create(realm, realm, AreaDelivery.class)
                                        .l("id", serverOrder.getDeliveryDetail().getLocationId())
                                        .q() == null) {
                                    isNeedGetBranchData = true;
                                }
                            }

                            if (!isNeedGetBranchData) {
                                for (OrderDetailOnline orderDetail : serverOrder.getOrderDetails()) {
                                    if (RealmQueryFactory.create(realm, realm, Product.class)
                                            .l("id", orderDetail.getProductId())
                                            .q() == null) {
                                        isNeedGetBranchData = true;
                                        break;
                                    }
                                }
                            }

                            if (!isNeedGetBranchData && RealmQueryFactory.create(realm, realm, SaleChannel.class)
                                    .l("id", serverOrder.getSaleChannelId())
                                    .q() == null) {
                                isNeedGetBranchData = true;
                            }
                        }

                        // A branch sync starts only while mBranchDataSynced is false, and the
                        // method returns before dismissProgress. Once the flag is set, missing
                        // data no longer starts another sync from here.
                        if (isNeedGetBranchData && !mBranchDataSynced) {
                            EditOrderActivity.syncBranchValue(EditOrderActivity.this);
                            return;
                        }


                        boolean isApplyOrderNow = true;
                        String productNoExits = "";
                        // After a branch sync only products are checked again. The first product
                        // still missing locally blocks the order and its name goes into the error
                        // dialog. A customer, price book or other reference still missing does not
                        // block it.
                        if (mBranchDataSynced) {
                            for (OrderDetailOnline orderDetail : response.body().getOrderDetails()) {
                                if (RealmQueryFactory.create(mRealm, mRealm, Product.class)
                                        .l("id", orderDetail.getProductId())
                                        .q() == null) {
                                    productNoExits = orderDetail.getProductName();
                                    isApplyOrderNow = false;
                                    break;
                                }
                            }
                        }

                        if (isApplyOrderNow) {
                            // The menu is invalidated only after the order is applied and
                            // mOrderLoaded is set, so the menu is rebuilt with that flag.
                            EditOrderActivity.applyOnlineOrder(EditOrderActivity.this, response.body());
                            // update menu
                            mOrderLoaded = true;
                            supportInvalidateOptionsMenu();
                        } else {
                            if (!EditOrderActivity.this.isFinishing()) {
                                Activity activity = EditOrderActivity.this;
                                String message = activity.getString(R.string.msg_no_find_product, productNoExits);
                                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.LightDialog).create();
                                dialog.setTitle(R.string.title_err_get_data);
                                dialog.setCancelable(false);
                                dialog.setMessage(HtmlUtils.fromHtml(message));
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                                        new DialogClickListener(activity, 5));
                                dialog.show();
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(ColorResolver.getColor(activity, R.color.colorPrimary));
                            }
                        }
                        dismissProgress();
                    } else if (Util.isSessionExpired(response)) {
                        Util.handleSessionExpired(EditOrderActivity.this);
                        // After a session expiry the empty view is shown as it is on failure.
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mLnEmptyView.setVisibility(View.VISIBLE);
                        mRlWrapRoot.setVisibility(View.GONE);
                        mRefreshLayout.setEnabled(true);
                        mRefreshLayout.setRefreshing(false);
                        dismissProgress();
                    } else {
                        // Only non-successful responses that carry an error body change the screen
                        // here. Other cases leave the views and progress dialog as they are.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            Util.showErrorResponse(EditOrderActivity.this, mRetrofit, response.errorBody(),
                                    EditOrderActivity.this.getString(R.string.err_msg_get_data));
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            mLnEmptyView.setVisibility(View.VISIBLE);
                            mRlWrapRoot.setVisibility(View.GONE);
                            mRefreshLayout.setEnabled(true);
                            mRefreshLayout.setRefreshing(false);
                            dismissProgress();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the selected customer's detail screen. Handles pending offline invoice sync first.
     *
     * @param tabIndex Tab index to focus on in CustomerDetailActivity.
     */
    public final void openCustomerDetail(int tabIndex) {
        // mCustomer must be non-null here. A deleted customer only gets a toast. An edited
        // customer opens only when nothing is uploading and no uploads are pending. Pending
        // uploads start UploadInvoiceService and show the same toast instead of opening the
        // screen.
        if (!mCustomer.isDeleted()) {
            if (mCustomer.isEdit()) {
                if (SessionManager.isUploading(this)) {
                    Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                } else {
                    if (Util.hasPendingUploads(this, false)) {
                        Intent startService = new Intent(this, UploadInvoiceService.class);
                        UploadInvoiceService.launcher.start(this, startService);
                        Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                    } else {
                        // The upload status is cleared only when no upload is running or pending.
                        Util.clearUploadStatus(this);
                        Intent intent = new Intent(this, CustomerDetailActivity.class);
                        intent.putExtra("agr_customer_id", mCustomer != null ? mCustomer.getId() : 0L);
                        intent.putExtra("arg_tab_index", tabIndex);
                        // Request code 1007 identifies the return from the customer screen.
                        startActivityForResult(intent, 1007);
                    }
                }
            } else {
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("agr_customer_id", mCustomer != null ? mCustomer.getId() : 0L);
                intent.putExtra("arg_tab_index", tabIndex);
                startActivityForResult(intent, 1007);
            }
        } else {
            Toast.makeText(this, getString(R.string.show_message_customer_deleted, mCustomer.getName()), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Starts PrintBillActivity with formatted bill content for the given invoice.
     * Unless requiredAsk is set, delivery printing is turned off, and the activity is started in a
     * new task when realInvoice is false or delivery printing is disabled in the settings.
     */
    public final void printInvoice(long invoiceId, boolean realInvoice, boolean requiredAsk) {
        final InvoiceOnline invoice = (InvoiceOnline) RealmFinder.findFirst(invoiceId,
                RealmQueryFactory.create(mRealm, mRealm, InvoiceOnline.class), "id");
        // Example: with requiredAsk false, realInvoice true and delivery printing enabled,
        // requiredAsk stays false and realInvoice becomes false. The screen then opens in the
        // current task with arg_from_history set. If realInvoice is false or delivery printing is
        // disabled, requiredAsk becomes true and the task is cleared instead.
        if (!requiredAsk) {
            if (!realInvoice) {
                requiredAsk = true;
            }
            if (!SessionManager.getPrintSetting(mRealm).realmGet$enablePrintDelivery()) {
                requiredAsk = true;
            }
            // Without requiredAsk, delivery printing is always off. A caller that passes
            // requiredAsk true keeps its realInvoice value as the delivery flag.
            realInvoice = false;
        }
        Intent printInvoice = new Intent(EditOrderActivity.this, PrintBillActivity.class);
        if (invoice != null && !TextUtils.isEmpty(invoice.getCode())) {
            printInvoice.putExtra("arg_print_invoice_code", invoice.getCode());
        }
        printInvoice.putExtra("arg_print_type", 0);
        printInvoice.putExtra("arg_is_share_allow", true);
        printInvoice.putExtra("arg_print_delivery", realInvoice);
        printInvoice.putExtra("arg_bill_content", BillContentFormatter.format(getBaseContext(),
                mRealm, invoice, null, invoice != null && !invoice.isOffline() ? mOrder : null,
                null, realInvoice, null));
        // Manual printing turns on above 15 invoice lines, so 16 lines sets it and 15 does not. A
        // missing invoice sets it false.
        printInvoice.putExtra("arg_print_manually", invoice != null && invoice.getInvoiceDetails().size() > 15);
        if (requiredAsk) {
            // Together these flags clear any existing task that PrintBillActivity would join
            // before starting it.
            printInvoice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            printInvoice.putExtra("arg_from_history", true);
            if (invoice != null && !TextUtils.isEmpty(invoice.getCode())) {
                printInvoice.putExtra("arg_print_invoice_code", invoice.getCode());
            }
        }
        startActivity(printInvoice);
    }

    public final void showChangeCustomerDialog() {
        ConfirmDialog.Builder customerBuilder = new ConfirmDialog.Builder(this);
        customerBuilder.setContent(HtmlUtils.fromHtml(getString(R.string.title_change_customer_edit_order, mCustomer.getName())));
        customerBuilder.cancelable = false;
        customerBuilder.canceledOnTouchOutside = false;
        customerBuilder.setPositiveButton(R.string.ok);
        customerBuilder.setNegativeButton(R.string.cancel);
        customerBuilder.positiveListener = new ConfirmClickListener(this, 1);
        customerBuilder.negativeListener = new CancelClickListener(this, 10);

        mChangeCustomerDialog = new ConfirmDialog(customerBuilder);
    }

    public final void showCustomer(long customerId) {
        Realm realm = mRealm;
        mCustomer = (Customer) RealmFinder.findFirst(customerId, RealmQueryFactory.create(realm, realm, Customer.class), "id");
        Customer customer = mCustomer;

        // With no local customer, the default name is shown and the debt is hidden. The contact
        // number keeps whatever text it had.
        if (customer == null) {
            mTvCustomerName.setText(R.string.customer_default_name);
            mTvCustomerName.setTextColor(ColorResolver.getColor(this, R.color.text_highlight_color));
            mTvCustomerDebt.setVisibility(View.GONE);
        } else {
            mTvCustomerName.setText(customer.getName(this));
            mTvCustomerName.setSelected(true);
            mTvCustomerName.setTextColor(ColorResolver.getColor(this, R.color.disable_text));
            mTvContactNumber.setText(mCustomer.getContactNumber(mRealm));
            mTvCustomerDebt.setVisibility(View.VISIBLE);
            mTvCustomerDebt.setText(Util.formatMoney(mCustomer.getDebt()));
        }

        // The debt warning icon is chosen even when mCustomer is null, so DebtChecker receives
        // null in that case.
        if (DebtChecker.isOverDebtLimit(mRealm, mCustomer)) {
            mTvCustomerDebt.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(
                    this, R.drawable.ic_warning), null);
        } else {
            mTvCustomerDebt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Without permission to read customer adjustments, the debt is hidden whatever was decided
        // above.
        if (!SessionManager.getUserPermission(mRealm).isCustomerAdjustmentRead()) {
            mTvCustomerDebt.setVisibility(View.GONE);
        }
        CustomerViewUpdater.bindCustomerInfo(this, mRealm, mCustomer, mTvCustomerInfo, mTvCustomerInfoDetail,
                mIvCustomerInfo, mTvCustomerInfoNote, mTvCustomerInfoExtra);
    }

    /**
     * Reloads the order's customer and collects its customer groups that carry a discount.
     */
    public final void loadCustomerGroups() {
        // An open group dialog is dismissed because the list it was built from is about to be
        // replaced.
        if (mGroupDialog != null && mGroupDialog.isShowing()) {
            mGroupDialog.dismiss();
            mGroupDialog = null;
        }
        // The list is rebuilt from scratch on every call. It stays empty when the order's customer
        // is not found.
        mCustomerGroups = new ArrayList<>();
        Realm realm = mRealm;
        mOrderCustomer = (Customer) RealmQueryFactory.create(realm, realm, Customer.class).l("id", mOrder.getCustomerId()).q();
        if (mOrderCustomer != null) {
            Realm realm1 = mRealm;
            RealmQuery detailQuery = RealmQueryFactory.create(realm1, realm1, CustomerGroupDetail.class);
            detailQuery.l("customerId", mOrderCustomer.getId());
            detailQuery.M("id", 1);
            RealmInvoiceList details = detailQuery.o();
            OsResults.a detailIterator = details.new ResultsIterator();
            while (detailIterator.hasNext()) {
                CustomerGroupDetail customerGroupDetail = (CustomerGroupDetail) detailIterator.next();
                Realm realm2 = mRealm;
                RealmQuery customerGroupRealmQuery = RealmQueryFactory.create(realm2, realm2, CustomerGroup.class);
                customerGroupRealmQuery.l("id", customerGroupDetail.getGroupId());
                customerGroupRealmQuery.b();
                customerGroupRealmQuery.G("discount", 0.0);
                customerGroupRealmQuery.K();
                customerGroupRealmQuery.G("discountRatio", 0.0);
                customerGroupRealmQuery.i();
                CustomerGroup customerGroup = (CustomerGroup) customerGroupRealmQuery.q();
                // A group that does not match the query, or no longer exists locally, is skipped.
                if (customerGroup != null) {
                    mCustomerGroups.add(customerGroup);
                }
            }
            // mOrderCustomerId is 0 when the order's customer is missing locally, and otherwise
            // matches mOrderCustomer.
            mOrderCustomerId = mOrderCustomer.getId();

        } else {
            mOrderCustomerId = 0L;
        }
    }

    @Override
    public void increaseItemQuantity(int position) {
        // Orders with a promotion stay locked unless mCanEditPromotion is set.
        if (mOrder.hasPromotion() && !mCanEditPromotion) {
            showPromotionLockedToast();

        } else {
            Util.performTapFeedback(this);
            OrderDetail orderDetail = mAdapter.items.get(position);
            mRealm.a();
            // Quantities are doubles and step by 1.0. Totals are recalculated before promotions
            // are refreshed, and both happen inside the same a()/m() pair as the quantity change.
            // The row is redrawn only afterwards.
            orderDetail.setQuantity(orderDetail.getQuantity() + 1.0);
            OrderTotalsHelper.recalculateTotals(mOrder);
            OrderTotalsHelper.refreshPromotions(mOrder);
            mRealm.m();
            mAdapter.notifyItemChanged(position);
        }
    }

}
