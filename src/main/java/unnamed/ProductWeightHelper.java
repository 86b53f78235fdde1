package unnamed;

import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.Product;

/** The weight of a sale line. */
public final class ProductWeightHelper {

    private ProductWeightHelper() {
    }

    /** A unit without a weight of its own weighs its master's weight times its conversion value. */
    public static void applyWeight(Product product, double weight, InvoiceDetail detail) {
        boolean fromMaster = product.getWeight() == 0 && product.getConversionValue() > 0;
        detail.setWeight(fromMaster ? weight * product.getConversionValue() : weight);
    }
}
