package net.teltaza.kiotviet.ui;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.OnClick;

import io.realm.Realm;
import io.realm.RealmQuery;
import java.util.ArrayList;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.SessionManager;
import unnamed.ConfirmDialog;
import unnamed.RealmQueryFactory;
import unnamed.InvoiceNavigator;
import unnamed.OrderChangeListener;
import unnamed.BaseApiCallback;
import unnamed.OrderHelper;
import unnamed.CalculatorListener;
import unnamed.RealmBankAccountList;

/**
 * Screen for editing an online order and turning it into an invoice for payment. Edits that would
 * change promoted lines are refused while the order has a promotion, unless allowPromotionEdit is
 * set.
 */
public class EditOrderActivity extends BaseActivity implements OrderChangeListener, CalculatorListener {

    private static final int REQUEST_CODE_SELECT_BANK_ACCOUNT = 1001;
    private static final int REQUEST_CODE_SELECT_CUSTOMER = 1002;
    private static final int REQUEST_CODE_SELECT_PRICE_BOOK = 1003;
    private static final int REQUEST_CODE_ADD_PRODUCT = 1006;
    private static final int REQUEST_CODE_PAY_ORDER = 1013;
    public OrderOnline order;

    public TextView customerPointText;
    public TextView customerDebtText;
    public RelativeLayout customerPointLayout;
    public RelativeLayout customerDebtLayout;
    public Customer customer;
    public ConfirmDialog discardDialog;
    public PopupWindow customerPopup;
    public boolean editMode;
    public boolean isPaying;

    public Realm realm;
    public boolean hasCustomer;
    public AppApi appApi;
    public Retrofit retrofit;
    public Call<Customer> customerCall;
    public boolean allowPromotionEdit = false;

    public double[] discountValues;
    public boolean invoiceSelected;
    public boolean edited;

    @BindView(R.id.sn_payment_method)
    public SpinnerLastSelected mSnPaymentMethod;

    @BindView(R.id.tv_contact_number)
    public TextView mTvContactNumber;
    public long customerIdAlt;
    public long customerId2;
    public long orderId;

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @OnClick(R.id.ll_add_product)
    public void onClickAddProduct(View view) {
        // An order with a promotion blocks product changes unless allowPromotionEdit is set.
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
     * The customer picker opens only when customerId2 is 0, when the payments list is non-null and
     * empty, or when the total payment is 0. Otherwise the click does nothing.
     */
    public void onClickCustomer(View view) {
        if (customerId2 == 0) {
            Intent intent = new Intent(this, CustomersActivity.class);
            intent.putExtra("arg_request_code", REQUEST_CODE_SELECT_CUSTOMER);
            // 0 is sent when no customer is selected.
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
            if (customer != null && customer.getId() != 0) {
                customerPopup.showAtLocation(findViewById(R.id.cl_root), Gravity.NO_GRAVITY, 0, 0);
                // When this check fails, both layouts stay hidden and no detail request is sent.
                if (!Util.L0(this, false)) {
                    customerDebtLayout.setVisibility(View.GONE);
                    customerPointLayout.setVisibility(View.GONE);
                } else {
                    customerDebtLayout.setVisibility(View.VISIBLE);
                    customerPointLayout.setVisibility(View.VISIBLE);
                    customerCall = appApi.getCustomerDetail(customer.getId());
                    customerCall.enqueue(new BaseApiCallback<Customer>(this) {
                        @Override
                        public void b() {
                            super.b();
                        }

                        @Override
                        public void onResponse(Call<Customer> call, final Response<Customer> response) {
                            if (response.isSuccessful() && response.code() == 200) {
                                SessionManager.r0(response.body(), realm);
                                // The texts are filled only if the response's customer is still
                                // the order's customer. A late reply for an earlier customer is
                                // ignored.
                                if (response.body().getId() == order.getCustomerId()) {
                                    customerDebtText.setText(Util.q(customer.getDebt()));
                                    customerPointText.setText(Util.k(customer.getRewardPoint()));
                                }
                            }
                        }
                    });
                }

                // These checks run after the branch above, so they can hide layouts it made
                // visible. Moving them before it would let the branch show them again.
                if (!SessionManager.G(realm).getRewardPoint()) {
                    customerPointLayout.setVisibility(View.GONE);
                } else {
                    if (!SessionManager.D(realm).isCustomerPointAdjustmentRead())
                        customerPointLayout.setVisibility(View.GONE);
                }
                if(!SessionManager.D(realm).isCustomerAdjustmentRead())
                    customerDebtLayout.setVisibility(View.GONE);
                Util.u0(this);
            } else {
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
        // These flags are set before the invoice screen opens, so they hold while the order is
        // being paid.
        editMode = false;
        isPaying = true;
        Intent intent = new Intent(this, InvoiceDetailActivity.class);
        Invoice invoice;
        // The field orderId goes into setOrderId, while order.getId() goes into setOrderLocalId.
        // The two are different ids and must not be swapped.
        long orderId = this.orderId;
        RealmQuery<Invoice> queryInvoice = RealmQueryFactory.a(realm, realm, Invoice.class);
        queryInvoice.l("orderId", order.getId());
        queryInvoice.o().f();
        realm.a();
        invoice = realm.Y(Invoice.class, Util.f0(realm, Invoice.class, "localId"));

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
        // Only payments not yet tied to an invoice and with status 0 count. Example: 100
        // (unlinked, status 0) plus 50 (linked to an invoice) gives a total payment of 100.
        for (PaymentOnline paymentOnline : order.getPayments()) {
            if (paymentOnline.getInvoiceId() == 0 && paymentOnline.getStatus() == 0) {
                totalPayment += paymentOnline.getAmount();
            }
        }

        invoice.setTotalPayment(totalPayment);

        invoice.setDiscountRatio(order.getDiscountRatio());
        // The updated-discount flag is set only for a positive amount or ratio. A zero discount
        // leaves the invoice's default unchanged.
        if (order.getDiscount() > 0 || order.getDiscountRatio() > 0) {
            invoice.setUpdatedDiscount(true);
        }
        invoice.setSoldById(order.getSoldById());
        invoice.setDescription(order.getDescription());
        invoice.setPoint(order.getPoint());
        invoice.setPriceBookId(order.getPriceBookId());
        invoice.setCreatedTime(System.currentTimeMillis());
        invoice.setCustomerGroupDiscount(order.getActiveCustomerGroupId());
        RetailerSettings retailerSettings = SessionManager.G(realm);
        // Delivery details are carried over only when the order has one and the retailer has COD
        // enabled. Otherwise the invoice gets neither delivery detail nor COD flag.
        if (order.getDeliveryDetail() != null && retailerSettings.getUseCod()) {

            DeliveryDetail activeDeliveryDetail = realm.I(order.getDeliveryDetail());
            // The copy gets id -3 and the first-change flag before it is handed to OrderHelper.n
            // and attached to the invoice.
            activeDeliveryDetail.setId(-3L);
            activeDeliveryDetail.setFirstChangeCod(true);
            OrderHelper.n(this, realm, activeDeliveryDetail);
            invoice.setDeliveryDetail(realm.W(activeDeliveryDetail));
            invoice.setUsingCod(order.getUsingCod());
        }

        invoice.setExcessAmount(true);
        invoice.setSurcharge(order.getSurcharge());
        List<InvoiceOrderSurcharge> invoiceOrderSurcharges = new ArrayList<>();
        // There is one slot per surcharge, filled in iteration order, and every slot starts at 0.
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
            // The copies are attached to the invoice, not the order, so their order link is
            // cleared.
            invoiceOrderSurcharge1.setOrderId(0L);
            invoiceOrderSurcharges.add(invoiceOrderSurcharge1);
        }
        invoice.getInvoiceOrderSurcharges().addAll(invoiceOrderSurcharges);

        // Only lines with more ordered than delivered go onto the invoice. Example: quantity 5
        // with deliveryQty 3 is copied, while 3 with 3 is not.
        for (OrderDetail temp : order.getOrderDetailsTemp()) {
            if (temp.getQuantity() > temp.getDeliveryQty()) {
                RealmQuery<Product> productQuery = RealmQueryFactory.a(realm, realm, Product.class);
                productQuery.l("id", temp.getProductId());
                Product validProduct = (Product) productQuery.q();
                InvoiceDetail invoiceDetail = new InvoiceDetail(temp);
                if (validProduct != null) {
                    invoiceDetail.setBatchExpireControl(validProduct.isBatchExpireControl());
                    // Products under batch/expiry control start at quantity 0, so the quantity
                    // must be picked on the invoice screen.
                    if (validProduct.isBatchExpireControl()) {
                        invoiceDetail.setQuantity(0);
                    }
                }
                invoiceDetail.setId(Util.f0(realm, InvoiceDetail.class, "id"));
                invoice.getInvoiceDetails().add(invoiceDetail);
            } else {
                // A fully delivered master line is still added, with zero quantities, when the
                // product has non-master lines and their quantity and deliveryQty values differ.
                if (temp.isMaster()) {
                    RealmQuery<OrderDetail> queryAtt = order.getOrderDetailsTemp().t();
                    queryAtt.l("productId", temp.getProductId());
                    queryAtt.j("isMaster", Boolean.FALSE);
                    RealmBankAccountList<OrderDetail> results = queryAtt.o();
                    if (results.size() > 0 && (results.k("quantity").doubleValue() != results.k("deliveryQty").doubleValue())) {
                        InvoiceDetail invoiceDetail = new InvoiceDetail(temp);
                        invoiceDetail.setQuantity(0);
                        invoiceDetail.setQuantityTemp(0);
                        invoiceDetail.setId(Util.f0(realm, InvoiceDetail.class, "id"));
                        invoice.getInvoiceDetails().add(invoiceDetail);
                    }
                }
            }
        }

        invoice.setAddSurcharge(true);
        invoice.setSaleChannelId(order.getSaleChannelId());
        invoice.setInvoicePromotions(order.getInvoicePromotions());
        // This flag is true only when the order has at least one promotion.
        invoice.setHavePromoOrderOnline(order.getInvoicePromotions().size() > 0);
        realm.m();
        // The invoice's local id, fixed when it was created above, is what both the navigator and
        // InvoiceDetailActivity receive.
        InvoiceNavigator.P0(this, invoice.getLocalId());
        intent.putExtra("arg_invoice", invoice.getLocalId());
        intent.putExtra("arg_from_order", true);
        startActivityForResult(intent, REQUEST_CODE_PAY_ORDER);
    }

    @OnClick(R.id.tv_price_book_layout)
    public void onClickPriceBook(View view) {
        if (!order.hasPromotion() || allowPromotionEdit) {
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
        // && binds tighter than ||, so this is the same three-way condition that onClickCustomer
        // uses.
        if (customerId2 == 0 || order.getPayments() != null && order.getPayments().size() == 0 || order.getTotalPayment() == 0) {
            realm.a();
            // The id is cleared before the lookup, so the query searches for id 0. With no such
            // customer, the name becomes empty.
            order.setCustomerId(0L);

            RealmQuery<Customer> queryCustomer = RealmQueryFactory.a(realm, realm, Customer.class);
            queryCustomer.l("id", order.getCustomerId());
            customer = (Customer) queryCustomer.q();
            order.setCustomerName(customer == null ? "" : customer.getName(this).toString());
            OrderHelper.o(realm, order, customer, true);
            realm.m();
            // Cancelling the pending detail request stops it from refreshing the popup for the
            // removed customer.
            if (customerCall != null)
                customerCall.cancel();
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
        openCustomerDetail(0);
    }

    public void onClickShowCustomerDebt(View view) {
        openCustomerDetail(1);
    }

    public void onClickShowCustomerPoint(View view) {
        openCustomerDetail(2);
    }
}
