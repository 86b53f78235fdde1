package unnamed;

import net.teltaza.kiotviet.io.model.Customer;

import io.realm.Realm;

/** A customer who owes the shop gets a warning beside the debt. */
public final class DebtChecker {

    private DebtChecker() {
    }

    public static boolean isOverDebtLimit(Realm realm, Customer customer) {
        return customer != null && customer.getDebt() > 0;
    }
}
