package net.teltaza.kiotviet.ui;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import net.teltaza.kiotviet.touch.R;

/**
 * The promotions the sale's value earns, as ProductPromotionActivity shows them: Apply gives the chosen one's
 * discount (Discount, or DiscountRatio percent of the sub-total) to the whole document; Skip goes on without it.
 */
public class InvoicePromotionActivity extends ProductPromotionActivity {

    @Override
    int getTitleRes() {
        return R.string.title_invoice_promotion;
    }

    @Override
    void apply(JsonNode promotion) {
        double ratio = promotion.path("DiscountRatio").asDouble();
        if (order != null) {
            order.setDiscount(discount(promotion, order.getSubTotal()));
            order.setDiscountRatio(ratio);
        } else {
            invoice.setDiscount(discount(promotion, invoice.getSubTotal()));
            invoice.setDiscountRatio(ratio);
        }
    }

    @Override
    void onSkip() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
