package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.IOException;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;
import unnamed.BillContentFormatter;
import unnamed.ManagedRealmObject;
import unnamed.DateUtil;
import unnamed.SessionManager;
import unnamed.ConfirmDialog;
import unnamed.DecimalInputFilter;
import unnamed.InvoiceHelper;
import unnamed.OrderEditListener;
import unnamed.OrderItemListener;
import unnamed.OrderMath;
import unnamed.PrintCallback;
import unnamed.PrintOptions;
import unnamed.RealmFinder;
import unnamed.RealmQueryFactory;
import unnamed.ColorResolver;
import unnamed.Calculator;
import unnamed.CalculatorListener;

public class EditOrderActivity extends BaseActivity implements OrderEditListener, OrderItemListener {

    @BindView(R.id.tv_quantity)
    public TextView mTvQuantity;
    @BindView(R.id.et_promo)
    public EditText mEtPromo;
    @BindView(R.id.rd_excess)
    public RadioButton mRbExcess;

    @BindView(R.id.rb_add_to_account)
    public RadioButton mRbAddToAccount;
    @BindView(R.id.tv_total)
    public TextView mTvTotal;

    @BindView(R.id.divider_payment_method)
    public View mDividerPayMethod;
    @BindView(R.id.tv_payment_account_number)
    public TextView mTvPaymentMethodAccountNumber;
    @BindView(R.id.tv_payment_account_selected)
    public TextView mTvPaymentMethodAccountSelected;
    @BindView(R.id.tv_payment_method_selected)
    public TextView mTvPaymentMethodSelected;

    public ProgressDialog progressDialog;
    public long orderId;

    public PaymentOnline paymentOnline;

    public String accessToken;

    public boolean editMode;

    public boolean isProcessing;

    public boolean allowPromotionEdit = false;
    public boolean isRefreshing = false;

    public boolean errorShown;

    @BindView(R.id.view_receive_account)
    public View mViReceiveAccount;

    public Customer customer;
    public BankAccount bankAccount;
    public boolean edited;
    public double[] discountValues;
    public double netAmount;
    public Call<Customer> customerCall;
    public double amountPaid;
    public double remainingAmount;
    public int paymentMethod;
    public boolean isPercentDiscount;
    public long activeCustomerGroupId;
    public ConfirmDialog discountDialog;
    public Customer customerInfo;
    public List<CustomerGroup> customerGroups;
    public long branchId;
    public Calculator calculator;
    public CalculatorListener calculatorListener;
    public boolean isCustomerLoaded;
    public boolean isAmountMode;
    public double[] discountPair;
    public SwitchCompat discountSwitch;
    public RadioGroup choiceGroup;
    public int checkedRadioId;
    public int selectedGroupPosition;
    public EditText amountEditText;
    public boolean isCheckingProgrammatically;
    public boolean canChangeDiscount;
    public boolean isSubTotalApplied;
    public Realm realm;
    public AppApi appApi;
    public ConfirmDialog confirmDialog;
    public ConfirmDialog cancelDialog;
    public OrderOnline order;
    public PopupWindow popupWindow;
    public OrderOnline originalOrder;
    public TextView popupTitleView;
    public OrderDetailAdapter orderDetailAdapter;
    public PriceBook priceBook;
    public TextView popupValueView;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Without order-update permission, save and info stay hidden whatever the edit state.
        if (!SessionManager.getPermission(realm).isOrderUpdate()) {
            menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_info).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(editMode);
            menu.findItem(R.id.action_info).setVisible(edited);
        }

        // Reprint is offered only for an edited order, with repeat-print permission, and outside
        // edit mode.
        menu.findItem(R.id.action_print).setVisible(edited && SessionManager.getPermission(realm).isOrder_RepeatPrint() && !editMode);


        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        calculator.setListener(calculatorListener);
    }

    @OnCheckedChanged
    public void onSelectPromoPriceType(boolean hasChecked) {
        isPercentDiscount = hasChecked;
        mEtPromo.setText(hasChecked ? Util.formatMoney(discountValues[0]) : Util.formatPercent(discountValues[1]));
        // The whole text is selected so typing replaces the old value.
        mEtPromo.selectAll();
    }

    @OnClick
    public void onShowPayment() {
        Intent i = new Intent(this, CustomerHavePayActivity.class);
        i.putExtra("order_id", order.getId());
        startActivity(i);
    }

    public final void showCannotChangePromotionMessage() {
        Toast.makeText(this, R.string.edit_order_msg_can_not_change_promotion, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail detail) {
        
    }

    /**
     * Shows the customer, then switches to the customer's price book when none is chosen or the
     * current one is not valid for that customer.
     */
    public final void updateCustomerPriceBook(boolean realmChanged) {
        
        showCustomer(order.getCustomerId());

        // After a data change, an order set to the default price book with no book chosen keeps
        // its prices as they are.
        if (realmChanged && order.isSetPriceBookDefault() && (priceBook == null || priceBook.getId() == 0)) {
            return;
        }
        
        if ((customer != null || realmChanged) &&
                !InvoiceHelper.shouldSkipPriceBookUpdate(this, realm, customer, priceBook)) {
            long parentPriceId = InvoiceHelper.getCustomerPriceBookId(this, realm, customer);

            if (priceBook == null || priceBook.getId() == 0) {
                applyPriceBook(parentPriceId, false, realmChanged);

            } else if (!InvoiceHelper.isPriceBookValidForCustomer(this, realm, priceBook, customer)) {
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
        // Only 50 lines of one product are allowed in an order; past that the new line is refused
        // with a message.
        if (InvoiceHelper.countProductInOrder(order, origin) > 50) {
            String mess = getString(R.string.mes_max_multiple_product);
            Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
            return;
        }
        realm.a();
        RealmQuery query = RealmQueryFactory.where(realm, realm, Product.class);
        query.l("id", origin.getProductId());
        Product product = (Product) query.q();

        // New line for the same product, priced from the current price book
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setId(Util.nextId(realm, OrderDetail.class, "id"));
        orderDetail.setPositionInList(origin.getPositionInList());
        orderDetail.setProductId(product.getId());
        orderDetail.setMaster(false);
        orderDetail.setProductName(product.getName());
        orderDetail.setProductFullName(product.getFullName());
        orderDetail.setProductUnit(product.getUnit());
        orderDetail.setProductAttrs(InvoiceHelper.getProductAttributes(product).toString());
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
        // conversion 12, weight 0.25 gives 3.
        if ((product.getMasterProductId() == 0 && product.getMasterUnitId() == 0)
                || !(product.getConversionValue() > 0) || product.getWeight() != 0) {
            orderDetail.setWeight(product.getConversionValue() * product.getWeight());
        } else {
            // Units without their own weight take it from the master product
            RealmQuery masterQuery = RealmQueryFactory.where(realm, realm, Product.class);
            Product masterProduct = (Product) RealmFinder.findFirst(product.getMasterProductId() != 0
                    ? product.getMasterProductId() : product.getMasterUnitId(), masterQuery, "id");
            if (masterProduct != null) {
                orderDetail.setWeight(product.getConversionValue() * masterProduct.getWeight());
            }
        }
        orderDetail.setProductSerialImei(product.getIsLotSerialControl());
        // A price from the current price book takes priority; the product's base price is used
        // only when the book has no item for it.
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

        OrderDetail orderDetailNew = realm.W(orderDetail);
        order.getOrderDetailsTemp().add(orderDetailNew);
        // The subtotal grows by one sell price because the new line always starts at quantity 1.
        double subTotal = order.getSubTotal();
        order.setSubTotal(subTotal + orderDetail.getSellPrice());
        realm.m();
        orderDetailAdapter.setItems(order.getOrderDetailsTemp());
        Intent intent;
        // Both branches use request code 1005. Only the batch-expiry screen also gets the price
        // book id.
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
        // Sums the line quantities, so 2 and 1.5 give 3.5. The calculator is then reset to 0 with
        // a step of 0.1.
        double currentQuantity = 0;
        for (OrderDetail orderDetail : order.getOrderDetailsTemp()) {
            currentQuantity += orderDetail.getQuantity();
        }

        order.setTotalQuantityTemp(currentQuantity);

        mTvQuantity.setText(Util.formatQuantity(currentQuantity));
        mTvTotal.setText(Util.formatMoney(order.getSubTotalTemp()));
        calculator.setStep(0.1);
        calculator.setValue(0);
    }

    public final void saveOrderPayment() {
        
        if (mEtPromo.getError() != null) {
            return;
        }

        if (!order.isValid()) {
            return;
        }
        
        realm.a();
        order.setExcessAmount(mRbExcess.isChecked());
        
        order.setSurcharge(OrderMath.calculateSurcharge(order.getInvoiceOrderSurcharges(), netAmount));
        
        order.setCustomerPay(amountPaid);
        // Unless the excess goes to the customer's account, the payment is capped at what is still
        // owed. Example: net 100, surcharge 10, already paid 30 leaves 80; paying 100 records 80.
        paymentOnline.setAmount(mRbAddToAccount.isChecked() ? amountPaid
                : (amountPaid > netAmount + order.getSurcharge() - order.getTotalPayment() ? netAmount + order.getSurcharge() - order.getTotalPayment() : amountPaid));
        order.setDiscount(discountValues[0]);
        
        // The updated-discount flag is only ever set to true here, never cleared.
        if (isRefreshing) {
            order.setUpdatedDiscount(isRefreshing);    
        }
        
        // In amount mode the ratio is stored as 0, so only the discount amount applies.
        if (isPercentDiscount) {
            order.setDiscountRatio(0);
        } else {
            order.setDiscountRatio(discountValues[1]);
        }
        
        order.setActiveCustomerGroupId(activeCustomerGroupId);
        
        realm.m();
    }

    @OnClick
    public void saleChannelClick(View view) {
        Intent intent = new Intent(this, SaleChannelActivity.class);
        intent.putExtra("arg_sale_channel_id", order.getSaleChannelId());
        startActivityForResult(intent, 1010);
    }

    /**
     * The discount cannot be changed on an order with a promotion unless promotion editing is
     * allowed. With no discount right and no customer groups there is nothing to offer.
     */
    @OnClick
    public void showDiscountDialog() {

            if (order.hasPromotion() && !allowPromotionEdit) {
                showCannotChangePromotionMessage();
                return;

            } else if (!canChangeDiscount && customerGroups.size() == 0) {
                return;
            }

            // The dialog is built on first use and reused afterwards.
            if (discountDialog == null) {
                showDiscountDialog2();
            }

            // The dialog works on a copy in discountPair; discountValues is not changed here.
            isAmountMode = isPercentDiscount;
            discountPair[0] = discountValues[0];
            discountPair[1] = discountValues[1];

            // The flag is true only while the saved choice and mode are put back into the
            // controls.
            isCheckingProgrammatically = true;
            choiceGroup.check(checkedRadioId);
            discountSwitch.setChecked(isAmountMode);
            isCheckingProgrammatically = false;

            // The flag is true only while the stored value is written into the field.
            isSubTotalApplied = true;
            amountEditText.setText(isAmountMode ? Util.formatMoney(discountPair[0]) : Util.formatPercent(discountPair[1]));
            isSubTotalApplied = false;

            discountDialog.show();

            // The keyboard is forced open only on phones and only when the discount can be edited.
            if (canChangeDiscount && !Util.isTablet(this)) {
                discountDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            amountEditText.selectAll();

        // The filter allows 2 decimals and is built after selectAll, so hasSelection sees the
        // selection just made.
        amountEditText.setFilters(new InputFilter[] { new DecimalInputFilter(2, amountEditText.hasSelection()) });
    }
    
    public final void showPaymentMethod() {

        // 0 is cash, 1 is bank card, anything else is bank account. Cash needs no receiving
        // account, so that row is hidden.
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
                // With no account chosen, a prompt in hint colour is shown and the account number
                // is hidden.
                mTvPaymentMethodSelected.setText(paymentMethod == 1 ? R.string.payment_method_bank_card : R.string.payment_method_bank_account);
                mTvPaymentMethodAccountSelected.setTextColor(ColorResolver.getColor(this, R.color.hint_text));
                mTvPaymentMethodAccountSelected.setText(getString(R.string.payment_select_account));

                mTvPaymentMethodAccountNumber.setVisibility(View.GONE);
                mViReceiveAccount.setVisibility(View.VISIBLE);
                mDividerPayMethod.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isProcessing and errorShown stop a second submit while one is running. They are cleared
     * again only on the offline-customer and changed-customer paths.
     */
    public final void submitOrder(boolean isPartialPayment) {

        if (isProcessing) {
            return;
        }

        isProcessing = true;

        if (errorShown) {
            return;
        } else {
            errorShown = true;
        }

        validateDiscount();

        if (mEtPromo.getError() != null) {
            return;
        }

        saveOrderPayment();

        realm.a();

        // The purchase time is stamped only once; an order that already has one keeps it.
        long with = System.currentTimeMillis();

        if (order.getPurchasedTime() == 0) {
            order.setPurchasedTime(with);
        }

        realm.m();

        boolean checkDelivery = true;

        // For cash on delivery with an expected date, an order purchased after the end of that day
        // is rejected.
        if (order.getUsingCod() == 1 &&
                order.getDeliveryDetail() != null &&
                !TextUtils.isEmpty(order.getDeliveryDetail().getExpectedDelivery())) {

            long dateOfEnd = DateUtil.getEndOfDay(DateUtil.parseDate(order.getDeliveryDetail().getExpectedDelivery()));

            if (order.getPurchasedTime() > dateOfEnd)
                checkDelivery = false;
        }

        if (!checkDelivery) {
            Toast.makeText(this, getString(R.string.err_delivery_expected_time), Toast.LENGTH_LONG).show();

        } else if (branchId == 0 && order.getCustomerId() == 0) {
            uploadOrder(isPartialPayment);

        } else {
            ManagedRealmObject managedCustomer = customerInfo;
            if (managedCustomer != null && managedCustomer.isValid()) {
                // An offline customer is not yet on the server, so no order is sent. Instead an
                // upload is started when the network allows, and the flags are reset so the user
                // can try again.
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
                loadCustomerGroups();
                Toast.makeText(this, R.string.msg_create_invoice_customer_updated, Toast.LENGTH_LONG).show();
                isProcessing = false;
            }
        }
    }

    @Override
    public boolean onQuantityEditorAction(EditText editText, int position, KeyEvent event, int actionId) {
        return false;
    }

    @Override
    public void onItemClick(View itemView, int position) {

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

    @Override public void onIncreaseQuantity(int position) {}

    @Override
    public void onDecreaseQuantity(int position) {

        if (order.hasPromotion() && !allowPromotionEdit) {
            showCannotChangePromotionMessage();
            return;
        }

        Util.hideKeyboard(this);
        OrderDetail detail = orderDetailAdapter.items.get(position);

        final double quantity = detail.getQuantity();
        // Quantities at or below 1 are left as they are. Only higher values are lowered, so 1.5
        // becomes 0.5.
        if (quantity <= 1) {
            return;
        }

        realm.a();
        detail.setQuantity(detail.getQuantity() - 1);
        // Line amounts are recomputed before the order totals that depend on them.
        OrderMath.recalculateDetails(order);

        OrderMath.recalculateTotals(order);

        realm.m();
        orderDetailAdapter.notifyItemChanged(position);

    }

    @Override
    public void onProductSelected(InvoiceDetail invoiceDetail, Product product) {
    }

    @Override
    public void onQuantityChanged(int position, double quantity) {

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
            // The call is kept in a field, so the activity holds the request that is running.
            customerCall = appApi.getCustomerDetail(originalOrder.getCustomerId());

            try {
                Response<Customer> response = customerCall.execute();
                // Only a 200 reply with a body updates the debt; any other reply leaves the old
                // value.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    // The activity's realm field is not used here, since Realm instances belong to
                    // the thread that opened them.
                    Realm realm = Realm.d0();
                    realm.a();
                    Customer responseCustomer = response.body();
                    
                    originalOrder.setCurrentDebt(responseCustomer.getDebt());
                    
                    realm.k0(responseCustomer);
                    realm.m();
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
            progressDialog.dismiss();

            // When several templates of type 1 exist the user picks one; otherwise the bill is
            // printed directly.
            if (BillContentFormatter.hasMultipleTemplates(realm, 1)) {
                BillContentFormatter.showTemplatePicker(EditOrderActivity.this, realm, 1,
                        new PrintCallback(EditOrderActivity.this, 4), PrintOptions.DEFAULT, false);
            } else {
                printBill();
            }
        }
    }
}
