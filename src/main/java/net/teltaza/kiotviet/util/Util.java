package net.teltaza.kiotviet.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Small helpers shared by the screens.
 */
public final class Util {

    private Util() {
    }

    /** The next free value of a numeric key: one more than the largest stored, or 1. */
    public static long nextId(Realm realm, Class<? extends RealmModel> type, String field) {
        Number max = realm.where(type).max(field);
        return max == null ? 1 : max.longValue() + 1;
    }

    /** A quantity without needless decimals: 2, 1.5. */
    public static String formatQuantity(double quantity) {
        return new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(quantity);
    }

    /** An amount with thousands separators, as the shop shows prices: 12,500. */
    public static String formatMoney(double amount) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /** The shop's own currency, in which prices are kept. */
    public static Currency getDefaultCurrency() {
        return new Currency("VND");
    }

    public static final class Currency {
        public final String abbreviation;

        public Currency(String abbreviation) {
            this.abbreviation = abbreviation;
        }
    }
}
