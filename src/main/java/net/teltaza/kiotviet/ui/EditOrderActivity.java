/*
 * Loads one online order from the server by the id in the launching intent and checks that its
 * customer, price book, customer group, delivery partner, area, products and sale channel exist
 * locally; when any is missing it first runs one branch-data sync through GetBranchValueService2.
 * applyOnlineOrder then copies the order into Realm under a fixed local id, rebuilds its lines as
 * OrderDetail rows, binds every panel and registers orderChangeListener, which recomputes totals
 * and switches into edit mode after committed changes. Adapter callbacks and child screens, whose
 * results arrive in onActivityResult by request code, all write to that managed copy inside Realm
 * transactions. Saving runs submitOrder, the optional product and invoice promotion checks,
 * submitOrder2 and uploadOrder, and a successful upload applies the server's order again. Paying
 * builds a local Invoice for InvoiceDetailActivity, whose result drives printing, and onDestroy
 * deletes the working copy.
 */
package net.teltaza.kiotviet.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import io.realm.Case;
import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import kv.miniapp.standard.MiniApp;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.AreaDelivery;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.CustomerGroupDetail;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.DeliveryPartner;
import net.teltaza.kiotviet.io.model.DeliveryServiceAdd;
import net.teltaza.kiotviet.io.model.Formula;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceDetailWrapper;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.InvoicePromotion;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.OrderUpload;
import net.teltaza.kiotviet.io.model.OrderUploadWidgetVersion;
import net.teltaza.kiotviet.io.model.Payment;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductEntities;
import net.teltaza.kiotviet.io.model.ProductSerial;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.io.model.ResponseStatus;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.io.model.Surcharge;
import net.teltaza.kiotviet.io.model.Warranty;
import net.teltaza.kiotviet.receiver.BranchValueReceiver;
import net.teltaza.kiotviet.service.GetBranchValueService2;
import net.teltaza.kiotviet.service.ServiceStarter;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;
import net.teltaza.kiotviet.util.tasksdialogloading.TaskManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.AddressJsonHelper;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.BillContentFormatter;
import unnamed.CancelClickListener;
import unnamed.CloseDialogListener;
import unnamed.ConfirmClickListener;
import unnamed.ConfirmNegativeListener;
import unnamed.ConfirmPositiveListener;
import unnamed.CustomerGroupCheckListener;
import unnamed.CustomerPayWatcher;
import unnamed.CustomerViewUpdater;
import unnamed.DateUtil;
import unnamed.DebtChecker;
import unnamed.DecimalInputFilter;
import unnamed.DeliveryDetailHelper;
import unnamed.DeliveryHelper;
import unnamed.DialogCallbacks;
import unnamed.DialogClickListener;
import unnamed.EditTextTouchListener;
import unnamed.FinishOnDismissCallback;
import unnamed.FocusChangeListener;
import unnamed.HtmlUtils;
import unnamed.InvoiceHelper;
import unnamed.MiniAppConfig;
import unnamed.MiniAppListener;
import unnamed.MiniAppLoader;
import unnamed.MiniAppLoaderImpl;
import unnamed.MiniAppRequest;
import unnamed.MiniAppStateObserver;
import unnamed.MiniAppViewModel;
import unnamed.NavigationClickListener;
import unnamed.OrderCalculator;
import unnamed.OrderHelper;
import unnamed.OrderItemListener;
import unnamed.PaymentMethodHelper;
import unnamed.PaymentMethodSelectedListener;
import unnamed.PopupHelper;
import unnamed.PriceBookConflictListener;
import unnamed.PrintCallback;
import unnamed.PrintDeliveryCallback;
import unnamed.PrintInvoiceCallback;
import unnamed.PromotionRetryListener;
import unnamed.RealmFinder;
import unnamed.RealmQueryFactory;
import unnamed.RefreshListener;
import unnamed.RetryCallback;
import unnamed.SaveClickListener;
import unnamed.SessionManager;
import unnamed.ShareListener;
import unnamed.SnackbarDismissCallback;
import unnamed.SwitchCheckListener;
import unnamed.SyncHelper;

/**
 * Order edit screen.
 * <p>
 * Edits an online order: loads it, checks its references against local data and syncs branch data
 * once if any are missing. It also shows the customer and applies quantity changes made from the
 * adapter.
 * <p>
 * Screen for one online order. It keeps the order being edited and an untouched originalOrder,
 * switches into edit mode on the first change, and routes every child screen's result through
 * onActivityResult by request code.
 * <p>
 * Screen for editing an online order and turning it into an invoice for payment. Edits that would
 * change promoted lines are refused while the order has a promotion, unless allowPromotionEdit is
 * set.
 * <p>
 * Screen for editing an online order. It works on a Realm copy of the order, which onDestroy
 * deletes again, so edits reach the server only through an explicit save.
 */
public class EditOrderActivity extends BaseActivity implements OrderItemListener {


    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Second re-entry guard beside isProcessing. submitOrder2 sets it on entry and returns at once
     * if it is already set. validateDiscount shows its snackbar only while it is set and then
     * clears it together with isProcessing. The upload callbacks, and the submitOrder2 paths that
     * send nothing, also clear it so the next save can run.
     */
    public boolean errorShown = false;

    /**
     * Default Realm instance opened in onCreate and closed in onDestroy. Every managed object this
     * screen holds (order, customer, priceBook, saleChannel and the rest) belongs to it and is
     * used on the main thread; CustomerDetailTask opens a separate instance for its background
     * write.
     */
    public Realm realm;
    /**
     * Created in onCreate from retrofit. fetchOrderDetail, onClickCustomerType and
     * CustomerDetailTask call through it, while uploadOrder and the two promotion checks build
     * clients of their own.
     */
    public AppApi appApi;
    /**
     * Kept so error bodies can be decoded: fetchOrderDetail passes it to Util.showErrorMessage,
     * and the upload callback converts failed bodies into AppResponse with it.
     */
    public Retrofit retrofit;
    /**
     * One-shot flag for the discount dialog. showPromoInput sets it just before it writes the
     * field, and the dialog's afterTextChanged clears it and skips that single change, so text
     * written by code is neither revalidated nor reformatted.
     */
    public boolean isDataLoaded;

    /**
     * Rebound spring that makes the quantity and total labels pulse. updateTotals starts it at 0.1
     * and lets it settle at 0, and calculatorListener maps a value v to a scale of v × 0.5 + 1, so
     * the labels start at 1.05 and shrink back to 1.0. The listener is attached in onResume and
     * removed in onPause.
     */
    public Spring calculator;

    /**
     * Views bound by ButterKnife.bind in onCreate. They are null until that call, so nothing that
     * touches them may run earlier.
     */
    @BindView(R.id.toolbar4addInvoice) public Toolbar mToolbar;
    @BindView(R.id.rv_invoice_detail) public RecyclerView mRvInvoiceDetail;
    @BindView(R.id.scrollBar) public RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.refresh_add_invoice) public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_addInvoice_empty_view) public LinearLayout mLnEmptyView;
    @BindView(R.id.rl_wrap_root) public RelativeLayout mRlWrapRoot;
    @BindView(R.id.et_promo) public EditText mEtPromo;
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
    /**
     * Spinner positions follow paymentMethod: 0 cash, 1 card, 2 transfer, the same mapping that
     * applyOnlineOrder and the bank-account result use.
     */
    @BindView(R.id.sp_payment_method) public SpinnerLastSelected mSnPaymentMethod;
    @BindView(R.id.tv_current_have_pay) public TextView mTvHavePay;
    @BindView(R.id.tv_payment_method_account_selected) public TextView mTvPaymentMethodAccountSelected;
    @BindView(R.id.tv_payment_method_account_number) public TextView mTvPaymentMethodAccountNumber;
    /**
     * mRbExcess and mRbAddToAccount decide, in saveOrderPayment, whether an overpayment is capped
     * at what is due or booked in full. updateRadioButtons picks which of them are visible from
     * the sign of excessAmount.
     */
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

    /**
     * Colours for the delivery status text: cOff when the order's usingCod is 0, cOn otherwise.
     */
    @BindColor(R.color.colorBath) public int cOff;
    @BindColor(R.color.level2border) public int cOn;

    /**
     * Error text that validateDiscount puts on the promo field, and repeats in a snackbar, when
     * the discount amount exceeds invoiceValue.
     */
    @BindString(R.string.dialog_update_invoice_error_discount)
    public String mStrErrorDiscountDialog;
    @BindString(R.string.err_msg_invalid_input) public String mStrInvalidInput;
    @BindString(R.string.loading_create_invoice) public String mStrLoadingCreateInvocie;

    /**
     * customer is filled by showCustomer and by the customer-picker result. customerInfo is filled
     * by loadCustomerGroups from the order's customer id, and submitOrder2 uses its validity and
     * offline flag to decide whether the order may be sent.
     */
    public Customer customer;
    public Customer customerInfo;
    public ProgressDialog progressDialog;
    /**
     * Payment that a save would add. applyOnlineOrder always creates it as a fresh cash payment,
     * the bank-account result switches it to card or transfer, saveOrderPayment sets its amount,
     * and uploadOrder copies it into the upload only when the customer pays more than 0.
     */
    public PaymentOnline paymentOnline;
    /**
     * Sale channel shown in the header. applyOnlineOrder and the 1010 result fall back to the
     * default channel when the id is not stored locally.
     */
    public SaleChannel saleChannel;
    /**
     * Price book currently applied to the order. A default book created by PriceBook.createDefault
     * has id 0 and takes its prices from the products themselves.
     */
    public PriceBook priceBook;
    /**
     * Account picked on the bank-account screen. updatePaymentMethodView shows its bank and
     * number, or a hint when it is null.
     */
    public BankAccount bankAccount;
    /**
     * Groups of the order's customer that carry a discount amount or ratio above 0, rebuilt by
     * loadCustomerGroups in the order of their CustomerGroupDetail ids. The discount dialog lists
     * them as radio buttons, and the customer-picker result takes the first one as the active
     * group.
     */
    public List<CustomerGroup> customerGroups;
    /**
     * Detached copy of the order's surcharges, taken when an order is applied and again after the
     * surcharge screen returns. updateDiscountAmounts computes the surcharge total from it.
     */
    public List<InvoiceOrderSurcharge> surcharges;

    /**
     * Views inside customerPopup, looked up in onCreate. CustomerViewUpdater and the
     * customer-detail response fill them.
     */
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

    /**
     * Chooses how the promo field shows the discount: true shows discountValues[0] as money, false
     * shows discountValues[1] as a percentage. refreshOrderTotals sets it false only when the
     * order has both a discount and a ratio, and saveOrderPayment stores ratio 0 while it is true.
     */
    public boolean isPercentDiscount;

    /**
     * Amount already paid on the order, copied from getTotalPayment by refreshOrderTotals.
     */
    public double prepaidAmount;
    /**
     * invoiceValue minus the discount amount. refreshOrderTotals and updateDiscountAmounts keep it
     * current, showDiscountDialog2 resets it to the raw temp subtotal, and it is the base for
     * surcharges and for the amount a payment may cover.
     */
    public double netAmount;
    /**
     * The order's temp subtotal before any order-level discount; percentages and the discount
     * limit are measured against it.
     */
    public double invoiceValue;
    public double discountValue;
    /**
     * Holds the order's surcharge total: refreshOrderTotals copies order.getSurcharge() into it,
     * and updateDiscountAmounts and the surcharge-screen result recompute it.
     */
    public double discountAmount;
    /**
     * Positive when the customer pays more than is still due, negative when less. For example an
     * invoice of 500,000 with 50,000 discount gives net 450,000; with 20,000 surcharge, 100,000
     * already paid and 400,000 entered, it is 400,000 − (450,000 + 20,000 − 100,000) = 30,000.
     */
    public double excessAmount;
    /**
     * 0 cash, 1 card, 2 transfer. It selects the spinner position, the label in
     * updatePaymentMethodView and the method name written into paymentOnline.
     */
    public int paymentMethod;

    /**
     * Read once in onCreate from the isInvoiceChangeDiscount privilege. Without it the promo type
     * switch and the dialog's input and switch stay disabled, and the discount dialog only opens
     * when the customer has discount groups.
     */
    public boolean canChangeDiscount;
    /**
     * Set after the customer picker returns a stored customer and cleared after removal or a
     * finished upload. While it is set and the order already has a positive payment, the save menu
     * item asks for confirmation first.
     */
    public boolean hasCustomer;
    public String accessToken;
    public long branchIdBackup;
    public long priceBookId;
    /**
     * Server id of the order's delivery detail, remembered by applyOnlineOrder because the local
     * copy is stored under other ids; uploadOrder writes it back onto the upload's delivery
     * detail.
     */
    public long deliveryDetailId;
    /**
     * Customer id of the order as it was applied. onClickCustomer and
     * onClickRemoveCustomerFromInvoice allow changes freely while it is 0, and applyOnlineOrder
     * greys out the change and delete rows when it is set and a payment exists.
     */
    public long customerId;

    public boolean hasCustomerFlag;

    public long selectedCustomerId;

    /**
     * Net amount seen by the last refreshOrderTotals. When the net amount changes, the entered
     * customer payment is reset to 0 so it never refers to an old total.
     */
    public double changeAmount;

    public MaterialDialog pendingDialog;
    /**
     * Built on the first pay result that does not cover the whole order and reused after that; it
     * asks whether the order status should change.
     */
    public MaterialDialog discardDialog;
    /**
     * Full-screen popup built in onCreate that shows the selected customer's card with change,
     * delete, debt and point rows.
     */
    public PopupWindow customerPopup;
    /**
     * Watcher on the customer-pay field, added in applyOnlineOrder and removed in onDestroy.
     */
    public TextWatcher customerPayWatcher;
    /**
     * Built by showChangeCustomerDialog, which only constructs the dialog; the save menu item is
     * what shows it.
     */
    public MaterialDialog changeCustomerDialog;

    /**
     * Set by onClickPay while the invoice screen runs; orderChangeListener does not enter edit
     * mode while it is set. The pay-cancel and customer-detail results clear it.
     */
    public boolean isPaying;

    /**
     * Set when the pay screen returns an invoice. After that, both the upload success and failure
     * paths continue with handleInvoicePrinting for selectedInvoiceId instead of reloading the
     * order.
     */
    public boolean invoiceSelected;
    /**
     * True only when the server status equals the DELIVERING status. While it is false, an order
     * with a promotion refuses line, product, customer, price book and discount changes.
     */
    public boolean allowPromotionEdit;

    /**
     * True once the user has changed something. enterEditMode sets it, which shows the save item
     * and hides the action row; confirmExit asks before discarding while it is set, and a
     * successful upload clears it.
     */
    public boolean editMode;
    /**
     * Read by the discount dialog's text watcher: while it is false, each accepted edit recomputes
     * the other half of discountPair through syncDiscountValues.
     */
    public boolean isCustomerLoaded;
    /**
     * saveOrderPayment marks the order's discount as updated only while this is true.
     */
    public boolean isRefreshing = false;
    /**
     * Server id of the order, read from the "arg_order_id" extra with default 0. It is the fetch
     * key, the upload id and the orderId of the local invoice built by onClickPay.
     */
    public long orderId;

    /**
     * Id of the radio button of the customer's active group in the discount dialog; ids there run
     * from 1 in list order, and showDiscountDialog checks it again each time the dialog opens.
     */
    public int checkedRadioId;
    public int pendingRadioId;
    /**
     * Lets refreshOrderTotals keep discountValues when the order has no lines. It is true after an
     * amount-based recalculation, false after a ratio-based one, and showDiscountDialog holds it
     * true only while it writes the dialog's field.
     */
    public boolean isSubTotalApplied;

    /**
     * Detached snapshot of the order taken inside applyOnlineOrder's transaction, so it keeps the
     * applied state and no later edits. Printing, sharing and CustomerDetailTask read from it,
     * never from the live order.
     */
    public OrderOnline originalOrder;

    /**
     * Widgets of the discount dialog, found once in showDiscountDialog2 and reused until
     * loadCustomerGroups drops the dialog.
     */
    public RadioGroup choiceGroup;
    public EditText amountEditText;
    public SwitchCompat discountSwitch;

    /**
     * Applied discount as a pair: [0] the amount, [1] the percentage of invoiceValue. It is
     * allocated in onCreate before the order loads, because refreshOrderTotals writes both slots.
     */
    public double[] discountValues;
    /**
     * Time at which the working copy was taken; uploadOrder sends it as the execute date.
     */
    public long lastSyncTime;
    /**
     * Customer id that loadCustomerGroups last found for the order, or 0. refreshOrderTotals
     * compares it with the order's customer to reset amountPaid, and submitOrder2 uploads straight
     * away when it and the order's customer are both 0.
     */
    public long branchId;
    /**
     * Set after a branch-data sync finishes with any status other than 6. From then on
     * fetchOrderDetail starts no further sync; it checks the products instead and refuses to apply
     * an order that still names a missing one.
     */
    public boolean isDataChanged;
    /**
     * Held true by showDiscountDialog while it checks the group radio and the switch from code;
     * the dialog's text watcher returns at once while it is set.
     */
    public boolean isCheckingProgrammatically;
    /**
     * Working pair for the discount dialog, [0] amount and [1] percentage, copied from
     * discountValues when the dialog opens. validatePromoInput writes the half that was typed and
     * syncDiscountValues derives the other half.
     */
    public double[] discountPair;
    /**
     * True once an order has been applied from the server and false after a failed branch sync.
     * onPrepareOptionsMenu shows the info and print items only while it is set.
     */
    public boolean edited;

    /**
     * Receives progress from GetBranchValueService2 through the BranchValueReceiver made in
     * syncBranchValue. onStart and onShow reuse progressDialog, and onResult either gives up with
     * an empty, pull-to-refresh view or reloads the order.
     */
    public BranchValueReceiver.Callback branchValueCallback = new BranchValueReceiver.Callback() {
        @Override
        public void onStart() {
            progressDialog.setMessage(getString(R.string.loading_get_products_big_size));
        }

        @Override
        public void onShow() {
            progressDialog.show();
        }

        @Override
        public void onResult(int reloadStatus, Bundle data) {
            // Results can arrive after the screen has started finishing; they then touch no views.
            if (isFinishing()) {
                return;
            }
            // Status 6 ends the attempt: edited goes back to false so the info and print items
            // disappear, and only the empty view stays visible. An error code of 0 still lets
            // Util.onDataReady run before that.
            if (reloadStatus == 6) {
                edited = false;
                supportInvalidateOptionsMenu();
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
                // A pull on the empty view loads the order again.
                mRefreshLayout.setOnRefreshListener(new RefreshListener(EditOrderActivity.this));
            } else {
                // Any other status is broadcast to other screens and the order is fetched again.
                // Because isDataChanged is now set, that fetch starts no second sync.
                Intent intent = new Intent("action_reload_data_changed");
                intent.putExtra("arg_reload_status", reloadStatus);
                sendBroadcast(intent);
                isDataChanged = true;
                fetchOrderDetail(false);
            }
            // Runs after both branches, so the spinner stops and the progress dialog closes either
            // way.
            hideProgress(EditOrderActivity.this);
        }

        @Override
        public void onError() {
            // The service reports an invalid session; the whole task is cleared and the login
            // screen becomes its root.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(EditOrderActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
            startActivity(new Intent(EditOrderActivity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @Override
        public void onTasksChanged(List<TaskManager.Task> pendingTasks) {
            // Forwards the service's pending task list to the PopupHelper made in onCreate.
            dataStore.onTasksChanged(pendingTasks);
        }

        @Override
        public void onDismiss() {
            hideProgress(EditOrderActivity.this);
        }
    };

    /**
     * Registered on the managed order at the end of applyOnlineOrder and removed before an
     * upload's result is stored and in onDestroy. Any committed change to the order, including
     * this screen's own writes, recalculates totals and redraws them, and the first one switches
     * into edit mode unless a payment is under way.
     */
    public RealmObjectChangeListener<OrderOnline> orderChangeListener = new RealmObjectChangeListener<OrderOnline>() {
        @Override
        public void onChange(OrderOnline model, ObjectChangeSet changeSet) {
            // The order can be deleted from Realm (on an expired session or in onDestroy) while a
            // notification is still pending, and a deleted object must not be read.
            if (!order.isValid()) return;
            if (!isPaying && !editMode) enterEditMode();
            OrderCalculator.updateOrderTotals(order);
            refreshOrderTotals();
        }
    };

    public SimpleSpringListener calculatorListener;
    public OrderDetailAdapter orderDetailAdapter;
    public OrderOnline order;
    public Call<OrderOnline> orderCall;
    public Call<Customer> customerCall;
    public MaterialDialog discountDialog;
    public Call<List<ProductWithPromotion>> promotionCall;
    public boolean isAmountMode;

    public static void syncBranchValue(EditOrderActivity activity) {
        // The Handler belongs to the calling thread's looper, so branchValueCallback runs there.
        // Price book id 0 is sent with the request.
        BranchValueReceiver receiver = new BranchValueReceiver(new Handler());
        receiver.callback = activity.branchValueCallback;
        Intent intent = new Intent(Intent.ACTION_SYNC, null, activity, GetBranchValueService2.class);
        intent.putExtra("arg_receiver", receiver);
        intent.putExtra("arg_pricebook_id", 0);
        ServiceStarter.start(activity, intent);
    }

    // fields used by the other parts of the class

    public boolean isProcessing;
    public double amountPaid;
    public long customerGroupId;
    public MaterialDialog cancelDialog;
    public PopupHelper dataStore;
    public long selectedInvoiceId;

    private static final int REQUEST_CODE_SELECT_BANK_ACCOUNT = 1001;
    private static final int REQUEST_CODE_SELECT_CUSTOMER = 1002;
    private static final int REQUEST_CODE_SELECT_PRICE_BOOK = 1003;
    private static final int REQUEST_CODE_ADD_PRODUCT = 1006;
    private static final int REQUEST_CODE_PAY_ORDER = 1013;

    /**
     * Copies the order loaded from the server into a local Realm working copy and binds it to the screen.
     */
    public static void applyOnlineOrder(EditOrderActivity activity, OrderOnline orderOnline) {
        // Records when this copy was taken; uploadOrder sends it back as the execute date.
        activity.lastSyncTime = System.currentTimeMillis();
        // Every working copy uses the same local primary key, -2, so copyToRealmOrUpdate below
        // replaces an earlier copy rather than adding another.
        orderOnline.setId(-2L);
        // Total of the server's line subtotals, taken before the lines are moved out; it is used
        // only as the base for ratio surcharges that arrive without a value.
        double orderDetailTotal = 0;
        for (OrderDetailOnline item : orderOnline.getOrderDetails()) {
            orderDetailTotal += item.getSubTotal();
        }

        // The server lines go to a plain list and the order's own list is emptied, so the Realm
        // copy carries none of them; they are rebuilt below as OrderDetail rows, and the plain
        // list is also kept on originalOrder for printing.
        List<OrderDetailOnline> orderDetails = new ArrayList<>(orderOnline.getOrderDetails());
        orderOnline.getOrderDetails().clear();
        // The copy is placed in the current session branch, whatever branch the server reports.
        orderOnline.setBranchId(SessionManager.getBranchId(activity));

        // Each copied surcharge gets a local id that is unique within this order
        long[] listIdInsufSur = new long[orderOnline.getInvoiceOrderSurcharges().size()];
        int n = 0;
        List<InvoiceOrderSurcharge> apiSurs = new ArrayList<>(orderOnline.getInvoiceOrderSurcharges());
        orderOnline.getInvoiceOrderSurcharges().clear();

        for (InvoiceOrderSurcharge api : apiSurs) {
            InvoiceOrderSurcharge local = new InvoiceOrderSurcharge(api);
            // The id starts at the current time and is raised by 1 for each earlier id it equals.
            // Two surcharges copied in the same millisecond t get t and t + 1.
            long id = System.currentTimeMillis();
            for (int i = 0; i < listIdInsufSur.length; i++) {
                if (listIdInsufSur[i] == id) {
                    id += 1;
                }
            }
            listIdInsufSur[n++] = id;
            // The server id stays in idServer, so uploadOrder can send an existing surcharge under
            // its server id and a new one under a local id.
            local.setIdServer(api.getId());
            local.setId(id);
            // A ratio surcharge that arrives without a value gets one from the lines total minus
            // the order discount. Lines of 1,000,000 with 100,000 discount and a ratio of 5 give
            // 900,000 × 5 / 100 = 45,000.
            if (local.getSurValueRatio() != 0 && local.getSurValue() == 0) {
                double surValueRatio = local.getSurValueRatio();
                local.setSurValue((orderDetailTotal - orderOnline.getDiscount()) * surValueRatio / 100d);
            }
            orderOnline.getInvoiceOrderSurcharges().add(local);
        }

        // Same for the copied payments
        long[] listIdInsufPay = new long[orderOnline.getPayments().size()];
        int k = 0;
        List<PaymentOnline> apiPay = new ArrayList<>(orderOnline.getPayments());
        orderOnline.getPayments().clear();
        for (PaymentOnline api : apiPay) {
            PaymentOnline local = new PaymentOnline(api);
            long id = System.currentTimeMillis();
            for (int i = 0; i < listIdInsufPay.length; i++) {
                if (listIdInsufPay[i] == id) {
                    id += 1;
                }
            }
            listIdInsufPay[k++] = id;
            // Same split for payments: idServer keeps the server id and the local id comes from
            // the clock.
            local.setIdServer(api.getId());
            local.setId(id);
            orderOnline.getPayments().add(local);
        }

        // One transaction covers normalising, copying and rebuilding the lines, up to the commit
        // after originalOrder is taken.
        activity.realm.beginTransaction();
        OrderHelper.normalize(orderOnline);
        // Promotion ids are the current time plus the index, so each promotion of this order gets
        // a different id.
        for (int i = 0; i < orderOnline.getInvoicePromotions().size(); i++) {
            orderOnline.getInvoicePromotions().get(i).setId(System.currentTimeMillis() + i);
        }
        // From here on activity.order is the managed copy, and every later write goes through it.
        activity.order = activity.realm.copyToRealmOrUpdate(orderOnline);

        // Total = subtotal − discount value + surcharge; for example 800,000 − 50,000 + 20,000 =
        // 770,000.
        double tempPayment = activity.order.getSubTotal() - activity.order.getDiscountValue();
        activity.order.setTotal(activity.order.getSurcharge() + tempPayment);

        Realm realm = activity.realm;
        OrderOnline order = activity.order;
        // The product map is refilled below with one entry per product id; a later line for the
        // same product replaces the earlier entry.
        order.getSaItemDetails().clear();

        // Distinct product ids; only their count is used, as the first position when positions
        // count down.
        List<Long> productIds = new ArrayList<>();
        for (OrderDetailOnline item : orderDetails) {
            if (!productIds.contains(item.getProductId())) {
                productIds.add(Long.valueOf(item.getProductId()));
            }
        }

        // Masters are numbered in the configured sort direction; their units share the master's position
        int position;
        // With setting 0, masters are numbered downward from the count of distinct products,
        // otherwise upward from 1. Three products give masters 3, 2, 1 or 1, 2, 3. A unit line
        // takes the position of its master seen earlier, or 0 if none was seen, and does not
        // advance the counter.
        if (SessionManager.getSettings(realm).realmGet$sortProductInInvoiceBy() == 0) {
            position = productIds.size();
        } else {
            position = 1;
        }
        HashMap<Long, Integer> masterPositions = new HashMap<>();
        for (OrderDetailOnline item : orderDetails) {
            OrderDetail detail = new OrderDetail();
            detail.setId(item.getId());
            int nextPosition;
            // A null master flag counts as a master line, the same rule setMaster applies below.
            if (item.isMaster() != null && !item.isMaster()) {
                detail.setPositionInList(masterPositions.get(item.getProductId()) != null
                        ? masterPositions.get(item.getProductId()).intValue() : 0);
                nextPosition = position;
            } else {
                nextPosition = SessionManager.getSettings(realm).realmGet$sortProductInInvoiceBy() == 0
                        ? position - 1 : position + 1;
                detail.setPositionInList(position);
                masterPositions.put(item.getProductId(), position);
            }
            detail.setMaster(item.isMaster() == null || item.isMaster().booleanValue());
            detail.setProductId(item.getProductId());
            detail.setProductCode(item.getProductCode());
            detail.setProductName(item.getProductSName());
            detail.setDiscount(item.getDiscount());
            detail.setDiscountRatio(item.getDiscountRatio());
            detail.setPrice(item.getPrice());
            detail.setOriginPrice(item.getPrice());
            detail.setUnitPrice(item.getPrice());
            detail.setProductUnit(item.getUnit());
            detail.setQuantity(item.getQuantity());
            detail.setQuantityTemp(item.getQuantity());
            detail.setDeliveryQty(item.getDeliveryQty());
            detail.setNote(item.getNote());
            detail.setOrderId(item.getOrderId());
            // Sell price is the unit price minus the per-unit discount; 100,000 with 5,000 off
            // gives 95,000.
            detail.setSellPrice(item.getPrice() - item.getDiscount());
            detail.setSubTotal(item.getSubTotal());
            detail.setProductFormulaHistoryId(item.getProductFormulaHistoryId());
            detail.setSalePromotionId(item.getSalePromotionId());
            // The local product supplies the full name, stock, reserved count, batch and serial
            // flags, attributes and weight. When it is missing those stay unset and the category
            // becomes 0.
            RealmQuery<Product> productQuery = new RealmQuery<>(realm, Product.class);
            productQuery.equalTo("id", item.getProductId());
            Product product = productQuery.findFirst();
            if (product != null) {
                detail.setProductFullName(product.getFullName());
                detail.setBatchExpireControl(product.isBatchExpireControl());
                detail.setProductSerialImei(product.getIsLotSerialControl());
                detail.setProductQuantity(product.getOnHand());
                detail.setReserved(product.getReserved());
                detail.setProductAttrs(OrderHelper.getProductAttributes(product).toString());
                // A product's own weight is taken when it is not a unit of another product, when
                // its conversion value is not positive, or when it has a weight of its own;
                // otherwise the master's weight times the conversion value is used, and nothing is
                // set when the master is missing.
                if (product.getMasterProductId() == 0L && product.getMasterUnitId() == 0L
                        || !(product.getConversionValue() > 0.0) || product.getWeight() != 0.0) {
                    double weight = product.getWeight();
                    detail.setWeight(weight);
                } else {
                    // Unit without its own weight: take the weight of its master product
                    RealmQuery masterQuery = RealmQueryFactory.createQuery(realm, realm, Product.class);
                    Product masterProduct = (Product) RealmFinder.findFirstByField(product.getMasterProductId() != 0L
                            ? product.getMasterProductId() : product.getMasterUnitId(), masterQuery, "id");
                    if (masterProduct != null) {
                        double weight = masterProduct.getWeight();
                        detail.setWeight(product.getConversionValue() * weight);
                    }
                }
            }
            // Material ids hold a JSON list of Formula objects. Each parsed formula gets a
            // time-based id raised by 1 per item; when parsing fails the line keeps no formulas
            // and the error is only printed.
            if (item.getProductFormulaHistories() != null
                    && !TextUtils.isEmpty(item.getProductFormulaHistories().getMaterialIds())) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    List formulas = mapper.readValue(item.getProductFormulaHistories().getMaterialIds(),
                            new TypeReference<List<Formula>>() {
                            });
                    long formulaId = System.currentTimeMillis();
                    for (Formula formula : (List<Formula>) formulas) {
                        formula.setId(formulaId);
                        formulaId = 1L + formulaId;
                    }
                    detail.getFormulas().addAll(formulas);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            detail.setCategoryId(product != null ? product.getCategoryId() : 0L);
            // The line goes into the temp list, which the adapter shows, and into the product map;
            // then the counter moves to the next master position.
            order.getOrderDetailsTemp().add(detail);
            order.getSaItemDetails().put(detail.getProductId(), detail);
            position = nextPosition;
        }
        // The order's detail list is cleared only after every line has been copied into the temp
        // list, whose sums the screen shows.
        order.getOrderDetails().clear();
        OrderCalculator.updateOrderTotals(order);

        if (orderOnline.getDeliveryDetail() != null) {
            // The server's delivery id is remembered because the copy stored below may be saved
            // under another id.
            activity.deliveryDetailId = orderOnline.getDeliveryDetail().getId();
            DeliveryDetail deliveryDetailDto = new DeliveryDetail(orderOnline.getDeliveryDetail(), true);
            // Auto weight stays on only when the sum of weight × quantity over the lines equals
            // the stored weight exactly. Lines of 2 × 0.5 and 1 × 1.0 sum to 2.0, so a stored 2.0
            // keeps it on and any other value turns it off.
            double weightTemp = 0;
            for (OrderDetail detail : activity.order.getOrderDetailsTemp()) {
                weightTemp += detail.getWeight() * detail.getQuantity();
            }
            if (weightTemp != deliveryDetailDto.getWeight()) {
                deliveryDetailDto.setAutoWeight(false);
            } else {
                deliveryDetailDto.setAutoWeight(true);
            }

            // Parse "address, ward, district, province - phone"
            String customerAddressOrigin = deliveryDetailDto.getBranchTakingAddressStr();
            long provinceId = deliveryDetailDto.getBranchTakingAddressId();

            PickupAddress pickupAddress = null;
            try {
                // The string is cut from the end: for "A, W, D, P - N" this gives phone N,
                // province P, district D, ward W and address A, with the location stored as "P -
                // D". A null string, or one missing a separator, ends in the catch and leaves
                // pickupAddress null.
                int index2 = customerAddressOrigin.lastIndexOf(" - ");
                String phone = customerAddressOrigin.substring(index2 + 3);
                customerAddressOrigin = customerAddressOrigin.substring(0, index2);

                index2 = customerAddressOrigin.lastIndexOf(", ");
                String provinceName = customerAddressOrigin.substring(index2 + 2);
                customerAddressOrigin = customerAddressOrigin.substring(0, index2);

                index2 = customerAddressOrigin.lastIndexOf(", ");
                String districtName = customerAddressOrigin.substring(index2 + 2);
                customerAddressOrigin = customerAddressOrigin.substring(0, index2);

                index2 = customerAddressOrigin.lastIndexOf(", ");
                String wardName = customerAddressOrigin.substring(index2 + 2);
                String address = customerAddressOrigin.substring(0, index2);

                pickupAddress = new PickupAddress();
                pickupAddress.setAddress(address);
                pickupAddress.setContactNumber(phone);
                pickupAddress.setWardName(wardName);
                pickupAddress.setLocationName(provinceName + " - " + districtName);
            } catch (Exception e) {
                pickupAddress = null;
            }

            // Only a fully parsed address replaces the stored address JSON; otherwise the detail
            // keeps what the server sent.
            if (pickupAddress != null) {
                pickupAddress.setId(provinceId);
                deliveryDetailDto.setBranchTakingAddressId(provinceId);
                deliveryDetailDto.setBranchTakingAddressJson(AddressJsonHelper.toJson(pickupAddress));
            }

            // Sender fields are copied from the branch-taking address whenever the detail has one.
            if (deliveryDetailDto.getBranchTakingAddress() != null) {
                deliveryDetailDto.setSenderAddress(deliveryDetailDto.getBranchTakingAddress().getAddress());
                deliveryDetailDto.setSenderLocationId(deliveryDetailDto.getBranchTakingAddress().getLocationId());
                deliveryDetailDto.setSenderWardId(deliveryDetailDto.getBranchTakingAddress().getWardId());
                deliveryDetailDto.setSenderMobile(deliveryDetailDto.getBranchTakingAddress().getContactNumber());
            }

            // The detail is saved through DeliveryHelper first; then a managed copy is attached to
            // the order and COD is switched on.
            DeliveryHelper.save(activity, activity.realm, deliveryDetailDto);

            activity.order.setInvoiceDeliveries(activity.realm.copyToRealmOrUpdate(deliveryDetailDto));
            activity.order.setUsingCod(1);
        }

        // thanh toan so tien vuot xem khoan tra lai
        activity.order.setExcessAmount(true);
        // Purchase time is kept in milliseconds, parsed from the server's purchase date.
        activity.order.setPurchasedTime(DateUtil.parseDateTime(orderOnline.getPurchaseDate()));
        // The snapshot is taken inside the transaction after all writes above, so it holds the
        // rebuilt lines and delivery but no user edit; the server's original lines are attached
        // for printing.
        activity.originalOrder = activity.realm.copyFromRealm(activity.order);
        activity.originalOrder.setOrderDetailForPrints(orderDetails);
        activity.realm.commitTransaction();

        // Stored before the views are bound; the customer rows in the popup and the change and
        // remove handlers read it.
        activity.customerId = activity.order.getCustomerId();
        activity.orderDetailAdapter.order = activity.order;

        // Detached copy, so surcharge totals can be computed outside a transaction.
        activity.surcharges = activity.realm.copyFromRealm(activity.order.getInvoiceOrderSurcharges());

        // Runs before the price-book check because that check reads the customer that showCustomer
        // loads.
        activity.showCustomer(activity.order.getCustomerId());

        activity.priceBook = (PriceBook) RealmFinder.findFirstByField(activity.order.getPriceBookId(),
                RealmQueryFactory.createQuery(activity.realm, activity.realm, PriceBook.class), "id");
        // A missing book, or one not valid for this customer, is replaced by the default book,
        // which is stored in its own transaction.
        if (activity.priceBook == null
                || !OrderHelper.isPriceBookValid(activity, activity.realm, activity.priceBook, activity.customer)) {
            activity.priceBook = PriceBook.createDefault(activity);
            activity.realm.beginTransaction();
            activity.realm.copyToRealmOrUpdate(activity.priceBook);
            activity.realm.commitTransaction();
        }

        activity.mTvPriceBook.setText(activity.priceBook.getName(activity));
        activity.orderDetailAdapter.notifyDataSetChanged();

        RealmQuery saleChannelQuery = RealmQueryFactory.createQuery(activity.realm, activity.realm, SaleChannel.class);
        saleChannelQuery.equalTo("id", activity.order.getSaleChannelId());
        activity.saleChannel = (SaleChannel) saleChannelQuery.findFirst();
        if (activity.saleChannel == null)
            activity.saleChannel = SaleChannel.getDefaultSaleChannel(activity);

        activity.orderDetailAdapter.setData(activity.order.getOrderDetailsTemp());

        // paymentOnline is always a new cash payment here, so paymentMethod always resolves to 0
        // at this point; the mapping gives 1 for "Card" and 2 for "Transfer".
        activity.paymentOnline = new PaymentOnline();

        activity.paymentOnline.setMethod("Cash");
        PaymentOnline paymentOnline = activity.paymentOnline;
        activity.paymentMethod = paymentOnline != null && !paymentOnline.getMethod().equals("Cash") ?
                paymentOnline.getMethod().equals("Card") ? 1 :
                        paymentOnline.getMethod().equals("Transfer") ? 2 : 0 : 0;

        // Runs after paymentOnline and the price book exist, because refreshOrderTotals and the
        // loadCustomerGroups call inside it read them.
        activity.refreshOrderTotals();

        activity.setTitle(activity.order.getCode());

        // The delivery row shows when the retailer uses COD or the order already does; its text
        // and colour follow the order's usingCod.
        if (SessionManager.getRetailerSettings(activity.realm).getUseCod() || activity.order.getUsingCod() == 1) {
            activity.findViewById(R.id.l_delivery_info).setVisibility(View.VISIBLE);
            activity.mTvDeliveryStatus.setText(activity.getString(activity.order.getUsingCod() == 0
                    ? R.string.delivery_info_off : R.string.delivery_info_on));
            activity.mTvDeliveryStatus.setTextColor(activity.order.getUsingCod() == 0 ? activity.cOff : activity.cOn);
        } else {
            activity.findViewById(R.id.l_delivery_info).setVisibility(View.GONE);
        }

        // The surcharge row disappears when the retailer setting for surcharges is off.
        if (!SessionManager.getRetailerSettings(activity.realm).getUseSurcharge())
            activity.findViewById(R.id.rl_wrap_surcharge).setVisibility(View.GONE);

        // The spinner is set to paymentMethod before its listener is attached.
        activity.updatePaymentMethodView();
        activity.mSnPaymentMethod.setSelection(activity.paymentMethod);
        activity.mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(new PaymentMethodSelectedListener(activity));

        // The already-paid row shows only when the order has payments whose total is above 0.
        if (activity.order.getPayments() != null && activity.order.getPayments().size() > 0
                && activity.order.getTotalPayment() > 0) {
            activity.findViewById(R.id.rl_wrap_have_pay).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.divider_have_pay).setVisibility(View.VISIBLE);

            activity.mTvHavePay.setText(Util.formatNumber(activity.order.getTotalPayment()));
        } else {
            activity.findViewById(R.id.rl_wrap_have_pay).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_have_pay).setVisibility(View.GONE);
        }

        activity.mEdtNote.setText(activity.order.getDescription());
        activity.mEdtNote.setOnTouchListener(new EditTextTouchListener(activity));

        // The watcher is kept in a field so onDestroy can remove it.
        CustomerPayWatcher watcher = new CustomerPayWatcher(activity);
        activity.customerPayWatcher = watcher;
        activity.mEtCustomerPay.addTextChangedListener(watcher);

        // Content replaces the empty view, and pull-to-refresh stays off while an order is shown.
        activity.mRlWrapRoot.setVisibility(View.VISIBLE);
        activity.mRefreshLayout.setVisibility(View.GONE);
        activity.mLnEmptyView.setVisibility(View.GONE);
        activity.mRefreshLayout.setRefreshing(false);
        activity.mRefreshLayout.setEnabled(false);

        activity.mTvSaleChannelTitle.setText(activity.saleChannel.getName(activity));
        activity.mTvSaleChannelTitle.setCompoundDrawablesWithIntrinsicBounds(
                activity.saleChannel.getDrawbleImage(activity), null, null, null);
        // From here on, committed changes to the order run orderChangeListener.
        activity.order.addChangeListener(activity.orderChangeListener);

        // A customer who has already paid can no longer be changed or removed
        if (activity.customerId != 0 && activity.order.getTotalPayment() > 0) {
            activity.changeCustomerView.setTextColor(ContextCompat.getColor(activity, R.color.secondary_text));
            activity.deleteCustomerView.setTextColor(ContextCompat.getColor(activity, R.color.secondary_text));
            activity.changeCustomerLayout.setClickable(false);
            activity.deleteCustomerLayout.setClickable(false);
        }

        // With the default partner, the extra services string is split into fields: ShipperNote,
        // PaymentBy, the tip count and Coupon are stored directly, and the four flag codes are
        // joined. GBH and PREPAID build ",GBH,PREPAID", stored as "GBH,PREPAID".
        if (activity.order.getDeliveryDetail() != null && activity.order.getDeliveryDetail().isUseDefaultPartner()) {

            DeliveryDetail d = activity.order.getDeliveryDetail();

            RealmQuery branchQuery = RealmQueryFactory.createQuery(activity.realm, activity.realm, Branch.class);
            branchQuery.equalTo("id", SessionManager.getBranchId(activity));
            Branch branch = (Branch) branchQuery.findFirst();
            StringBuilder sb = new StringBuilder();
            activity.realm.beginTransaction();
            for (DeliveryServiceAdd serviceAdd
                    : (ArrayList<DeliveryServiceAdd>) (ArrayList) Util.parseServiceAdd(d.getServiceAdd())) {
                String svName = serviceAdd.getCode();
                switch (svName) {
                    case "ShipperNote":
                        d.setShipperNote(serviceAdd.getValue());
                        break;
                    case "PaymentBy":
                        d.setPaymentBy(serviceAdd.getValue());
                        break;
                    case "NUM_EXTRA_SERVICE_TIP":
                        d.setNumExtraServiceTip(serviceAdd.getValue());
                        break;
                    case "Coupon":
                        d.setCoupon(serviceAdd.getValue());
                        break;
                    case "GBH":
                        sb.append(",").append("GBH");
                        break;
                    case "GNG":
                        sb.append(",").append("GNG");
                        break;
                    case "ROUND-TRIP":
                        sb.append(",").append("ROUND-TRIP");
                        break;
                    case "PREPAID":
                        sb.append(",").append("PREPAID");
                        break;
                    default:
                        break;
                }
            }
            if (!TextUtils.isEmpty(sb))
                d.setOrderService(sb.substring(1, sb.length()));
            // When no branch-taking address is set (id -1 or 0), the sender details come from the
            // current branch.
            if (d.getBranchTakingAddressId() == -1 || d.getBranchTakingAddressId() == 0) {
                d.setSenderWardId(branch.getWardId());
                d.setSenderMobile(branch.getContactNumber());
                d.setSenderAddress(branch.getAddress());
                d.setSenderLocationId(branch.getLocationId());
            }
            activity.realm.commitTransaction();
        }

        // Only a DELIVERING order allows its promoted lines to be changed; the adapter gets the
        // same flag.
        activity.allowPromotionEdit = orderOnline.getStatus() == OrderOnline.OrderStatus.DELIVERING.getStatus();
        OrderDetailAdapter orderDetailAdapter = activity.orderDetailAdapter;
        orderDetailAdapter.editPromotion = activity.allowPromotionEdit;
        orderDetailAdapter.notifyDataSetChanged();

        activity.showPromotions();
    }

    public static void hideProgress(EditOrderActivity activity) {
        // The refresh spinner stops every time; the dialog is touched only while the screen is not
        // finishing.
        activity.mRefreshLayout.setRefreshing(false);
        if (!activity.isFinishing()) {
            ProgressDialog progressDialog = activity.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                activity.progressDialog.cancel();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Lines of a promoted order cannot be opened unless the order is delivering.
        if (order.hasPromotion() && !allowPromotionEdit) {
            showPromotionLockedToast();
            return;
        }

        OrderDetail sodet = orderDetailAdapter.items.get(position);
        Intent intent;
        // Serial or IMEI products open the IMEI editor with their product id; others open the
        // plain editor. Both return under code 1005, which recalculates the order.
        if (sodet.isProductSerialImei()) {
            intent = new Intent(this, InvoiceItemImeiActivity.class);
            intent.putExtra("arg_product_id", sodet.getProductId());
        } else {
            intent = new Intent(this, InvoiceItemActivity.class);
        }
        intent.putExtra("arg_type", 1);
        intent.putExtra("arg_invoice", order.getId());
        intent.putExtra("arg_invoice_detail_id", sodet.getId());
        startActivityForResult(intent, 1005);
    }

    @Override
    public void clearPromotionsForProduct(long productID) {
        // Collects line ids, not product ids, together with the matching promotion ids.
        ArrayList<Long> relatedProductIds = new ArrayList<>();
        ArrayList<Long> invoicePromotionIds = new ArrayList<>();

        realm.beginTransaction();
        // Promotions tied to the given product; a promoted line is removed only when its
        // salePromotionId matches one of them.
        RealmResults<InvoicePromotion> mInvoicePromotions = order.getInvoicePromotions().where()
                .equalTo("relatedProductId", productID)
                .findAll();

        RealmResults<OrderDetail> orderDetails = order.getOrderDetailsTemp().where()
                .notEqualTo("salePromotionId", 0L)
                .findAll();
        for (OrderDetail orderDetail : orderDetails) {
            InvoicePromotion invoicePromotion = mInvoicePromotions.where()
                    .equalTo("salePromotionId", orderDetail.getSalePromotionId())
                    .findFirst();
            if (invoicePromotion != null) {
                relatedProductIds.add(orderDetail.getId());
                invoicePromotionIds.add(invoicePromotion.getId());
            }
        }

        boolean doSubmitSuccess = false;
        // Lines and promotions are deleted in the same transaction, and the list and promotion
        // panel are redrawn only when something was removed.
        if (relatedProductIds.size() > 0) {
            order.getOrderDetailsTemp().where()
                    .in("id", relatedProductIds.toArray(new Long[0]))
                    .findAll().deleteAllFromRealm();
            order.getInvoicePromotions().where()
                    .in("id", invoicePromotionIds.toArray(new Long[0]))
                    .findAll().deleteAllFromRealm();
            doSubmitSuccess = true;
        }

        realm.commitTransaction();
        if (doSubmitSuccess) {
            orderDetailAdapter.setData(order.getOrderDetailsTemp());
            showPromotions();
        }
    }

    public final void computeAmountDue() {
        // What the customer pays against what is still due: due = net + surcharge − already paid.
        // See the example on excessAmount.
        excessAmount = amountPaid - (netAmount + discountAmount - prepaidAmount);
    }

    /* Checks the invoice promotions available */
    public final boolean checkInvoicePromotions() {
        // Sends one entity carrying the order subtotal as invoice value; the filter leaves
        // product-level fields out of InvoiceEntity. The method always returns false and works
        // through its callback.
        ProductEntities productEntities = new ProductEntities();
        productEntities.setRetailerId(SessionManager.getRetailer(realm).getId());
        productEntities.setBranchId(SessionManager.getBranchId(this));
        productEntities.setUserId(order.getSoldById());
        productEntities.setPurchaseDate(DateUtil.formatServerDate(Calendar.getInstance().getTimeInMillis()));
        if (customer != null) {
            productEntities.setCustomerId(customer.getId());
            productEntities.setCustomerDob(customer.getBirthDate());
            productEntities.setCustomerGroupIds(customer.getCustomerGroupsId());
        }
        productEntities.setFromOrder(true);
        ArrayList<ProductEntities.Entity> entities = new ArrayList<>();
        ProductEntities.Entity entity = new ProductEntities.Entity();
        entity.setInvoiceValue(order.getSubTotal());
        entities.add(entity);
        productEntities.setEntites(entities);

        SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
        List<String> hashSet = new ArrayList<>();
        hashSet.add("ProductId");
        hashSet.add("CategoryId");
        hashSet.add("MasterProductId");
        hashSet.add("IsRewardPoint");
        hashSet.add("Quantity");
        hashSet.add("Quantity");
        hashSet.add("Unit");
        simpleFilterProvider.addFilter("InvoiceEntity", SimpleBeanPropertyFilter.serializeAllExcept(new HashSet<>(hashSet)));

        AppApi kvClient = ApiClientFactory.createRetrofitWithFilter(this, false, simpleFilterProvider).create(AppApi.class);
        promotionCall = kvClient.getAvailableSalePromotionForProduct(productEntities);
        promotionCall.enqueue(new Callback<List<ProductWithPromotion>>() {
            @Override
            public void onResponse(Call<List<ProductWithPromotion>> call, Response<List<ProductWithPromotion>> response) {
                // The progress dialog closes on every response before the result is examined.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    List<ProductWithPromotion> data = response.body();
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    boolean isExisted = false;
                    for (ProductWithPromotion product : data) {
                        if (product.getSalePromotions().size() > 0) {
                            isExisted = true;
                            break;
                        }
                    }

                    // Any product with a promotion opens the invoice-promotion screen under code
                    // 1117. No promotion, any other error and any network failure all go straight
                    // to submitOrder2, so a promotion lookup never blocks a save.
                    if (isExisted) {
                        Intent intent = new Intent(EditOrderActivity.this, InvoicePromotionActivity.class);
                        try {
                            intent.putExtra("arg_list_salepromotion",
                                    objectMapper.writeValueAsString(data));
                            intent.putExtra("arg_invoice", order.getId());
                            intent.putExtra("extra_invoice_type", 2);
                            startActivityForResult(intent, 1117);
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        submitOrder2(false);
                    }

                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // On 401 the session is reported, the dialog closed and the login screen
                    // started as the root of a new task.
                    SyncHelper.reportInvalidSession(EditOrderActivity.this, order.getOrderDetailsTemp().size(),
                            order.getSubTotal(), true, false);

                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(EditOrderActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(EditOrderActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    submitOrder2(false);
                }
            }

            @Override
            public void onFailure(Call<List<ProductWithPromotion>> call, Throwable t) {
                submitOrder2(false);
            }
        });
        return false;
    }

    /* Checking and getting product promotions available */
    public final boolean checkProductPromotions() {
        // This dialog stays up through the whole chain and is closed by checkInvoicePromotions'
        // response or by the cancel branches of results 1116 and 1117.
        progressDialog.show();

        ProductEntities productEntities = new ProductEntities();
        productEntities.setRetailerId(SessionManager.getRetailer(realm).getId());
        productEntities.setBranchId(SessionManager.getBranchId(this));
        productEntities.setUserId(order.getSoldById());
        productEntities.setPurchaseDate(DateUtil.formatServerDate(Calendar.getInstance().getTimeInMillis()));
        if (customer != null) {
            productEntities.setCustomerId(customer.getId());
            productEntities.setCustomerDob(customer.getBirthDate());
            productEntities.setCustomerGroupIds(customer.getCustomerGroupsId());
            productEntities.setSettingRewardPoint(true);
        }
        productEntities.setFromOrder(true);
        ArrayList<ProductEntities.Entity> entities = new ArrayList<>();
        RealmList<OrderDetail> orderDetails;
        if (order != null && order.getOrderDetailsTemp() != null && order.getOrderDetailsTemp().isValid()) {
            List<Object> groupIdBatchExpires = new ArrayList<>();
            RealmQuery<OrderDetail> sortedQuery = order.getOrderDetailsTemp().where();
            // Holds the lines that carry a batch-expiry id; sortedQuery starts from all lines and
            // has the extra lines of each group excluded.
            RealmResults<OrderDetail> unbatchedDetails = order.getOrderDetailsTemp().where()
                    .notEqualTo("productBatchExpireId", 0L)
                    .findAll();

            // Keeps only the first line of each batch-expiry group
            for (OrderDetail orderDetail : unbatchedDetails) {
                if (!groupIdBatchExpires.contains(orderDetail.getGroupIdBatchExpires())) {
                    groupIdBatchExpires.add(orderDetail.getGroupIdBatchExpires());
                    RealmQuery<OrderDetail> groupQuery = unbatchedDetails.where();
                    groupQuery.equalTo("groupIdBatchExpires", orderDetail.getGroupIdBatchExpires(), Case.SENSITIVE);
                    RealmResults<OrderDetail> groupOrderDetails = groupQuery.sort("id", Sort.ASCENDING).findAll();
                    if (groupOrderDetails.size() > 1) {
                        for (int i = 1; i < groupOrderDetails.size(); i++) {
                            sortedQuery.notEqualTo("id", ((OrderDetail) groupOrderDetails.get(i)).getId());
                        }
                    }
                }
            }

            orderDetails = new RealmList<>();
            SessionManager.getSettings(realm).realmGet$sortProductInInvoiceBy();
            // Entities follow position descending, then id ascending.
            sortedQuery.sort("positionInList", Sort.DESCENDING, "id", Sort.ASCENDING);
            orderDetails.addAll(sortedQuery.findAll());
        } else {
            orderDetails = new RealmList<>();
        }
        for (OrderDetail orderDetail : orderDetails) {
            Product product;
            // Only master lines become entities. The quantity sent is the sum over all lines with
            // the same product id, so a master of 2 and another line of 3 for that product send 5;
            // it stays 1 if the line is no longer valid.
            if (orderDetail.isMaster()) {
                RealmQuery productQuery = RealmQueryFactory.createQuery(realm, realm, Product.class);
                productQuery.equalTo("id", orderDetail.getProductId());
                product = (Product) productQuery.findFirst();

                if (product != null) {
                    double quantity = 1.0;
                    if (order != null && orderDetail.isValid()) {
                        quantity = order.getOrderDetailsTemp().where()
                                .equalTo("productId", orderDetail.getProductId())
                                .sum("quantity").doubleValue();
                    }
                    entities.add(new ProductEntities.Entity(product, quantity));
                }
            }
        }
        productEntities.setEntites(entities);

        SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
        List<String> hashSet = new ArrayList<>();
        // Here the invoice value is left out, the opposite of the filter in
        // checkInvoicePromotions.
        hashSet.add("InvoiceValue");
        simpleFilterProvider.addFilter("InvoiceEntity", SimpleBeanPropertyFilter.serializeAllExcept(new HashSet<>(hashSet)));

        AppApi kvClient = ApiClientFactory.createRetrofitWithFilter(this, false, simpleFilterProvider).create(AppApi.class);
        promotionCall = kvClient.getAvailableSalePromotionForProduct(productEntities);
        promotionCall.enqueue(new Callback<List<ProductWithPromotion>>() {
            @Override
            public void onResponse(Call<List<ProductWithPromotion>> call, Response<List<ProductWithPromotion>> response) {
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    List<ProductWithPromotion> data = response.body();
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    boolean isExisted = false;
                    for (ProductWithPromotion product : data) {
                        if (product.getSalePromotions().size() > 0) {
                            isExisted = true;
                            break;
                        }
                    }

                    // Promotions found open the product-promotion screen under code 1116, whose
                    // result continues with checkInvoicePromotions. No promotion, errors and
                    // failures go to the invoice check, giving the chain product check, invoice
                    // check, submitOrder2.
                    if (isExisted) {
                        Intent intent = new Intent(EditOrderActivity.this, ProductPromotionActivity.class);
                        try {
                            intent.putExtra("arg_list_salepromotion",
                                    objectMapper.writeValueAsString(data));
                            intent.putExtra("arg_invoice", order.getId());
                            intent.putExtra("extra_invoice_type", 2);
                            startActivityForResult(intent, 1116);
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkInvoicePromotions();
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    SyncHelper.reportInvalidSession(EditOrderActivity.this, order.getOrderDetailsTemp().size(),
                            order.getSubTotal(), true, false);
                    progressDialog.dismiss();
                    Toast.makeText(EditOrderActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(EditOrderActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    checkInvoicePromotions();
                }
            }

            @Override
            public void onFailure(Call<List<ProductWithPromotion>> call, Throwable t) {
                checkInvoicePromotions();
            }
        });
        return false;
    }

    public final void validateDiscount() {
        // Only the amount slot is checked: 450,000 on an invoice of 400,000 sets the error. The
        // field error stays until a valid value clears it, and submitOrder2 stops while it is set.
        if (discountValues[0] > invoiceValue) {
            mEtPromo.setFocusable(true);
            mEtPromo.requestFocus();
            mEtPromo.setError(mStrErrorDiscountDialog);
            // In a submit errorShown is already true, so the snackbar always appears there and
            // both guards are cleared, letting the next save start again.
            if (errorShown) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.cl_root),
                        mStrErrorDiscountDialog, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", SnackbarDismissCallback.INSTANCE);
                snackbar.show();
                errorShown = false;
                isProcessing = false;
            }
        } else {
            mEtPromo.setError(null);
        }
    } // [0] = discount value

    public final void handleInvoicePrinting(
            long invoiceId,
            boolean limitToInvoiceDetails,
            boolean includeInvoice) {
        // Without a login and without an active session, the screen returns RESULT_OK and closes
        // without printing.
        if (!SessionManager.isLoggedIn(this) && !SessionManager.hasActiveSession(realm)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findFirstByField(invoiceId,
                RealmQueryFactory.createQuery(realm, realm, InvoiceOnline.class), "id");

        boolean hasPrintContent = BillContentFormatter.hasContent(realm, invoiceOnline);

        if (hasPrintContent) {
            // Printing counts as enabled when either invoice or order printing is on.
            boolean shouldPrintInvoice = SessionManager.getSettings(realm).realmGet$enablePrintInvoice()
                    || SessionManager.getSettings(realm).realmGet$enablePrintOrder();

            // With both flags set, or with printing off, only the delivery note may print, and
            // only when delivery printing is on and limitToInvoiceDetails is set; otherwise the
            // screen closes. Any other case shows the template picker.
            if (limitToInvoiceDetails && includeInvoice || !shouldPrintInvoice) {
                boolean shouldPrintDelivery = SessionManager.getSettings(realm).realmGet$enablePrintDelivery();

                if (shouldPrintDelivery && limitToInvoiceDetails) {
                    BillContentFormatter.showDeliveryPrint(this, realm, invoiceOnline,
                            new PrintDeliveryCallback(this, invoiceId, limitToInvoiceDetails),
                            new RetryCallback(this, 3),
                            limitToInvoiceDetails);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                BillContentFormatter.showTemplateDialog(this, realm, invoiceOnline, getString(R.string.title_print_template),
                        new PrintInvoiceCallback(this, limitToInvoiceDetails, includeInvoice, invoiceOnline, invoiceId),
                        new FinishOnDismissCallback(this, 1));
            }
        } else {
            // Without template content and with invoice printing off, the call is treated as if
            // includeInvoice were set. With invoice printing on, includeInvoice false and any
            // limit, printInvoice runs.
            if (!SessionManager.getSettings(realm).realmGet$enablePrintInvoice()) {
                includeInvoice = true;
            }

            if (includeInvoice && (!limitToInvoiceDetails || !SessionManager.getSettings(realm).realmGet$enablePrintDelivery())) {
                setResult(RESULT_OK);
                finish();
            } else {
                printInvoice(invoiceId, limitToInvoiceDetails, includeInvoice);
            }
        }
    }

    public final void syncDiscountValues() {
        // Amount mode derives the percentage: 50,000 of 400,000 gives 12.5. Both values 0 give 0,
        // and a non-zero amount on a zero invoice, which yields infinity, falls back to the
        // order's stored ratio.
        if (isAmountMode) { // amount
            discountPair[1] = discountPair[0] == 0 && invoiceValue == 0 ?
                    0 : (discountPair[0] / invoiceValue) * 100;
            discountPair[1] = !Double.isNaN(discountPair[1]) && !Double.isInfinite(discountPair[1]) ?
                    discountPair[1] : order.getDiscountRatio();
        } else { // ratio
            // Ratio mode derives the amount: 10 percent of 400,000 gives 40,000.
            discountPair[0] = (discountPair[1] * invoiceValue) / 100;
        }
    }

    public final void updateDiscountAmounts() {
        // The surcharge is computed on the net amount, so a ratio surcharge follows any discount
        // change.
        netAmount = invoiceValue - discountValues[0];
        discountAmount = OrderCalculator.calculateSurcharge(surcharges, netAmount);
    }

    /**
     * Loads the order from the server. With isRefresh set, only its modified date is taken over;
     * otherwise its customer, price book, customer group, delivery, products and sale channel are
     * checked against local data before the order is applied.
     */
    public final void fetchOrderDetail(final boolean isRefresh) {
        // The dialog is closed by onFinish or by the failure handlers; when a branch sync starts,
        // branchValueCallback takes it over instead.
        showLoadingDialog();
        appApi.getOrderOnLineDetail(orderId).enqueue(new BaseApiCallback<OrderOnline>(this) {
            @Override
            public void onFinish() {
                if (!EditOrderActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onNetworkError() {
                // A network error also ends in Util.handleRequestAborted.
                super.onNetworkError();
                if (!EditOrderActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Util.handleRequestAborted(EditOrderActivity.this);
            }

            @Override
            public void onRequestFailed(Call<OrderOnline> call, Throwable t) {
                Util.logException(t);
                if (!EditOrderActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                // A failed request leaves the empty view with pull-to-refresh enabled, so the user
                // can load again.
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
                // submitOrder(false). If order is null or no longer valid, the only effect is
                // dismissing the progress dialog.
                if (isRefresh) {

                    onFinish();
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        if (order != null && order.isValid()) {
                            // Writes to order are wrapped in realm.beginTransaction() and realm.commitTransaction(), the same
                            // way as in onIncreaseQuantity.
                            realm.beginTransaction();
                            order.setModifiedDate(response.body().getModifiedDate());
                            realm.commitTransaction();
                            submitOrder(false);
                        }
                    } else if (Util.isSessionExpired(response)) {
                        Util.handleSessionExpired(EditOrderActivity.this);
                    }

                } else {

                    if (response.isSuccessful() && response.code() == 200) {

                        boolean isNeedGetBranchData;

                        OrderOnline serverOrder = response.body();

                        // The first missing reference decides: a customer, a price book (or one
                        // whose name contains "{DEL}"), or a customer group that is not stored
                        // locally.
                        if (serverOrder.getCustomerId() != 0 && RealmQueryFactory.createQuery(realm, realm, Customer.class)
                                .equalTo("id", serverOrder.getCustomerId())
                                .findFirst() == null) {
                            isNeedGetBranchData = true;
                        } else if (RealmQueryFactory.createQuery(realm, realm, PriceBook.class)
                                .equalTo("id", serverOrder.getPriceBookId())
                                .findFirst() == null || serverOrder.getPricebookName().contains("{DEL}")) {
                            isNeedGetBranchData = true;
                        } else if (serverOrder.getActiveCustomerGroupId() != 0 && RealmQueryFactory.createQuery(realm, realm, CustomerGroup.class)
                                .equalTo("id", serverOrder.getActiveCustomerGroupId())
                                .findFirst() == null) {
                            isNeedGetBranchData = true;
                        } else {
                            isNeedGetBranchData = false;
                            if (serverOrder.getDeliveryDetail() != null) {
                                // A delivery partner counts as missing only when the order does
                                // not use the default partner; a missing delivery area counts
                                // either way.
                                if (serverOrder.getDeliveryDetail().getDeliveryBy() != 0 && RealmQueryFactory.createQuery(realm, realm, DeliveryPartner.class)
                                        .equalTo("id", serverOrder.getDeliveryDetail().getDeliveryBy())
                                        .findFirst() == null && !serverOrder.getDeliveryDetail().isUseDefaultPartner()) {
                                    isNeedGetBranchData = true;
                                } else if (serverOrder.getDeliveryDetail().getLocationId() != 0 && RealmQueryFactory.createQuery(realm, realm, AreaDelivery.class)
                                        .equalTo("id", serverOrder.getDeliveryDetail().getLocationId())
                                        .findFirst() == null) {
                                    isNeedGetBranchData = true;
                                }
                            }

                            if (!isNeedGetBranchData) {
                                for (OrderDetailOnline orderDetail : serverOrder.getOrderDetails()) {
                                    if (RealmQueryFactory.createQuery(realm, realm, Product.class)
                                            .equalTo("id", orderDetail.getProductId())
                                            .findFirst() == null) {
                                        isNeedGetBranchData = true;
                                        break;
                                    }
                                }
                            }

                            if (!isNeedGetBranchData && RealmQueryFactory.createQuery(realm, realm, SaleChannel.class)
                                    .equalTo("id", serverOrder.getSaleChannelId())
                                    .findFirst() == null) {
                                isNeedGetBranchData = true;
                            }
                        }

                        // A branch sync starts only while isDataChanged is false, and the
                        // method returns before dismissProgress. Once the flag is set, missing
                        // data no longer starts another sync from here.
                        if (isNeedGetBranchData && !isDataChanged) {
                            EditOrderActivity.syncBranchValue(EditOrderActivity.this);
                            return;
                        }


                        boolean isApplyOrderNow = true;
                        String productNoExits = "";
                        // After a sync, a product that is still missing stops the load and names
                        // the first one in a dialog; the order is not applied.
                        if (isDataChanged) {
                            for (OrderDetailOnline orderDetail : response.body().getOrderDetails()) {
                                if (RealmQueryFactory.createQuery(realm, realm, Product.class)
                                        .equalTo("id", orderDetail.getProductId())
                                        .findFirst() == null) {
                                    productNoExits = orderDetail.getProductName();
                                    isApplyOrderNow = false;
                                    break;
                                }
                            }
                        }

                        if (isApplyOrderNow) {
                            // The menu is invalidated only after the order is applied and
                            // edited is set, so the menu is rebuilt with that flag.
                            EditOrderActivity.applyOnlineOrder(EditOrderActivity.this, response.body());
                            // update menu
                            edited = true;
                            supportInvalidateOptionsMenu();
                        } else {
                            if (!EditOrderActivity.this.isFinishing()) {
                                Activity activity = EditOrderActivity.this;
                                String message = activity.getString(R.string.msg_no_find_product, productNoExits);
                                // Non-cancellable dialog; its only button runs DialogClickListener
                                // with code 5.
                                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.LightDialog).create();
                                dialog.setTitle(R.string.title_err_get_data);
                                dialog.setCancelable(false);
                                dialog.setMessage(HtmlUtils.fromHtml(message));
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                                        new DialogClickListener(activity, 5));
                                dialog.show();
                                // The positive button exists only after show(), so its colour is
                                // set afterwards.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                            }
                        }
                        onFinish();
                    } else if (Util.isSessionExpired(response)) {
                        // An expired session is handed to Util and the empty, refreshable view is
                        // shown.
                        Util.handleSessionExpired(EditOrderActivity.this);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mLnEmptyView.setVisibility(View.VISIBLE);
                        mRlWrapRoot.setVisibility(View.GONE);
                        mRefreshLayout.setEnabled(true);
                        mRefreshLayout.setRefreshing(false);
                        onFinish();
                    } else {
                        // A failure with an error body shows the server message, falling back to
                        // the generic load error, then the empty view.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            Util.showErrorMessage(EditOrderActivity.this, retrofit, response.errorBody(),
                                    EditOrderActivity.this.getString(R.string.err_msg_get_data));
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            mLnEmptyView.setVisibility(View.VISIBLE);
                            mRlWrapRoot.setVisibility(View.GONE);
                            mRefreshLayout.setEnabled(true);
                            mRefreshLayout.setRefreshing(false);
                            onFinish();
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
        // customer must be non-null here. A deleted customer only gets a toast. An edited
        // customer opens only when nothing is uploading and no uploads are pending. Pending
        // uploads start UploadInvoiceService and show the same toast instead of opening the
        // screen.
        if (!customer.isDeleted()) {
            if (customer.isEdit()) {
                if (SessionManager.isUploading(this)) {
                    Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                } else {
                    if (Util.hasPendingUploads(this, false)) {
                        Intent startService = new Intent(this, UploadInvoiceService.class);
                        UploadInvoiceService.Companion.enqueueWork(this, startService);
                        Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                    } else {
                        // The upload status is cleared before the detail screen opens; the result
                        // returns under code 1007.
                        Util.clearUploadStatus(this);
                        Intent intent = new Intent(this, CustomerDetailActivity.class);
                        intent.putExtra("agr_customer_id", customer != null ? customer.getId() : 0L);
                        intent.putExtra("arg_tab_index", tabIndex);
                        startActivityForResult(intent, 1007);
                    }
                }
            } else {
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("agr_customer_id", customer != null ? customer.getId() : 0L);
                intent.putExtra("arg_tab_index", tabIndex);
                startActivityForResult(intent, 1007);
            }
        } else {
            Toast.makeText(this, getString(R.string.show_message_customer_deleted, customer.getName()), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Starts PrintBillActivity with formatted bill content for the given invoice.
     * Unless requiredAsk is set, delivery printing is turned off, and the activity is started in a
     * new task when realInvoice is false or delivery printing is disabled in the settings.
     */
    public final void printInvoice(long invoiceId, boolean realInvoice, boolean requiredAsk) {
        final InvoiceOnline invoice = (InvoiceOnline) RealmFinder.findFirstByField(invoiceId,
                RealmQueryFactory.createQuery(realm, realm, InvoiceOnline.class), "id");
        // When requiredAsk is false, a non-real invoice or disabled delivery printing turns it
        // true, and realInvoice always becomes false. So (true, false) with delivery printing on
        // opens as a history print, and any other combination opens in a new cleared task.
        if (!requiredAsk) {
            if (!realInvoice) {
                requiredAsk = true;
            }
            if (!SessionManager.getSettings(realm).realmGet$enablePrintDelivery()) {
                requiredAsk = true;
            }
            realInvoice = false;
        }
        Intent printInvoice = new Intent(EditOrderActivity.this, PrintBillActivity.class);
        if (invoice != null && !TextUtils.isEmpty(invoice.getCode())) {
            printInvoice.putExtra("arg_print_invoice_code", invoice.getCode());
        }
        printInvoice.putExtra("arg_print_type", 0);
        printInvoice.putExtra("arg_is_share_allow", true);
        printInvoice.putExtra("arg_print_delivery", realInvoice);
        // The live order is passed only for an online invoice; an offline or missing invoice gets
        // null.
        printInvoice.putExtra("arg_bill_content", BillContentFormatter.format(getBaseContext(),
                realm, invoice, null, invoice != null && !invoice.isOffline() ? order : null,
                null, realInvoice, null));
        // More than 15 invoice lines ask for manual printing.
        printInvoice.putExtra("arg_print_manually", invoice != null && invoice.getInvoiceDetails().size() > 15);
        if (requiredAsk) {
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
        // Only builds the dialog; the save menu item and the customer-picker result are what use
        // it. It cannot be dismissed by back or by an outside touch.
        MaterialDialog.Builder customerBuilder = new MaterialDialog.Builder(this);
        customerBuilder.content(HtmlUtils.fromHtml(getString(R.string.title_change_customer_edit_order, customer.getName())));
        customerBuilder.cancelable = false;
        customerBuilder.canceledOnTouchOutside = false;
        customerBuilder.positiveText(R.string.ok);
        customerBuilder.negativeText(R.string.cancel);
        customerBuilder.onPositiveCallback = new ConfirmClickListener(this, 1);
        customerBuilder.onNegativeCallback = new CancelClickListener(this, 10);

        changeCustomerDialog = new MaterialDialog(customerBuilder);
    }

    public final void showCustomer(long customerId) {
        // An id with no stored customer leaves customer null; the name then shows the default text
        // and the debt is hidden, but the contact number keeps its old text.
        customer = (Customer) RealmFinder.findFirstByField(customerId, RealmQueryFactory.createQuery(realm, realm, Customer.class), "id");

        if (customer == null) {
            mTvCustomerName.setText(R.string.customer_default_name);
            mTvCustomerName.setTextColor(ContextCompat.getColor(this, R.color.text_highlight_color));
            mTvCustomerDebt.setVisibility(View.GONE);
        } else {
            mTvCustomerName.setText(customer.getName(this));
            mTvCustomerName.setSelected(true);
            mTvCustomerName.setTextColor(ContextCompat.getColor(this, R.color.disable_text));
            mTvContactNumber.setText(customer.getContactNumber(realm));
            mTvCustomerDebt.setVisibility(View.VISIBLE);
            mTvCustomerDebt.setText(Util.formatMoney(customer.getDebt()));
        }

        // The debt warning icon is chosen even when customer is null, so DebtChecker receives
        // null in that case.
        if (DebtChecker.isOverDebtLimit(realm, customer)) {
            mTvCustomerDebt.setCompoundDrawablesWithIntrinsicBounds(null, null, Util.getDrawable(
                    this, R.drawable.ic_warning), null);
        } else {
            mTvCustomerDebt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Without the adjustment-read privilege the debt stays hidden even when a customer is
        // shown.
        if (!SessionManager.getPrivilege(realm).isCustomerAdjustmentRead()) {
            mTvCustomerDebt.setVisibility(View.GONE);
        }
        // The popup's views are filled from the same customer, or left for the null case.
        CustomerViewUpdater.bindCustomerInfo(this, realm, customer, customerNameView, customerPhoneView,
                avatarImage, customerDebtText, customerPointText);
    }

    /**
     * Reloads the order's customer and collects its customer groups that carry a discount.
     */
    public final void loadCustomerGroups() {
        // An open discount dialog is closed and dropped, so the next showDiscountDialog rebuilds
        // its radio list from the new groups.
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
            discountDialog = null;
        }
        customerGroups = new ArrayList<>();
        customerInfo = (Customer) RealmQueryFactory.createQuery(realm, realm, Customer.class).equalTo("id", order.getCustomerId()).findFirst();
        if (customerInfo != null) {
            // Group links are read in ascending id order; only groups with a discount amount or
            // ratio above 0 are kept, and the first kept one is what the customer picker applies.
            RealmQuery detailQuery = RealmQueryFactory.createQuery(realm, realm, CustomerGroupDetail.class);
            detailQuery.equalTo("customerId", customerInfo.getId());
            detailQuery.sort("id", Sort.ASCENDING);
            RealmResults details = detailQuery.findAll();
            for (Object detail : details) {
                CustomerGroupDetail customerGroupDetail = (CustomerGroupDetail) detail;
                RealmQuery customerGroupRealmQuery = RealmQueryFactory.createQuery(realm, realm, CustomerGroup.class);
                customerGroupRealmQuery.equalTo("id", customerGroupDetail.getGroupId());
                customerGroupRealmQuery.beginGroup();
                customerGroupRealmQuery.greaterThan("discount", 0.0);
                customerGroupRealmQuery.or();
                customerGroupRealmQuery.greaterThan("discountRatio", 0.0);
                customerGroupRealmQuery.endGroup();
                CustomerGroup customerGroup = (CustomerGroup) customerGroupRealmQuery.findFirst();
                if (customerGroup != null) {
                    customerGroups.add(customerGroup);
                }
            }
            // branchId is 0 when the order's customer is missing locally, and otherwise
            // matches customerInfo.
            branchId = customerInfo.getId();

        } else {
            branchId = 0L;
        }
    }

    @Override
    public void onIncreaseQuantity(int position) {
        // Orders with a promotion stay locked unless allowPromotionEdit is set.
        if (order.hasPromotion() && !allowPromotionEdit) {
            showPromotionLockedToast();

        } else {
            Util.performTapFeedback(this);
            // Positions index the adapter's current list, which is the order's temp lines.
            OrderDetail orderDetail = orderDetailAdapter.items.get(position);
            realm.beginTransaction();
            // Quantities are doubles and step by 1.0. Totals are recalculated before promotions
            // are refreshed, and both happen inside the same transaction as the quantity change.
            // The row is redrawn only afterwards.
            orderDetail.setQuantity(orderDetail.getQuantity() + 1.0);
            OrderCalculator.updateOrderDetails(order);
            OrderCalculator.updateOrderTotals(order);
            realm.commitTransaction();
            orderDetailAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    public final void applyPriceBook(long priceBookId, boolean isInit, boolean isUpdatePriceInvoice) {
        priceBook = (PriceBook) RealmFinder.findFirstByField(priceBookId, RealmQueryFactory.createQuery(realm, realm, PriceBook.class), "id");
        realm.beginTransaction();
        // The order is marked as using the default book only when prices are being updated and the
        // default id 0 was chosen.
        order.setSetPriceBookDefault(isUpdatePriceInvoice && priceBookId == 0);
        // A price book that is missing (the default one, id 0, is not stored) or, on init, not
        // applicable to the current customer is swapped for the default one.
        if (priceBook == null || isInit && !OrderHelper.isPriceBookValid(this, realm, priceBook, customer)) {
            priceBook = PriceBook.createDefault(this);
            realm.copyToRealmOrUpdate(priceBook);
        }
        order.setPriceBookId(priceBook.getId());
        RealmList<OrderDetail> orderDetails = order.getOrderDetailsTemp();
        // With the default book, lines take the product base price with discounts cleared, but
        // only when isUpdatePriceInvoice is set; otherwise only the book id changes and line
        // prices stay.
        if (priceBook.getId() == 0) {
            // default price book: prices come from the product itself
            for (OrderDetail detail : orderDetails) {
                Product product = (Product) RealmFinder.findFirstByField(detail.getProductId(), RealmQueryFactory.createQuery(realm, realm, Product.class), "id");
                if (product != null && isUpdatePriceInvoice) {
                    detail.setSellPrice(product.getBasePrice());
                    detail.setPrice(product.getBasePrice());
                    detail.setUnitPrice(product.getBasePrice());
                    detail.setDiscount(0.0);
                    detail.setDiscountRatio(0.0);
                }
            }
        } else {
            for (OrderDetail detail : orderDetails) {
                long productId = detail.getProductId();
                long bookId = priceBook.getId();
                RealmQuery query = RealmQueryFactory.createQuery(realm, realm, PriceBookItem.class);
                query.equalTo("priceBookId", bookId);
                query.equalTo("productId", productId);
                PriceBookItem item = (PriceBookItem) query.findFirst();
                // A product listed in the book takes its book price, and one not listed takes its
                // base price. In both cases the discount is cleared first, so sell price equals
                // price, and with isUpdatePriceInvoice false nothing on the line changes.
                if (item != null) {
                    if (isUpdatePriceInvoice) {
                        detail.setDiscount(0.0);
                        detail.setDiscountRatio(0.0);
                        detail.setPrice(item.getPrice());
                        detail.setUnitPrice(item.getPrice());
                        detail.setSellPrice(item.getPrice() - detail.getDiscount());
                    }
                    continue;
                }
                // product not in the price book: fall back to its base price
                Product product = (Product) RealmFinder.findFirstByField(productId, RealmQueryFactory.createQuery(realm, realm, Product.class), "id");
                if (product != null && isUpdatePriceInvoice) {
                    detail.setDiscount(0.0);
                    detail.setDiscountRatio(0.0);
                    detail.setSellPrice(product.getBasePrice() - detail.getDiscount());
                    detail.setPrice(product.getBasePrice());
                    detail.setUnitPrice(product.getBasePrice());
                }
            }
        }
        // Totals are recomputed in the same transaction, so orderChangeListener sees the new book
        // and totals together; the label is set after the commit.
        OrderCalculator.updateOrderTotals(order);
        realm.commitTransaction();
        mTvPriceBook.setText(priceBook.getName(this));
    }

    /**
     * Builds the dialog once; showDiscountDialog reuses it until loadCustomerGroups drops it. Save
     * and cancel run SaveClickListener 13 and CancelClickListener 0.
     */
    public final void showDiscountDialog2() {
        int drButton = ContextCompat.getColor(this, R.color.button_dialog);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).customView(R.layout.dialog_custom_discount, false).positiveColor(drButton).negativeColor(drButton)
                .positiveText(R.string.surcharge_dialog_save)
                .negativeText(R.string.surcharge_dialog_cancel);
        builder.onPositiveCallback = new SaveClickListener(this, 13);
        builder.onNegativeCallback = new CancelClickListener(this, 0);
        // The net amount is reset to the raw temp subtotal while the dialog is built.
        netAmount = order.getSubTotalTemp();
        discountDialog = new MaterialDialog(builder);
        View confirmDialogContentView = discountDialog.getCustomView();
        discountSwitch = (SwitchCompat) confirmDialogContentView.findViewById(R.id.sw_discount);
        choiceGroup = (RadioGroup) confirmDialogContentView.findViewById(R.id.rdg_choice_list);
        amountEditText = (EditText) confirmDialogContentView.findViewById(R.id.et_value_discount_dialog);
        amountEditText.setEnabled(canChangeDiscount);
        amountEditText.setFocusable(canChangeDiscount);
        // The input filter is rebuilt with the current selection state, here and after every
        // change.
        amountEditText.setFilters(new InputFilter[]{new DecimalInputFilter(2, amountEditText.hasSelection())});
        discountSwitch.setEnabled(canChangeDiscount);
        Util.styleSwitch(discountSwitch);
        choiceGroup.removeAllViews();
        if (customerGroups.size() > 0) {
            int id = 0;
            for (CustomerGroup customerGroup : customerGroups) {
                // inflate attaches a row to choiceGroup and returns the group itself; findViewById
                // then finds the new row only because every earlier row already had its cb_choice
                // id replaced by setId. Ids run from 1 in list order.
                RadioButton cb = (RadioButton) getLayoutInflater().inflate(R.layout.item_radio_choice, choiceGroup).findViewById(R.id.cb_choice);
                cb.setId(++id);
                cb.setText(customerGroup.getName());
                cb.setOnCheckedChangeListener(new CustomerGroupCheckListener(this, customerGroup, 0));
                // The group that matches the active customer group is checked, and its radio id is
                // remembered for the next opening.
                if (customerGroup.getId() == customerGroupId) {
                    checkedRadioId = cb.getId();
                    choiceGroup.check(checkedRadioId);
                }
            }
        }
        discountSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 4));
        amountEditText.setOnFocusChangeListener(new FocusChangeListener(this, 5));
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                amountEditText.setFilters(new InputFilter[]{new DecimalInputFilter(2, amountEditText.hasSelection())});
                if (isCheckingProgrammatically) return;
                if (isDataLoaded) {
                    isDataLoaded = false;
                    return;
                }
                // An accepted value enables the save button and writes its half of discountPair; a
                // refused value disables save and marks the field.
                boolean isAllowed = validatePromoInput(s, isAmountMode);
                discountDialog.getActionButton(DialogAction.POSITIVE).setEnabled(isAllowed);
                if (!isAllowed) {
                    amountEditText.setError(getString(R.string.err_input_promo_price_invoice_detail));
                    return;
                } else {
                    amountEditText.setError(null);
                    if (!isCustomerLoaded) syncDiscountValues();
                }
                // In amount mode, text that differs from the formatted amount is rewritten as
                // formatted money; the caret rule keeps it at the end when it was there.
                if (isAmountMode && !s.toString().equals(Util.formatNumber(discountPair[0]))) {
                    String newValue = Util.formatMoney(discountPair[0]);
                    int startPos = amountEditText.getSelectionEnd();
                    boolean atEnd = startPos == amountEditText.getText().length();
                    amountEditText.setText(newValue);
                    // keep the caret at the end if it was there, otherwise where it was
                    amountEditText.setSelection(!atEnd && startPos < newValue.length() ? startPos : newValue.length());
                }
            }
        });
    }

    public final void showPromotions() {
        if (order.hasPromotion()) {
            layoutPromotionContent.removeAllViews();
            textPromotionTitle.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(this, R.drawable.ic_gift), null, null, null);
            for (int i = 0; i < order.getInvoicePromotions().size(); i++) {
                // Only the text after the last ": " is shown, so "Promo X: Buy 2 get 1" shows "Buy
                // 2 get 1"; dividers are added between rows only.
                String[] promoContent = ((InvoicePromotion) order.getInvoicePromotions().get(i)).getPromotionInfo().split(": ");
                String contentPromotions = promoContent[promoContent.length - 1];
                View item = LayoutInflater.from(this).inflate(R.layout.item_promotion_applied_detail, null, true);
                TextView promotionContent = item.findViewById(R.id.promotion_content);
                promotionContent.setText(contentPromotions);
                layoutPromotionContent.addView(item);
                if (i < order.getInvoicePromotions().size() - 1) {
                    layoutPromotionContent.addView(Util.createDivider(this));
                }
            }
            layoutPromotion.setVisibility(View.VISIBLE);
            dividerPromotionMessage.setVisibility(View.VISIBLE);
            // A promoted order that is not delivering locks the promo field and its type switch.
            if (!allowPromotionEdit) {
                mEtPromo.setFocusable(false);
                findViewById(R.id.sc_promo_type).setClickable(false);
            }

        } else {
            layoutPromotionContent.removeAllViews();
            layoutPromotion.setVisibility(View.GONE);
            dividerPromotionMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQuantityChanged(int position, double quantity) {
        OrderDetail od = orderDetailAdapter.items.get(position);
        // The new quantity and both recalculations share one transaction; the totals reach the
        // screen through orderChangeListener.
        realm.beginTransaction();
        od.setQuantity(quantity);
        OrderCalculator.updateOrderDetails(order);
        OrderCalculator.updateOrderTotals(order);
        realm.commitTransaction();
    }

    public final void refreshOrderTotals() {
        invoiceValue = order.getSubTotalTemp();
        discountValues[0] = order.getDiscountValue();
        discountValues[1] = order.getDiscountRatio();
        // An order with no lines drops its discount unless isSubTotalApplied is set.
        if (order.getOrderDetailsTemp().size() == 0) {
            if (!isSubTotalApplied) {
                discountValues[1] = discountValues[0] = 0;
            }
        } else {
            // With both an amount and a ratio, the ratio wins and the amount is recomputed: 10
            // percent of 400,000 gives 40,000, and the field shows the percentage.
            if (order.getDiscount() > 0 && order.getDiscountRatio() > 0) {
                isPercentDiscount = false;
                isSubTotalApplied = false;
                discountValues[0] = invoiceValue * discountValues[1] / 100;
            } else {
                // Otherwise the amount wins and the percentage is derived: 30,000 of 400,000 gives
                // 7.5; a zero invoice yields NaN or infinity, which becomes 0.
                isPercentDiscount = true;
                isSubTotalApplied = true;
                double valueAfterDiscount = invoiceValue;
                discountValues[1] = discountValues[0] / valueAfterDiscount * 100;
                discountValues[1] = (Double.isNaN(discountValues[1]) || Double.isInfinite(discountValues[1])) ? 0 : discountValues[1];
            }
        }
        netAmount = invoiceValue - discountValues[0];
        // A changed net amount, or a customer other than the one loadCustomerGroups last saw,
        // resets the entered payment to 0.
        if (changeAmount != netAmount || branchId != order.getCustomerId()) {
            amountPaid = 0;
            changeAmount = netAmount;
        }
        // Surcharge and prepaid amount come from the order, then the excess is recomputed from
        // them.
        discountAmount = order.getSurcharge();
        prepaidAmount = order.getTotalPayment();
        computeAmountDue();
        customerGroupId = order.getActiveCustomerGroupId();
        // UI
        mTvQuantity.setText(Util.formatNumber(order.getTotalQuantityTemp()));
        mTvTotal.setText(Util.formatMoney(invoiceValue));
        mEtPromo.setText(isPercentDiscount ? Util.formatMoney(discountValues[0]) : Util.formatPercent(discountValues[1]));
        mEtCustomerPay.setText(Util.formatMoney(amountPaid));
        mScPromoType.setChecked(isPercentDiscount);
        // Without a customer, the overpayment cannot be booked to an account, so that radio and
        // its divider are hidden.
        if (order.getCustomerId() == 0) {
            mRbAddToAccount.setVisibility(View.GONE);
            findViewById(R.id.dividerRadio).setVisibility(View.GONE);
        } else {
            updateRadioButtons();
        }
        // The order matters: excess view, discount check, then groups, and loadCustomerGroups also
        // updates the branchId that the next call compares.
        updateExcessAmount();
        validateDiscount();
        loadCustomerGroups();
    }

    public final void updateExcessAmount() {
        mTvSurcharge.setText(Util.formatMoney(discountAmount));
        // Remaining = net + surcharge − already paid. 450,000 + 20,000 − 500,000 is below 0, so
        // the payment controls hide and 0 is shown as due.
        double customerRemainingAmount = netAmount + discountAmount - order.getTotalPayment();
        if (customerRemainingAmount <= 0) {
            mTvExcessAmount.setText(Util.formatMoney(0));
            mRlCustomerPay.setVisibility(View.GONE);
            mLnPayMethod.setVisibility(View.GONE);
            mViReceiveAccount.setVisibility(View.GONE);
            mDividerCustomerPay.setVisibility(View.GONE);
            mDividerPayMethod.setVisibility(View.GONE);
            mGroupExess.setVisibility(View.GONE);
            mTvExcessAmountTitle.setVisibility(View.VISIBLE);
            customerRemainingAmount = 0;
        } else {
            // Otherwise the excess is shown with a leading minus when the customer still owes
            // money.
            mTvExcessAmount.setText(excessAmount >= 0 ? Util.formatMoney(excessAmount) : "-" + Util.formatMoney(Math.abs(excessAmount)));
            mRlCustomerPay.setVisibility(View.VISIBLE);
            mLnPayMethod.setVisibility(View.VISIBLE);
            mDividerCustomerPay.setVisibility(View.VISIBLE);
            mGroupExess.setVisibility(View.VISIBLE);
            mTvExcessAmountTitle.setVisibility(View.GONE);
        }
        mTvCustomerNeedPay.setText(Util.formatMoney(customerRemainingAmount));
    }

    public final boolean validatePromoInput(Editable s, boolean isAmountMode) {
        try {
            // Percent mode: unparsable text counts as 0 and is accepted; values above 100 are
            // refused.
            if (!isAmountMode) {
                double discountValue = 0;
                try {
                    discountValue = Double.parseDouble(Util.cleanPercentText(s.toString()));
                } catch (NumberFormatException throwable) {
                    // unparsable percentage counts as zero
                }
                boolean isAllowedPrice = discountValue <= 100;
                if (!isAllowedPrice) return false;
                discountPair[1] = discountValue;
                return true;
            } else {
                // Amount mode: unparsable text throws and ends in the catch as refused; amounts
                // above 9.99999999999E11, or above invoiceValue, are refused too, so 450,000 on an
                // invoice of 400,000 fails. Only the half for the current mode is written.
                double invoiceDiscount = Double.parseDouble(Util.cleanMoneyText(s.toString()));
                if (invoiceDiscount > 9.99999999999E11) {
                    return false;
                }
                boolean isAllowedPrice = invoiceDiscount <= invoiceValue;
                if (!isAllowedPrice) return false;
                discountPair[0] = invoiceDiscount;
                return true;

            }
        } catch (NumberFormatException | ClassCastException throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public void submitOrder(boolean submitOption) {
        Util.hideKeyboard(this);
        // An order whose temp quantity totals 0 is refused before anything else.
        if (order.getTotalQuantityTemp() == 0) {
            Toast.makeText(this, R.string.err_msg_empty_invoice, Toast.LENGTH_LONG).show();
            return;
        }
        // With promotions on orders, the promotions that apply are offered first (1116, 1117),
        // unless the order is being finished after its invoice was paid.
        if (!submitOption && SessionManager.getRetailerSettings(realm).isUsePromotionForOrder() && Util.isNetworkAvailable(this, false)) {
            checkProductPromotions();
            return;
        }
        submitOrder2(submitOption);
    }

    /**
     * After a customer change: the customer's first discount group gives the order its discount. A
     * customer in no discount group takes none (0), and the previous customer's group discount goes.
     */
    public final void updateCustomerGroup() {
        // Whether a group was active is recorded before the empty-list reset, so the old group's
        // discount can be removed.
        boolean hadGroup = customerGroupId != 0;
        if (customerGroups.isEmpty()) customerGroupId = 0;
        CustomerGroup group = realm.where(CustomerGroup.class).equalTo("id", customerGroupId).findFirst();
        realm.beginTransaction();
        order.setActiveCustomerGroupId(group == null ? 0 : customerGroupId);
        if (group != null) {
            // A group amount wins over a ratio: 20,000 off gives ratio 0 and discount 20,000,
            // while a ratio of 5 on 400,000 gives discount 20,000 with ratio 5.
            order.setDiscountRatio(group.getDiscount() > 0 ? 0 : group.getDiscountRatio());
            order.setDiscount(group.getDiscount() > 0 ? group.getDiscount()
                    : order.getSubTotalTemp() * group.getDiscountRatio() / 100);
            order.setDiscountValue(order.getDiscount());
        } else if (hadGroup) {
            order.setDiscountRatio(0);
            order.setDiscount(0);
            order.setDiscountValue(0);
        }
        realm.commitTransaction();
        // Runs after the commit so the screen reads the new discount.
        refreshOrderTotals();
    }

    @OnClick(R.id.layout_delivery)
    public void gotoDeliveryPage() {
        // Delivery edits return under code 1009, which enters edit mode and redraws the delivery
        // status.
        Intent intent = new Intent(this, DeliveryActivity.class);
        intent.putExtra("arg_invoice_id", order.getId());
        intent.putExtra("arg_type", 1);
        startActivityForResult(intent, 1009);
    }

    @OnClick(R.id.layout_surcharge)
    public void gotoSurchargePage() {
        // The surcharge screen gets the discounted total as the base for ratio surcharges; its
        // result returns under code 1008.
        Intent intent = new Intent(this, OrderSurchargeActivity.class);
        intent.putExtra("arg_total_after_discount", netAmount);
        intent.putExtra("arg_order_id", order.getId());
        startActivityForResult(intent, 1008);
    }

    public final void showPromoInput(boolean promoPriceMode) {
        // Marks the text written below so the dialog's watcher skips it once; the written text is
        // then validated here directly, so the save button matches it.
        isDataLoaded = true;
        isAmountMode = promoPriceMode;
        amountEditText.setText(isAmountMode ? Util.formatMoney(discountPair[0]) : Util.formatPercent(discountPair[1]));
        amountEditText.selectAll();
        amountEditText.setFilters(new InputFilter[]{new DecimalInputFilter(2, amountEditText.hasSelection())});
        boolean isPromoPriceAllowed = validatePromoInput(amountEditText.getText(), isAmountMode);
        discountDialog.getActionButton(DialogAction.POSITIVE).setEnabled(isPromoPriceAllowed);
        amountEditText.setError(isPromoPriceAllowed ? null : getString(R.string.err_input_promo_price_invoice_detail));
    }

    public void printBill() {
        Intent intent = new Intent(this, PrintBillActivity.class);
        // Printing reads originalOrder marked as an edited order, so it shows the applied state;
        // the formatted content is kept in accessToken.
        originalOrder.setEditOrder(true);
        accessToken = BillContentFormatter.format(this, realm, originalOrder, null, originalOrder, null, false, null);
        intent.putExtra("arg_from_history", true);
        intent.putExtra("arg_print_type", 1);
        intent.putExtra("arg_bill_content", accessToken);
        intent.putExtra("arg_is_share_allow", true);
        if (originalOrder != null && !TextUtils.isEmpty(originalOrder.getCode())) {
            intent.putExtra("arg_print_invoice_code", originalOrder.getCode());
        }
        startActivity(intent);
    }
	
	public void uploadOrder(boolean isPrint) {
        Realm uiRealm = realm;
        // Locals fix the order, payment and ids at call time for use in the callback.
        final OrderOnline order = this.order;
        final PaymentOnline paymentOnline = this.paymentOnline;
        final long invoiceId = orderId;
        final long deliveryId = deliveryDetailId;

        // Existing payments are removed from the working copy before the upload is built, so the
        // upload carries at most the one new payment added below.
        uiRealm.beginTransaction();
        if (order.getPayments() != null) {
            order.getPayments()
                    .clear();
        }
        uiRealm.commitTransaction();

        OrderUpload upload = new OrderUpload(uiRealm, order);
        upload.setInvoicePromotions(order.getInvoicePromotions());

        OrderUpload.Extra extra = new OrderUpload.Extra();
        // Only a positive customer payment adds a payment (local id -1, no code) and the method,
        // plus the bank account when one is stored.
        if (order.getCustomerPay() > 0) {
            extra.setAmount(order.getCustomerPay());

            // Payments
            Payment payment = new Payment(paymentOnline);
            payment.setId(-1);
            payment.setCode(null);
            upload.getPayments().add(payment);

            extra.setMethod(new OrderUpload.Method(paymentOnline.getMethod(),
                    PaymentMethodHelper.getMethodLabel(this, paymentOnline)));

            // checkIfValid throws when the Realm is closed or used from another thread, before the
            // query runs.
            uiRealm.checkIfValid();
            RealmQuery<BankAccount> bankAccountRealmQuery = uiRealm.where(BankAccount.class);
            bankAccountRealmQuery.equalTo("id", paymentOnline.getAccountId());
            BankAccount account = bankAccountRealmQuery.findFirst();

            if (account != null) {
                extra.setAccountId(new OrderUpload.Account(account));
            }
        }

        // Set customer group
        extra.setActiveCustomerGroupId(order.getCustomerGroupDiscount());

        uiRealm.checkIfValid();
        RealmQuery<PriceBook> pricebookRealmQuery = uiRealm.where(PriceBook.class);
        pricebookRealmQuery.equalTo("id", order.getPriceBookId());
        PriceBook priceBook = pricebookRealmQuery.findFirst();
        // Inject price book object
        if (priceBook != null) {
            extra.setPriceBookId(new OrderUpload.PricebookId(priceBook));
        }

        upload.setExtra(extra.toJson());

        // Keep the order's own warranties of a product, else use the stored ones
        ArrayList<Warranty> warranties = new ArrayList<>();
        List<Warranty> warrantyList;
        boolean same;
        // A product whose warranties the upload already lists keeps those; a product with none
        // takes every stored warranty for its product id.
        for (InvoiceDetailWrapper wrapper : upload.getInvoiceDetailWrappers()) {
            warrantyList = RealmQueryFactory.createQuery(uiRealm, uiRealm, Warranty.class)
                    .equalTo("productId", wrapper.productId)
                    .findAll();
            same = false;
            for (Warranty warranty : upload.getListWarranty()) {
                if (warranty.getProductId() == wrapper.productId) {
                    warranties.add(warranty);
                    same = true;
                }
            }
            if (!same) {
                warranties.addAll(warrantyList);
            }
        }
        upload.setListWarranty(warranties);

        // The upload goes out under the server order id, and the delivery detail under its
        // remembered server id.
        upload.setId(invoiceId);
        if (upload.getDeliveryDetail() != null) {
            upload.getDeliveryDetail()
                    .setId(deliveryId);
        }

        // Give every new surcharge a unique, time based id
        ArrayList<InvoiceOrderSurcharge> invoiceOrderSurcharges = new ArrayList<>();
        InvoiceOrderSurcharge copy;
        long surchargeId;
        long[] surchargeIds = new long[order.getInvoiceOrderSurcharges()
                .size()];
        int index = 0;
        for (InvoiceOrderSurcharge detailItem : order.getInvoiceOrderSurcharges()) {
            copy = new InvoiceOrderSurcharge(detailItem);
            surchargeId = System.currentTimeMillis();
            for (int i = 0; i < surchargeIds.length; i++) {
                if (surchargeIds[i] == surchargeId) {
                    surchargeId++;
                }
            }
            surchargeIds[index++] = surchargeId;
            // Surcharges without a server id get a unique time-based id; existing ones are sent
            // under their server id.
            if (detailItem.getIdServer() == 0) {
                copy.setId(surchargeId);
            } else {
                copy.setId(copy.getIdServer());
            }

            // Ratio surcharges are sent with value 0 and their ratio: a 5 percent surcharge worth
            // 45,000 goes out as 0 at 5 percent.
            if (copy.getSurValueRatio() > 0) {
                copy.setSurValue(0);
            }
            invoiceOrderSurcharges.add(copy);
        }

        // The surcharge list is replaced inside a transaction. If it is null, a new RealmList is
        // set first.
        uiRealm.beginTransaction();
        if (upload.getInvoiceOrderSurcharges() != null) {
            upload.getInvoiceOrderSurcharges()
                    .clear();
        } else {
            upload.setInvoiceOrderSurcharges(new RealmList<>());
        }
        upload.getInvoiceOrderSurcharges()
                .addAll(invoiceOrderSurcharges);
        uiRealm.commitTransaction();

        // The execute date is the time the working copy was taken.
        upload.setExecuteDate(DateUtil.formatServerDate(lastSyncTime));
        Retrofit apiRetrofit = ApiClientFactory.createRetrofit(this, false);
        AppApi appApi = apiRetrofit.create(AppApi.class);

        OrderUploadWidgetVersion wrapper = new OrderUploadWidgetVersion();
        wrapper.setOrderUpload(upload);

        // isPrint is passed to the request and, on success, adds a second toast.
        orderCall = appApi.createOrder(wrapper, isPrint);

        // The dialog stays up until onFinish or a result handler closes it.
        progressDialog.setMessage(mStrLoadingCreateInvocie);
        progressDialog.show();
        orderCall.enqueue(new BaseApiCallback<OrderOnline>(this, apiRetrofit) {

            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                // An expired session deletes the working copy before the login screen replaces the
                // task.
                realm.beginTransaction();
                EditOrderActivity.this.order.deleteFromRealm();
                realm.commitTransaction();

                Toast.makeText(EditOrderActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG)
                        .show();
                Intent intent = new Intent(EditOrderActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }

            @Override
            public void onFinish() {
                Util.hideDialog((Activity) context);
                Util.hideDialog(EditOrderActivity.this);
            }

            @Override
            public void onFailure(final Call<OrderOnline> call, final Throwable throwable) {
                // A failed request clears both guards so the user can save again. After a paid
                // invoice, printing still continues.
                super.onFailure(call, throwable);
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
                throwable.printStackTrace();
                isProcessing = false;
                errorShown = false;
                if (invoiceSelected) {
                    InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findFirstByField(selectedInvoiceId,
                            RealmQueryFactory.createQuery(realm, realm, InvoiceOnline.class), "id");
                    handleInvoicePrinting(selectedInvoiceId, (invoiceOnline.getDeliveryDetail() != null), false);
                }
            }

            @Override
            public void onResponse(final Call<OrderOnline> call, final Response<OrderOnline> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() & response.code() == 200 & response.body() != null) {
                    realm.beginTransaction();

                    // The upload's delivery detail is normalised first, inside the same
                    // transaction as the settings write.
                    DeliveryDetailHelper.normalize(upload.getDeliveryDetail());

                    // Remember the bank account used for card and transfer payments
                    RealmQuery<BankAccount> bankAccountRealmQuery = RealmQueryFactory.createQuery(realm, realm, BankAccount.class);
                    bankAccountRealmQuery.equalTo("isDeleted", false);
                    RealmResults<BankAccount> bankAccounts = bankAccountRealmQuery.findAll();

                    // Card or transfer with at least one non-deleted bank account remembers the
                    // payment's account as the default; cash, or no accounts, resets it to 0.
                    boolean clear = !EditOrderActivity.this.paymentOnline.getMethod()
                            .equals("Card") && !EditOrderActivity.this.paymentOnline.getMethod()
                            .equals("Transfer");

                    if (!clear) {
                        if (bankAccounts.size() > 0) {
                            SessionManager.getSettings(realm)
                                    .setIdBankAccountOrder(EditOrderActivity.this.paymentOnline.getAccountId());
                            clear = false;
                        } else {
                            clear = true;
                        }
                    }

                    if (clear) {
                        SessionManager.getSettings(realm)
                                .setIdBankAccountOrder(0L);
                    }

                    realm.commitTransaction();
                    // The listener is removed before the server order is stored, and
                    // applyOnlineOrder registers it again once the new copy is bound.
                    EditOrderActivity.this.order.removeChangeListener(orderChangeListener);
                    OrderOnline onlineOrder = response.body();

                    realm.beginTransaction();

                    // Handle the case when no payment is provided
                    if (EditOrderActivity.this.paymentOnline.getAmount() == 0) {
                        // The payment id is the current time, raised by 1 when that id is taken; a
                        // zero cash payment is added so the stored order has a payment entry.
                        long paymentId = System.currentTimeMillis();
                        PaymentOnline temp = (PaymentOnline) RealmFinder.findFirstByField(paymentId,
                                RealmQueryFactory.createQuery(realm, realm, PaymentOnline.class), "id");
                        if (temp != null) {
                            paymentId++;
                        }
                        PaymentOnline payWrapper = realm.createObject(PaymentOnline.class, paymentId);
                        payWrapper.setAmount(0);
                        payWrapper.setMethod("Cash");
                        onlineOrder.getPayments()
                                .add(payWrapper);
                    }

                    // The name comes from the working copy, not from the response.
                    onlineOrder.setCustomerName(EditOrderActivity.this.order.getCustomerName());

                    DeliveryDetail deliveryDetail = onlineOrder.getDeliveryDetail();
                    // With COD pricing off, the delivery detail is stored with usingPriceCod -1.
                    if (!SessionManager.getRetailerSettings(realm).isUsePriceCod()) {
                        if (deliveryDetail != null) {
                            deliveryDetail.setUsingPriceCod(-1);
                        }
                    }

                    // Keep the id of the stored delivery detail
                    if (deliveryDetail != null) {
                        // The server detail takes the id of a stored detail with the same order
                        // id, so it overwrites that row instead of adding one.
                        DeliveryDetail persistedDeli = (DeliveryDetail) RealmQueryFactory.createQuery(realm, realm, DeliveryDetail.class)
                                .equalTo("orderId", deliveryDetail.getOrderId())
                                .findFirst();
                        if (persistedDeli != null) {
                            deliveryDetail.setId(persistedDeli.getId());
                        }
                    }

                    Product product;
                    for (OrderDetailOnline detailOnline : onlineOrder.getOrderDetails()) {
                        detailOnline.setProductUnit(detailOnline.getUnit());
                        product = (Product) RealmQueryFactory.createQuery(realm, realm, Product.class)
                                .equalTo("id", detailOnline.getProductId())
                                .findFirst();
                        if (product != null) {
                            detailOnline.setProductShelvesStr(Util.getProductShelves(product, realm));
                        }
                    }

                    // Set surcharge name
                    Surcharge temp;
                    for (InvoiceOrderSurcharge surcharge : onlineOrder.getInvoiceOrderSurcharges()) {
                        temp = (Surcharge) RealmQueryFactory.createQuery(realm, realm, Surcharge.class)
                                .equalTo("id", surcharge.getSurchargeId())
                                .findFirst();
                        if (temp != null) {
                            surcharge.setSurchargeName(temp.getName());
                        }
                    }

                    // Set current debt
                    onlineOrder.setCurrentDebt(onlineOrder.getCustomerDebt());
                    // Subtotal and total are rebuilt from the working copy: 400,000 + 20,000
                    // surcharge − 40,000 discount gives 380,000.
                    onlineOrder.setSubTotal(EditOrderActivity.this.order.getSubTotalTemp());
                    double total = EditOrderActivity.this.order.getSubTotalTemp() + discountAmount
                            - EditOrderActivity.this.order.getDiscount();
                    onlineOrder.setTotal(total);
                    onlineOrder.setSurcharge(discountAmount);

                    if (EditOrderActivity.this.order.getPriceBookId() != 0) {
                        PriceBook priceBook = (PriceBook) RealmQueryFactory.createQuery(realm, realm, PriceBook.class)
                                .equalTo("id", EditOrderActivity.this.order.getPriceBookId())
                                .findFirst();
                        if (priceBook != null) {
                            onlineOrder.setPricebookName(priceBook.getName());
                        }
                    }

                    realm.copyToRealmOrUpdate(onlineOrder);
                    realm.commitTransaction();

                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }

                    realm.beginTransaction();
                    // Serials linked to the working copy's id are unlinked by setting their detail
                    // id to 0.
                    RealmQuery<ProductSerial> productSerialRealmQuery = RealmQueryFactory.createQuery(realm, realm, ProductSerial.class);
                    productSerialRealmQuery.equalTo("invoiceDetailId", EditOrderActivity.this.order.getId());
                    RealmResults<ProductSerial> productSerials = productSerialRealmQuery.findAll();
                    for (int i = productSerials.size() - 1; i >= 0; i--) {
                        productSerials.get(i)
                                .setInvoiceDetailId(0);
                    }
                    realm.commitTransaction();

                    SyncHelper.reportInvalidSession(EditOrderActivity.this, EditOrderActivity.this.order.getOrderDetailsTemp()
                            .size(), EditOrderActivity.this.order.getSubTotalTemp(), true, true);
                    // Leaves edit mode, which undoes enterEditMode: action row shown, menu
                    // rebuilt, bottom margin restored, and the payment and guards cleared.
                    findViewById(R.id.rl_wrap_action).setVisibility(View.VISIBLE);

                    supportInvalidateOptionsMenu();

                    amountPaid = 0;
                    editMode = false;
                    hasCustomer = false;
                    isProcessing = false;
                    errorShown = false;

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTxtInputLayout.getLayoutParams();
                    layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.button_pay_height);
                    mTxtInputLayout.setLayoutParams(layoutParams);

                    Toast.makeText(EditOrderActivity.this, getString(R.string.msg_update_order_done), Toast.LENGTH_LONG)
                            .show();
                    if (isPrint) {
                        Toast.makeText(EditOrderActivity.this, getString(R.string.msg_order_finish), Toast.LENGTH_LONG)
                                .show();

                    }

                    // After a paid invoice the print flow continues. Otherwise the server order
                    // becomes the new working copy; the spinner listener is removed first because
                    // applyOnlineOrder sets the selection and attaches a new one, and the
                    // surcharge is set first because applyOnlineOrder builds the total from it.
                    if (invoiceSelected) {
                        InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findFirstByField(selectedInvoiceId,
                                RealmQueryFactory.createQuery(realm, realm, InvoiceOnline.class), "id");
                        handleInvoicePrinting(selectedInvoiceId, (invoiceOnline.getDeliveryDetail() != null), false);
                    } else {
                        mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(null);

                        // Apply on the new order
                        OrderOnline dupOrderForNewOne = response.body();
                        dupOrderForNewOne.setSurcharge(discountAmount);
                        applyOnlineOrder(EditOrderActivity.this, dupOrderForNewOne);
                    }
                } else {
                    try {
                        // Failed bodies are converted with the activity's Retrofit. A promotion
                        // conflict offers a retry through PromotionRetryListener 3 or a skip;
                        // other codes show the server message, and a body without a status falls
                        // back to the generic create-order error.
                        AppResponse appResponse = retrofit.<AppResponse>responseBodyConverter(AppResponse.class, new Annotation[0]).convert(response.errorBody());
                        ResponseStatus responseStatus = appResponse.getResponseStatus();
                        if (responseStatus != null) {
                            if (responseStatus.getErrorCode().equals("KvAffectToPromotionException")) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditOrderActivity.this);

                                dialogBuilder.setTitle(null);
                                dialogBuilder.setMessage(appResponse.getResponseStatus().getMessage());
                                dialogBuilder.setCancelable(false);

                                dialogBuilder.setPositiveButton(R.string.ok, new PromotionRetryListener(EditOrderActivity.this, 3));
                                dialogBuilder.setNegativeButton(R.string.skip, CloseDialogListener.INSTANCE);
                                dialogBuilder.show();
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditOrderActivity.this);
                                dialogBuilder.setTitle(R.string.error_title);
                                dialogBuilder.setMessage(appResponse.getResponseStatus().getMessage());
                                dialogBuilder.setCancelable(false);

                                dialogBuilder.setPositiveButton(R.string.close, CloseDialogListener.INSTANCE);
                                dialogBuilder.show();
                            }
                        } else {
                            if (!response.isSuccessful()
                                    && response.errorBody() != null) {
                                Util.showErrorMessage(EditOrderActivity.this, apiRetrofit, response.errorBody(), getString(R.string.err_msg_create_order));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Whatever the error path, the dialog closes and both guards clear.
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                        isProcessing = false;
                        errorShown = false;
                    }
                }
            }
        });

    }

    public final void enterEditMode() {
        // The menu is rebuilt so the save item appears and print disappears.
        this.editMode = true;
        supportInvalidateOptionsMenu();
        // Hide action button
        findViewById(R.id.rl_wrap_action).setVisibility(View.GONE);

        // Remove bottom margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTxtInputLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        mTxtInputLayout.setLayoutParams(layoutParams);
    }

    public final void updateRadioButtons() {
        if (order != null && order.getCustomerId() != 0) {
            findViewById(R.id.dividerRadio).setVisibility(View.VISIBLE);
            // The excess radio is checked first, then the sign of excessAmount picks the layout.
            mRbExcess.setChecked(true);

            // With nothing in excess, only the excess radio shows, with its bottom margin removed.
            if (excessAmount == 0) {
                mRbAddToAccount.setVisibility(View.GONE);
                mRbAddToAccount.setChecked(!order.isExcessAmount());
                mRbExcess.setVisibility(View.VISIBLE);
                findViewById(R.id.dividerRadio).setVisibility(View.GONE);

                // Remove bottom margin
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRbExcess.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mRbExcess.setLayoutParams(layoutParams);
            } else if (excessAmount < 0) {
                mRbAddToAccount.setChecked(true);
                mRbAddToAccount.setVisibility(View.VISIBLE);
                mRbExcess.setVisibility(View.GONE);
                findViewById(R.id.dividerRadio).setVisibility(View.GONE);

                // Remove top margin
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRbAddToAccount.getLayoutParams();
                layoutParams.topMargin = 0;
                mRbAddToAccount.setLayoutParams(layoutParams);
            } else {
                // With an overpayment both show, and add-to-account is checked when the order does
                // not keep the excess; the margins separate the two.
                mRbAddToAccount.setVisibility(View.VISIBLE);
                mRbExcess.setVisibility(View.VISIBLE);

                mRbAddToAccount.setChecked(!order.isExcessAmount());

                // Put bottom margin
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRbExcess.getLayoutParams();
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.content_padding_item);
                mRbExcess.setLayoutParams(layoutParams);

                // Put top margin
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mRbAddToAccount.getLayoutParams();
                layoutParams1.topMargin = (int) getResources().getDimension(R.dimen.content_padding_item);
                mRbAddToAccount.setLayoutParams(layoutParams1);
            }
        }
    }

    public final void openPrintPreview() {
        // Built from originalOrder, so the preview shows the applied order and no unsaved edits;
        // preview is allowed only when the see-printing-before setting is off.
        String content = BillContentFormatter.format(this, realm, originalOrder, null, originalOrder, null, false, null);
        Intent i = new Intent(this, PrintBillActivity.class);
        i.putExtra("arg_bill_content", content);
        i.putExtra("arg_from_history", true);
        i.putExtra("arg_share_invoice_image", true);
        i.putExtra("arg_is_share_allow", true);
        i.putExtra("arg_is_print_preview_allow", !SessionManager.getSettings(realm).getSeePrintingBefore());
        startActivity(i);
    }

    public final void confirmExit() {
        if (editMode) {
            // Built once and reused; its buttons run ConfirmPositiveListener 0 and
            // ConfirmNegativeListener 0.
            if (cancelDialog == null) {
                MaterialDialog.Builder confirmDialogBuilder = new MaterialDialog.Builder(this);
                confirmDialogBuilder.title = getString(R.string.title_cancel_edit_order_change);
                confirmDialogBuilder.positiveText(R.string.ok);
                confirmDialogBuilder.negativeText(R.string.dismiss);
                confirmDialogBuilder.onPositiveCallback = new ConfirmPositiveListener(this, 0);
                confirmDialogBuilder.onNegativeCallback = new ConfirmNegativeListener(this, 0);
                confirmDialogBuilder.typeface("helvetica-neue-medium.ttf", "helvetica-neue-medium.ttf");
                cancelDialog = new MaterialDialog(confirmDialogBuilder);
            }
            cancelDialog.show();
        } else {
            // Without edits the screen closes at once with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void showLoadingDialog() {
        progressDialog.setMessage(getString(R.string.loading_data));
        // The dialog cannot be cancelled, so only the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_BANK_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    RealmQuery<BankAccount> query1 = RealmQueryFactory.createQuery(realm, realm, BankAccount.class);
                    // A missing extra reads as -1, which matches no account.
                    bankAccount = (BankAccount) RealmFinder.findFirstByField(data.getLongExtra("arg_account_id", -1L), query1, "id");

                    realm.beginTransaction();
                    // A found account makes the payment card or transfer as paymentMethod says; no
                    // account falls back to cash with account id -1.
                    if (bankAccount != null) {
                        paymentOnline.setAccountId(bankAccount.getId());
                        paymentOnline.setMethod(paymentMethod == 1 ? "Card" : "Transfer");
                        paymentOnline.setMethodId(paymentMethod);
                    } else {
                        paymentMethod = 0;
                        paymentOnline.setMethod("Cash");
                        paymentOnline.setMethodId(0);
                        paymentOnline.setAccountId(-1L);
                    }
                    realm.commitTransaction();
                    enterEditMode();
                    updatePaymentMethodView();
                } else {
                    // Cancelling restores the spinner to the payment's method id with the listener
                    // detached, so the reset opens no new picker.
                    mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(null);
                    mSnPaymentMethod.setSelection(paymentOnline.getMethodId());
                    mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(new PaymentMethodSelectedListener(this));
                }
                break;

            case REQUEST_CODE_SELECT_CUSTOMER:
                if (resultCode == RESULT_OK && data != null) {
                    long customerId = data.getLongExtra("arg_customer_id", 0L);
                    // The customer, its name and its price rules are written in one transaction
                    // before prices are refreshed.
                    realm.beginTransaction();
                    order.setCustomerId(customerId);
                    RealmQuery<Customer> query = RealmQueryFactory.createQuery(realm, realm, Customer.class);
                    query.equalTo("id", order.getCustomerId());
                    this.customer = query.findFirst();
                    order.setCustomerName(this.customer == null ? "" : this.customer.getName(this).toString());
                    OrderHelper.applyCustomer(realm, order, customer, true);
                    realm.commitTransaction();
                    refreshPriceForCustomer(false);
                    hasCustomer = this.customer != null;
                    orderDetailAdapter.setData(this.order.getOrderDetailsTemp());
                    // Groups are loaded before the first group is chosen, and updateCustomerGroup
                    // then applies or clears the group discount.
                    loadCustomerGroups();
                    if (hasCustomer) {
                        showChangeCustomerDialog();
                    }
                    // With no groups, updateCustomerGroup gives the order none.
                    if (customerGroups.size() > 0) {
                        customerGroupId = customerGroups.get(0).getId();
                    }
                    updateCustomerGroup();
                }
                break;

            case REQUEST_CODE_SELECT_PRICE_BOOK:
                if (resultCode == RESULT_OK && data != null) {
                    long priceBookId = data.getLongExtra("arg_price_book_id", -1L);
                    if (priceBookId != -1L) {
                        // Prices change first; then each line loses its discount and its sell
                        // price returns to the price.
                        applyPriceBook(priceBookId, false, true);
                        realm.beginTransaction();
                        OrderOnline currentOrder = this.order;
                        // Reset discounts and recompute sub total and quantity at the new prices
                        double subTotal = 0;
                        double totalQuantity = 0;
                        for (OrderDetail orderDetail : currentOrder.getOrderDetailsTemp()) {
                            orderDetail.setDiscount(0.0);
                            orderDetail.setDiscountRatio(0.0);
                            orderDetail.setSellPrice(orderDetail.getPrice());
                            // Each line is rounded before summing: 3 × 33,333.5 = 100,000.5 adds
                            // 100,001.
                            subTotal += Math.round(orderDetail.getQuantity() * orderDetail.getSellPrice());
                            totalQuantity += orderDetail.getQuantity();
                        }
                        OrderCalculator.calculateSurcharges(currentOrder);
                        currentOrder.setSubTotalTemp(subTotal);
                        currentOrder.setTotalQuantityTemp(totalQuantity);
                        realm.commitTransaction();
                        // Unless the book's display type is 1, products it does not list are
                        // counted once each and the user is asked whether to remove them.
                        if (this.priceBook.getCommodityDisplayType() != 1) {
                            ArrayList ids = new ArrayList();
                            // Check if there are products not belong to new priceBook, ask to remove
                            for (OrderDetail orderDetail : this.order.getOrderDetailsTemp()) {
                                RealmQuery<PriceBookItem> query1 = RealmQueryFactory.createQuery(realm, realm, PriceBookItem.class);
                                query1.equalTo("productId", orderDetail.getProductId());
                                query1.equalTo("priceBookId", priceBook.getId());
                                if (query1.findAll().size() == 0 && !ids.contains(orderDetail.getProductId())) {
                                    ids.add(orderDetail.getProductId());
                                }
                            }
                            if (ids.size() > 0) {
                                MaterialDialog.Builder builder1 = new MaterialDialog.Builder(this);
                                builder1.title(R.string.change_pricebook);
                                builder1.content(getString(R.string.remove_product_not_in_pricebook_dialog, ids.size(), priceBook.getName()));
                                builder1.positiveText(R.string.yes);
                                builder1.negativeText(R.string.no);
                                builder1.cancelable = false;
                                builder1.canceledOnTouchOutside = false;
                                builder1.onPositiveCallback = new PriceBookConflictListener(this, ids, 1);
                                builder1.onNegativeCallback = DialogCallbacks.INSTANCE;
                                builder1.show();
                            }
                        }
                        updateTotals();
                        orderDetailAdapter.setData(this.order.getOrderDetailsTemp());
                    }
                }
                break;

            case 1005:
                // A confirmed line edit recalculates the order; the list is reset even after a
                // cancel, as long as the order exists.
                if (resultCode == RESULT_OK && data != null) {
                    realm.beginTransaction();
                    OrderCalculator.updateOrderDetails(order);
                    OrderCalculator.updateOrderTotals(order);
                    realm.commitTransaction();
                }
                if (order != null && order.getOrderDetailsTemp() != null) {
                    orderDetailAdapter.setData(order.getOrderDetailsTemp());
                }
                break;

            case REQUEST_CODE_ADD_PRODUCT:
                if (resultCode == RESULT_OK && data != null) {
                    long[] selectedIds = data.getLongArrayExtra("arg_item_selected");
                    // An empty selection with the changed flag still counts as an edit.
                    if ((selectedIds == null || selectedIds.length == 0) &&
                            data.getBooleanExtra("arg_change_item", false)) {
                        enterEditMode();
                    }
                    realm.beginTransaction();
                    OrderCalculator.updateOrderDetails(order);
                    OrderCalculator.updateOrderTotals(order);
                    realm.commitTransaction();
                    orderDetailAdapter.setData(order.getOrderDetailsTemp());
                }
                break;

            case 1007:
                // A confirmed customer detail redraws the customer from the returned id.
                if (resultCode == RESULT_OK && data != null) {
                    showCustomer(data.getLongExtra("arg_customer_id", -1L));
                }

                // When not editing, the pay and processing state resets and the action row
                // returns.
                if (!editMode) {
                    editMode = false;
                    hasCustomer = false;
                    isProcessing = false;
                    isPaying = false;
                    supportInvalidateOptionsMenu();
                    // Show action button
                    findViewById(R.id.rl_wrap_action).setVisibility(View.VISIBLE);
                }
                break;

            case 1008:
                if (resultCode == RESULT_OK && data != null) {
                    // Surcharges are re-copied before the totals, and the excess view is refreshed
                    // from the new surcharge.
                    surcharges = this.realm.copyFromRealm(order.getInvoiceOrderSurcharges());
                    realm.beginTransaction();
                    OrderCalculator.updateOrderDetails(order);
                    OrderCalculator.updateOrderTotals(order);
                    realm.commitTransaction();
                    discountAmount = OrderCalculator.calculateSurcharges(order);
                    computeAmountDue();
                    updateExcessAmount();
                }
                break;

            case 1009:
                // A confirmed delivery edit enters edit mode and redraws the status text and
                // colour.
                if (resultCode == RESULT_OK) {
                    enterEditMode();
                    mTvDeliveryStatus.setText(getString(this.order.getUsingCod() == 0
                            ? R.string.delivery_info_off : R.string.delivery_info_on));
                    mTvDeliveryStatus.setTextColor(this.order.getUsingCod() == 0 ? cOff : cOn);
                }
                break;

            case 1010:
                if (resultCode == RESULT_OK && data != null) {
                    // An id with no stored channel falls back to the default channel, whose id is
                    // then written to the order.
                    long saleChannelId = data.getLongExtra("arg_sale_channel_id", 0L);
                    RealmQuery<SaleChannel> query = RealmQueryFactory.createQuery(realm, realm, SaleChannel.class);
                    this.saleChannel = (SaleChannel) RealmFinder.findFirstByField(saleChannelId, query, "id");
                    if (this.saleChannel == null) {
                        // Fall back to the default sale channel
                        this.saleChannel = SaleChannel.getDefaultSaleChannel(this);
                    }
                    mTvSaleChannelTitle.setText(this.saleChannel.getName(this));
                    mTvSaleChannelTitle.setCompoundDrawablesWithIntrinsicBounds(this.saleChannel.getDrawbleImage(this),
                            null, null, null);
                    realm.beginTransaction();
                    order.setSaleChannelId(saleChannel.getId());
                    realm.commitTransaction();
                }
                break;

            case REQUEST_CODE_PAY_ORDER:
                // Cancelled payment: editing and paying end, and the action row returns.
                if (resultCode == RESULT_CANCELED) {
                    editMode = false;
                    hasCustomer = false;
                    isProcessing = false;
                    isPaying = false;
                    supportInvalidateOptionsMenu();
                    // Show action button
                    findViewById(R.id.rl_wrap_action).setVisibility(View.VISIBLE);
                } else if (resultCode == RESULT_OK && data != null) {
                    // A deleted order returns here, before super.onActivityResult runs.
                    if (order == null || !order.isValid()) {
                        return;
                    }
                    invoiceSelected = true;
                    selectedInvoiceId = data.getLongExtra("arg_invoice_id", 0L);
                    RealmQuery<InvoiceOnline> query = RealmQueryFactory.createQuery(realm, realm, InvoiceOnline.class);
                    InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findFirstByField(selectedInvoiceId, query, "id");
                    if (invoiceOnline != null) {
                        // With an earlier payment, the invoice records as advance payment the sum
                        // of payments not yet linked to an invoice and with status 0.
                        if (order.getTotalPayment() > 0) {
                            realm.beginTransaction();
                            double advanceAmount = 0;
                            for (PaymentOnline payment : order.getPayments()) {
                                if (payment.getInvoiceId() == 0 && payment.getStatus() == 0) {
                                    advanceAmount += payment.getAmount();
                                }
                            }
                            invoiceOnline.setAdvancePayment(advanceAmount);
                            realm.commitTransaction();
                        }
                        realm.beginTransaction();
                        // Debt and points from the invoice are copied onto the order for printing.
                        order.setCustomerDebt(invoiceOnline.getCustomerDebt());
                        order.setCustomerOldDebt(invoiceOnline.getCustomerOldDebt());
                        order.setPoint(invoiceOnline.getPoint());
                        order.setCustomerOldPoint(invoiceOnline.getCustomerOldPoint());
                        order.setCustomerPoint(invoiceOnline.getCustomerPoint());
                        realm.commitTransaction();
                        // Whether some ordered quantity is not yet covered by the invoice
                        boolean syncServer = false;
                        // For each line not fully delivered, an invoice with no matching line
                        // leaves quantity uncovered. Ordered 10 and delivered 4 leave 6, so an
                        // invoice line of 5 leaves some uncovered. Batch lines are added up: 3 and
                        // 3 give 6, which covers it.
                        for (OrderDetail detail : order.getOrderDetailsTemp()) {
                            if (detail.getQuantity() != detail.getDeliveryQty()) {
                                RealmQuery<InvoiceDetailOnline> detailQuery = invoiceOnline.getInvoiceDetails().where();
                                detailQuery.equalTo("orderDetailId", detail.getId());
                                detailQuery.equalTo("productId", detail.getProductId());
                                RealmResults<InvoiceDetailOnline> list = detailQuery.findAll();
                                if (list.size() != 0) {
                                    for (InvoiceDetailOnline invoiceDetail : list) {
                                        if (invoiceDetail.getSalePromotionId() == 0
                                                && invoiceDetail.getOrderDetailId() == detail.getId()) {

                                            double qty = invoiceDetail.getQuantity();
                                            // Batch items are split over several lines, add up the other ones
                                            if (invoiceDetail.getProductBatchExpireId() != 0) {
                                                for (InvoiceDetailOnline invoiceDetailpromotion : list) {
                                                    if (invoiceDetailpromotion.getSalePromotionId() == 0 && invoiceDetailpromotion.getId() != invoiceDetail.getId()) {
                                                        qty += invoiceDetailpromotion.getQuantity();
                                                    }
                                                }
                                            }
                                            if (qty < detail.getQuantity() - detail.getDeliveryQty()) {
                                                syncServer = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (syncServer) {
                                        break;
                                    }
                                } else {
                                    syncServer = true;
                                    break;
                                }
                            }
                        }
                        // Uncovered quantity asks whether to change the order status; full
                        // coverage confirms and moves to printing.
                        if (syncServer) {
                            // Ask whether to change the order status
                            long invoiceId = invoiceOnline.getId();

                            if (discardDialog == null) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(EditOrderActivity.this);
                                builder.title = getString(R.string.title_dialog_confirm);
                                builder.cancelable = false;
                                builder.canceledOnTouchOutside = false;
                                builder.content(getString(R.string.content_dialog_change_status_order));
                                builder.positiveText(R.string.ok);
                                builder.negativeText(R.string.skip);
                                builder.onPositiveCallback = new ConfirmPositiveListener(this, 1);
                                builder.onNegativeCallback = new ConfirmNegativeListener(this, 1);
                                discardDialog = new MaterialDialog(builder);
                            }
                            discardDialog.show();
                        } else {
                            // The invoice covers the whole order
                            long invoiceId = invoiceOnline.getId();
                            Toast.makeText(this, getString(R.string.msg_order_finish), Toast.LENGTH_LONG).show();

                            RealmQuery<InvoiceOnline> query4 = RealmQueryFactory.createQuery(realm, realm, InvoiceOnline.class);
                            handleInvoicePrinting(invoiceId, ((InvoiceOnline) RealmFinder.findFirstByField(invoiceId, query4, "id")).getDeliveryDetail() != null, false);
                        }
                    }
                }
                break;

            case 1014:
                // Printing of the selected invoice runs with both flags set.
                handleInvoicePrinting(selectedInvoiceId, true, true);
                break;

            case 1116:
                if (resultCode == RESULT_OK) {
                    // The order is read again by id after the promotion screen wrote to it, and
                    // the invoice promotion check follows.
                    RealmQuery<OrderOnline> orderQuery = RealmQueryFactory.createQuery(realm, realm, OrderOnline.class);
                    orderQuery.equalTo("id", order.getId());
                    order = orderQuery.findFirst();
                    order.hasPromotion();
                    checkInvoicePromotions();
                } else if (!isFinishing()) {
                    // Dismiss progress dialog
                    ProgressDialog pd = progressDialog;
                    if (pd != null && pd.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // Quantities and totals are redrawn on every outcome.
                updateTotals();
                break;

            case 1117:
                if (resultCode == RESULT_OK) {
                    RealmQuery<OrderOnline> orderQuery = RealmQueryFactory.createQuery(realm, realm, OrderOnline.class);
                    orderQuery.equalTo("id", order.getId());
                    order = orderQuery.findFirst();
                    order.hasPromotion();
                    // Accepted invoice promotions lead straight to submitOrder2.
                    submitOrder2(false);
                } else if (!isFinishing()) {
                    // Dismiss progress dialog
                    ProgressDialog pd = progressDialog;
                    if (pd != null && pd.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                updateTotals();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @OnClick(R.id.ll_add_product)
    public void onClickAddProduct(View view) {
        // Search type 2 returns under code 1006.
        if (!order.hasPromotion() || allowPromotionEdit) {
            Intent intent = new Intent(this, SearchProductActivity.class);
            intent.putExtra("arg_invoice", order.getId());
            intent.putExtra("arg_request_search_type", 2);
            startActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT);
        } else {
            showPromotionLockedToast();
        }
    }


    /**
     * The customer picker opens only when customerId is 0, when the payments list is non-null and
     * empty, or when the total payment is 0. Otherwise the click does nothing.
     */
    public void onClickCustomer(View view) {
        if (customerId == 0) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", REQUEST_CODE_SELECT_CUSTOMER);
            intent.putExtra("arg_customer_id", customer != null ? customer.getId() : 0L);
            startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
            customerPopup.dismiss();
        } else if (order.getPayments() != null && order.getPayments().size() == 0) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", REQUEST_CODE_SELECT_CUSTOMER);
            intent.putExtra("arg_customer_id", customer != null ? customer.getId() : 0L);
            startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
            customerPopup.dismiss();
        } else if (order.getTotalPayment() == 0) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", REQUEST_CODE_SELECT_CUSTOMER);
            intent.putExtra("arg_customer_id", customer != null ? customer.getId() : 0L);
            startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
            customerPopup.dismiss();
        }
    }

    @OnClick(R.id.ll_customer_type)
    public void onClickCustomerType(View view) {
        if (!order.hasPromotion() || allowPromotionEdit) {
            // A customer opens the popup; online, its details are fetched too, and the response
            // stores the customer and redraws debt and points if the order still has that
            // customer.
            if (customer != null && customer.getId() != 0) {
                customerPopup.showAtLocation((View) findViewById(R.id.cl_root), Gravity.NO_GRAVITY, 0, 0);
                if (!Util.isNetworkAvailable(this, false)) {
                    customerDebtLayout.setVisibility(View.GONE);
                    customerPointLayout.setVisibility(View.GONE);
                } else {
                    customerDebtLayout.setVisibility(View.VISIBLE);
                    customerPointLayout.setVisibility(View.VISIBLE);
                    customerCall = appApi.getCustomerDetail(customer.getId());
                    customerCall.enqueue(new BaseApiCallback<Customer>(this) {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onResponse(Call<Customer> call, final Response<Customer> response) {
                            if (response.isSuccessful() && response.code() == 200) {
                                SessionManager.saveCustomer(response.body(), realm);
                                if (response.body().getId() == order.getCustomerId()) {
                                    customerDebtText.setText(Util.formatMoney(customer.getDebt()));
                                    customerPointText.setText(Util.formatPoint(customer.getRewardPoint()));
                                }
                            }
                        }
                    });
                }

                // Settings and privileges are applied after the network branch, so a missing
                // setting or privilege hides the rows even online.
                if (!SessionManager.getRetailerSettings(realm).getRewardPoint()) {
                    customerPointLayout.setVisibility(View.GONE);
                } else {
                    if (!SessionManager.getPrivilege(realm).isCustomerPointAdjustmentRead())
                        customerPointLayout.setVisibility(View.GONE);
                }
                if(!SessionManager.getPrivilege(realm).isCustomerAdjustmentRead())
                    customerDebtLayout.setVisibility(View.GONE);
                Util.hideKeyboard(this);
            } else {
                // Without a customer, the picker opens straight away.
                Intent intent = new Intent(this, CustomersActivity.class);
                intent.putExtra("arg_request_code", REQUEST_CODE_SELECT_CUSTOMER);
                intent.putExtra("arg_customer_id", customer != null ? customer.getId() : 0L);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CUSTOMER);
                customerPopup.dismiss();
            }
        } else {
            showPromotionLockedToast();
        }
    }

    @OnClick(R.id.bt_pay)
    public void onClickPay() {
        // Editing stops and paying starts, so orderChangeListener leaves edit mode alone while the
        // invoice is built.
        editMode = false;
        isPaying = true;
        Intent intent = new Intent(this, InvoiceDetailActivity.class);
        Invoice invoice;
        long orderId = this.orderId;
        // Earlier local invoices for this order are deleted first, so only one exists for it.
        RealmQuery<Invoice> queryInvoice = RealmQueryFactory.createQuery(realm, realm, Invoice.class);
        queryInvoice.equalTo("orderId", orderId);
        realm.beginTransaction();
        queryInvoice.findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.beginTransaction();
        // The invoice takes the next local id; the pay screen finds it by that id.
        invoice = realm.createObject(Invoice.class, Util.nextId(realm, Invoice.class, "localId"));

        invoice.setType(0);

        invoice.setOrderId(orderId);
        invoice.setOrderLocalId(order.getId());
        invoice.setOrderCode(order.getCode());
        invoice.setBranchId(order.getBranchId());
        invoice.setCustomerId(order.getCustomerId());
        invoice.setCustomerName(order.getCustomerName());
        invoice.setDiscount(order.getDiscount());
        invoice.setWarranties(order.getWarranties());
        double totalPayment = 0;
        // Already paid counts only payments not yet linked to an invoice and with status 0.
        for (PaymentOnline paymentOnline : order.getPayments()) {
            if (paymentOnline.getInvoiceId() == 0 && paymentOnline.getStatus() == 0) {
                totalPayment += paymentOnline.getAmount();
            }
        }

        invoice.setTotalPayment(totalPayment);

        invoice.setDiscountRatio(order.getDiscountRatio());
        // Any order discount or ratio marks the invoice discount as set.
        if (order.getDiscount() > 0 || order.getDiscountRatio() > 0) {
            invoice.setUpdatedDiscount(true);
        }
        invoice.setSoldById(order.getSoldById());
        invoice.setDescription(order.getDescription());
        invoice.setPoint(order.getPoint());
        invoice.setPriceBookId(order.getPriceBookId());
        invoice.setCreatedTime(System.currentTimeMillis());
        invoice.setCustomerGroupDiscount(order.getActiveCustomerGroupId());
        RetailerSettings retailerSettings = SessionManager.getRetailerSettings(realm);
        // With COD on, the invoice gets a copy of the delivery detail under id -3, marked as a
        // first COD change.
        if (order.getDeliveryDetail() != null && retailerSettings.getUseCod()) {

            DeliveryDetail activeDeliveryDetail = realm.copyFromRealm(order.getDeliveryDetail());
            activeDeliveryDetail.setId(-3L);
            activeDeliveryDetail.setFirstChangeCod(true);
            DeliveryHelper.save(this, realm, activeDeliveryDetail);
            invoice.setDeliveryDetail(realm.copyToRealmOrUpdate(activeDeliveryDetail));
            invoice.setUsingCod(order.getUsingCod());
        }

        invoice.setExcessAmount(true);
        invoice.setSurcharge(order.getSurcharge());
        List<InvoiceOrderSurcharge> invoiceOrderSurcharges = new ArrayList<>();
        long[] longs = new long[order.getInvoiceOrderSurcharges().size()];
        int index = 0;
        for (InvoiceOrderSurcharge invoiceOrderSurcharge : order.getInvoiceOrderSurcharges()) {
            InvoiceOrderSurcharge invoiceOrderSurcharge1 = new InvoiceOrderSurcharge(invoiceOrderSurcharge);
            // unique id from the current time, bumped past ids already handed out
            long nextId = System.currentTimeMillis();
            for (long aLong : longs) {
                if (aLong == nextId) {
                    nextId += 1;
                }
            }
            longs[index] = nextId;
            index += 1;
            invoiceOrderSurcharge1.setId(nextId);
            invoiceOrderSurcharge1.setOrderId(0L);
            invoiceOrderSurcharges.add(invoiceOrderSurcharge1);
        }
        invoice.getInvoiceOrderSurcharges().addAll(invoiceOrderSurcharges);

        // Lines not fully delivered become invoice lines, and batch-controlled products start at
        // quantity 0.
        for (OrderDetail temp : order.getOrderDetailsTemp()) {
            if (temp.getQuantity() > temp.getDeliveryQty()) {
                RealmQuery<Product> productQuery = RealmQueryFactory.createQuery(realm, realm, Product.class);
                productQuery.equalTo("id", temp.getProductId());
                Product validProduct = (Product) productQuery.findFirst();
                InvoiceDetail invoiceDetail = new InvoiceDetail(temp);
                if (validProduct != null) {
                    invoiceDetail.setBatchExpireControl(validProduct.isBatchExpireControl());
                    if (validProduct.isBatchExpireControl()) {
                        invoiceDetail.setQuantity(0);
                    }
                }
                invoiceDetail.setId(Util.nextId(realm, InvoiceDetail.class, "id"));
                invoice.getInvoiceDetails().add(invoiceDetail);
            } else {
                // A fully delivered master whose units are not fully delivered still gets a
                // zero-quantity invoice line.
                if (temp.isMaster()) {
                    RealmQuery<OrderDetail> queryAtt = order.getOrderDetailsTemp().where();
                    queryAtt.equalTo("productId", temp.getProductId());
                    queryAtt.equalTo("isMaster", Boolean.FALSE);
                    RealmResults<OrderDetail> results = queryAtt.findAll();
                    if (results.size() > 0 && (results.sum("quantity").doubleValue() != results.sum("deliveryQty").doubleValue())) {
                        InvoiceDetail invoiceDetail = new InvoiceDetail(temp);
                        invoiceDetail.setQuantity(0);
                        invoiceDetail.setQuantityTemp(0);
                        invoiceDetail.setId(Util.nextId(realm, InvoiceDetail.class, "id"));
                        invoice.getInvoiceDetails().add(invoiceDetail);
                    }
                }
            }
        }

        invoice.setAddSurcharge(true);
        invoice.setSaleChannelId(order.getSaleChannelId());
        invoice.setInvoicePromotions(order.getInvoicePromotions());
        // The promotion flag is true when the order carries at least one promotion.
        invoice.setHavePromoOrderOnline(order.getInvoicePromotions().size() > 0);
        realm.commitTransaction();
        // The invoice's local id, fixed when it was created above, is what InvoiceDetailActivity
        // receives.
        intent.putExtra("arg_invoice", invoice.getLocalId());
        intent.putExtra("arg_from_order", true);
        startActivityForResult(intent, REQUEST_CODE_PAY_ORDER);
    }

    @OnClick(R.id.tv_price_book_layout)
    public void onClickPriceBook(View view) {
        if (!order.hasPromotion() || allowPromotionEdit) {
            // The current book is preselected; the result returns under code 1003.
            Intent intent = new Intent(this, PriceBooksActivity.class);
            intent.putExtra("arg_current_pb_id", order.getPriceBookId());
            intent.putExtra("arg_invoice_id", order.getId());
            intent.putExtra("arg_request_code", REQUEST_CODE_SELECT_PRICE_BOOK);
            intent.putExtra("arg_screen_index", 1);
            startActivityForResult(intent, REQUEST_CODE_SELECT_PRICE_BOOK);
        } else {
            showPromotionLockedToast();
        }
    }

    public void onClickRemoveCustomerFromInvoice(View view) {
        // Removal is allowed under the same rule as onClickCustomer: no customer, no payments, or
        // a zero payment total.
        if (customerId == 0 || order.getPayments() != null && order.getPayments().size() == 0 || order.getTotalPayment() == 0) {
            realm.beginTransaction();
            order.setCustomerId(0L);

            // The customer is looked up under id 0, the value just set.
            RealmQuery<Customer> queryCustomer = RealmQueryFactory.createQuery(realm, realm, Customer.class);
            queryCustomer.equalTo("id", order.getCustomerId());
            customer = (Customer) queryCustomer.findFirst();
            order.setCustomerName(customer == null ? "" : customer.getName(this).toString());
            OrderHelper.applyCustomer(realm, order, customer, true);
            realm.commitTransaction();
            // A pending detail request is cancelled, so it cannot redraw the removed customer.
            if (customerCall != null)
                customerCall.cancel();
            // With false, prices stay and only the book id may change.
            refreshPriceForCustomer(false);
            customerPopup.dismiss();
            hasCustomer = false;

            mTvContactNumber.setText("");
        }
    }

    public void onClickSelectBankAccount(View view) {
        Intent intent = new Intent(this, BankAccountsActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_BANK_ACCOUNT);
    }

    @OnClick(R.id.ll_payment_method)
    public void onClickSelectPaymentMethod(View view) {
        mSnPaymentMethod.performClick();
    }

    public void onClickShowCustomer(View view) {
        // Tabs 0, 1 and 2 of the detail screen hold info, debt and points.
        openCustomerDetail(0);
    }

    public void onClickShowCustomerDebt(View view) {
        openCustomerDetail(1);
    }

    public void onClickShowCustomerPoint(View view) {
        openCustomerDetail(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        setTitle(R.string.nav_handle_order);

        // Views are bound first; everything below assumes them.
        ButterKnife.bind(this, getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 14));
        dataStore = new PopupHelper(this, false, null);
        realm = Realm.getDefaultInstance();
        retrofit = ApiClientFactory.createRetrofit(this, false);
        appApi = retrofit.create(AppApi.class);
        // A missing extra gives 0.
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

        canChangeDiscount = SessionManager.getPrivilege(realm).isInvoiceChangeDiscount();
        Util.styleSwitch(mScPromoType);
        if (!canChangeDiscount) {
            mScPromoType.setEnabled(false);
        }

        mTvQuantity.setTypeface(mTvQuantity.getTypeface(), Typeface.BOLD);
        mTvTotal.setTypeface(mTvTotal.getTypeface(), Typeface.BOLD);
        mTvTotal.setTextColor(ContextCompat.getColor(this, net.teltaza.kiotviet.touch.R.color.trans_black_75));

        // Setup invoice detail list
        orderDetailAdapter = new OrderDetailAdapter(this, order, realm, this);
        mRvInvoiceDetail.setAdapter(orderDetailAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {

            public boolean showcasePending = true;

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // The scroller shows only when there are more items than fit: first 0 and last 7
                // make 8 visible, so a ninth item shows it.
                int pos = findFirstVisibleItemPosition();
                if (pos == 0 || pos != RecyclerView.NO_POSITION) {
                    int diff = findLastVisibleItemPosition() - pos;
                    mFastScroller.setVisibility(orderDetailAdapter.getItemCount() > diff + 1 ? View.VISIBLE : View.GONE);
                    if (showcasePending && orderDetailAdapter.getItemCount() > 0) {
                        boolean showed;
                        Authentication auth = SessionManager.getAuthentication(EditOrderActivity.this);
                        SharedPreferences pref = null;
                        if (auth != null) {
                            pref = EditOrderActivity.this.getSharedPreferences("sp_kiot", MODE_PRIVATE);
                            // The marker is "|" + retailer id + user id + "|". The tutorial shows
                            // only when the stored string lacks it, and without an authentication
                            // it never shows.
                            String str = "|" + auth.getRetailerId() + auth.getUserId() + "|";
                            String str2 = pref.getString("sp_on_boarding_list_invoice_detail", "");
                            showed = str2.contains(str);
                            if (!showed) {
                                // This marker is added after those already stored.
                                pref.edit().putString("sp_on_boarding_list_invoice_detail", str2 + str).apply();
                            }
                        } else {
                            showed = true;
                        }
                        if (!showed) {
                            Drawable indicator = Util.getDrawable(EditOrderActivity.this, R.drawable.ic_chevron_left_white_24dp);
                            Util.showTutorial(EditOrderActivity.this, findViewByPosition(findFirstVisibleItemPosition()), null, indicator, false)
                                    .setContentTitle(getString(R.string.showcase_swipe_to_remove_title));
                            showcasePending = false;
                        }
                    }
                } else {
                    mFastScroller.setVisibility(View.GONE);
                }
            }
        };
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.item_divider_simple);
        mRvInvoiceDetail.addItemDecoration(new DividerItemDecoration(divider, false, false));
        mRvInvoiceDetail.setLayoutManager(linearLayoutManager);
        mFastScroller.setRecyclerView(mRvInvoiceDetail);
        mFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // Init payment method spinner
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.payment_methods, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(net.teltaza.kiotviet.touch.R.layout.item_spinner_dropdown);
        mSnPaymentMethod.setAdapter(spinnerAdapter);

        // Init promotion mode
        mScPromoType.setChecked(isPercentDiscount);

        // Allocated before the order loads because refreshOrderTotals writes both slots.
        discountValues = new double[2];

        // Spring that scales the quantity and total labels
        calculator = SpringSystem.create().createSpring();
        // Tension 100 and friction 8 set how fast the pulse settles.
        SpringConfig calculatorConfig = new SpringConfig(100, 8);
        calculator.setSpringConfig(calculatorConfig);

        calculatorListener = new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                value = value * 0.5f + 1f;
                mTvQuantity.setScaleX(value);
                mTvQuantity.setScaleY(value);
                mTvTotal.setScaleX(value);
                mTvTotal.setScaleY(value);
            }
        };

        discountPair = new double[2];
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
        lp.topMargin = (int) (getResources().getDimension(R.dimen.element_spacing_normal) + toolbarHeight);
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

        // Loading starts once every view and field it needs is ready.
        fetchOrderDetail(false);

        // The action row needs both the invoice-create and the order-make-invoice privileges.
        if (SessionManager.getSettings(realm) != null)
            findViewById(R.id.l_action_invoice).setVisibility(SessionManager.getPrivilege(realm).isInvoiceCreate() && SessionManager.getPrivilege(realm).isOrderMakeInvoice() ? View.VISIBLE : View.GONE);

        // A mini app loader is made with request 2 and the session's bearer token; its status is
        // observed for this activity and loading starts at once.
        String bearerToken = SessionManager.getAuthentication(this).getBearerToken();
        MiniAppConfig params = new MiniAppConfig("", 0, "", bearerToken, "");
        MiniAppRequest miniAppRequest = new MiniAppRequest(2, params);
        MiniAppLoader<MiniApp> miniAppLoader = new MiniAppLoaderImpl<>(
                new MiniAppListener(this),
                miniAppRequest,
                this
        );
        ((MiniAppViewModel) miniAppLoader.getMiniApp()).status.observe(this, new MiniAppStateObserver(this));
        ((MiniAppViewModel) miniAppLoader.getMiniApp()).load();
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
                // With a chosen customer and a positive payment, saving first asks for
                // confirmation; the dialog is built on first use.
                if (hasCustomer && (order.getPayments().size() > 0) && (order.getTotalPayment() > 0d)) {
                    if (changeCustomerDialog == null)
                        showChangeCustomerDialog();
                    changeCustomerDialog.show();
                } else
                    submitOrder(false);
                return true;
            case R.id.action_print:
                // The task refreshes the debt before printing.
                new CustomerDetailTask().execute();
                break;
            case R.id.share_invoice_image:
                // Several templates offer a choice; otherwise the preview opens.
                if (BillContentFormatter.hasMultipleTemplatesForType(realm, 1))
                    BillContentFormatter.showTemplateDialog(
                            this,
                            realm,
                            1,
                            getResources().getString(R.string.share),
                            new ShareListener(this, 0),
                            DialogCallbacks.INSTANCE
                    );
                else
                    openPrintPreview();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Pending calls are cancelled so no callback touches a closed Realm.
        if (customerCall != null && !customerCall.isCanceled())
            customerCall.cancel();
        if (promotionCall != null && !promotionCall.isCanceled())
            promotionCall.cancel();
        if (orderCall != null && !orderCall.isCanceled())
            orderCall.cancel();
        if (customerPayWatcher != null)
            mEtCustomerPay.removeTextChangedListener(customerPayWatcher);
        // The working copy and its payments, lines and surcharges are deleted in one transaction,
        // so edits that were never saved do not stay in Realm.
        if (order != null && order.isValid() && !realm.isClosed()) {
            order.removeChangeListener(orderChangeListener);
            realm.beginTransaction();
            if (order.getPayments() != null)
                order.getPayments().deleteAllFromRealm();
            order.getOrderDetails().deleteAllFromRealm();
            if (order.getDeliveryDetail() != null) {
                if (RealmQueryFactory.createQuery(realm, realm, DeliveryDetail.class)
                        .equalTo("orderId", order.getDeliveryDetail().getOrderId())
                        .count() == 0)
                    order.getDeliveryDetail().deleteFromRealm();
            }
            if (order.getInvoiceOrderSurcharges() != null)
                order.getInvoiceOrderSurcharges().deleteAllFromRealm();

            order.deleteFromRealm();
            realm.commitTransaction();
        }
        // The Realm is closed last, after the deletes.
        if (!realm.isClosed())
            realm.close();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is detached while the screen is hidden and reattached in onResume.
        calculator.removeListener(calculatorListener);
    }

    @OnTextChanged(value = R.id.edt_note, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onNoteTextChange(Editable editable) {
        // Each keystroke writes the trimmed note in its own transaction, which runs
        // orderChangeListener.
        if (order != null) {
            realm.beginTransaction();
            order.setDescription(editable.toString().trim());
            realm.commitTransaction();
        }
    }

    @OnFocusChange(R.id.et_promo)
    public void onFocusEtPromoInvoice(boolean hasFocus) {
        // Only in percent display: focus shows the raw number and selects it, and leaving shows
        // the formatted percentage.
        if (!isPercentDiscount) {
            if (hasFocus) {
                String unformatedText = Util.cleanMoneyText(mEtPromo.getText().toString());
                mEtPromo.setText(unformatedText);
                mEtPromo.selectAll();
            } else {
                mEtPromo.setText(Util.formatNumber(discountValues[1]));
            }
        }
    }

    public void onDismissPopup(View view) {
        customerPopup.dismiss();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Without update rights, save and info stay hidden; with them, save follows editMode and
        // info follows edited.
        if (!SessionManager.getPrivilege(realm).isOrderUpdate()) {
            menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_info).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(editMode);
            menu.findItem(R.id.action_info).setVisible(edited);
        }

        // Print needs an applied order, the repeat-print privilege and no pending edits.
        menu.findItem(R.id.action_print).setVisible(edited && SessionManager.getPrivilege(realm).isOrder_RepeatPrint() && !editMode);


        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        calculator.addListener(calculatorListener);
    }

    @OnCheckedChanged(R.id.sc_promo_type)
    public void onSelectPromoPriceType(boolean hasChecked) {
        // The field switches between amount and percentage of the same discount.
        isPercentDiscount = hasChecked;
        mEtPromo.setText(hasChecked ? Util.formatMoney(discountValues[0]) : Util.formatPercent(discountValues[1]));
        mEtPromo.selectAll();
    }

    @OnClick(R.id.rl_wrap_have_pay)
    public void onShowPayment() {
        Intent i = new Intent(this, CustomerHavePayActivity.class);
        i.putExtra("order_id", order.getId());
        startActivity(i);
    }

    public final void showPromotionLockedToast() {
        Toast.makeText(this, R.string.edit_order_msg_can_not_change_promotion, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail detail) {
        
    }

    public final void refreshPriceForCustomer(boolean realmChanged) {
        
        // The customer is redrawn first; the book check reads it.
        showCustomer(order.getCustomerId());

        // A realm-driven refresh keeps a deliberately chosen default book.
        if (realmChanged && order.isSetPriceBookDefault() && (priceBook == null || priceBook.getId() == 0)) {
            return;
        }
        
        // The customer's book replaces a default book or one not valid for the customer; the
        // callers here pass false, so only the book id and totals change.
        if ((customer != null || realmChanged) &&
                !InvoiceHelper.shouldSkipPriceBookUpdate(this, realm, customer, priceBook)) {
            long parentPriceId = InvoiceHelper.getCustomerPriceBookId(this, realm, customer);

            if (priceBook == null || priceBook.getId() == 0) {
                applyPriceBook(parentPriceId, false, realmChanged);

            } else if (!OrderHelper.isPriceBookValid(this, realm, priceBook, customer)) {
                applyPriceBook(parentPriceId, false, realmChanged);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAddChildProduct(int position) {
        OrderDetail origin = orderDetailAdapter.items.get(position);
        // More than 50 lines for the product refuse another one.
        if (InvoiceHelper.countProductInOrder(order, origin) > 50) {
            String mess = getString(R.string.mes_max_multiple_product);
            Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
            return;
        }
        realm.beginTransaction();
        RealmQuery query = RealmQueryFactory.createQuery(realm, realm, Product.class);
        query.equalTo("id", origin.getProductId());
        Product product = (Product) query.findFirst();

        // New line for the same product, priced from the current price book
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setId(Util.nextId(realm, OrderDetail.class, "id"));
        // The new line shares the origin's position and is not a master, so it groups under the
        // same product.
        orderDetail.setPositionInList(origin.getPositionInList());
        orderDetail.setProductId(product.getId());
        orderDetail.setMaster(false);
        orderDetail.setProductName(product.getName());
        orderDetail.setProductFullName(product.getFullName());
        orderDetail.setProductUnit(product.getUnit());
        orderDetail.setProductAttrs(OrderHelper.getProductAttributes(product).toString());
        orderDetail.setProductCode(product.getCode());
        orderDetail.setProductQuantity(product.getOnHand());
        orderDetail.setReserved(product.getReserved());
        orderDetail.setRewardPoint(product.getIsRewardPoint());
        orderDetail.setNote(product.getOrderTemplate());
        orderDetail.setBatchExpireControl(product.isBatchExpireControl());
        orderDetail.setFormulas(product.getFormulas());
        orderDetail.setProductFormulaHistoryId(origin.getProductFormulaHistoryId());
        // The product's own weight is used when it is not a unit of another product, when its
        // conversion value is not positive, or when it has a weight of its own. Example:
        // conversion 12 and a master weight of 0.25 give 3 for a unit without a weight.
        if ((product.getMasterProductId() == 0 && product.getMasterUnitId() == 0)
                || !(product.getConversionValue() > 0) || product.getWeight() != 0) {
            orderDetail.setWeight(product.getWeight());
        } else {
            // Units without their own weight take it from the master product
            RealmQuery masterQuery = RealmQueryFactory.createQuery(realm, realm, Product.class);
            Product masterProduct = (Product) RealmFinder.findFirstByField(product.getMasterProductId() != 0
                    ? product.getMasterProductId() : product.getMasterUnitId(), masterQuery, "id");
            if (masterProduct != null) {
                orderDetail.setWeight(product.getConversionValue() * masterProduct.getWeight());
            }
        }
        orderDetail.setProductSerialImei(product.getIsLotSerialControl());
        // The current book's price is used when listed, otherwise the base price.
        PriceBookItem priceBookItem = InvoiceHelper.findPriceBookItem(realm, priceBook.getId(), product.getId());
        if (priceBookItem != null) {
            orderDetail.setPrice(priceBookItem.getPrice());
            orderDetail.setSellPrice(priceBookItem.getPrice());
            orderDetail.setUnitPrice(priceBookItem.getPrice());
        } else {
            orderDetail.setPrice(product.getBasePrice());
            orderDetail.setSellPrice(product.getBasePrice());
            orderDetail.setUnitPrice(product.getBasePrice());
        }
        orderDetail.setQuantity(1);

        OrderDetail orderDetailNew = realm.copyToRealmOrUpdate(orderDetail);
        order.getOrderDetailsTemp().add(orderDetailNew);
        double subTotal = order.getSubTotal();
        // The subtotal grows by the new line's sell price in the same transaction.
        order.setSubTotal(subTotal + orderDetail.getSellPrice());
        realm.commitTransaction();
        orderDetailAdapter.setData(order.getOrderDetailsTemp());
        Intent intent;
        // Batch products open the batch editor with the book id; others open the serial or plain
        // editor. All return under code 1005.
        if (product.isBatchExpireControl()) {
            intent = new Intent(this, InvoiceItemDetailBatchExpireActivity.class);
            intent.putExtra("action_add_product_child", true);
            intent.putExtra("arg_pricebook_id", priceBook.getId());
            intent.putExtra("arg_invoice", order.getId());
            intent.putExtra("arg_invoice_detail_id", orderDetailNew.getId());
            intent.putExtra("arg_type", 1);
            startActivityForResult(intent, 1005);
        } else {
            if (origin.isProductSerialImei()) {
                intent = new Intent(this, InvoiceItemImeiActivity.class);
                intent.putExtra("arg_product_id", origin.getProductId());
            } else {
                intent = new Intent(this, InvoiceItemActivity.class);
            }
            intent.putExtra("action_add_product_child", true);
            intent.putExtra("arg_invoice", order.getId());
            intent.putExtra("arg_invoice_detail_id", orderDetailNew.getId());
            intent.putExtra("arg_type", 1);
            startActivityForResult(intent, 1005);
        }
    }

    public final void updateTotals() {
        double currentQuantity = 0;
        for (OrderDetail orderDetail : order.getOrderDetailsTemp()) {
            currentQuantity += orderDetail.getQuantity();
        }

        // Sums the temp quantities, then pulses the labels from 0.1 down to 0.
        order.setTotalQuantityTemp(currentQuantity);

        mTvQuantity.setText(Util.formatQuantity(currentQuantity));
        mTvTotal.setText(Util.formatMoney(order.getSubTotalTemp()));
        calculator.setCurrentValue(0.1);
        calculator.setEndValue(0);
    }

    public final void saveOrderPayment() {
        
        // A promo error or a deleted order leaves everything unsaved.
        if (mEtPromo.getError() != null) {
            return;
        }

        if (!order.isValid()) {
            return;
        }
        
        realm.beginTransaction();
        order.setExcessAmount(mRbExcess.isChecked());
        
        // The surcharge is recomputed on the net amount.
        order.setSurcharge(OrderCalculator.calculateSurcharge(order.getInvoiceOrderSurcharges(), netAmount));
        
        order.setCustomerPay(amountPaid);
        // Add-to-account books the whole payment; otherwise it is capped at what is due. With
        // 450,000 net, 20,000 surcharge and 100,000 paid, 400,000 entered is recorded as 370,000,
        // or as 400,000 with add-to-account.
        paymentOnline.setAmount(mRbAddToAccount.isChecked() ? amountPaid
                : (amountPaid > netAmount + order.getSurcharge() - order.getTotalPayment() ? netAmount + order.getSurcharge() - order.getTotalPayment() : amountPaid));
        order.setDiscount(discountValues[0]);
        
        if (isRefreshing) {
            order.setUpdatedDiscount(isRefreshing);    
        }
        
        // The amount view stores ratio 0, the percentage view stores the ratio.
        if (isPercentDiscount) {
            order.setDiscountRatio(0);
        } else {
            order.setDiscountRatio(discountValues[1]);
        }
        
        order.setActiveCustomerGroupId(customerGroupId);
        
        realm.commitTransaction();
    }

    @OnClick(R.id.ll_sale_channel)
    public void saleChannelClick(View view) {
        // The current channel is preselected; the result returns under code 1010.
        Intent intent = new Intent(this, SaleChannelActivity.class);
        intent.putExtra("arg_sale_channel_id", order.getSaleChannelId());
        startActivityForResult(intent, 1010);
    }

    @OnClick(R.id.ll_discount)
    public void showDiscountDialog() {

            // Promoted orders refuse, and without the privilege or any groups there is nothing to
            // change.
            if (order.hasPromotion() && !allowPromotionEdit) {
                showPromotionLockedToast();
                return;

            } else if (!canChangeDiscount && customerGroups.size() == 0) {
                return;
            }

            if (discountDialog == null) {
                showDiscountDialog2();
            }

            // The pair is loaded from the applied discount and the mode from the field's current
            // view.
            isAmountMode = isPercentDiscount;
            discountPair[0] = discountValues[0];
            discountPair[1] = discountValues[1];

            // Programmatic checks are fenced so the watcher ignores them.
            isCheckingProgrammatically = true;
            choiceGroup.check(checkedRadioId);
            discountSwitch.setChecked(isAmountMode);
            isCheckingProgrammatically = false;

            isSubTotalApplied = true;
            amountEditText.setText(isAmountMode ? Util.formatMoney(discountPair[0]) : Util.formatPercent(discountPair[1]));
            isSubTotalApplied = false;

            discountDialog.show();

            // On phones with the privilege, the keyboard opens with the dialog.
            if (canChangeDiscount && !Util.isTablet(this)) {
                discountDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            amountEditText.selectAll();

        amountEditText.setFilters(new InputFilter[] { new DecimalInputFilter(2, amountEditText.hasSelection()) });
    }
    
    public final void updatePaymentMethodView() {

        // Cash hides the account rows; card and transfer show the account, or a hint when none is
        // chosen.
        if (paymentMethod == 0) {
            mTvPaymentMethodSelected.setText(R.string.payment_method_cash);
            mTvPaymentMethodAccountSelected.setText("");
            mTvPaymentMethodAccountNumber.setText("");
            mViReceiveAccount.setVisibility(View.GONE);
            mDividerPayMethod.setVisibility(View.GONE);

        } else {
            if (bankAccount != null) {
                mTvPaymentMethodSelected.setText(paymentMethod == 1 ? R.string.payment_method_bank_card : R.string.payment_method_bank_account);
                mTvPaymentMethodAccountSelected.setText(bankAccount.getBank());
                mTvPaymentMethodAccountNumber.setText(bankAccount.getAccount());
                mTvPaymentMethodAccountNumber.setVisibility(View.VISIBLE);
                mViReceiveAccount.setVisibility(View.VISIBLE);
                mDividerPayMethod.setVisibility(View.VISIBLE);

            } else {
                mTvPaymentMethodSelected.setText(paymentMethod == 1 ? R.string.payment_method_bank_card : R.string.payment_method_bank_account);
                mTvPaymentMethodAccountSelected.setTextColor(ContextCompat.getColor(this, R.color.hint_text));
                mTvPaymentMethodAccountSelected.setText(getString(R.string.payment_select_account));

                mTvPaymentMethodAccountNumber.setVisibility(View.GONE);
                mViReceiveAccount.setVisibility(View.VISIBLE);
                mDividerPayMethod.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isProcessing and errorShown stop a second submit while one is running. They are cleared
     * again on the paths that send nothing: the refused delivery date, an offline customer and
     * a changed customer.
     */
    public final void submitOrder2(boolean isPartialPayment) {

        // isProcessing blocks a second submit while one is running.
        if (isProcessing) {
            return;
        }

        isProcessing = true;

        if (errorShown) {
            return;
        } else {
            errorShown = true;
        }

        // An error clears both guards through the snackbar and stops here.
        validateDiscount();

        if (mEtPromo.getError() != null) {
            return;
        }

        // Payment, discount and surcharge are written before the purchase time.
        saveOrderPayment();

        realm.beginTransaction();

        long with = System.currentTimeMillis();

        // An existing purchase time is kept; only an unset one takes the current time.
        if (order.getPurchasedTime() == 0) {
            order.setPurchasedTime(with);
        }

        realm.commitTransaction();

        boolean checkDelivery = true;

        // With COD and an expected delivery date, a purchase after the end of that day is refused.
        if (order.getUsingCod() == 1 &&
                order.getDeliveryDetail() != null &&
                !TextUtils.isEmpty(order.getDeliveryDetail().getExpectedDelivery())) {

            long dateOfEnd = DateUtil.getEndOfDay(DateUtil.parseDate(order.getDeliveryDetail().getExpectedDelivery()));

            if (order.getPurchasedTime() > dateOfEnd)
                checkDelivery = false;
        }

        if (!checkDelivery) {
            Toast.makeText(this, getString(R.string.err_delivery_expected_time), Toast.LENGTH_LONG).show();
            isProcessing = false;
            errorShown = false;

        } else if (branchId == 0 && order.getCustomerId() == 0) {
            uploadOrder(isPartialPayment);

        } else {
            RealmObject managedCustomer = customerInfo;
            if (managedCustomer != null && managedCustomer.isValid()) {
                // An offline customer cannot be sent yet; the upload service runs when online, or
                // a network error shows.
                if (customerInfo.isOffline()) {
                    if (SessionManager.isUploading(this)) {
                        isProcessing = false;
                        errorShown = false;
                        Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                    } else {
                        boolean networkAvailable = Util.isNetworkAvailable(this, false);

                        if (networkAvailable) {
                            Intent i = new Intent(this, UploadInvoiceService.class);
                            UploadInvoiceService.Companion.enqueueWork(this, i);
                            Toast.makeText(this, R.string.msg_create_invoice_check_uploading, Toast.LENGTH_LONG).show();
                        } else {
                            Util.showNetworkError(this);
                        }
                        isProcessing = false;
                        errorShown = false;
                    }

                } else {
                    uploadOrder(isPartialPayment);
                }

            } else {
                // A customer missing locally reloads the groups and asks the user to try again.
                loadCustomerGroups();
                Toast.makeText(this, R.string.msg_create_invoice_customer_updated, Toast.LENGTH_LONG).show();
                isProcessing = false;
                errorShown = false;
            }
        }
    }

    @Override
    public boolean onQuantityEditorAction(EditText editText, int position, KeyEvent event, int actionId) {
        return false;
    }

    @Override
    public void onEditTextChanged(EditText editText, int position) {

    }

    @Override
    public boolean onPriceEditorAction(EditText editText, int position, KeyEvent event, int actionId) {
        return false;
    }

    @Override
    public void onEditTextFocusChanged(EditText editText, boolean hasFocus, int position) {

    }

    @Override
    public void onItemsCleared() {

    }

    @Override
    public void onUnitSpinnerSelected(View itemView, int position, SpinnerLastSelected spinner) {

    }

    @Override
    public void onDecreaseQuantity(int position) {

        if (order.hasPromotion() && !allowPromotionEdit) {
            showPromotionLockedToast();
            return;
        }

        Util.hideKeyboard(this);
        OrderDetail detail = orderDetailAdapter.items.get(position);

        final double quantity = detail.getQuantity();
        // Quantities of 1 or less stay; 1.5 becomes 0.5.
        if (quantity <= 1) {
            return;
        }

        realm.beginTransaction();
        detail.setQuantity(detail.getQuantity() - 1);
        OrderCalculator.updateOrderDetails(order);

        OrderCalculator.updateOrderTotals(order);

        realm.commitTransaction();
        orderDetailAdapter.notifyItemChanged(position);

    }

    @Override
    public void onProductSelected(InvoiceDetail invoiceDetail, Product product) {
    }

    @Override
    public void onSpinnerSelected(View itemView, int position, AppCompatSpinner spinner) {

    }

    @Override public void onDataChanged() {
    }

    // Refreshes the customer's debt from the server, then prints the order
    public class CustomerDetailTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;
        
        @Override
        public Void doInBackground(Void... params) {
            // Kept in customerCall so onDestroy cancels it.
            customerCall = appApi.getCustomerDetail(originalOrder.getCustomerId());

            try {
                Response<Customer> response = customerCall.execute();
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    // This background thread opens and closes its own Realm; originalOrder is a
                    // detached copy.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    Customer responseCustomer = response.body();
                    
                    originalOrder.setCurrentDebt(responseCustomer.getDebt());
                    
                    realm.insertOrUpdate(responseCustomer);
                    realm.commitTransaction();
                    realm.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditOrderActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_show_get_print_template));
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, after the debt refresh.
            progressDialog.dismiss();

            // Several templates offer a choice; otherwise the bill prints at once.
            if (BillContentFormatter.hasMultipleTemplatesForType(realm, 1)) {
                BillContentFormatter.showTemplateDialog(EditOrderActivity.this, realm, 1, getString(R.string.title_print_template),
                        new PrintCallback(EditOrderActivity.this, 4), DialogCallbacks.INSTANCE);
            } else {
                printBill();
            }
        }
    }
}
