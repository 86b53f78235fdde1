package net.teltaza.kiotviet.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.HapticFeedbackConstants;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.type.TypeReference;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.DeliveryServiceAdd;
import net.teltaza.kiotviet.io.model.Position;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.LoginActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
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
import unnamed.DeviceUtil;
import unnamed.SessionManager;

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

    /** An amount of money rounded to the whole đồng. */
    public static double roundMoney(double amount) {
        return Math.round(amount);
    }

    /** A phone number of 10 or 11 digits, which may start with +84. */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.replace(" ", "").matches("(\\+84|0)\\d{9,10}");
    }

    /** A number as the forms show it: thousands separators, at most two decimals. */
    public static String formatNumber(double number) {
        return formatMoney(number);
    }

    /** A ratio in percent: 10 or 12.5. */
    public static String formatPercent(double percent) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(percent);
    }

    /** The number in a typed amount: "12,500" gives "12500". */
    public static String cleanMoneyText(String text) {
        return text.replace(",", "").trim();
    }

    /** The number in a typed percentage: "12.5%" gives "12.5". */
    public static String cleanPercentText(String text) {
        return text.replace("%", "").replace(",", "").trim();
    }

    /** The services of a delivery, kept as a JSON list. */
    public static List<DeliveryServiceAdd> parseServiceAdd(String json) {
        if (json == null || json.isEmpty()) return new ArrayList<>();
        try {
            return ApiClientFactory.MAPPER.readValue(json, new TypeReference<List<DeliveryServiceAdd>>() {
            });
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** A product's shelves, by name: "A1, B2". */
    public static String getProductShelves(Product product, Realm realm) {
        StringBuilder shelves = new StringBuilder();
        for (Position position : product.getProductShelves()) {
            if (shelves.length() > 0) shelves.append(", ");
            shelves.append(position.getName());
        }
        return shelves.toString();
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
        showNoNetwork(activity);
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
        showNoNetwork(activity);
    }

    /** A call that reached no server. */
    public static void handleRequestAborted(Activity activity) {
        showNetworkError(activity);
    }

    public static void logException(Throwable throwable) {
        throwable.printStackTrace();
    }

    /** The server refused the session. */
    public static boolean isSessionExpired(Response<?> response) {
        return response.code() == 401;
    }

    /** The branch data is there again after a sync. */
    public static void onDataReady(Activity activity) {
        Toast.makeText(activity, R.string.msg_data_ready, Toast.LENGTH_SHORT).show();
    }

    /** Invoices made offline that wait for the upload. */
    public static boolean hasPendingUploads(Context context, boolean includeOrders) {
        return SessionManager.hasPendingUploads(context);
    }

    public static void clearUploadStatus(Context context) {
        SessionManager.setUploading(context, false);
    }

    public static void performTapFeedback(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** A switch in the app's colours. */
    public static void styleSwitch(SwitchCompat switchCompat) {
        switchCompat.setThumbTintList(ContextCompat.getColorStateList(switchCompat.getContext(), R.color.colorAccent));
    }

    /** After a call: the keyboard goes away. */
    public static void hideDialog(Activity activity) {
        hideKeyboard(activity);
    }

    public static int getToolbarHeight(Context context, Toolbar toolbar) {
        return toolbar.getHeight();
    }

    public static float getToolbarHeight2(Context context, Toolbar toolbar) {
        return getToolbarHeight(context, toolbar);
    }

    public static boolean isTablet(Context context) {
        return DeviceUtil.isTablet(context);
    }

    public static void showErrorMessage(Context context) {
        Toast.makeText(context, R.string.err_msg_get_data, Toast.LENGTH_LONG).show();
    }

    public static void showNoNetwork(Context context) {
        Toast.makeText(context, R.string.err_msg_connection, Toast.LENGTH_LONG).show();
    }

    /** The session has ended: back to the login, alone in a new task. */
    public static void handleInvalidSession(Context context) {
        Toast.makeText(context, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show();
        context.startActivity(new Intent(context, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        if (view != null) hideKeyboardFrom(view);
    }

    /** The server refuses the shop (its account is locked: 423). */
    public static boolean isBlockedResponse(Response<?> response) {
        return response.code() == 423;
    }

    public static void showBlockedDialog(Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.msg_retailer_blocked).setPositiveButton(R.string.ok, null).show();
    }

    /** A hint pointing at a view, shown once: the swipe on an order line. */
    public static Tutorial showTutorial(Activity activity, View target, View.OnClickListener onClose, Drawable indicator,
                                        boolean cancelOnTouchOutside) {
        return new Tutorial(activity, target, indicator);
    }

    /** A hint popup beside a view; its text is its title. */
    public static final class Tutorial {
        private final android.widget.TextView title;

        Tutorial(Activity activity, View target, Drawable indicator) {
            title = new android.widget.TextView(activity);
            title.setPadding(24, 24, 24, 24);
            title.setBackgroundColor(ContextCompat.getColor(activity, R.color.trans_black_75));
            title.setTextColor(0xFFFFFFFF);
            title.setCompoundDrawablesWithIntrinsicBounds(indicator, null, null, null);
            android.widget.PopupWindow popup = new android.widget.PopupWindow(title,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            title.setOnClickListener(v -> popup.dismiss());
            if (target != null && target.getWindowToken() != null) popup.showAsDropDown(target);
        }

        public Tutorial setContentTitle(CharSequence text) {
            title.setText(text);
            return this;
        }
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

    /** The server failed (5xx), so a local copy stands in for its answer. */
    public static boolean isServerError(Response<?> response) {
        return response.code() >= 500;
    }

    public static void handleSessionExpired(Activity activity) {
        handleInvalidSession(activity);
    }

    public static void hideKeyboardFrom(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Closes the keyboard before a screen ends. */
    public static void beforeFinish(Activity activity) {
        hideKeyboard(activity);
    }

    /** Reward points, as a quantity. */
    public static String formatPoint(double point) {
        return formatQuantity(point);
    }

    public static void showOfflineMessage(Context context) {
        Toast.makeText(context, R.string.msg_offline_mode, Toast.LENGTH_LONG).show();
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
