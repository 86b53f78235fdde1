package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.cardtek.softpos.SoftPos;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.Printer;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.Retailer;
import net.teltaza.kiotviet.io.model.RetailerSettings;

import java.util.List;

import io.realm.Realm;

/**
 * The signed-in session: the shop, the login reply (the user and the token) and the branch's id are kept in the app's
 * preferences; the branch, the retailer, its settings, the user's privileges and the device settings in the local store.
 */
public final class SessionManager {

    private static final String PREFS = "session";
    private static final String KEY_RETAILER = "retailer";
    private static final String KEY_AUTHENTICATION = "authentication";
    private static final String KEY_BRANCH_ID = "branch_id";
    /** The device's own settings, kept across sessions. */
    private static final String DEVICE_PREFS = "sp_kiot";
    private static final String KEY_PRINTERS = "sp_printers";

    private SessionManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        try {
            return json == null ? null : ApiClientFactory.MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    private static void write(Context context, String key, Object value) {
        try {
            prefs(context).edit().putString(key, ApiClientFactory.MAPPER.writeValueAsString(value)).apply();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the shop and the login reply, whose token the server's calls then carry. */
    public static void saveAuthentication(Context context, String retailer, Authentication authentication) {
        prefs(context).edit().putString(KEY_RETAILER, retailer).apply();
        write(context, KEY_AUTHENTICATION, authentication);
    }

    /** Keeps what the server says of the session: the user's privileges, the branch, the shop and its settings. */
    public static void saveSession(Context context, Realm realm, Privilege privilege, Branch branch, Retailer retailer,
                                   RetailerSettings settings) {
        realm.executeTransaction(r -> {
            r.delete(Privilege.class);
            r.delete(Retailer.class);
            r.delete(RetailerSettings.class);
            r.copyToRealmOrUpdate(branch);
            r.copyToRealm(privilege);
            r.copyToRealm(retailer);
            r.copyToRealm(settings);
            if (r.where(AppConfig.class).findFirst() == null) r.createObject(AppConfig.class);
        });
        prefs(context).edit().putLong(KEY_BRANCH_ID, branch.getId()).apply();
    }

    /** Keeps the customer as the server sent it. */
    public static void saveCustomer(Customer customer, Realm realm) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(customer));
    }

    public static String getRetailerCode(Context context) {
        return prefs(context).getString(KEY_RETAILER, null);
    }

    public static Authentication getAuthentication(Context context) {
        return read(context, KEY_AUTHENTICATION, Authentication.class);
    }

    /** Signed in, and the session's branch is known. */
    public static boolean isLoggedIn(Context context) {
        return prefs(context).contains(KEY_BRANCH_ID) && getAuthentication(context) != null;
    }

    /** The signed-in user, as the login reply names it. */
    public static Authentication getCurrentUser(Context context) {
        return getAuthentication(context);
    }

    public static long getBranchId(Context context) {
        return prefs(context).getLong(KEY_BRANCH_ID, 0);
    }

    public static Branch getBranch(Context context, Realm realm) {
        return realm.where(Branch.class).equalTo("id", getBranchId(context)).findFirst();
    }

    public static Retailer getRetailer(Realm realm) {
        return realm.where(Retailer.class).findFirst();
    }

    public static RetailerSettings getRetailerSettings(Realm realm) {
        return realm.where(RetailerSettings.class).findFirst();
    }

    public static Privilege getPrivilege(Realm realm) {
        return realm.where(Privilege.class).findFirst();
    }

    public static AppConfig getSettings(Realm realm) {
        return realm.where(AppConfig.class).findFirst();
    }

    /** The receipt printers set up on this device. */
    public static List<Printer> getPrinters(Context context) {
        String json = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).getString(KEY_PRINTERS, "[]");
        try {
            return ApiClientFactory.MAPPER.readValue(json, new TypeReference<List<Printer>>() {
            });
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void savePrinters(Context context, List<Printer> printers) {
        try {
            context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_PRINTERS, ApiClientFactory.MAPPER.writeValueAsString(printers)).apply();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The printer that the settings chose, or null. */
    public static Printer getSelectedPrinter(Context context, Realm realm) {
        int id = getSettings(realm).getSelectedPrinterId();
        for (Printer printer : getPrinters(context)) {
            if (printer.getId() == id) return printer;
        }
        return null;
    }

    /** Names the signed-in account (shop and user) among the device's settings. */
    public static String getAccountKey(Context context) {
        return getRetailerCode(context) + "_" + getCurrentUser(context).getUserId();
    }

    public static boolean isUsingSubScreen(Context context) {
        return context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).getBoolean("sp_using_sub_screen", false);
    }

    /** Whether card payments through SoftPOS are activated on this device. */
    public static boolean isSoftPosActivated(Context context, Realm realm) {
        return SoftPos.isActivated(context);
    }

    /** Whether the shop sells in other currencies than its own. */
    public static boolean isMultiCurrencyEnabled(Context context) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RetailerSettings settings = getRetailerSettings(realm);
            return settings != null && settings.getUseMultiCurrency();
        }
    }

    /** Ends the session: forgets the login (the shop stays, for the next one) and empties the local store. */
    public static void logout(Context context) {
        prefs(context).edit().remove(KEY_AUTHENTICATION).remove(KEY_BRANCH_ID).apply();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(Realm::deleteAll);
        }
    }

    /** Readies a product the server returned for the local store: the sale screen lists it by its full name. */
    public static void prepareForSave(Product product) {
        if (product.getFullName() == null) product.setFullName(product.getName());
    }
}
