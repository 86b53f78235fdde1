package net.teltaza.kiotviet.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.touch.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.realm.Realm;
import io.realm.RealmModel;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import unnamed.ApiClientFactory;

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

    /** A number as the forms show it: thousands separators, at most two decimals. */
    public static String formatNumber(double number) {
        return formatMoney(number);
    }

    /** An amount as typed or shown, without its thousands separators, for Double.parseDouble: "12,500.5" gives "12500.5". */
    public static String removeThousandSeparator(String number) {
        return number.replace(",", "");
    }

    public static String formatFloat(float number) {
        return formatQuantity(number);
    }

    /** A price as the forms show it: thousands separators, at most two decimals. */
    public static String formatPrice(double price) {
        return formatMoney(price);
    }

    /** Whether the text holds a character other than a letter or a digit; null and empty hold none. */
    public static boolean containsSpecialCharacter(String text) {
        return text != null && !text.matches("[A-Za-z0-9]*");
    }

    /** Whether two of the values from the index on are equal; empty values are left out. */
    public static boolean hasDuplicateValues(int from, String[] values) {
        Set<String> seen = new HashSet<>();
        for (int i = from; i < values.length; i++) {
            if (values[i] != null && !values[i].isEmpty() && !seen.add(values[i])) return true;
        }
        return false;
    }

    public static long[] toLongArray(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }

    public static Drawable getDrawable(Context context, int res) {
        return ContextCompat.getDrawable(context, res);
    }

    public static void showKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showNoNetworkMessage(Activity activity) {
        Toast.makeText(activity, R.string.err_msg_no_network, Toast.LENGTH_LONG).show();
    }

    public static void showConnectionError(Activity activity) {
        Toast.makeText(activity, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
    }

    public static AppApi createApiService(Retrofit retrofit) {
        return retrofit.create(AppApi.class);
    }

    public static Drawable getVectorDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /** Whether the device is online; when it is not and showError is set, says so. */
    public static boolean isNetworkAvailable(Context context, boolean showError) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean available = network != null && network.isConnected();
        if (!available && showError) Toast.makeText(context, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
        return available;
    }

    public static void showNetworkError(Activity activity) {
        Toast.makeText(activity, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The server is down for maintenance (503): no call can be made until it is back. */
    public static boolean hasSpecialError(Response<?> response) {
        return response.code() == 503;
    }

    public static void handleSpecialError(Activity activity) {
        Toast.makeText(activity, R.string.err_msg_server_maintenance, Toast.LENGTH_LONG).show();
    }

    /** Shows the message of the server's error body, or the fallback when it has none. */
    public static void showErrorMessage(Context context, Retrofit retrofit, ResponseBody errorBody, String fallback) {
        String message = fallback;
        try {
            AppResponse<?> error = ApiClientFactory.MAPPER.readValue(errorBody.string(), AppResponse.class);
            if (error.getResponseStatus() != null && error.getResponseStatus().getMessage() != null) {
                message = error.getResponseStatus().getMessage();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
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
