package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;
import butterknife.BindView;
import butterknife.OnClick;

import io.realm.Realm;
import io.realm.RealmQuery;
import java.util.List;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.InvoicePromotion;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Retrofit;
import unnamed.BillContentFormatter;
import unnamed.ColorResolver;
import unnamed.ConfirmDialog;
import unnamed.DialogAction;
import unnamed.DecimalInputFilter;
import unnamed.ManagedList;
import unnamed.OrderEditListener;
import unnamed.OrderItemListener;
import unnamed.OrderPersister;
import unnamed.PriceBookChecker;
import unnamed.RealmFinder;
import unnamed.RealmQueryFactory;
import unnamed.SwitchCheckListener;
import unnamed.FocusChangeListener;
import unnamed.CustomerGroupCheckListener;
import unnamed.CancelClickListener;
import unnamed.SaveClickListener;

public class EditOrderActivity extends BaseActivity implements OrderEditListener, OrderItemListener {
    public Call<List<ProductWithPromotion>> promotionCall;
    @BindView(R.id.layout_promotion)
    public LinearLayout layoutPromotion;
    @BindView(R.id.divider_promotion_message)
    public View dividerPromotionMessage;
    @BindView(R.id.text_promotion_title)
    public TextView textPromotionTitle;
    @BindView(R.id.layout_promotion_content)
    public LinearLayout layoutPromotionContent;
    @BindView(R.id.tv_surcharge)
    public TextView mTvSurcharge;
    @BindView(R.id.tv_add_account)
    public RadioButton mRbAddToAccount;
    @BindView(R.id.tv_exess_amount)
    public TextView mTvExcessAmount;
    @BindView(R.id.tv_exess_amount_title)
    public View mTvExcessAmountTitle;
    @BindView(R.id.tv_priceBook)
    public TextView mTvPriceBook;
    @BindView(R.id.ln_pay_method)
    public LinearLayout mLnPayMethod;
    @BindView(R.id.rl_customer_pay)
    public RelativeLayout mRlCustomerPay;
    @BindView(R.id.et_customer_pay)
    public EditText mEtCustomerPay;
    @BindView(R.id.tv_quantity)
    public TextView mTvQuantity;
    @BindView(R.id.tv_total)
    public TextView mTvTotal;
    @BindView(R.id.et_promo)
    public EditText mEtPromo;
    @BindView(R.id.sw_promo)
    public SwitchCompat mScPromoType;
    @BindView(R.id.tv_customer_pay)
    public TextView mTvCustomerNeedPay;
    @BindView(R.id.divider_pay_method)
    public View mDividerPayMethod;
    @BindView(R.id.divider_customer_pay)
    public View mDividerCustomerPay;
    @BindView(R.id.g_exess_amount)
    public View mGroupExess;
    @BindView(R.id.vi_receive_account)
    public View mViReceiveAccount;
    public Retrofit retrofit;
    public String accessToken;
    public boolean allowPromotionEdit = false;
    public OrderOnline order;
    public OrderOnline originalOrder;
    public Realm realm;
    public ProgressDialog progressDialog;
    public OrderDetailAdapter orderDetailAdapter;
    public double[] discountPair;
    public SwitchCompat discountSwitch;
    public ConfirmDialog discountDialog;
    public EditText amountEditText;
    public RadioGroup choiceGroup;
    public double[] discountValues;
    public double invoiceValue;
    public Customer customer;
    public double netAmount;
    public double changeAmount;
    public double amountPaid;
    public long branchId;
    public double discountAmount;
    public double prepaidAmount;
    public double excessAmount;
    public long customerGroupId;
    public int checkedRadioId;
    public List<CustomerGroup> customerGroups;
    public boolean isAmountMode;
    public boolean canChangeDiscount;
    public boolean isDataLoaded;
    public boolean isCheckingProgrammatically;
    public boolean isSubTotalApplied;
    public PriceBook priceBook;
    public boolean isPercentDiscount;
    public boolean isCustomerLoaded;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Everything from here to commitTransaction runs in one Realm transaction, so price-book id,
     * line prices and order prices change together.
     */
    public final void applyPriceBook(long priceBookId, boolean isInit, boolean isUpdatePriceInvoice) {
        priceBook = (PriceBook) RealmFinder.findFirstEqual(priceBookId, RealmQueryFactory.where(realm, realm, PriceBook.class), "id");
        realm.beginTransaction();
        // The default-price-book flag is set only when prices are being rewritten and the
        // requested id is 0.
        order.setSetPriceBookDefault(isUpdatePriceInvoice && priceBookId == 0);
        // On init, a price book that is missing or not applicable to the current customer is
        // swapped for the default one. When isInit is false the looked-up book is used as found.
        if (isInit && (priceBook == null || !PriceBookChecker.isApplicable(this, realm, priceBook, customer))) {
            priceBook = PriceBook.createDefault(this);
            realm.W(priceBook);
        }
        order.setPriceBookId(priceBook.getId());
        ManagedList<OrderDetail> orderDetails = order.getOrderDetailsTemp();
        // With isUpdatePriceInvoice false, only the order's price-book id changes and every line
        // keeps its current prices.
        if (priceBook.getId() == 0) {
            // default price book: prices come from the product itself
            for (OrderDetail detail : orderDetails) {
                Product product = (Product) RealmFinder.findFirstEqual(detail.getProductId(), RealmQueryFactory.where(realm, realm, Product.class), "id");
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
                RealmQuery query = RealmQueryFactory.where(realm, realm, PriceBookItem.class);
                query.equalTo("priceBookId", bookId);
                query.equalTo("productId", productId);
                PriceBookItem item = (PriceBookItem) query.findFirst();
                if (item != null) {
                    if (isUpdatePriceInvoice) {
                        // The discount is zeroed before the sell price is computed, so the
                        // subtraction below always removes 0. For example, price 50000 with an old
                        // discount of 5000 gives a sell price of 50000, not 45000.
                        detail.setDiscount(0.0);
                        detail.setDiscountRatio(0.0);
                        detail.setPrice(item.getPrice());
                        detail.setUnitPrice(item.getPrice());
                        detail.setSellPrice(item.getPrice() - detail.getDiscount());
                    }
                    continue;
                }
                // product not in the price book: fall back to its base price
                Product product = (Product) RealmFinder.findFirstEqual(productId, RealmQueryFactory.where(realm, realm, Product.class), "id");
                if (product != null && isUpdatePriceInvoice) {
                    // Same order as above: the discount is cleared first, so the sell price equals
                    // the base price.
                    detail.setDiscount(0.0);
                    detail.setDiscountRatio(0.0);
                    detail.setSellPrice(product.getBasePrice() - detail.getDiscount());
                    detail.setPrice(product.getBasePrice());
                    detail.setUnitPrice(product.getBasePrice());
                }
            }
        }
        // Line prices must already be written here, because order-level prices are recomputed from
        // them before the commit.
        OrderPersister.updatePrices(order);
        realm.commitTransaction();
        mTvPriceBook.setText(priceBook.getName(this));
    }

    public final void showDiscountDialog2() {
        int drButton = ColorResolver.getColor(this, R.color.button_dialog);
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this).customView(R.layout.dialog_custom_discount, false).positiveColor(drButton).negativeColor(drButton)
                .positiveText(R.string.surcharge_dialog_save)
                .negativeText(R.string.surcharge_dialog_cancel);
        builder.positiveCallback = new SaveClickListener(this, 13);
        builder.negativeCallback = new CancelClickListener(this, 0);
        netAmount = order.getSubTotalTemp();
        discountDialog = new ConfirmDialog(builder);
        View confirmDialogContentView = discountDialog.contentHolder.contentView;
        discountSwitch = (SwitchCompat) confirmDialogContentView.findViewById(R.id.sw_discount);
        choiceGroup = (RadioGroup) confirmDialogContentView.findViewById(R.id.rdg_choice_list);
        amountEditText = (EditText) confirmDialogContentView.findViewById(R.id.et_value_discount_dialog);
        amountEditText.setEnabled(canChangeDiscount);
        amountEditText.setFocusable(canChangeDiscount);
        amountEditText.setFilters(new InputFilter[]{new DecimalInputFilter(2, amountEditText.hasSelection())});
        discountSwitch.setEnabled(canChangeDiscount);
        Util.styleSwitch(discountSwitch);
        choiceGroup.removeAllViews();
        if (customerGroups.size() > 0) {
            int id = 0;
            for (CustomerGroup customerGroup : customerGroups) {
                RadioButton cb = (RadioButton) getLayoutInflater().inflate(R.layout.item_radio_choice, choiceGroup).findViewById(R.id.cb_choice);
                // Radio ids are assigned 1, 2, 3 and so on in list order. If no group matches
                // customerGroupId, checkedRadioId keeps its previous value and nothing is checked.
                cb.setId(++id);
                cb.setText(customerGroup.getName());
                cb.setOnCheckedChangeListener(new CustomerGroupCheckListener(this, customerGroup, 0));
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
                // The filter is rebuilt on every edit because its second argument depends on
                // whether text is currently selected.
                amountEditText.setFilters(new InputFilter[]{new DecimalInputFilter(2, amountEditText.hasSelection())});
                // This is a one-shot skip. showPromoInput sets isDataLoaded before its own setText
                // and validates that text itself, so the first change it causes is ignored here.
                if (isCheckingProgrammatically) return;
                if (isDataLoaded) {
                    isDataLoaded = false;
                    return;
                }
                boolean isAllowed = validatePromoInput(s, isAmountMode);
                discountDialog.getActionButton(DialogAction.POSITIVE).setEnabled(isAllowed);
                if (!isAllowed) {
                    amountEditText.setError(getString(R.string.err_input_promo_price_invoice_detail));
                    return;
                } else {
                    amountEditText.setError(null);
                    if (!isCustomerLoaded) syncDiscountValues();
                }
                // setText below re-enters this watcher. The comparison against the current amount
                // is what stops it from reformatting again.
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
            textPromotionTitle.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawableCompat(this, R.drawable.ic_gift), null, null, null);
            for (int i = 0; i < order.getInvoicePromotions().size(); i++) {
                // Only the text after the last ": " is shown. Info without that separator is shown
                // whole.
                String[] promoContent = ((InvoicePromotion) order.getInvoicePromotions().get(i)).getPromotionInfo().split(": ");
                String contentPromotions = promoContent[promoContent.length - 1];
                View item = LayoutInflater.from(this).inflate(R.layout.item_promotion_applied_detail, null, true);
                TextView promotionContent = item.findViewById(R.id.promotion_content);
                promotionContent.setText(contentPromotions);
                layoutPromotionContent.addView(item);
                // Dividers go between items only, never after the last one.
                if (i < order.getInvoicePromotions().size() - 1) {
                    layoutPromotionContent.addView(Util.createDivider(this));
                }
            }
            layoutPromotion.setVisibility(View.VISIBLE);
            dividerPromotionMessage.setVisibility(View.VISIBLE);
            // While promotions are shown and editing is not allowed, the discount field and
            // price-type toggle are locked. The no-promotion branch does not unlock them.
            if (!allowPromotionEdit) {
                findViewById(R.id.et_discount_invoice).setFocusable(false);
                findViewById(R.id.s_promo_price_type).setClickable(false);
            }

        } else {
            layoutPromotionContent.removeAllViews();
            layoutPromotion.setVisibility(View.GONE);
            dividerPromotionMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setItemQuantity(int position, double quantity) {
        OrderDetail od = orderDetailAdapter.items.get(position);
        realm.beginTransaction();
        od.setQuantity(quantity);
        // Quantities are recomputed before totals, and both happen in the same transaction as the
        // quantity change.
        OrderPersister.updateQuantities(order);
        OrderPersister.updateTotals(order);
        realm.commitTransaction();
    }

    /**
     * discountValues[0] holds the discount amount and discountValues[1] the ratio in percent.
     * Exactly one is taken from the order and the other is derived from it.
     */
    public final void refreshOrderTotals() {
        invoiceValue = order.getSubTotalTemp();
        discountValues[0] = order.getDiscountValue();
        discountValues[1] = order.getDiscountRatio();
        // With no lines, both values are zeroed unless isSubTotalApplied is still set from an
        // earlier call.
        if (order.getOrderDetailsTemp().size() == 0) {
            if (!isSubTotalApplied) {
                discountValues[1] = discountValues[0] = 0;
            }
        } else {
            if (order.getDiscount() > 0 && order.getDiscountRatio() > 0) {
                isPercentDiscount = false;
                isSubTotalApplied = false;
                // The amount is derived from the ratio. For example, subtotal 200000 at ratio 10
                // gives 20000.
                discountValues[0] = invoiceValue * discountValues[1] / 100;
            } else {
                isPercentDiscount = true;
                isSubTotalApplied = true;
                double valueAfterDiscount = invoiceValue;
                // The ratio is derived from the amount. For example, 20000 of 200000 gives 10. A
                // zero subtotal yields NaN or Infinity, which the next line turns into 0.
                discountValues[1] = discountValues[0] / valueAfterDiscount * 100;
                discountValues[1] = (Double.isNaN(discountValues[1]) || Double.isInfinite(discountValues[1])) ? 0 : discountValues[1];
            }
        }
        netAmount = invoiceValue - discountValues[0];
        // amountPaid is reset to 0 whenever the net amount differs from the value stored last time
        // or branchId differs from the order's customer id.
        if (changeAmount != netAmount || branchId != order.getCustomerId()) {
            amountPaid = 0;
            changeAmount = netAmount;
        }
        discountAmount = order.getSurcharge();
        prepaidAmount = order.getTotalPayment();
        computeAmountDue();
        customerGroupId = order.getActiveCustomerGroupId();
        // UI
        mTvQuantity.setText(Util.formatNumber(order.getTotalQuantityTemp()));
        mTvTotal.setText(Util.formatMoney(invoiceValue));
        // When isPercentDiscount is true the promo field shows the money amount; otherwise it
        // shows the percentage.
        mEtPromo.setText(isPercentDiscount ? Util.formatMoney(discountValues[0]) : Util.formatPercent(discountValues[1]));
        mEtCustomerPay.setText(Util.formatMoney(amountPaid));
        mScPromoType.setChecked(isPercentDiscount);
        // Customer id 0 hides the add-to-account option.
        if (order.getCustomerId() == 0) {
            mRbAddToAccount.setVisibility(View.GONE);
            findViewById(R.id.dividerRadio).setVisibility(View.GONE);
        } else {
            updateRadioButtons();
        }
        updateExcessAmount();
        validateDiscount();
        loadCustomerGroups();
    }

    public final void updateExcessAmount() {
        mTvSurcharge.setText(Util.formatMoney(discountAmount));
        // Remaining equals net amount plus surcharge minus payments already made. For example,
        // 180000 + 10000 - 200000 = -10000, which is shown as 0 and hides all payment inputs.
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
            // A negative excess is written as "-" followed by the formatted absolute value.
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
            // In percent mode, unparsable text counts as 0 and is accepted. Anything above 100 is
            // rejected. discountPair is written only on success.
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
                // In amount mode, unparsable text throws and falls through to the catch, which
                // returns false.
                double invoiceDiscount = Double.parseDouble(Util.cleanMoneyText(s.toString()));
                // The cap is 999,999,999,999. The discount also may not exceed the invoice
                // subtotal.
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
        // An order whose total quantity is 0 cannot be submitted.
        if (order.getTotalQuantityTemp() == 0) {
            Toast.makeText(this, R.string.err_msg_empty_invoice, Toast.LENGTH_LONG).show();
            return;
        }
        submitOrder2(submitOption);
    }

    @OnClick(R.id.layout_delivery)
    public void gotoDeliveryPage() {
        Intent intent = new Intent(this, DeliveryActivity.class);
        intent.putExtra("arg_invoice_id", order.getId());
        intent.putExtra("arg_type", 1);
        // Request code 1009 marks the delivery result; 1008 below marks the surcharge result.
        startActivityForResult(intent, 1009);
    }

    @OnClick(R.id.layout_surcharge)
    public void gotoSurchargePage() {
        Intent intent = new Intent(this, OrderSurchargeActivity.class);
        intent.putExtra("arg_total_after_discount", netAmount);
        intent.putExtra("arg_order_id", order.getId());
        startActivityForResult(intent, 1008);
    }

    public final void showPromoInput(boolean promoPriceMode) {
        // This must be set before setText so the text watcher skips this programmatic change.
        isDataLoaded = true;
        isAmountMode = promoPriceMode;
        amountEditText.setText(isAmountMode ? Util.formatMoney(discountPair[0]) : Util.formatPercent(discountPair[1]));
        // The text is selected before the filter is installed, because the filter is built with
        // hasSelection().
        amountEditText.selectAll();
        amountEditText.setFilters(new InputFilter[]{new DecimalInputFilter(2, amountEditText.hasSelection())});
        boolean isPromoPriceAllowed = validatePromoInput(amountEditText.getText(), isAmountMode);
        discountDialog.getActionButton(DialogAction.POSITIVE).setEnabled(isPromoPriceAllowed);
        amountEditText.setError(isPromoPriceAllowed ? null : getString(R.string.err_input_promo_price_invoice_detail));
    }

    public void printBill() {
        Intent intent = new Intent(this, PrintBillActivity.class);
        originalOrder.setEditOrder(true);
        // The formatted bill content is stored in accessToken and passed as arg_bill_content.
        accessToken = BillContentFormatter.format(this, realm, originalOrder, null, originalOrder, null, false, null);
        intent.putExtra("arg_from_history", true);
        intent.putExtra("arg_print_type", 1);
        intent.putExtra("arg_bill_content", accessToken);
        intent.putExtra("arg_is_share_allow", true);
        // The invoice code is added only when it is non-empty.
        if (originalOrder != null && !TextUtils.isEmpty(originalOrder.getCode())) {
            intent.putExtra("arg_print_invoice_code", originalOrder.getCode());
        }
        startActivity(intent);
    }


}
