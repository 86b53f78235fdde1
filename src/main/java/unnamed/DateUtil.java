package unnamed;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

/**
 * Dates as the server sends and takes them ({@link #SERVER_FORMAT}, local time) and as the screens show them.
 */
public final class DateUtil {

    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";

    private DateUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** The current time in a calendar. */
    public static Calendar getCalendar(Context context) {
        return Calendar.getInstance();
    }

    public static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /** The last millisecond of the day of a date. */
    public static long getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setEndOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    public static String formatServerDate(Context context, Date date) {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    public static String formatServerDate(long millis) {
        return formatServerDate(null, new Date(millis));
    }

    /** The time of the last sync as the server takes it, empty before the first sync (0). */
    public static String formatSyncTime(long millis) {
        return millis == 0 ? "" : formatServerDate(millis);
    }

    public static String formatDisplayDate(Context context, long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    /** A server date shown in a pattern; empty for none. */
    public static String formatDate(String serverDate, String pattern) {
        Date date = parseDate(serverDate);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A server date, or null when there is none or it can't be read. */
    public static Date parseDate(String serverDate) {
        if (serverDate == null) return null;
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(serverDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    /** A server date in milliseconds, 0 for none. */
    public static long parseDateTime(String serverDate) {
        Date date = parseDate(serverDate);
        return date == null ? 0 : date.getTime();
    }

    /** A server date in a calendar, or null when it can't be read. */
    public static Calendar parseCalendar(String serverDate) {
        Date date = parseDate(serverDate);
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** How long from one time to another, in whole days (or hours, or minutes when shorter). */
    public static String formatDuration(Realm realm, long fromMillis, long toMillis) {
        long span = Math.max(0, toMillis - fromMillis);
        long days = TimeUnit.MILLISECONDS.toDays(span);
        if (days > 0) return days + " ngày";
        long hours = TimeUnit.MILLISECONDS.toHours(span);
        if (hours > 0) return hours + " giờ";
        return TimeUnit.MILLISECONDS.toMinutes(span) + " phút";
    }
}
