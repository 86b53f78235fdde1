package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import com.google.android.material.textfield.TextInputLayout;
import java.util.List;
import java.util.Objects;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.receiver.BranchValueReceiver;
import net.teltaza.kiotviet.service.GetBranchValueService2;
import net.teltaza.kiotviet.service.ServiceStarter;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;
import net.teltaza.kiotviet.util.tasksdialogloading.TaskManager;

import retrofit2.Call;
import retrofit2.Retrofit;
import unnamed.Calculator;
import unnamed.CalculatorListener;
import unnamed.ChangeSet;
import unnamed.ConfirmDialog;
import unnamed.DataLoadListener;
import unnamed.KotlinChecks;
import unnamed.ObservedModel;
import unnamed.OrderActionListener;
import unnamed.OrderChangeListener;
import unnamed.OrderUtil;
import unnamed.RefreshListener;
import unnamed.SyncTaskStore;

public class EditOrderActivity extends BaseActivity implements
        DataLoadListener, OrderActionListener {

    public static final int DEFAULT_REQUEST_CODE = 0;

    public boolean errorShown = false;

    public io.realm.c realm;
    public AppApi appApi;
    public Retrofit retrofit;
    public boolean isDataLoaded;
    public SyncTaskStore taskStore;

    public Calculator calculator;

    @BindView(R.id.toolbar4addInvoice) public Toolbar mToolbar;
    @BindView(R.id.rv_invoice_detail) public RecyclerView mRvInvoiceDetail;
    @BindView(R.id.scrollBar) public RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.refresh_add_invoice) public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_addInvoice_empty_view) public LinearLayout mLnEmptyView;
    @BindView(R.id.rl_wrap_root) public RelativeLayout mRlWrapRoot;
    @BindView(R.id.et_promotion) public EditText mEtPromo;
    @BindView(R.id.tv_addInvoice_surcharge) public TextView mTvSurcharge;
    @BindView(R.id.tv_promotion_title) public TextView textPromotionTitle;
    @BindView(R.id.edt_note) public EditText mEdtNote;
    @BindView(R.id.tv_total_payment) public TextView mTvTotal;
    @BindView(R.id.tv_quantity) public TextView mTvQuantity;
    @BindView(R.id.tv_nkh_payment) public TextView mTvCustomerDebt;
    @BindView(R.id.tv_customer_name) public TextView mTvCustomerName;
    @BindView(R.id.tv_customer_phone) public TextView mTvContactNumber;
    @BindView(R.id.rl_customer_currency_input_layout_wrap) public RelativeLayout mRlCustomerPay;
    @BindView(R.id.txt_customer_pay) public EditText mEtCustomerPay;
    @BindView(R.id.tv_customer_nned_pay) public TextView mTvCustomerNeedPay;
    @BindView(R.id.ll_payment_method) public LinearLayout mLnPayMethod;
    @BindView(R.id.divider_customer_pay) public View mDividerCustomerPay;
    @BindView(R.id.divider_payment_method) public View mDividerPayMethod;
    @BindView(R.id.tv_payment_method_selected) public TextView mTvPaymentMethodSelected;
    @BindView(R.id.sp_payment_method) public SpinnerLastSelected mSnPaymentMethod;
    @BindView(R.id.tv_current_have_pay) public TextView mTvHavePay;
    @BindView(R.id.tv_payment_method_account_selected) public TextView mTvPaymentMethodAccountSelected;
    @BindView(R.id.tv_payment_method_account_number) public TextView mTvPaymentMethodAccountNumber;
    @BindView(R.id.rb_excess) public RadioButton mRbExcess;
    @BindView(R.id.group_excess) public View mGroupExess;
    @BindView(R.id.tv_excess_amount_title) public View mTvExcessAmountTitle;
    @BindView(R.id.tv_excess_amount) public TextView mTvExcessAmount;
    @BindView(R.id.rb_add_to_account) public RadioButton mRbAddToAccount;
    @BindView(R.id.vi_receive_account) public View mViReceiveAccount;
    @BindView(R.id.btnAdd) public TextView mTvAddProduct;
    @BindView(R.id.textInputLayout) public TextInputLayout mTxtInputLayout;
    @BindView(R.id.promotion_list) public LinearLayout layoutPromotionContent;
    @BindView(R.id.layout_table_promotion) public LinearLayout layoutPromotion;
    @BindView(R.id.divider_promotion_text) public View dividerPromotionMessage;
    @BindView(R.id.tv_delivery_title) public TextView mTvDeliveryTitle;
    @BindView(R.id.tv_delivery_status) public TextView mTvDeliveryStatus;
    @BindView(R.id.sc_promo_type) public SwitchCompat mScPromoType;
    @BindView(R.id.tv_price_book) public TextView mTvPriceBook;
    @BindView(R.id.tv_price_book_title) public TextView mTvPriceBookTitle;
    @BindView(R.id.tv_sale_channel_status) public TextView mTvSaleChannelStatus;
    @BindView(R.id.tv_sale_channel_title) public TextView mTvSaleChannelTitle;

    @BindColor(R.color.colorBath) public int cOff;
    @BindColor(R.color.level2border) public int cOn;

    @BindString(R.string.dialog_update_invoice_error_discount)
    public String mStrErrorDiscountDialog;
    @BindString(R.string.err_msg_invalid_input) public String mStrInvalidInput;
    @BindString(R.string.loading_create_invoice) public String mStrLoadingCreateInvocie;

    public Customer customer;
    public Customer customerInfo;
    public ProgressDialog progressDialog;
    public PaymentOnline paymentOnline;
    public SaleChannel saleChannel;
    public PriceBook priceBook;
    public BankAccount bankAccount;
    public List<CustomerGroup> customerGroups;
    public List<InvoiceOrderSurcharge> surcharges;

    public TextView customerPhoneView;
    public TextView customerNameView;
    public ImageView avatarImage;
    public TextView customerDebtText;
    public TextView customerPointText;
    public RelativeLayout customerDebtLayout;
    public RelativeLayout customerPointLayout;
    public LinearLayout changeCustomerLayout;
    public TextView changeCustomerView;
    public LinearLayout deleteCustomerLayout;
    public TextView deleteCustomerView;

    public boolean isPercentDiscount;

    public double prepaidAmount;
    public double netAmount;
    public double invoiceValue;
    public double discountValue;
    public double discountAmount;
    public double excessAmount;
    public int paymentMethod;

    public boolean canChangeDiscount;
    public boolean hasCustomer;
    public String accessToken;
    public long branchIdBackup;
    public long priceBookId;
    public long deliveryDetailId;
    public long customerId;

    public boolean hasCustomerFlag;

    public long selectedCustomerId;

    public double changeAmount;

    public ConfirmDialog pendingDialog;
    public ConfirmDialog discardDialog;
    public PopupWindow customerPopup;
    public TextWatcher customerPayWatcher;
    public ConfirmDialog changeCustomerDialog;

    public boolean isPaying;

    public boolean invoiceSelected;
    public boolean allowPromotionEdit;

    public boolean editMode;
    public boolean isCustomerLoaded;
    public boolean isRefreshing = false;
    public long orderId;

    public int checkedRadioId;
    public int pendingRadioId;
    public boolean isSubTotalApplied;

    public OrderOnline originalOrder;

    public RadioGroup choiceGroup;
    public EditText amountEditText;
    public SwitchCompat discountSwitch;

    public double[] discountValues;
    public long lastSyncTime;
    public long branchId;
    public boolean isDataChanged;
    public boolean isCheckingProgrammatically;
    public double[] discountPair;
    public boolean edited;

    public BranchValueReceiver.Callback branchValueCallback = new BranchValueReceiver.Callback() {
        @Override
        public void onStart() {
            // Only updates the message. The dialog appears later, in onShow.
            progressDialog.setMessage(getString(R.string.loading_get_products_big_size));
        }

        @Override
        public void onShow() {
            progressDialog.show();
        }

        @Override
        public void onResult(int reloadStatus, Bundle data) {
            if (isFinishing()) {
                return;
            }
            // Only status 6 takes this path. Every other status counts as changed data and reloads
            // the order below.
            if (reloadStatus == 6) {
                // Clears the edited flag before the menu is rebuilt, so the menu built from it no
                // longer reflects unsaved edits.
                edited = false;
                supportInvalidateOptionsMenu();
                // An error code of 0 means the data is ready. Any other value only shows a toast,
                // and the empty view is shown either way.
                int mErrorCode = data.getInt("CB_ERROR");
                if (mErrorCode == 0) {
                    Util.onDataReady(EditOrderActivity.this);
                } else {
                    Toast.makeText(EditOrderActivity.this, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
                }
                mRefreshLayout.setVisibility(View.VISIBLE);
                mLnEmptyView.setVisibility(View.VISIBLE);
                mRlWrapRoot.setVisibility(View.GONE);
                mRefreshLayout.setEnabled(true);
                // Here "this" is the callback object, not the activity, so the refresh listener
                // holds this callback.
                mRefreshLayout.setOnRefreshListener(new RefreshListener(this));
            } else {
                // Other screens learn of the reload through this broadcast, which carries the raw
                // status.
                Intent intent = new Intent("action_reload_data_changed");
                intent.putExtra("arg_reload_status", reloadStatus);
                sendBroadcast(intent);
                isDataChanged = true;
                // Sets isDataChanged before the refetch, so the flag is already set while the
                // order is reloaded.
                fetchOrderDetail(false);
            }
            // Runs on both paths, so the progress dialog never stays up after a result.
            hideProgress(EditOrderActivity.this);
        }

        @Override
        public void onError() {
            // Dismisses the dialog before leaving, so it does not stay attached to a window that
            // is going away.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(EditOrderActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
            // NEW_TASK with CLEAR_TASK drops this screen and the rest of the back stack, so Back
            // cannot return to an order after the session has ended.
            startActivity(new Intent(EditOrderActivity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @Override
        public void onTasks(List<TaskManager.Task> pendingTasks) {
            // Throws if taskStore or the task list is null. Apart from these checks, the pending
            // tasks are not used here.
            Objects.requireNonNull(taskStore);
            KotlinChecks.checkNotNullParameter(pendingTasks, "tasks");
        }

        @Override
        public void onDismiss() {
            hideProgress(EditOrderActivity.this);
        }
    };

    public OrderChangeListener orderChangeListener = new OrderChangeListener() {
        @Override
        public void onOrderChanged(ObservedModel model, ChangeSet changeSet) {
            // Changes to an order that is no longer valid are ignored, so it is never recalculated
            // or read.
            if (!order.isValid()) return;
            // The first change outside payment switches the screen into edit mode. Later changes
            // skip this call, because editMode is already set.
            if (!isPaying && !editMode) enterEditMode();
            // Totals are recalculated on the order before the views are refreshed, so the
            // displayed totals always match the current lines.
            OrderUtil.recalculate(order);
            refreshOrderTotals();
        }
    };

    public CalculatorListener calculatorListener;
    public OrderDetailAdapter orderDetailAdapter;
    public OrderOnline order;
    public Call<OrderOnline> orderCall;
    public Call<Customer> customerCall;
    public ConfirmDialog discountDialog;
    public Call<List<ProductWithPromotion>> promotionCall;
    public boolean isAmountMode;

    /**
     * Static, and takes the activity as a parameter. The receiver forwards results to the
     * activity's branchValueCallback, which requires progressDialog to be set before this is
     * called.
     */
    public static void syncBranchValue(EditOrderActivity activity) {
        // The Handler binds to the looper of the calling thread, so callbacks come back on that
        // thread. Call this from the main thread so the callbacks can touch views.
        BranchValueReceiver receiver = new BranchValueReceiver(new Handler());
        receiver.callback = activity.branchValueCallback;
        Intent intent = new Intent(Intent.ACTION_SYNC, null, activity, GetBranchValueService2.class);
        intent.putExtra("arg_receiver", receiver);
        // The price book id is always sent as 0 from here.
        intent.putExtra("arg_pricebook_id", 0);
        // The service is started through ServiceStarter rather than by calling startService
        // directly.
        ServiceStarter.start(activity, intent);
    }

}
