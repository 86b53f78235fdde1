package unnamed;

import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

import io.realm.Realm;

/** Adds a product to a screen's document: 2, one more of a scanned product on the cart's invoice. */
public class AddProductTransaction implements Realm.Transaction {
    private final Object target;
    private final Product product;
    private final int index;

    public AddProductTransaction(Object target, Product product, int index) {
        this.target = target;
        this.product = product;
        this.index = index;
    }

    @Override
    public void execute(Realm realm) {
        switch (index) {
            case 2:
                InvoiceHelper.addProduct(realm, ((InvoiceDetailActivity) target).invoice, product, 1);
                break;
            default:
        }
    }
}
