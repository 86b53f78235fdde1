package net.teltaza.kiotviet.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import net.teltaza.kiotviet.touch.R;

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

    /** Reward points, as a quantity. */
    public static String formatPoint(double point) {
        return formatQuantity(point);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** The device is connected; the flag is the callers' and asks for nothing more. */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The server answers that it is down for maintenance. */
    public static boolean isServerMaintenance(Response<?> response) {
        return response.code() == 503;
    }

    public static void showOfflineMessage(Context context) {
        Toast.makeText(context, R.string.msg_offline_mode, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** A button takes no second tap until a second has passed. */
    public static void preventDoubleClick(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    /** The app's own broadcasts, which no other app may send. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The customer's picture is not fetched: the avatar is the customer placeholder. */
    public static void loadAvatar(Context context, String name, String avatarUrl, ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_placeholder_blue);
        imageView.setContentDescription(name);
    }

    /** A thin line between the rows of a list built by hand. */
    public static View createDivider(Context context) {
        View divider = new View(context);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.trans_black_25));
        return divider;
    }

    /** The view's height, or the action bar's before the view is laid out. */
    public static int getViewHeight(Context context, View view) {
        if (view.getHeight() > 0) return view.getHeight();
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }
}
