package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import com.google.android.material.textfield.TextInputLayout;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.InvoiceDetailWrapper;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.OrderUpload;
import net.teltaza.kiotviet.io.model.OrderUploadWidgetVersion;
import net.teltaza.kiotviet.io.model.Payment;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductSerial;
import net.teltaza.kiotviet.io.model.ResponseStatus;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.io.model.Surcharge;
import net.teltaza.kiotviet.io.model.Warranty;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.CalculatorCallbacks;
import unnamed.CalculatorListener;
import unnamed.CloseDialogListener;
import unnamed.DateUtil;
import unnamed.DeliveryDetailHelper;
import unnamed.DialogSkipListener;
import unnamed.InvoiceTotalsHelper;
import unnamed.ManagedList;
import unnamed.OrderChangeCallbacks;
import unnamed.PaymentMethodHelper;
import unnamed.PromotionRetryListener;
import unnamed.RealmFinder;
import unnamed.RealmQueryFactory;
import unnamed.SessionManager;
import unnamed.AlertDialogBuilder;

public class EditOrderActivity extends BaseActivity implements OrderChangeCallbacks, CalculatorCallbacks {

    public static final int DEFAULT_REQUEST_CODE = 0;

    @BindView(R.id.sn_payment_method)
    public SpinnerLastSelected mSnPaymentMethod;

    @BindString(R.string.loading_create_invoice)
    public String mStrLoadingCreateInvocie;

    @BindView(R.id.txt_input_layout)
    public TextInputLayout mTxtInputLayout;

    public boolean invoiceSelected;
    public long orderId;

    public Retrofit retrofit;
    public ProgressDialog progressDialog;
    public Call<OrderOnline> orderCall;

    public boolean isProcessing;
    public boolean errorShown;
    public PaymentOnline paymentOnline;
    public String accessToken;
    public Realm realm;

    public CalculatorListener calculatorListener;
    public long savedOrderId;
    public boolean hasCustomer;
    public boolean editMode;
    public long branchId;
    public long deliveryDetailId;
    public double[] discountValues;
    public double discountAmount;
    public SaleChannel saleChannel;
    public long branchIdBackup;
    public long customerId;
    public OrderOnline order;
    public double amountPaid;
    public EditText amountEditText;
    public boolean allowPromotionEdit = false;
	
	/**
	 * Sends the edited order as an OrderUpload through createOrder. On success, the returned order
	 * is written to Realm and the screen is reset for the next order. isPrint goes to the API and
	 * adds a second toast.
	 */
	public void uploadOrder(boolean isPrint) {
        Realm uiRealm = realm;
        final OrderOnline order = this.order;
        final PaymentOnline paymentOnline = this.paymentOnline;
        final long invoiceId = orderId;
        final long deliveryId = deliveryDetailId;

        // The stored order's payments are cleared in a write transaction before the OrderUpload is
        // built from it. The upload then carries at most the single payment added below.
        uiRealm.beginTransaction();
        if (order.getPayments() != null) {
            order.getPayments()
                    .clear();
        }
        uiRealm.commitTransaction();

        OrderUpload upload = new OrderUpload(uiRealm, order);
        upload.setInvoicePromotions(order.getInvoicePromotions());

        OrderUpload.Extra extra = new OrderUpload.Extra();
        // A payment, method and account are sent only when the customer pays more than zero.
        // Otherwise the extra carries no amount.
        if (order.getCustomerPay() > 0) {
            extra.setAmount(order.getCustomerPay());

            // Payments
            Payment payment = new Payment(paymentOnline);
            // The payment goes out with id -1 and no code instead of the values from
            // paymentOnline.
            payment.setId(-1);
            payment.setCode(null);
            upload.getPayments().add(payment);

            extra.setMethod(new OrderUpload.Method(paymentOnline.getMethod(),
                    PaymentMethodHelper.getMethodLabel(this, paymentOnline)));

            uiRealm.checkIfValid();
            RealmQuery<BankAccount> bankAccountRealmQuery = uiRealm.where(BankAccount.class);
            bankAccountRealmQuery.equalTo("id", paymentOnline.getAccountId());
            BankAccount account = bankAccountRealmQuery.findFirst();

            // The account id may match no stored account, and then no account is sent.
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

        // The extra is serialized here, so it must be complete by now. Later changes to it are not
        // sent.
        upload.setExtra(extra.toJson());

        // Keep the order's own warranties of a product, else use the stored ones
        ArrayList<Warranty> warranties = new ArrayList<>();
        List<Warranty> warrantyList;
        boolean same;
        // For each invoice detail, the upload's own warranties for that product are kept. The
        // stored Realm warranties are added only when the upload has none for it. Warranties of
        // products with no detail are dropped from the list.
        for (InvoiceDetailWrapper wrapper : upload.getInvoiceDetailWrappers()) {
            warrantyList = RealmQueryFactory.where(uiRealm, uiRealm, Warranty.class)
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

        // These overwrite the ids taken from the order with the ones held by the activity. The
        // delivery detail is set only if the upload has one.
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
            // Ids come from the clock and are raised by one for each earlier id they match, so
            // surcharges built in the same millisecond stay distinct. For example, two surcharges
            // at 1000 ms get 1000 and 1001, and a third gets 1002. Unfilled slots hold 0, which
            // the clock never returns.
            surchargeId = System.currentTimeMillis();
            for (int i = 0; i < surchargeIds.length; i++) {
                if (surchargeIds[i] == surchargeId) {
                    surchargeId++;
                }
            }
            surchargeIds[index++] = surchargeId;
            // Only surcharges with no server id (0) get the generated id; ones known to the server
            // keep their idServer. Either way the generated id still takes a slot in surchargeIds.
            if (detailItem.getIdServer() == 0) {
                copy.setId(surchargeId);
            } else {
                copy.setId(copy.getIdServer());
            }

            // A surcharge with a positive ratio is sent with value 0. The fixed value is kept only
            // when the ratio is 0 or less.
            if (copy.getSurValueRatio() > 0) {
                copy.setSurValue(0);
            }
            invoiceOrderSurcharges.add(copy);
        }

        // The surcharge list is replaced inside a transaction. If it is null, a new ManagedList is
        // set first.
        uiRealm.beginTransaction();
        if (upload.getInvoiceOrderSurcharges() != null) {
            upload.getInvoiceOrderSurcharges()
                    .clear();
        } else {
            upload.setInvoiceOrderSurcharges(new ManagedList<>());
        }
        upload.getInvoiceOrderSurcharges()
                .addAll(invoiceOrderSurcharges);
        uiRealm.commitTransaction();

        upload.setExecuteDate(DateUtil.toDate(customerId));
        Retrofit apiRetrofit = ApiClientFactory.create(this, upload);
        AppApi appApi = apiRetrofit.create(AppApi.class);

        OrderUploadWidgetVersion wrapper = new OrderUploadWidgetVersion();
        wrapper.setOrderUpload(upload);

        orderCall = appApi.createOrder(wrapper, isPrint);

        // The dialog is open before the call starts, and every outcome below closes it.
        progressDialog.setMessage(mStrLoadingCreateInvocie);
        progressDialog.show();
        orderCall.enqueue(new BaseApiCallback<OrderOnline>(this) {

            // The local order is deleted before returning to login. CLEAR_TASK with NEW_TASK
            // leaves login as the only activity, so Back cannot return to this screen.
            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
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
                Util.hideDialog(activity);
                Util.hideDialog(EditOrderActivity.this);
            }

            @Override
            public void onFailure(final Call<OrderOnline> call, final Throwable throwable) {
                super.onFailure(call, throwable);
                // No dialog call is made once the activity is finishing.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
                throwable.printStackTrace();
                // Both flags are cleared so a new upload can start after a failure.
                isProcessing = false;
                errorShown = false;
                if (invoiceSelected) {
                    InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findByKey(branchIdBackup,
                            RealmQueryFactory.where(realm, realm, InvoiceOnline.class), "id");
                    handleInvoicePrinting(branchIdBackup, (invoiceOnline.getDeliveryDetail() != null), false);
                }
            }

            @Override
            public void onResponse(final Call<OrderOnline> call, final Response<OrderOnline> response) {
                super.onResponse(call, response);
                // All three must hold. A 2xx other than 200, or an empty body, goes to the error
                // branch.
                if (response.isSuccessful() & response.code() == 200 & response.body() != null) {
                    realm.beginTransaction();

                    DeliveryDetailHelper.normalize(upload.getDeliveryDetail());

                    // Remember the bank account used for card and transfer payments
                    RealmQuery<BankAccount> bankAccountRealmQuery = RealmQueryFactory.where(realm, realm, BankAccount.class);
                    bankAccountRealmQuery.equalTo("isDeleted", false);
                    RealmResults<BankAccount> bankAccounts = bankAccountRealmQuery.findAll();

                    // For any method other than Card or Transfer, the remembered bank account
                    // resets to 0. For Card or Transfer, the payment's account id is kept only
                    // while at least one non-deleted bank account exists; otherwise it also resets
                    // to 0.
                    boolean clear = !EditOrderActivity.this.paymentOnline.getMethod()
                            .equals("Card") && !EditOrderActivity.this.paymentOnline.getMethod()
                            .equals("Transfer");

                    if (!clear) {
                        if (bankAccounts.size() > 0) {
                            SessionManager.getSession(realm)
                                    .setIdBankAccountOrder(EditOrderActivity.this.paymentOnline.getAccountId());
                            clear = false;
                        } else {
                            clear = true;
                        }
                    }

                    if (clear) {
                        SessionManager.getSession(realm)
                                .setIdBankAccountOrder(0L);
                    }

                    realm.commitTransaction();
                    // Removed before the next writes, so changes from here on are not reported to
                    // orderChangeListener.
                    EditOrderActivity.this.order.removeChangeListener(orderChangeListener);
                    OrderOnline onlineOrder = response.body();

                    realm.beginTransaction();

                    // Handle the case when no payment is provided
                    if (EditOrderActivity.this.paymentOnline.getAmount() == 0) {
                        // With no payment amount, a zero Cash payment is added under a clock-based
                        // id. If that id is taken, it is raised once without a second check. For
                        // example, if 5000 exists, 5001 is used.
                        long paymentId = System.currentTimeMillis();
                        PaymentOnline temp = (PaymentOnline) RealmFinder.findByKey(paymentId,
                                RealmQueryFactory.where(realm, realm, PaymentOnline.class), "id");
                        if (temp != null) {
                            paymentId++;
                        }
                        PaymentOnline payWrapper = realm.createObject(PaymentOnline.class, paymentId);
                        payWrapper.setAmount(0);
                        payWrapper.setMethod("Cash");
                        onlineOrder.getPayments()
                                .add(payWrapper);
                    }

                    onlineOrder.setCustomerName(EditOrderActivity.this.order.getCustomerName());

                    DeliveryDetail deliveryDetail = onlineOrder.getDeliveryDetail();
                    // When COD pricing is off, the delivery detail is marked with usingPriceCod
                    // -1.
                    if (!SessionManager.getSettings(realm)
                            .isUsePriceCod()) {
                        if (deliveryDetail != null) {
                            deliveryDetail.setUsingPriceCod(-1);
                        }
                    }

                    // Keep the id of the stored delivery detail
                    if (deliveryDetail != null) {
                        DeliveryDetail persistedDeli = (DeliveryDetail) RealmQueryFactory.where(realm, realm, DeliveryDetail.class)
                                .equalTo("orderId", deliveryDetail.getOrderId())
                                .findFirst();
                        if (persistedDeli != null) {
                            deliveryDetail.setId(persistedDeli.getId());
                        }
                    }

                    Product product;
                    for (OrderDetailOnline detailOnline : onlineOrder.getOrderDetails()) {
                        // The unit is copied to productUnit for every detail. Shelves are filled
                        // only for products found locally.
                        detailOnline.setProductUnit(detailOnline.getUnit());
                        product = (Product) RealmQueryFactory.where(realm, realm, Product.class)
                                .equalTo("id", detailOnline.getProductId())
                                .findFirst();
                        if (product != null) {
                            detailOnline.setProductShelvesStr(Util.getProductShelves(product, realm));
                        }
                    }

                    // Set surcharge name
                    Surcharge temp;
                    for (InvoiceOrderSurcharge surcharge : onlineOrder.getInvoiceOrderSurcharges()) {
                        temp = (Surcharge) RealmQueryFactory.where(realm, realm, Surcharge.class)
                                .equalTo("id", surcharge.getSurchargeId())
                                .findFirst();
                        if (temp != null) {
                            surcharge.setSurchargeName(temp.getName());
                        }
                    }

                    // Set current debt
                    onlineOrder.setCurrentDebt(onlineOrder.getCustomerDebt());
                    onlineOrder.setSubTotal(EditOrderActivity.this.order.getSubTotalTemp());
                    // The total is the temp subtotal plus discountAmount minus the order discount.
                    // For example, 100000 + 5000 - 10000 = 95000. The same discountAmount is
                    // stored as the surcharge.
                    double total = EditOrderActivity.this.order.getSubTotalTemp() + discountAmount
                            - EditOrderActivity.this.order.getDiscount();
                    onlineOrder.setTotal(total);
                    onlineOrder.setSurcharge(discountAmount);

                    // A price book id of 0 means none, and the lookup is skipped.
                    if (EditOrderActivity.this.order.getPriceBookId() != 0) {
                        PriceBook priceBook = (PriceBook) RealmQueryFactory.where(realm, realm, PriceBook.class)
                                .equalTo("id", EditOrderActivity.this.order.getPriceBookId())
                                .findFirst();
                        if (priceBook != null) {
                            onlineOrder.setPricebookName(priceBook.getName());
                        }
                    }

                    realm.W(onlineOrder);
                    realm.commitTransaction();

                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }

                    // Serials linked to this order's id through invoiceDetailId are reset to 0.
                    realm.beginTransaction();
                    RealmQuery<ProductSerial> productSerialRealmQuery = RealmQueryFactory.where(realm, realm, ProductSerial.class);
                    productSerialRealmQuery.equalTo("invoiceDetailId", EditOrderActivity.this.order.getId());
                    RealmResults<ProductSerial> productSerials = productSerialRealmQuery.findAll();
                    for (int i = 0; i < productSerials.size(); i++) {
                        productSerials.get(i)
                                .setInvoiceDetailId(0);
                    }
                    realm.commitTransaction();

                    InvoiceTotalsHelper.updateTotals(EditOrderActivity.this, EditOrderActivity.this.order.getOrderDetailsTemp()
                            .size(), EditOrderActivity.this.order.getSubTotalTemp(), true, true);
                    findViewById(R.id.rl_wrap_action).setVisibility(View.VISIBLE);

                    supportInvalidateOptionsMenu();

                    // Resets the screen state so the next order starts outside edit mode, with no
                    // customer and nothing paid.
                    amountPaid = 0;
                    editMode = false;
                    hasCustomer = false;
                    isProcessing = false;
                    errorShown = false;

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTxtInputLayout.getLayoutParams();
                    // The bottom margin is set to the pay button height.
                    layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.button_pay_height);
                    mTxtInputLayout.setLayoutParams(layoutParams);

                    Toast.makeText(EditOrderActivity.this, getString(R.string.msg_update_order_done), Toast.LENGTH_LONG)
                            .show();
                    if (isPrint) {
                        Toast.makeText(EditOrderActivity.this, getString(R.string.msg_order_finish), Toast.LENGTH_LONG)
                                .show();

                    }

                    if (invoiceSelected) {
                        InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findByKey(branchIdBackup,
                                RealmQueryFactory.where(realm, realm, InvoiceOnline.class), "id");
                        handleInvoicePrinting(branchIdBackup, (invoiceOnline.getDeliveryDetail() != null), false);
                    } else {
                        // Cleared before applyOnlineOrder, so its selection changes reach no
                        // listener.
                        mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(null);

                        // Apply on the new order
                        OrderOnline dupOrderForNewOne = response.body();
                        dupOrderForNewOne.setSurcharge(discountAmount);
                        applyOnlineOrder(EditOrderActivity.this, dupOrderForNewOne);
                    }
                } else {
                    try {
                        // The error body is read through the retrofit field's converter. A failed
                        // conversion, or a status with no error code, throws into the catch. The
                        // finally block still closes the dialog.
                        AppResponse appResponse = retrofit.<AppResponse>responseBodyConverter(AppResponse.class, new Annotation[0]).convert(response.errorBody());
                        ResponseStatus responseStatus = appResponse.getResponseStatus();
                        if (responseStatus != null) {
                            // A promotion conflict offers OK, which goes to
                            // PromotionRetryListener, and Skip. Because the dialog cannot be
                            // cancelled, one of them must be chosen.
                            if (responseStatus.getErrorCode().equals("KvAffectToPromotionException")) {
                                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(EditOrderActivity.this);

                                dialogBuilder.setTitle(null);
                                dialogBuilder.setMessage(appResponse.getResponseStatus().getMessage());
                                dialogBuilder.setCancelable(false);

                                dialogBuilder.setPositiveButton(R.string.ok, new PromotionRetryListener(this, 3));
                                dialogBuilder.setNegativeButton(R.string.skip, DialogSkipListener.INSTANCE);
                                dialogBuilder.show();
                            } else {
                                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(EditOrderActivity.this);
                                dialogBuilder.setTitle(R.string.error_title);
                                dialogBuilder.setMessage(appResponse.getResponseStatus().getMessage());
                                dialogBuilder.setCancelable(false);

                                dialogBuilder.setPositiveButton(R.string.close, CloseDialogListener.INSTANCE);
                                dialogBuilder.show();
                            }
                        } else {
                            // A generic error is shown only for a non-2xx response with an error
                            // body. A 2xx response that failed the success check shows nothing.
                            if (!response.isSuccessful()
                                    && response.errorBody() != null) {
                                Util.showErrorBody(EditOrderActivity.this, apiRetrofit, response.errorBody(), getString(R.string.err_msg_create_order));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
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
}
