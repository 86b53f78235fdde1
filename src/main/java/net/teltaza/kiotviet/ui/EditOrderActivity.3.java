package net.teltaza.kiotviet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.BindString;
import butterknife.BindView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.android.material.snackbar.Snackbar;

import io.realm.RealmQuery;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.InvoicePromotion;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductEntities;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.BillContentFormatter;
import unnamed.FilterRegistrar;
import unnamed.DateUtil;
import unnamed.SessionManager;
import unnamed.RealmQueryFactory;
import unnamed.RealmSorter;
import unnamed.RealmInvoiceList;
import unnamed.RealmFinder;
import unnamed.OrderEditListener;
import unnamed.PromotionDialogs;
import unnamed.FinishOnDismissCallback;
import unnamed.DiscountCalculator;
import unnamed.PrintDeliveryCallback;
import unnamed.RetryCallback;
import unnamed.PrintInvoiceCallback;
import unnamed.ManagedList;
import unnamed.SnackbarDismissCallback;
import unnamed.ApiClientFactory;
import unnamed.RealmBankAccountList;
import unnamed.ProductPromoListener;

public class EditOrderActivity extends BaseActivity implements
        OrderEditListener, ProductPromoListener {

    public static final int DEFAULT_REQUEST_CODE = 0;

    public boolean allowPromotionEdit = false;
    public String accessToken;

    public ProgressDialog progressDialog;

    public Retrofit retrofit;

    public OrderDetailAdapter orderDetailAdapter;

    public io.realm.c realm;

    @BindView
    public SwipeRefreshLayout mRefreshLayout;

    @BindString
    public String mStrErrorDiscountDialog;

    public double[] discountPair; // <amount, percent>

    public Call<OrderOnline> orderCall;

    /**
     * The refresh indicator always stops. The dialog is cancelled only while the activity is not
     * finishing and the dialog is showing.
     */
    public static void stopLoading(EditOrderActivity activity) {
        activity.mRefreshLayout.setRefreshing(false);
        if (!activity.isFinishing()) {
            ProgressDialog progressDialog = activity.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                activity.progressDialog.cancel();
            }
        }
    }

    @Override
    public void onOrderDetailClick(View view, int position) {
        // Lines of an order with promotions cannot be edited unless allowPromotionEdit is set.
        if (order.hasPromotion() && !allowPromotionEdit) {
            showPromotionLockedToast();
            return;
        }

        OrderDetail sodet = orderDetailAdapter.p.get(position);
        Intent intent;
        // Serial/IMEI lines open a separate editor, which also needs the product id.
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

    public boolean errorShown;

    /**
     * Removes the order lines tied to promotions linked to productID, together with those
     * promotions. Lines and promotion ids are collected in matching pairs.
     */
    @Override
    public void clearPromotionsForProduct(long productID) {
        ArrayList<Long> relatedProductIds = new ArrayList<>();
        ArrayList<Long> invoicePromotionIds = new ArrayList<>();

        realm.a();
        RealmInvoiceList<InvoicePromotion> mInvoicePromotions = order.getInvoicePromotions().t()
                .l("relatedProductId", productID)
                .o();

        RealmInvoiceList<OrderDetail> orderDetails = order.getOrderDetailsTemp().t()
                .s("salePromotionId", 0)
                .o();
        for (OrderDetail orderDetail : orderDetails) {
            InvoicePromotion invoicePromotion = mInvoicePromotions.t()
                    .l("salePromotionId", orderDetail.getSalePromotionId())
                    .q();
            if (invoicePromotion != null) {
                relatedProductIds.add(orderDetail.getId());
                invoicePromotionIds.add(invoicePromotion.getId());
            }
        }

        boolean doSubmitSuccess = false;
        if (relatedProductIds.size() > 0) {
            order.getOrderDetailsTemp().t()
                    .w("id", relatedProductIds.toArray(new Long[0]))
                    .o().f();
            order.getInvoicePromotions().t()
                    .w("id", invoicePromotionIds.toArray(new Long[0]))
                    .o().f();
            doSubmitSuccess = true;
        }

        realm.m();
        // The adapter and promotion view are refreshed only when something was removed.
        if (doSubmitSuccess) {
            orderDetailAdapter.d(order.getOrderDetailsTemp());
            showPromotions();
        }
    }

    public final void computeAmountDue() {
        // Worked example: a total payment of 500, net amount of 400, discount amount of 20 and
        // prepaid amount of 100 give 500 - (400 + 20 - 100) = 180.
        amountPaid = totalPayment - (netAmount + discountAmount - prepaidAmount);
    }

    public Call<List<ProductWithPromotion>> promotionCall;

    /* Checks the invoice promotions available */
    public final boolean checkInvoicePromotions() {
        ProductEntities productEntities = new ProductEntities();
        productEntities.setRetailerId(SessionManager.getRetailer(realm).getId());
        productEntities.setBranchId(SessionManager.getBranchId(this));
        productEntities.setUserId(order.getSoldById());
        // The purchase date is the current device time, not the order's date.
        productEntities.setPurchaseDate(DateUtil.format(Calendar.getInstance().getTimeInMillis()));
        if (customer != null) {
            productEntities.setCustomerId(customer.getId());
            productEntities.setCustomerDob(customer.getBirthDate());
            productEntities.setCustomerGroupIds(customer.getCustomerGroupsId());
        }
        productEntities.setFromOrder(true);
        ArrayList<ProductEntities.Entity> entities = new ArrayList<>();
        ProductEntities.Entity entity = new ProductEntities.Entity();
        // The invoice step sends exactly one entity, holding the order subtotal.
        entity.setInvoiceValue(order.getSubTotal());
        entities.add(entity);
        productEntities.setEntites(entities);

        SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
        // The set drops every product field, so the single entity carries only the invoice value.
        // The repeated entry collapses in the HashSet.
        List<String> hashSet = new ArrayList<>();
        hashSet.add("ProductId");
        hashSet.add("CategoryId");
        hashSet.add("MasterProductId");
        hashSet.add("IsRewardPoint");
        hashSet.add("Quantity");
        hashSet.add("Quantity");
        hashSet.add("Unit");
        simpleFilterProvider.addFilter("InvoiceEntity", SimpleBeanPropertyFilter.serializeAllExcept(new HashSet<>(hashSet)));

        AppApi kvClient = ApiClientFactory.getRetrofit(this, false, simpleFilterProvider).create(AppApi.class);
        promotionCall = kvClient.getAvailableSalePromotionForProduct(productEntities);
        promotionCall.enqueue(new Callback<List<ProductWithPromotion>>() {
            @Override
            public void onResponse(Call<List<ProductWithPromotion>> call, Response<List<ProductWithPromotion>> response) {
                // Closes the dialog that the product step opened. The check guards against a
                // finishing activity or a dialog that was never shown.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Any response other than 200 or 401, including other 2xx codes, submits the order
                // without invoice promotions.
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

                    // The promotion screen opens only when at least one product has a non-empty
                    // promotion list. The whole list is passed on as JSON.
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
                        // No invoice promotion applies, so the order is submitted directly.
                        submitOrder2(false);
                    }

                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    PromotionDialogs.show(EditOrderActivity.this, order.getOrderDetailsTemp().size(),
                            order.getSubTotal(), true, false);

                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(EditOrderActivity.this, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(EditOrderActivity.this, LoginActivity.class);
                    // The login screen starts a fresh task with the old stack cleared, so Back
                    // cannot return to this order.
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
        // This dialog stays up through the product step on success. The invoice step or the 401
        // branch closes it.
        progressDialog.show();

        ProductEntities productEntities = new ProductEntities();
        productEntities.setRetailerId(SessionManager.getRetailer(realm).getId());
        productEntities.setBranchId(SessionManager.getBranchId(this));
        productEntities.setUserId(order.getSoldById());
        productEntities.setPurchaseDate(DateUtil.format(Calendar.getInstance().getTimeInMillis()));
        if (customer != null) {
            productEntities.setCustomerId(customer.getId());
            productEntities.setCustomerDob(customer.getBirthDate());
            productEntities.setCustomerGroupIds(customer.getCustomerGroupsId());
            productEntities.setSettingRewardPoint(true);
        }
        productEntities.setFromOrder(true);
        ArrayList<ProductEntities.Entity> entities = new ArrayList<>();
        ManagedList<OrderDetail> orderDetails;
        // When the order or its temporary lines are missing or no longer valid, the request goes
        // out with no entities.
        if (order != null && order.getOrderDetailsTemp() != null && order.getOrderDetailsTemp().isValid()) {
            List<Object> groupIdBatchExpires = new ArrayList<>();
            RealmQuery<OrderDetail> sortedQuery = order.getOrderDetailsTemp().t();
            RealmInvoiceList<OrderDetail> unbatchedDetails = order.getOrderDetailsTemp().t()
                    .H("productBatchExpireId", 0)
                    .o();

            // Keeps only the first line of each batch-expiry group
            for (OrderDetail orderDetail : unbatchedDetails) {
                // Groups already seen are tracked so each batch-expiry group is queried only once.
                // Within a group, lines after the first by id are removed from sortedQuery.
                if (!groupIdBatchExpires.contains(orderDetail.getGroupIdBatchExpires())) {
                    groupIdBatchExpires.add(orderDetail.getGroupIdBatchExpires());
                    RealmQuery<OrderDetail> groupQuery = unbatchedDetails.t();
                    groupQuery.n("groupIdBatchExpires", orderDetail.getGroupIdBatchExpires(), 1);
                    RealmBankAccountList groupOrderDetails = RealmSorter.sort(groupQuery.b, groupQuery, "id", 1);
                    if (groupOrderDetails.size() > 1) {
                        for (int i = 1; i < groupOrderDetails.size(); i++) {
                            sortedQuery.I("id", ((OrderDetail) groupOrderDetails.get(i)).getId());
                        }
                    }
                }
            }

            orderDetails = new ManagedList<>();
            SessionManager.getSettings(realm).realmGet$sortProductInInvoiceBy();
            sortedQuery.N("positionInList", 2, "id", 1);
            orderDetails.addAll(sortedQuery.o());
        } else {
            orderDetails = new ManagedList<>();
        }
        for (OrderDetail orderDetail : orderDetails) {
            Product product;
            // Only master lines whose product exists locally become entities. Other lines are not
            // sent.
            if (orderDetail.isMaster()) {
                RealmQuery productQuery = RealmQueryFactory.getRealmInstance(realm, realm, Product.class);
                productQuery.l("id", orderDetail.getProductId());
                product = (Product) productQuery.q();

                if (product != null) {
                    // The quantity stays 1.0 unless the order and the line are still valid.
                    double quantity = 1.0;
                    if (order != null && orderDetail.isValid()) {
                        quantity = order.getOrderDetailsTemp().t()
                                .l("productId", orderDetail.getProductId())
                                .P("quantity").doubleValue();
                    }
                    entities.add(new ProductEntities.Entity(product, quantity));
                }
            }
        }
        productEntities.setEntites(entities);

        // Only "InvoiceValue" is left out of each product entity. The invoice step does the
        // reverse.
        SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
        List<String> hashSet = new ArrayList<>();
        hashSet.add("InvoiceValue");
        FilterRegistrar.addFilterFields(hashSet, simpleFilterProvider, "InvoiceEntity");

        AppApi kvClient = ApiClientFactory.getRetrofit(this, false, simpleFilterProvider).create(AppApi.class);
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
                    PromotionDialogs.show(EditOrderActivity.this, order.getOrderDetailsTemp().size(),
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
        // A discount above the invoice value is rejected on the field. The snackbar appears only
        // while errorShown is set and is then cleared, so it shows once per attempt. Clearing
        // isProcessing also lets the user try again.
        if (discountValues[0] > invoiceValue) {
            mEtPromo.setFocusable(true);
            mEtPromo.requestFocus();
            mEtPromo.setError(mStrErrorDiscountDialog);
            if (errorShown) {
                Snackbar snackbar = Snackbar.b(findViewById(R.id.cl_root),
                        mStrErrorDiscountDialog, Snackbar.LENGTH_INDEFINITE);
                snackbar.c("Ok", SnackbarDismissCallback.INSTANCE);
                snackbar.show();
                errorShown = false;
                isProcessing = false;
            }
        } else {
            // A valid discount clears any earlier field error.
            mEtPromo.setError(null);
        }
    }

    public double[] discountValues; // [0] = discount value

    public final void handleInvoicePrinting(
            long invoiceId,
            boolean limitToInvoiceDetails,
            boolean includeInvoice) {
        // With no login and no active session, nothing is printed and the screen closes with
        // RESULT_OK.
        if (!SessionManager.isLoggedIn(this) && !SessionManager.hasActiveSession(realm)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        InvoiceOnline invoiceOnline = (InvoiceOnline) RealmFinder.findById(invoiceId,
                RealmQueryFactory.getRealmInstance(realm, realm, InvoiceOnline.class), "id");

        boolean hasPrintContent = BillContentFormatter.hasContent(realm, invoiceOnline);

        if (hasPrintContent) {
            boolean shouldPrintInvoice = SessionManager.getSettings(realm).realmGet$enablePrintInvoice()
                    || SessionManager.getSettings(realm).realmGet$enablePrintOrder();

            // Parsed as (limitToInvoiceDetails && includeInvoice) || !shouldPrintInvoice. The
            // print dialog is used only when invoice or order printing is enabled and the
            // invoice-detail pass is not already done.
            if (limitToInvoiceDetails && includeInvoice || !shouldPrintInvoice) {
                boolean shouldPrintDelivery = SessionManager.getSettings(realm).realmGet$enablePrintDelivery();

                // Delivery printing runs only when it is enabled and limitToInvoiceDetails is set.
                // Otherwise the screen closes.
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
                BillContentFormatter.showPrintDialog(this, realm, invoiceOnline,
                        new PrintInvoiceCallback(this, limitToInvoiceDetails, includeInvoice, invoiceOnline, invoiceId),
                        new FinishOnDismissCallback(this, 1));
            }
        } else {
            // With invoice printing disabled, the invoice counts as handled.
            if (!SessionManager.getSettings(realm).realmGet$enablePrintInvoice()) {
                includeInvoice = true;
            }

            // The screen closes when the invoice is handled and no delivery print is pending.
            // Otherwise printInvoice runs again with the same flags.
            if (includeInvoice && (!limitToInvoiceDetails || !SessionManager.getSettings(realm).realmGet$enablePrintDelivery())) {
                setResult(RESULT_OK);
                finish();
            } else {
                printInvoice(invoiceId, limitToInvoiceDetails, includeInvoice);
            }
        }
    }

    public boolean isAmountMode;

    public final void syncDiscountValues() {
        if (isAmountMode) { // amount
            // Amount mode derives the percent from the amount. For example, 50 off an invoice
            // value of 200 gives 25. When both are 0 the ratio is 0 rather than NaN.
            discountPair[1] = discountPair[0] == 0 && invoiceValue == 0 ?
                    0 : (discountPair[0] / invoiceValue) * 100;
            // A non-zero amount on a zero invoice value divides to infinity. Any NaN or infinite
            // result falls back to the order's stored discount ratio.
            discountPair[1] = !Double.isNaN(discountPair[1]) && !Double.isInfinite(discountPair[1]) ?
                    discountPair[1] : order.getDiscountRatio();
        } else { // ratio
            // Ratio mode derives the amount instead. For example, 10 percent of 200 gives 20.
            discountPair[0] = (discountPair[1] * invoiceValue) / 100;
        }
    }

    public boolean isProcessing;
    public long branchIdBackup;
    public TextView changeCustomerView;

    public List<InvoiceOrderSurcharge> surcharges;
    public Customer customer;
    public double netAmount;

    @BindView
    public EditText mEtPromo;

    public final void updateDiscountAmounts() {
        // netAmount must be set before discountAmount, because the surcharge calculation reads the
        // new net amount.
        netAmount = invoiceValue - discountValues[0];
        discountAmount = DiscountCalculator.computeDiscount(surcharges, netAmount);
    }

    public OrderOnline order;
    public long pendingInvoiceId;
    public double invoiceValue;
    public double amountPaid;
    public double changeAmount;
    public double totalPayment;
    public double discountAmount;
    public double prepaidAmount;
}
