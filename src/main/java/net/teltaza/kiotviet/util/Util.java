package net.teltaza.kiotviet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmModel;
import retrofit2.Response;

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

    public static Drawable getDrawable(Context context, int drawable) {
        return ContextCompat.getDrawable(context, drawable);
    }

    public static boolean isNetworkAvailable(Context context, boolean showError) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = network != null && network.isConnected();
        if (!available && showError) Toast.makeText(context, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
        return available;
    }

    public static void showConnectionError(Context context) {
        Toast.makeText(context, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
    }

    /** The server failed (5xx), so a local copy stands in for its answer. */
    public static boolean isServerError(Response<?> response) {
        return response.code() >= 500;
    }

    /** The session has ended: back to the login, alone in a new task. */
    public static void handleSessionExpired(Activity activity) {
        Toast.makeText(activity, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) hideKeyboardFrom(focus);
    }

    public static void hideKeyboardFrom(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Closes the keyboard before a screen ends. */
    public static void beforeFinish(Activity activity) {
        hideKeyboard(activity);
    }
}
