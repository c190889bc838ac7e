package cn.com.jalrenia.issland.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.com.jalrenia.issland.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * General helpers: string settings, number and date parsing, screen sizes and app launching.
 */
public class T {

    /**
     * Reads a string setting. name is the preferences file, key the entry in it; booleans are kept
     * as "true"/"false" and counters as decimal text.
     */
    public static String getSP(Context context, String name, String key, String def) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key, def);
    }

    /**
     * Writes a string setting. Safe to call from a worker thread.
     */
    public static void putSP(Context context, String name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static int intValue(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double doubleValue(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Splits s around matches of the regular expression regex, e.g. "\\|".
     */
    public static List<String> string2List(String s, String regex) {
        return new ArrayList<String>(Arrays.asList(s.split(regex)));
    }

    /**
     * Today's date as yyyy-MM-dd.
     */
    public static String format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The current time as yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static Date getNow() {
        return new Date();
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss; def when the text does not parse.
     */
    public static Date datetimeValue(String s, Date def) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
        } catch (ParseException e) {
            return def;
        }
    }

    /**
     * to - from, counted in the Calendar unit given (Calendar.SECOND, Calendar.MINUTE,
     * Calendar.HOUR_OF_DAY, Calendar.DATE; anything else counts milliseconds). Positive when to is
     * later.
     */
    public static long dateDiff(Date from, Date to, int calendarField) {
        long diff = to.getTime() - from.getTime();
        switch (calendarField) {
            case Calendar.SECOND:
                return diff / 1000;
            case Calendar.MINUTE:
                return diff / (60 * 1000);
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                return diff / (60 * 60 * 1000);
            case Calendar.DATE:
            case Calendar.DAY_OF_YEAR:
                return diff / (24 * 60 * 60 * 1000);
            default:
                return diff;
        }
    }

    /**
     * Countdown text: "HH:mm:ss", with "Nd " in front when a day or more is left.
     */
    public static String dateToDayHourMinSec(long millis) {
        long second = millis / 1000;
        long day = second / (24 * 3600);
        long hour = second % (24 * 3600) / 3600;
        long minute = second % 3600 / 60;
        second = second % 60;
        String hms = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        if (day > 0) {
            return day + "d " + hms;
        }
        return hms;
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Memory still available, e.g. "3.5 GB".
     */
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return String.format(Locale.US, "%.1f GB", mi.availMem / (1024f * 1024f * 1024f));
    }

    /**
     * Installed RAM rounded up to whole gigabytes, e.g. "8G", from MemTotal in /proc/meminfo.
     */
    public static String getTotalRam() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            // MemTotal:        7825412 kB
            long kb = Long.parseLong(line.replaceAll("\\D+", ""));
            return (long) Math.ceil(kb / (1024.0 * 1024.0)) + "G";
        } catch (Exception e) {
            e.printStackTrace();
            return "0G";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * part as a percentage of whole, rounded to the given number of decimals; 0 when whole is 0.
     */
    public static double getPercent(double part, double whole, int decimals) {
        if (whole == 0) {
            return 0;
        }
        return new BigDecimal(part * 100 / whole).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the view already sits in a window (added to the WindowManager or attached).
     */
    public static boolean isViewInFloatingWindow(View view) {
        return view.getParent() != null || view.isAttachedToWindow();
    }

    /**
     * Opens the package's page in the app market, or says that no market is installed.
     */
    public static void installApp(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.dialog_update_msg_installmarket, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches another app by package name. The context may be a service, hence NEW_TASK.
     */
    public static void openThirdPartyApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
