package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.JsonNode;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.InvoicePromotion;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.realm.Realm;
import io.realm.RealmList;
import unnamed.ApiClientFactory;
import unnamed.InvoiceHelper;

/**
 * The product promotions the sale earns ("arg_list_salepromotion", the server's reply as JSON: entities with their
 * SalePromotions), all checked: Apply gives each chosen one's discount (Discount a unit, or DiscountRatio percent of
 * the price) to the lines of its product and records it on the document, then RESULT_OK; Skip returns RESULT_OK with
 * "EXTRA_IGNORE_PROMOTION", so the sale is paid without promotions. "arg_invoice" is the invoice's local id, or the
 * order's when "extra_invoice_type" is 2.
 */
public class ProductPromotionActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.lv_items)
    ListView mLvItems;

    Realm realm;
    Invoice invoice;
    OrderOnline order;
    final List<JsonNode> promotions = new ArrayList<>();

    int getTitleRes() {
        return R.string.title_product_promotion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getTitleRes());
        realm = Realm.getDefaultInstance();
        long id = getIntent().getLongExtra("arg_invoice", 0);
        if (getIntent().getIntExtra("extra_invoice_type", 0) == 2) {
            order = realm.where(OrderOnline.class).equalTo("id", id).findFirst();
        } else {
            invoice = realm.where(Invoice.class).equalTo("localId", id).findFirst();
        }
        // each promotion once, though several entities earn it
        Map<Long, JsonNode> byId = new LinkedHashMap<>();
        try {
            for (JsonNode entity : ApiClientFactory.MAPPER.readTree(getIntent().getStringExtra("arg_list_salepromotion"))) {
                for (JsonNode promotion : entity.path("SalePromotions")) byId.put(promotion.path("Id").asLong(), promotion);
            }
        } catch (IOException | IllegalArgumentException e) {
            byId.clear();
        }
        if ((invoice == null && order == null) || byId.isEmpty()) {
            finish();
            return;
        }
        promotions.addAll(byId.values());
        List<String> names = new ArrayList<>();
        for (JsonNode promotion : promotions) names.add(promotion.path("Name").asText());
        mLvItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mLvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < names.size(); i++) mLvItems.setItemChecked(i, true);
    }

    /** A discount off the price: Discount, or DiscountRatio percent. */
    static double discount(JsonNode promotion, double price) {
        double ratio = promotion.path("DiscountRatio").asDouble();
        return ratio > 0 ? Math.round(price * ratio / 100) : promotion.path("Discount").asDouble();
    }

    /** Gives the promotion to the document, inside a transaction. */
    void apply(JsonNode promotion) {
        long productId = promotion.path("ProductId").asLong();
        if (order != null) {
            for (OrderDetail detail : order.getOrderDetailsTemp()) {
                if (detail.getProductId() != productId) continue;
                detail.setDiscount(Math.min(detail.getPrice(), discount(promotion, detail.getPrice())));
                detail.setDiscountRatio(promotion.path("DiscountRatio").asDouble());
                detail.setSellPrice(detail.getPrice() - detail.getDiscount());
            }
        } else {
            for (InvoiceDetail detail : invoice.getInvoiceDetails()) {
                if (detail.getProductId() != productId) continue;
                detail.setDiscount(Math.min(detail.getPrice(), discount(promotion, detail.getPrice())));
                detail.setDiscountRatio(promotion.path("DiscountRatio").asDouble());
                detail.setSellPrice(detail.getPrice() - detail.getDiscount());
            }
        }
    }

    @OnClick(R.id.btn_done)
    void onApply() {
        realm.beginTransaction();
        RealmList<InvoicePromotion> applied = order != null ? order.getInvoicePromotions() : invoice.getInvoicePromotions();
        for (int i = 0; i < promotions.size(); i++) {
            if (!mLvItems.isItemChecked(i)) continue;
            JsonNode promotion = promotions.get(i);
            apply(promotion);
            InvoicePromotion record = realm.createObject(InvoicePromotion.class, Util.nextId(realm, InvoicePromotion.class, "id"));
            record.setSalePromotionId(promotion.path("Id").asLong());
            record.setRelatedProductId(promotion.path("ProductId").asLong());
            record.setPromotionInfo(getString(R.string.promotion_info, promotion.path("Name").asText()));
            applied.add(record);
        }
        if (invoice != null) InvoiceHelper.updateTotals(invoice);
        realm.commitTransaction();
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btn_skip)
    void onSkip() {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_IGNORE_PROMOTION", true));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
