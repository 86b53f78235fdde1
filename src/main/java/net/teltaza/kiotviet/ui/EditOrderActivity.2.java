package net.teltaza.kiotviet.ui;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindColor;
import butterknife.BindView;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.DeliveryServiceAdd;
import net.teltaza.kiotviet.io.model.Formula;
import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderDetailOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentOnline;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.OrderDetailAdapter;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;
import net.teltaza.kiotviet.util.Util;
import retrofit2.Retrofit;
import unnamed.CustomerPayWatcher;
import unnamed.DateUtil;
import unnamed.SessionManager;
import unnamed.RealmQueryFactory;
import unnamed.OrderHelper;
import unnamed.RealmFinder;
import unnamed.OrderChangeCallback;
import unnamed.ColorResolver;
import unnamed.FormulaListTypeReference;
import unnamed.DeliveryHelper;
import unnamed.AddressJsonHelper;
import unnamed.PaymentMethodListener;
import unnamed.EditTextTouchListener;
import unnamed.LoadingCallback;

/**
 * Order edit screen.
 */
public class EditOrderActivity extends BaseActivity implements OrderChangeCallback, LoadingCallback {
    public Customer customer;
    public TextView changeCustomerView;
    public PaymentOnline paymentOnline;
    public TextView deleteCustomerView;
    public LinearLayout changeCustomerLayout;
    public LinearLayout deleteCustomerLayout;
    public List<InvoiceOrderSurcharge> surcharges;
    public double[] discountValues;
    public double totalDiscount;
    public double changeAmount;
    public long lastUpdateTime;
    public int paymentMethod;
    public boolean isPercentDiscount;
    public long branchId;
    public long customerId;
    public long orderId;
    @BindColor(R.color.secondary_text)
    public int cOff;
    @BindColor(R.color.red)
    public int cOn;
    @BindView(R.id.edt_note)
    public EditText mEdtNote;
    @BindView(R.id.et_customer_pay)
    public EditText mEtCustomerPay;
    @BindView(R.id.ln_Empty)
    public LinearLayout mLnEmptyView;
    @BindView(R.id.refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rl_wrap_root)
    public RelativeLayout mRlWrapRoot;
    @BindView(R.id.sn_payment_method)
    public SpinnerLastSelected mSnPaymentMethod;
    @BindView(R.id.tv_order_delivery_status)
    public TextView mTvDeliveryStatus;
    @BindView(R.id.tv_have_pay)
    public TextView mTvHavePay;
    @BindView(R.id.tv_price_book)
    public TextView mTvPriceBook;
    @BindView(R.id.tv_sale_channel_title)
    public TextView mTvSaleChannelTitle;
    public String accessToken;
    public Realm realm;
    public TextWatcher customerPayWatcher;
    public Retrofit retrofit;
    public long deliveryDetailId;
    public OrderOnline order;
    public OrderOnline originalOrder;
    public OrderDetailAdapter orderDetailAdapter;
    public PriceBook priceBook;
    public SaleChannel saleChannel;
    public boolean allowPromotionEdit = false;

    /**
     * Copies the order loaded from the server into a local Realm working copy and binds it to the screen.
     */
    public static void applyOnlineOrder(EditOrderActivity activity, OrderOnline orderOnline) {
        activity.lastUpdateTime = System.currentTimeMillis();
        orderOnline.setId(-2L);
        // This must be summed before the detail list is cleared below, because the ratio
        // surcharges are priced from it.
        double orderDetailTotal = 0;
        for (OrderDetailOnline item : orderOnline.getOrderDetails()) {
            orderDetailTotal += item.getSubTotal();
        }

        // The server lines are kept aside because the order's own detail list is cleared. The
        // lines are rebuilt as OrderDetail entries in the temp list and reused for printing.
        List<OrderDetailOnline> orderDetails = new ArrayList<>(orderOnline.getOrderDetails());
        orderOnline.getOrderDetails().clear();
        orderOnline.setBranchId(SessionManager.getBranchId(activity));

        // Each copied surcharge gets a local id that is unique within this order
        long[] listIdInsufSur = new long[orderOnline.getInvoiceOrderSurcharges().size()];
        int n = 0;
        List<InvoiceOrderSurcharge> apiSurs = new ArrayList<>(orderOnline.getInvoiceOrderSurcharges());
        orderOnline.getInvoiceOrderSurcharges().clear();

        for (InvoiceOrderSurcharge api : apiSurs) {
            InvoiceOrderSurcharge local = new InvoiceOrderSurcharge(api);
            // The id starts at the current time and moves up by one for each earlier id it meets
            // during a single pass. With earlier ids 1000 and 1001 and a clock of 1000, it becomes
            // 1001 and then 1002. Slots not yet filled hold 0, so they never match a clock value.
            long id = System.currentTimeMillis();
            for (int i = 0; i < listIdInsufSur.length; i++) {
                if (listIdInsufSur[i] == id) {
                    id += 1;
                }
            }
            listIdInsufSur[n++] = id;
            // The server id is kept separately, because the local id replaces it.
            local.setIdServer(api.getId());
            local.setId(id);
            // A ratio surcharge that arrives with no amount is priced on the detail total before
            // any detail is dropped, minus the order discount. For example, a total of 200000, a
            // discount of 20000 and a ratio of 5 give (200000 - 20000) * 5 / 100 = 9000.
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
            local.setIdServer(api.getId());
            local.setId(id);
            orderOnline.getPayments().add(local);
        }

        activity.realm.a();
        OrderHelper.normalize(orderOnline);
        // Promotion ids are the current time plus the index, so they are distinct within this
        // loop.
        for (int i = 0; i < orderOnline.getInvoicePromotions().size(); i++) {
            orderOnline.getInvoicePromotions().get(i).setId(System.currentTimeMillis() + i);
        }
        activity.order = activity.realm.W(orderOnline);

        // Total is subtotal minus discount value plus surcharge. For example, 300000 - 30000 +
        // 9000 = 279000.
        double tempPayment = activity.order.getSubTotal() - activity.order.getDiscountValue();
        activity.order.setTotal(activity.order.getSurcharge() + tempPayment);

        Realm realm = activity.realm;
        OrderOnline order = activity.order;
        order.getSaItemDetails().b();

        List<Long> productIds = new ArrayList<>();
        for (OrderDetailOnline item : orderDetails) {
            // Only distinct product ids are counted, so that the downward numbering starts from
            // the number of distinct products.
            if (!productIds.contains(item.getProductId())) {
                productIds.add(Long.valueOf(item.getProductId()));
            }
        }

        // Masters are numbered in the configured sort direction; their units share the master's position
        int position;
        // With setting 0, masters are numbered downward starting from the count of distinct
        // products. Three products give 3, 2, 1. With any other value they count up from 1.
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
            // A unit line takes the position of its master, looked up by the shared product id. It
            // gets 0 if its master has not been seen yet, and it does not advance the counter. A
            // null flag counts as a master.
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
            // Origin price and unit price both start at the server price. The sell price is that
            // price minus the per-line discount.
            detail.setOriginPrice(item.getPrice());
            detail.setUnitPrice(item.getPrice());
            detail.setProductUnit(item.getUnit());
            detail.setQuantity(item.getQuantity());
            detail.setQuantityTemp(item.getQuantity());
            detail.setDeliveryQty(item.getDeliveryQty());
            detail.setNote(item.getNote());
            detail.setOrderId(item.getOrderId());
            detail.setSellPrice(item.getPrice() - item.getDiscount());
            detail.setSubTotal(item.getSubTotal());
            detail.setProductFormulaHistoryId(item.getProductFormulaHistoryId());
            detail.setSalePromotionId(item.getSalePromotionId());
            realm.e();
            RealmQuery<Product> productQuery = new RealmQuery<>(realm, Product.class);
            productQuery.l("id", item.getProductId());
            Product product = productQuery.q();
            if (product != null) {
                detail.setProductFullName(product.getFullName());
                detail.setBatchExpireControl(product.isBatchExpireControl());
                detail.setProductSerialImei(product.getIsLotSerialControl());
                detail.setProductQuantity(product.getOnHand());
                detail.setReserved(product.getReserved());
                detail.setProductAttrs(OrderHelper.getProductAttributes(product).toString());
                // The product's own weight is used when it is not a unit, has no positive
                // conversion value, or has a weight of its own. Otherwise the master's weight is
                // scaled by the conversion value. For example, a master weight of 500 with a
                // conversion of 12 gives 6000. If the master is not found, the weight stays unset.
                if (product.getMasterProductId() == 0L && product.getMasterUnitId() == 0L
                        || !(product.getConversionValue() > 0.0) || product.getWeight() != 0.0) {
                    double weight = product.getWeight();
                    detail.setWeight(product.getConversionValue() * weight);
                } else {
                    // Unit without its own weight: take the weight of its master product
                    RealmQuery masterQuery = RealmQueryFactory.create(realm, realm, Product.class);
                    Product masterProduct = (Product) RealmFinder.findFirst(product.getMasterProductId() != 0L
                            ? product.getMasterProductId() : product.getMasterUnitId(), masterQuery, "id");
                    if (masterProduct != null) {
                        double weight = masterProduct.getWeight();
                        detail.setWeight(product.getConversionValue() * weight);
                    }
                }
            }
            if (item.getProductFormulaHistories() != null
                    && !TextUtils.isEmpty(item.getProductFormulaHistories().getMaterialIds())) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    List formulas = mapper.readValue(item.getProductFormulaHistories().getMaterialIds(),
                            new FormulaListTypeReference());
                    // Formula ids run consecutively from the current time. If the JSON cannot be
                    // read, only the stack trace is printed, and the detail is still added without
                    // formulas.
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
            detail.setCategoryId(detail.getCategoryId());
            order.getOrderDetailsTemp().add(detail);
            order.getSaItemDetails().j(detail.getProductId(), detail);
            position = nextPosition;
        }
        // The order's detail list is cleared only after every line has been copied into the temp
        // list.
        order.getOrderDetails().clear();

        if (orderOnline.getDeliveryDetail() != null) {
            activity.deliveryDetailId = orderOnline.getDeliveryDetail().getId();
            // The delivery detail id is remembered before the copy is made.
            DeliveryDetail deliveryDetailDto = new DeliveryDetail(orderOnline.getDeliveryDetail(), true);
            double weightTemp = 0;
            for (OrderDetail detail : activity.order.getOrderDetailsTemp()) {
                weightTemp += detail.getWeight() * detail.getQuantity();
            }
            // Auto weight stays on only when the summed weight times quantity exactly matches the
            // stored delivery weight. Any difference is treated as a manual entry.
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
                // The string is split from the right. "A, W, D, P - T" yields phone T, province P,
                // district D, ward W and address A. A missing separator makes lastIndexOf return
                // -1. The substring call then throws, as it also does on a null string. The catch
                // leaves pickupAddress null, so the stored taking address is kept.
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

            // The parsed address keeps the stored taking address id and is written back as JSON.
            if (pickupAddress != null) {
                pickupAddress.setId(provinceId);
                deliveryDetailDto.setBranchTakingAddressId(provinceId);
                deliveryDetailDto.setBranchTakingAddressJson(AddressJsonHelper.toJson(pickupAddress));
            }

            // The sender fields mirror the taking address whenever one is present.
            if (deliveryDetailDto.getBranchTakingAddress() != null) {
                deliveryDetailDto.setSenderAddress(deliveryDetailDto.getBranchTakingAddress().getAddress());
                deliveryDetailDto.setSenderLocationId(deliveryDetailDto.getBranchTakingAddress().getLocationId());
                deliveryDetailDto.setSenderWardId(deliveryDetailDto.getBranchTakingAddress().getWardId());
                deliveryDetailDto.setSenderMobile(deliveryDetailDto.getBranchTakingAddress().getContactNumber());
            }

            DeliveryHelper.save(activity, activity.realm, deliveryDetailDto);

            activity.order.setInvoiceDeliveries(activity.realm.W(deliveryDetailDto));
            // Any order that arrives with a delivery detail is marked as using COD.
            activity.order.setUsingCod(1);
        }

        // thanh toan so tien vuot xem khoan tra lai
        activity.order.setExcessAmount(true);
        activity.order.setPurchasedTime(DateUtil.toDate(orderOnline.getPurchaseDate()));
        activity.originalOrder = activity.realm.I(activity.order);
        // The original copy keeps the server detail lines for printing.
        activity.originalOrder.setOrderDetailForPrints(orderDetails);
        activity.realm.m();

        DeliveryHelper.prepare(activity.order);

        activity.customerId = activity.order.getCustomerId();
        activity.orderDetailAdapter.order = activity.order;

        activity.surcharges = activity.realm.O(activity.order.getInvoiceOrderSurcharges());

        activity.showCustomer(activity.order.getCustomerId());

        activity.priceBook = (PriceBook) RealmFinder.findFirst(activity.order.getPriceBookId(),
                RealmQueryFactory.create(activity.realm, activity.realm, PriceBook.class), "id");
        // A missing price book, or one not valid for this customer, is replaced by the default
        // one.
        if (activity.priceBook == null
                || !OrderHelper.isPriceBookValid(activity, activity.realm, activity.priceBook, activity.customer)) {
            activity.priceBook = PriceBook.createDefault(activity);
            activity.realm.a();
            activity.realm.W(activity.priceBook);
            activity.realm.m();
        }

        activity.mTvPriceBook.setText(activity.priceBook.getName(activity));
        activity.orderDetailAdapter.notifyDataSetChanged();

        RealmQuery saleChannelQuery = RealmQueryFactory.create(activity.realm, activity.realm, SaleChannel.class);
        saleChannelQuery.l("id", activity.order.getSaleChannelId());
        activity.saleChannel = (SaleChannel) saleChannelQuery.q();
        // An unknown sale channel falls back to the default channel.
        if (activity.saleChannel == null)
            activity.saleChannel = SaleChannel.getDefaultSaleChannel(activity);

        activity.orderDetailAdapter.setItems(activity.order.getOrderDetailsTemp());

        activity.paymentOnline = new PaymentOnline();

        activity.paymentOnline.setMethod("Cash");
        PaymentOnline paymentOnline = activity.paymentOnline;
        // The mapping is Card to 1, Transfer to 2, and Cash or anything else to 0. It is also the
        // spinner index set below. Because the method was just set to "Cash", this yields 0 here.
        activity.paymentMethod = paymentOnline != null && !paymentOnline.getMethod().equals("Cash") ?
                paymentOnline.getMethod().equals("Card") ? 1 :
                        paymentOnline.getMethod().equals("Transfer") ? 2 : 0 : 0;

        activity.refreshOrderTotals();

        activity.setTitle(activity.order.getCode());

        // The delivery section shows when COD is enabled in the configuration or when this order
        // already uses it.
        if (SessionManager.getConfig(activity.realm).getUseCod() || activity.order.getUsingCod() == 1) {
            activity.findViewById(R.id.l_delivery_info).setVisibility(View.VISIBLE);
            activity.mTvDeliveryStatus.setText(activity.getString(activity.order.getUsingCod() == 0
                    ? R.string.delivery_info_off : R.string.delivery_info_on));
            activity.mTvDeliveryStatus.setTextColor(activity.order.getUsingCod() == 0 ? activity.cOff : activity.cOn);
        } else {
            activity.findViewById(R.id.l_delivery_info).setVisibility(View.GONE);
        }

        // The surcharge row is hidden when surcharges are disabled in the configuration.
        if (!SessionManager.getConfig(activity.realm).getUseSurcharge())
            activity.findViewById(R.id.rl_wrap_surcharge).setVisibility(View.GONE);

        activity.updatePaymentMethodView();
        activity.mSnPaymentMethod.setSelection(activity.paymentMethod);
        activity.mSnPaymentMethod.setOnItemSelectedEvenIfUnchangedListener(new PaymentMethodListener(activity));

        // The paid amount shows only when there are payments and their total is above zero.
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
        activity.mEdtNote.setOnTouchListener(EditTextTouchListener.INSTANCE);

        CustomerPayWatcher watcher = new CustomerPayWatcher(activity);
        activity.customerPayWatcher = watcher;
        activity.mEtCustomerPay.addTextChangedListener(watcher);

        activity.mRlWrapRoot.setVisibility(View.VISIBLE);
        activity.mRefreshLayout.setVisibility(View.GONE);
        activity.mLnEmptyView.setVisibility(View.GONE);
        activity.mRefreshLayout.setRefreshing(false);
        activity.mRefreshLayout.setEnabled(false);

        activity.mTvSaleChannelTitle.setText(activity.saleChannel.getName(activity));
        activity.mTvSaleChannelTitle.setCompoundDrawablesWithIntrinsicBounds(
                activity.saleChannel.getDrawbleImage(activity), null, null, null);
        activity.order.addChangeListener(activity.orderChangeListener);

        // A customer who has already paid can no longer be changed or removed
        if (activity.customerId != 0 && activity.order.getTotalPayment() > 0) {
            activity.changeCustomerView.setTextColor(ColorResolver.getColor(activity, R.color.secondary_text));
            activity.deleteCustomerView.setTextColor(ColorResolver.getColor(activity, R.color.secondary_text));
            activity.changeCustomerLayout.setClickable(false);
            activity.deleteCustomerLayout.setClickable(false);
        }

        if (activity.order.getDeliveryDetail() != null && activity.order.getDeliveryDetail().isUseDefaultPartner()) {

            DeliveryDetail d = activity.order.getDeliveryDetail();

            RealmQuery branchQuery = RealmQueryFactory.create(activity.realm, activity.realm, Branch.class);
            branchQuery.l("id", SessionManager.getBranchId(activity));
            Branch branch = (Branch) branchQuery.q();
            StringBuilder sb = new StringBuilder();
            activity.realm.a();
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
            // Flag services are collected as ",GBH,PREPAID" and so on. The substring drops the
            // leading comma. Codes not listed here are ignored.
            if (!TextUtils.isEmpty(sb))
                d.setOrderService(sb.substring(1, sb.length()));
            // A taking address id of -1 or 0 means none was chosen, so the sender fields come from
            // the current branch.
            if (d.getBranchTakingAddressId() == -1 || d.getBranchTakingAddressId() == 0) {
                d.setSenderWardId(branch.getWardId());
                d.setSenderMobile(branch.getContactNumber());
                d.setSenderAddress(branch.getAddress());
                d.setSenderLocationId(branch.getLocationId());
            }
            activity.realm.m();
        }

        // Promotions can be edited only while the server order is in the delivering status.
        activity.allowPromotionEdit = orderOnline.getStatus() == OrderOnline.OrderStatus.DELIVERING.getStatus();
        OrderDetailAdapter orderDetailAdapter = activity.orderDetailAdapter;
        orderDetailAdapter.editPromotion = activity.allowPromotionEdit;
        orderDetailAdapter.notifyDataSetChanged();

        activity.showPromotions();
    }
}
