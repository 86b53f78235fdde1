package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import com.google.android.material.textfield.TextInputLayout;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.List;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;

import retrofit2.Call;
import unnamed.BillContentFormatter;
import unnamed.PriceBookConflictListener;
import unnamed.SessionManager;
import unnamed.ConfirmDialog;
import unnamed.RealmQueryFactory;
import unnamed.DialogHelper;
import unnamed.ConfirmNegativeListener;
import unnamed.ConfirmPositiveListener;
import unnamed.OrderCalculator;
import unnamed.OrderActionCallback;
import unnamed.DialogCallbacks;
import unnamed.RealmFinder;
import unnamed.PaymentMethodSelectedListener;
import unnamed.OrderUpdateListener;

/**
 * Screen for one online order. It keeps the order being edited and an untouched originalOrder,
 * switches into edit mode on the first change, and routes every child screen's result through
 * onActivityResult by request code.
 */
public class EditOrderActivity extends BaseActivity implements OrderActionCallback, OrderUpdateListener {

    public Customer customer;
    public PaymentOnline paymentOnline;
    public BankAccount bankAccount;
    public List<InvoiceOrderSurcharge> surcharges;
    public double discountAmount;
    public int paymentMethod;
    public double excessAmount;
    public Call<List<ProductWithPromotion>> promotionCall;
    public Call<OrderOnline> orderCall;
    public boolean isPaying;
    public long customerGroupId;
    public List<CustomerGroup> customerGroups;

    @BindColor(R.color.disableButtonTextColor)
    public int cOff;

    @BindColor(R.color.orderBoxItemTextLeft)
    public int cOn;

    public boolean hasCustomer;

    @BindView(R.id.rb_add_to_account)
    public RadioButton mRbAddToAccount;

    @BindView(R.id.rb_excess)
    public RadioButton mRbExcess;

    @BindView(R.id.sn_payment_method)
    public SpinnerLastSelected mSnPaymentMethod;

    @BindView(R.id.tv_status_name)
    public TextView mTvDeliveryStatus;

    @BindView(R.id.tv_sale_channel_title)
    public TextView mTvSaleChannelTitle;

    @BindView(R.id.layout_discount_payment)
    public TextInputLayout mTxtInputLayout;

    public Realm realm;
    public ConfirmDialog cancelDialog;
    public ConfirmDialog discardDialog;
    public boolean isProcessing;
    public long selectedInvoiceId;
    public boolean editMode;
    public ProgressDialog progressDialog;
    public boolean invoiceSelected;
    public OrderOnline order;
    public OrderOnline originalOrder;
    public OrderDetailAdapter orderDetailAdapter;
    public PriceBook priceBook;
    public SaleChannel saleChannel;

    /**
     * Sets the flag first so the invalidated options menu is rebuilt for edit mode. The discount
     * field's bottom margin is zeroed because the action row below it is hidden. The cast needs
     * the field's parent to be a LinearLayout.
     */
    public final void enterEditMode() {
        this.editMode = true;
        supportInvalidateOptionsMenu();
        // Hide action button
        findViewById(R.id.rl_wrap_action).setVisibility(View.GONE);

        // Remove bottom margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTxtInputLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        mTxtInputLayout.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing unless the order has a customer (id not 0). The sign of excessAmount picks the
     * layout: 0 shows only the excess option, negative shows only add-to-account (checked), and
     * positive shows both, with the choice taken from order.isExcessAmount().
     */
    public final void updateRadioButtons() {
        if (order != null && order.getCustomerId() != 0) {
            findViewById(R.id.dividerRadio).setVisibility(View.VISIBLE);
            // Default choice; the branches below may check add-to-account instead.
            mRbExcess.setChecked(true);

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
                mRbAddToAccount.setVisibility(View.VISIBLE);
                mRbExcess.setVisibility(View.VISIBLE);

                mRbAddToAccount.setChecked(!order.isExcessAmount());

                // Put bottom margin
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRbExcess.getLayoutParams();
                // Both margins are restored here because the zero and negative branches may have
                // cleared them on an earlier call; getDimension gives pixels, truncated by the int
                // cast.
                layoutParams.bottomMargin = (int) getResources().getDimension(com.kms.sdk.softpos.R.dimen.content_padding_item);
                mRbExcess.setLayoutParams(layoutParams);

                // Put top margin
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mRbAddToAccount.getLayoutParams();
                layoutParams1.topMargin = (int) getResources().getDimension(com.kms.sdk.softpos.R.dimen.content_padding_item);
                mRbAddToAccount.setLayoutParams(layoutParams1);
            }
        }
    }

    public final void openPrintPreview() {
        // Built from originalOrder, so edits not yet saved do not show in the preview.
        String content = BillContentFormatter.buildBillContent(this, realm, originalOrder, null, originalOrder, null, false, null);
        Intent i = new Intent(this, PrintBillActivity.class);
        i.putExtra("arg_bill_content", content);
        i.putExtra("arg_from_history", true);
        i.putExtra("arg_share_invoice_image", true);
        i.putExtra("arg_is_share_allow", true);
        i.putExtra("arg_is_print_preview_allow", !SessionManager.getSettings(realm).getPrintPreview());
        startActivity(i);
    }

    /**
     * In edit mode the user must confirm before leaving. The dialog is built once and reused;
     * listener code 0 tells it apart from the order-status dialog, which uses code 1.
     */
    public final void confirmExit() {
        if (editMode) {
            if (cancelDialog == null) {
                ConfirmDialog.Builder confirmDialogBuilder = new ConfirmDialog.Builder(this);
                confirmDialogBuilder.title = getString(R.string.title_cancel_edit_order_change);
                confirmDialogBuilder.setPositiveButton(R.string.ok);
                confirmDialogBuilder.setNegativeButton(R.string.dismiss);
                confirmDialogBuilder.positiveListener = new ConfirmPositiveListener(this, 0);
                confirmDialogBuilder.negativeListener = new ConfirmNegativeListener(this, 0);
                confirmDialogBuilder.setFonts("helvetica-neue-medium.ttf", "helvetica-neue-medium.ttf");
                cancelDialog = new ConfirmDialog(confirmDialogBuilder);
            }
            cancelDialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Needs progressDialog to be created already. It cannot be cancelled, so the result paths for
     * 1116 and 1117 dismiss it themselves.
     */
    public final void showLoadingDialog() {
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case handles one child screen's result. super runs after the switch on every path
        // except the early return in 1013.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    RealmQuery<BankAccount> query1 = RealmQueryFactory.newQuery(realm, realm, BankAccount.class);
                    // A missing extra gives -1, finds no account, and falls back to cash below.
                    bankAccount = (BankAccount) RealmFinder.findFirst(data.getLongExtra("arg_account_id", -1L), query1, "id");

                    // Writes to Realm-managed objects must happen inside a transaction.
                    realm.beginTransaction();
                    if (bankAccount != null) {
                        paymentOnline.setAccountId(bankAccount.getId());
                        // Method 1 is stored as Card; any other non-cash method is stored as
                        // Transfer.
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
                    // The listener fires even when the selection is unchanged. It is removed while
                    // the spinner is reset to the stored method, so the reset does not reopen the
                    // account picker, and then it is reattached.
                    mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(null);
                    mSnPaymentMethod.setSelection(paymentOnline.getMethodId());
                    mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(new PaymentMethodSelectedListener(this));
                }
                break;

            case 1002:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing extra gives id 0; the lookup then finds nothing, the name becomes
                    // empty and hasCustomer ends up false.
                    long customerId = data.getLongExtra("arg_customer_id", 0L);
                    realm.beginTransaction();
                    order.setCustomerId(customerId);
                    RealmQuery<Customer> query = RealmQueryFactory.newQuery(realm, realm, Customer.class);
                    query.equalTo("id", order.getCustomerId());
                    this.customer = query.findFirst();
                    order.setCustomerName(this.customer == null ? "" : this.customer.getName(this).toString());
                    // Applied in the same transaction as the customer id and name, so all three
                    // change together.
                    OrderCalculator.applyCustomer(realm, order, customer, true);
                    realm.commitTransaction();
                    refreshPriceForCustomer(false);
                    hasCustomer = this.customer != null;
                    orderDetailAdapter.setData(this.order.getOrderDetailsTemp());
                    loadCustomerGroups();
                    if (hasCustomer) {
                        showChangeCustomerDialog();
                    }
                    // With no groups, customerGroupId keeps its previous value.
                    if (customerGroups.size() > 0) {
                        customerGroupId = customerGroups.get(0).getId();
                    }
                    updateCustomerGroup();
                }
                break;

            case 1003:
                if (resultCode == RESULT_OK && data != null) {
                    long priceBookId = data.getLongExtra("arg_price_book_id", -1L);
                    if (priceBookId != -1L) {
                        applyPriceBook(priceBookId, false, true);
                        realm.beginTransaction();
                        OrderOnline currentOrder = this.order;
                        // Reset discounts and recompute sub total and quantity at the new prices
                        double subTotal = 0;
                        double totalQuantity = 0;
                        for (OrderDetail orderDetail : currentOrder.getOrderDetailsTemp()) {
                            orderDetail.setDiscount(0.0);
                            orderDetail.setDiscountRatio(0.0);
                            // Discounts are cleared and the sell price is reset to the new book's
                            // price.
                            orderDetail.setSellPrice(orderDetail.getPrice());
                            subTotal += Math.round(orderDetail.getQuantity() * orderDetail.getSellPrice());
                            totalQuantity += orderDetail.getQuantity();
                        }
                        OrderCalculator.calculateSurcharges(currentOrder);
                        currentOrder.setSubTotalTemp(subTotal);
                        currentOrder.setTotalQuantityTemp(totalQuantity);
                        realm.commitTransaction();
                        // Display type 1 skips the membership check. Otherwise every product
                        // without a PriceBookItem in the new book is collected once, so the dialog
                        // counts distinct products.
                        if (this.priceBook.getCommodityDisplayType() != 1) {
                            ArrayList ids = new ArrayList();
                            // Check if there are products not belong to new priceBook, ask to remove
                            for (OrderDetail orderDetail : this.order.getOrderDetailsTemp()) {
                                RealmQuery<PriceBookItem> query1 = RealmQueryFactory.newQuery(realm, realm, PriceBookItem.class);
                                query1.equalTo("productId", orderDetail.getProductId());
                                realm.e();
                                query1.equalTo("priceBookId", priceBook.getId());
                                if (query1.findAll().size() == 0 && !ids.contains(orderDetail.getProductId())) {
                                    ids.add(orderDetail.getProductId());
                                }
                            }
                            if (ids.size() > 0) {
                                ConfirmDialog.Builder builder1 = new ConfirmDialog.Builder(this);
                                builder1.setTitle(R.string.change_pricebook);
                                builder1.setMessage(getString(R.string.remove_product_not_in_pricebook_dialog, ids.size(), priceBook.getName()));
                                builder1.setPositiveButton(R.string.yes);
                                builder1.setNegativeButton(R.string.no);
                                // The user must answer; No leaves those products in the order.
                                builder1.cancelable = false;
                                builder1.canceledOnTouchOutside = false;
                                builder1.positiveListener = new PriceBookConflictListener(this, ids, 1);
                                builder1.negativeListener = DialogCallbacks.EMPTY;
                                DialogHelper.show(builder1);
                            }
                        }
                        updateTotals();
                        orderDetailAdapter.setData(this.order.getOrderDetailsTemp());
                    }
                }
                break;

            case 1005:
                if (resultCode == RESULT_OK && data != null) {
                    // Details are updated before totals, within one transaction.
                    realm.beginTransaction();
                    OrderCalculator.updateOrderDetails(order);
                    OrderCalculator.updateOrderTotals(order);
                    realm.commitTransaction();
                }
                // The list is refreshed even when the child screen was cancelled.
                if (order != null && order.getOrderDetailsTemp() != null) {
                    orderDetailAdapter.setData(order.getOrderDetailsTemp());
                }
                break;

            case 1006:
                if (resultCode == RESULT_OK && data != null) {
                    long[] selectedIds = data.getLongArrayExtra("arg_item_selected");
                    if ((selectedIds == null || selectedIds.length == 0) &&
                            data.getBooleanExtra("arg_change_item", false)) {
                        enterEditMode();
                    }
                    orderDetailAdapter.setData(order.getOrderDetailsTemp());
                }
                break;

            case 1007:
                if (resultCode == RESULT_OK && data != null) {
                    showCustomer(data.getLongExtra("arg_customer_id", -1L));
                }

                // Runs whatever the result code was.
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
                    // copyFromRealm returns detached copies, so this list does not follow later
                    // changes to the order's surcharges.
                    surcharges = this.realm.copyFromRealm(order.getInvoiceOrderSurcharges());
                    discountAmount = OrderCalculator.calculateSurcharges(order);
                    computeAmountDue();
                    updateExcessAmount();
                }
                break;

            case 1009:
                if (resultCode == RESULT_OK) {
                    enterEditMode();
                    // A COD value of 0 means off and picks both the text and the colour.
                    mTvDeliveryStatus.setText(getString(this.order.getUsingCod() == 0
                            ? R.string.delivery_info_off : R.string.delivery_info_on));
                    mTvDeliveryStatus.setTextColor(this.order.getUsingCod() == 0 ? cOff : cOn);
                }
                break;

            case 1010:
                if (resultCode == RESULT_OK && data != null) {
                    long saleChannelId = data.getLongExtra("arg_sale_channel_id", 0L);
                    RealmQuery<SaleChannel> query = RealmQueryFactory.newQuery(realm, realm, SaleChannel.class);
                    this.saleChannel = (SaleChannel) RealmFinder.findFirst(saleChannelId, query, "id");
                    // An unknown or missing id falls back to the default channel, which is then
                    // also written to the order.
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

            case 1013:
                // Cancel goes back to the read-only state: flags are cleared and the action row is
                // shown again.
                if (resultCode == RESULT_CANCELED) {
                    editMode = false;
                    hasCustomer = false;
                    isProcessing = false;
                    isPaying = false;
                    supportInvalidateOptionsMenu();
                    // Show action button
                    findViewById(R.id.rl_wrap_action).setVisibility(View.VISIBLE);
                } else if (resultCode == RESULT_OK && data != null) {
                    // A deleted or closed order returns at once, and super is not called on this
                    // path.
                    if (order == null || !order.isValid()) {
                        return;
                    }
                    invoiceSelected = true;
                    selectedInvoiceId = data.getLongExtra("arg_invoice_id", 0L);
                    RealmQuery<InvoiceOnline> query = RealmQueryFactory.newQuery(realm, realm, InvoiceOnline.class);
                    InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findFirst(selectedInvoiceId, query, "id");
                    if (invoiceOnline != null) {
                        if (order.getTotalPayment() > 0) {
                            realm.beginTransaction();
                            // Sums payments not yet tied to an invoice (invoice id 0, status 0).
                            // For example, 100000 and 50000 give an advance of 150000.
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
                        order.setCustomerDebt(invoiceOnline.getCustomerDebt());
                        order.setCustomerOldDebt(invoiceOnline.getCustomerOldDebt());
                        order.setPoint(invoiceOnline.getPoint());
                        order.setCustomerOldPoint(invoiceOnline.getCustomerOldPoint());
                        order.setCustomerPoint(invoiceOnline.getCustomerPoint());
                        realm.commitTransaction();
                        // Whether some ordered quantity is not yet covered by the invoice
                        boolean syncServer = false;
                        for (OrderDetail detail : order.getOrderDetailsTemp()) {
                            if (detail.getQuantity() != detail.getDeliveryQty()) {
                                RealmQuery<InvoiceDetailOnline> detailQuery = invoiceOnline.getInvoiceDetails().where();
                                detailQuery.equalTo("orderDetailId", detail.getId());
                                detailQuery.equalTo("productId", detail.getProductId());
                                RealmResults<InvoiceDetailOnline> list = detailQuery.findAll();
                                if (list.size() != 0) {
                                    for (InvoiceDetailOnline invoiceDetail : list) {
                                        // Promotion lines are ignored; only the invoice line for
                                        // this order detail counts.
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
                                                // Leaves only the invoice-line loop; the check below
                                                // also stops the order-detail loop.
                                                break;
                                            }
                                        }
                                    }
                                    if (syncServer) {
                                        break;
                                    }
                                } else {
                                    // A line still to deliver with no invoice line at all counts
                                    // as not covered.
                                    syncServer = true;
                                    break;
                                }
                            }
                        }
                        if (syncServer) {
                            // Ask whether to change the order status
                            long invoiceId = invoiceOnline.getId();

                            // Built once and reused; listener code 1 marks it as the order-status
                            // question.
                            if (discardDialog == null) {
                                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(EditOrderActivity.this);
                                builder.title = getString(R.string.title_dialog_confirm);
                                builder.cancelable = false;
                                builder.canceledOnTouchOutside = false;
                                builder.setMessage(getString(R.string.content_dialog_change_status_order));
                                builder.setPositiveButton(R.string.ok);
                                builder.setNegativeButton(R.string.skip);
                                builder.positiveListener = new ConfirmPositiveListener(this, 1);
                                builder.negativeListener = new ConfirmNegativeListener(this, 1);
                                discardDialog = new ConfirmDialog(builder);
                            }
                            discardDialog.show();
                        } else {
                            // The invoice covers the whole order
                            long invoiceId = invoiceOnline.getId();
                            Toast.makeText(this, getString(R.string.msg_order_finish), Toast.LENGTH_LONG).show();

                            RealmQuery<InvoiceOnline> query4 = RealmQueryFactory.newQuery(realm, realm, InvoiceOnline.class);
                            // Looks the invoice up again by id. It was found above in the same
                            // realm, and whether it has a delivery detail is passed on to
                            // printing.
                            handleInvoicePrinting(invoiceId, ((InvoiceOnline) RealmFinder.findFirst(invoiceId, query4, "id")).getDeliveryDetail() != null, false);
                        }
                    }
                }
                break;

            case 1014:
                // Runs whatever the result code was and reuses the invoice id stored by 1013.
                handleInvoicePrinting(selectedInvoiceId, true, true);
                break;

            case 1116:
                if (resultCode == RESULT_OK) {
                    // The order is looked up again by id, so the promotion check reads the stored
                    // record.
                    RealmQuery<OrderOnline> orderQuery = RealmQueryFactory.newQuery(realm, realm, OrderOnline.class);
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

                // Totals are refreshed whether the child screen succeeded or not.
                updateTotals();
                break;

            case 1117:
                if (resultCode == RESULT_OK) {
                    // Same reload as 1116, but followed by submitting the order instead of
                    // checking invoice promotions.
                    RealmQuery<OrderOnline> orderQuery = RealmQueryFactory.newQuery(realm, realm, OrderOnline.class);
                    orderQuery.equalTo("id", order.getId());
                    order = orderQuery.findFirst();
                    order.hasPromotion();
                    submitOrder(false);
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

}
