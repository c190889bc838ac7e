/*
 * Wraps the default SharedPreferences in typed getters and setters. Each pair shares one private
 * key and one default, and every write goes through apply. Package lists are stored as Gson JSON
 * strings and come back as new objects on every read. The class also reads the secure system
 * settings to tell whether this app's accessibility service and notification listener are enabled,
 * and it finds notifications by type in a list.
 */
package cn.com.jalrenia.issland.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvelor.entity.AppPackageList;
import com.talvelor.entity.Notification;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationService;

import java.util.ArrayList;

/**
 * Typed settings. Everything lives in the default SharedPreferences, where
 * MAccessibilityService listens for changes by key name: CONTROL_ENABLED, X_POS, Y_POS,
 * WIDTH_POS, HEIGHT_POS, HIDE_AFTER_CLEAR_NOTIF, TEXT_DEFAULT_COLOR, BG_DEFAULT_COLOR,
 * SHADOW_DEFAULT_COLOR, SHOW_IN_LOCK, HIDE_IN_LANDSCAPE_SCREEN, SHOW_IN_FULL_SCREEN and MINI_MODE
 * must keep exactly these names.
 */
public class SPUtil {

    // Volume key press and release codes handed to VolumeIslandSetting.genVolumeIsland.
    public static final String VOLUME_PLUSE_DOWN = "VOLUME_PLUSE_DOWN";
    /**
     * This class stores nothing under these four volume names; they are shared constants only.
     */
    public static final String VOLUME_PLUSE_UP = "VOLUME_PLUSE_UP";
    public static final String VOLUME_MINUS_DOWN = "VOLUME_MINUS_DOWN";
    public static final String VOLUME_MINUS_UP = "VOLUME_MINUS_UP";

    /**
     * Renaming any key from here to MINI_MODE would also reset the stored value to its default,
     * because reads would look under the new name.
     */
    private static final String CONTROL_ENABLED = "CONTROL_ENABLED";
    private static final String X_POS = "X_POS";
    private static final String Y_POS = "Y_POS";
    private static final String WIDTH_POS = "WIDTH_POS";
    private static final String HEIGHT_POS = "HEIGHT_POS";
    private static final String HIDE_AFTER_CLEAR_NOTIF = "HIDE_AFTER_CLEAR_NOTIF";
    private static final String TEXT_DEFAULT_COLOR = "TEXT_DEFAULT_COLOR";
    private static final String BG_DEFAULT_COLOR = "BG_DEFAULT_COLOR";
    private static final String SHADOW_DEFAULT_COLOR = "SHADOW_DEFAULT_COLOR";
    private static final String SHOW_IN_LOCK = "SHOW_IN_LOCK";
    private static final String HIDE_IN_LANDSCAPE_SCREEN = "HIDE_IN_LANDSCAPE_SCREEN";
    private static final String SHOW_IN_FULL_SCREEN = "SHOW_IN_FULL_SCREEN";
    private static final String MINI_MODE = "MINI_MODE";

    /**
     * These keys are not in the listened list, but changing a string still drops any saved value,
     * since the getter falls back to its default.
     */
    private static final String IPHONE_CALL = "IPHONE_CALL";
    private static final String AUTO_CLOSE_NOTI = "AUTO_CLOSE_NOTI";
    private static final String HIDE_CLEARABLE_NOTIF = "HIDE_CLEARABLE_NOTIF";
    private static final String HIDE_SILENT_NOTIF = "HIDE_SILENT_NOTIF";
    private static final String HIDE_BLUETOOTH_NOTIF = "HIDE_BLUETOOTH_NOTIF";
    private static final String PET_OPEN = "PET_OPEN";
    private static final String PET_OPEN_NAME = "PET_OPEN_NAME";
    private static final String CLEAN = "CLEAN";
    private static final String WOODFISH = "WOODFISH";
    private static final String TODOLIST = "TODOLIST";
    private static final String OUO_OPEN = "OUO_OPEN";
    private static final String FAST_START = "FAST_START";
    private static final String WEATHER_OPEN = "WEATHER_OPEN";
    private static final String CLOCK_ISLAND = "CLOCK_ISLAND";
    private static final String CLOCK_ISLAND_NAME = "CLOCK_ISLAND_NAME";
    private static final String VOLUME_ISLAND = "VOLUME_ISLAND";
    private static final String VOLUME_ISLAND_POSITION_GSON = "VOLUME_ISLAND_POSITION_GSON";
    private static final String BATTERY = "BATTERY";
    private static final String BATTERY_SOUND = "BATTERY_SOUND";
    private static final String LOCKSCREEN = "LOCKSCREEN";
    private static final String LOCKSCREEN_WALLPAPER_NAME = "LOCKSCREEN_WALLPAPER_NAME";
    private static final String LOCKSCREEN_FONT_COLOR = "LOCKSCREEN_FONT_COLOR";
    private static final String CALL_PKG = "CALL_PKG";
    private static final String SELECTED_FILTER_PKG = "SELECTED_FILTER_PKG";

    /**
     * Android caches the default preferences instance, so fetching it on every call is cheap.
     */
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        // Reading a key that was stored with another type throws ClassCastException, so each key
        // must keep one type.
        return sp(context).getBoolean(key, def);
    }

    // An unchanged value notifies no listener, which ends the CONTROL_ENABLED round trip through
    // the service.
    private static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once, so a following get sees the new value; the
        // disk write happens later and reports no error.
        sp(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    private static String getString(Context context, String key, String def) {
        // def may be null: the package-list getters pass null so that an unsaved list reads as
        // null.
        return sp(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Whether this app's MAccessibilityService is switched on in the system accessibility
     * settings.
     */
    public static boolean checkAccessibilityEnabled(Context context) {
        // A missing setting counts as 0. Only exactly 1 means accessibility is on at all.
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        // The value can be null when no service is enabled; containsComponent returns false for
        // that.
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // unflattenFromString also expands the short "pkg/.Class" form, so either stored spelling
        // matches this ComponentName.
        return containsComponent(services, new ComponentName(context, MAccessibilityService.class));
    }

    /**
     * Whether NotificationService is an enabled notification listener.
     */
    public static boolean checkNotificationEnabled(Context context) {
        // Unlike the accessibility check, there is no global on/off flag here; being listed is
        // enough.
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        return containsComponent(listeners, new ComponentName(context, NotificationService.class));
    }

    // The secure settings hold a ':'-separated list of flattened component names.
    private static boolean containsComponent(String flattenedList, ComponentName component) {
        // Null or "" means nothing is enabled.
        if (TextUtils.isEmpty(flattenedList)) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(flattenedList);
        while (splitter.hasNext()) {
            // A malformed entry unflattens to null, and equals on our non-null component returns
            // false for it, so the entry is skipped.
            ComponentName cn = ComponentName.unflattenFromString(splitter.next());
            if (component.equals(cn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first entry of the given type, or null.
     */
    public static Notification findNotifInList(ArrayList<Notification> list, String type) {
        // The list must not be null. Entries with a null type never match, and a null type
        // argument matches nothing.
        for (Notification notifi : list) {
            if (notifi.type != null && notifi.type.equals(type)) {
                return notifi;
            }
        }
        return null;
    }

    public static boolean findNotifHaveList(ArrayList<Notification> list, String type) {
        return findNotifInList(list, type) != null;
    }

    public static boolean getControlEnabled(Context context) {
        // Defaults to true, so the control counts as enabled until it has been switched off.
        return getBoolean(context, CONTROL_ENABLED, true);
    }

    public static void setControlEnabled(Context context, boolean enabled) {
        putBoolean(context, CONTROL_ENABLED, enabled);
    }

    /**
     * Offset from the screen centre, in scaled-density units; 0 is centred.
     */
    public static int getXPosOfIsland(Context context) {
        return getInt(context, X_POS, 0);
    }

    public static void setXPosOfIsland(Context context, int x) {
        // Stored as given, with no clamping; callers keep the offset sensible.
        putInt(context, X_POS, x);
    }

    /**
     * 0..100, in scaled-density units from the top.
     */
    public static int getYPosOfIsland(Context context) {
        return getInt(context, Y_POS, 10);
    }

    public static void setYPosOfIsland(Context context, int y) {
        // The 0..100 range is not enforced here; any int is saved.
        putInt(context, Y_POS, y);
    }

    /**
     * 30..300.
     */
    public static int getWidthOfIsland(Context context) {
        return getInt(context, WIDTH_POS, 100);
    }

    public static void setWidthOfIsland(Context context, int width) {
        // Not clamped either: a width outside 30..300 is stored as is.
        putInt(context, WIDTH_POS, width);
    }

    /**
     * 20..40.
     */
    public static int getHeightOfIsland(Context context) {
        return getInt(context, HEIGHT_POS, 32);
    }

    public static void setHeightOfIsland(Context context, int height) {
        // Not clamped: a height outside 20..40 is stored as is.
        putInt(context, HEIGHT_POS, height);
    }

    public static int getTextDefaultColor(Context context) {
        // "#ffffff" has no alpha digits, so parseColor makes it opaque white, 0xFFFFFFFF.
        return getInt(context, TEXT_DEFAULT_COLOR, Color.parseColor("#ffffff"));
    }

    public static void setTextDefaultColor(Context context, int color) {
        putInt(context, TEXT_DEFAULT_COLOR, color);
    }

    public static int getBgDefaultColor(Context context) {
        // Opaque black: the leading ff is the alpha.
        return getInt(context, BG_DEFAULT_COLOR, Color.parseColor("#ff000000"));
    }

    public static void setBgDefaultColor(Context context, int color) {
        putInt(context, BG_DEFAULT_COLOR, color);
    }

    /**
     * #00ffffff means no shadow.
     */
    public static int getShadowDefaultColor(Context context) {
        // The leading 00 is alpha 0, so the colour is fully transparent whatever its RGB.
        return getInt(context, SHADOW_DEFAULT_COLOR, Color.parseColor("#00ffffff"));
    }

    public static void setShadowDefaultColor(Context context, int color) {
        putInt(context, SHADOW_DEFAULT_COLOR, color);
    }

    public static boolean getHideAfterClearNotif(Context context) {
        // Off by default; like the other feature flags below, it is false until the user turns it
        // on.
        return getBoolean(context, HIDE_AFTER_CLEAR_NOTIF, false);
    }

    public static void setHideAfterClearNotif(Context context, boolean b) {
        putBoolean(context, HIDE_AFTER_CLEAR_NOTIF, b);
    }

    public static boolean getShowOnLock(Context context) {
        return getBoolean(context, SHOW_IN_LOCK, false);
    }

    public static void setShowOnLock(Context context, boolean b) {
        putBoolean(context, SHOW_IN_LOCK, b);
    }

    public static boolean getHideInLandscapeScreen(Context context) {
        return getBoolean(context, HIDE_IN_LANDSCAPE_SCREEN, false);
    }

    public static void setHideInLandscapeScreen(Context context, boolean b) {
        putBoolean(context, HIDE_IN_LANDSCAPE_SCREEN, b);
    }

    public static boolean getShowInFullScreen(Context context) {
        return getBoolean(context, SHOW_IN_FULL_SCREEN, false);
    }

    // Spelled with a capital S, as Main calls it.
    public static void SetShowInFullScreen(Context context, boolean b) {
        // Writes the same SHOW_IN_FULL_SCREEN key that getShowInFullScreen reads.
        putBoolean(context, SHOW_IN_FULL_SCREEN, b);
    }

    public static boolean getMiniMode(Context context) {
        return getBoolean(context, MINI_MODE, false);
    }

    /**
     * MINI_MODE is one of the keys the service watches, so changing it takes effect through that
     * listener.
     */
    public static void setMiniMode(Context context, boolean b) {
        putBoolean(context, MINI_MODE, b);
    }

    /**
     * true: calls use the compact iPhone-style card.
     */
    public static boolean getIphoneCall(Context context) {
        return getBoolean(context, IPHONE_CALL, false);
    }

    public static void setIphoneCall(Context context, boolean b) {
        putBoolean(context, IPHONE_CALL, b);
    }

    public static boolean getAutoCloseNoti(Context context) {
        return getBoolean(context, AUTO_CLOSE_NOTI, false);
    }

    public static void setAutoCloseNoti(Context context, boolean b) {
        putBoolean(context, AUTO_CLOSE_NOTI, b);
    }

    public static boolean getHideClearableNotif(Context context) {
        return getBoolean(context, HIDE_CLEARABLE_NOTIF, false);
    }

    public static void setHideClearableNotif(Context context, boolean b) {
        putBoolean(context, HIDE_CLEARABLE_NOTIF, b);
    }

    public static boolean getHideSilentNotif(Context context) {
        return getBoolean(context, HIDE_SILENT_NOTIF, false);
    }

    public static void setHideSilentNotif(Context context, boolean b) {
        putBoolean(context, HIDE_SILENT_NOTIF, b);
    }

    public static boolean getHideBlueToothNotif(Context context) {
        return getBoolean(context, HIDE_BLUETOOTH_NOTIF, false);
    }

    public static void setHideBlueToothNotif(Context context, boolean b) {
        putBoolean(context, HIDE_BLUETOOTH_NOTIF, b);
    }

    public static boolean getPetOpen(Context context) {
        return getBoolean(context, PET_OPEN, false);
    }

    public static void setPetOpen(Context context, boolean b) {
        putBoolean(context, PET_OPEN, b);
    }

    /**
     * Defaults to the first pet of the Pet grid, so an "add" sent before any pick names a real
     * asset.
     */
    public static String getPetOpenName(Context context) {
        // Stored as a free string; a name that is not a real asset is not rejected here.
        return getString(context, PET_OPEN_NAME, "zhanglang");
    }

    public static void setPetOpenName(Context context, String name) {
        putString(context, PET_OPEN_NAME, name);
    }

    public static boolean getClean(Context context) {
        return getBoolean(context, CLEAN, false);
    }

    public static void setClean(Context context, boolean b) {
        putBoolean(context, CLEAN, b);
    }

    public static boolean getWoodFish(Context context) {
        return getBoolean(context, WOODFISH, false);
    }

    public static void setWoodFish(Context context, boolean b) {
        putBoolean(context, WOODFISH, b);
    }

    public static boolean getToDoList(Context context) {
        return getBoolean(context, TODOLIST, false);
    }

    public static void setToDoList(Context context, boolean b) {
        putBoolean(context, TODOLIST, b);
    }

    public static boolean getOuoOpen(Context context) {
        return getBoolean(context, OUO_OPEN, false);
    }

    public static void setOuoOpen(Context context, boolean b) {
        putBoolean(context, OUO_OPEN, b);
    }

    public static boolean getFastStart(Context context) {
        return getBoolean(context, FAST_START, false);
    }

    public static void setFastStart(Context context, boolean b) {
        putBoolean(context, FAST_START, b);
    }

    public static boolean getWeatherOpen(Context context) {
        return getBoolean(context, WEATHER_OPEN, false);
    }

    public static void setWeatherOpen(Context context, boolean b) {
        putBoolean(context, WEATHER_OPEN, b);
    }

    public static boolean getClockIsland(Context context) {
        return getBoolean(context, CLOCK_ISLAND, false);
    }

    public static void setClockIsland(Context context, boolean b) {
        putBoolean(context, CLOCK_ISLAND, b);
    }

    /**
     * One of default, ios1, ios2, dianzibiao, flip; never null.
     */
    public static String getClockIslandName(Context context) {
        return getString(context, CLOCK_ISLAND_NAME, "default");
    }

    public static void setClockIslandName(Context context, String name) {
        // Not checked against the five known names; any string is saved.
        putString(context, CLOCK_ISLAND_NAME, name);
    }

    public static boolean getVolumeIsland(Context context) {
        return getBoolean(context, VOLUME_ISLAND, false);
    }

    public static void setVolumeIsland(Context context, boolean b) {
        putBoolean(context, VOLUME_ISLAND, b);
    }

    /**
     * Gson JSON of VolumeIslandPosition; "" until saved.
     */
    public static String getVolumeIslandPositionGson(Context context) {
        return getString(context, VOLUME_ISLAND_POSITION_GSON, "");
    }

    public static void setVolumeIslandPositionGson(Context context, String gson) {
        // Callers must handle "", which is not valid JSON of a position.
        putString(context, VOLUME_ISLAND_POSITION_GSON, gson);
    }

    public static boolean getBattery(Context context) {
        return getBoolean(context, BATTERY, false);
    }

    public static void setBattery(Context context, boolean b) {
        putBoolean(context, BATTERY, b);
    }

    /**
     * "1".."4", or "" for no sound.
     */
    public static String getBatterySound(Context context) {
        return getString(context, BATTERY_SOUND, "");
    }

    public static void setBatterySound(Context context, String soundId) {
        // Not checked against "1".."4"; any string is stored.
        putString(context, BATTERY_SOUND, soundId);
    }

    public static boolean getLockScreen(Context context) {
        return getBoolean(context, LOCKSCREEN, false);
    }

    public static void setLockScreen(Context context, boolean b) {
        putBoolean(context, LOCKSCREEN, b);
    }

    /**
     * "0", "1", "2", "xxx" (picked wallpaper) or "" (reset).
     */
    public static String getLockscreenWallpaperName(Context context) {
        return getString(context, LOCKSCREEN_WALLPAPER_NAME, "");
    }

    public static void setLockscreenWallpaperName(Context context, String name) {
        // Any string is stored; only the values named above have meaning for readers.
        putString(context, LOCKSCREEN_WALLPAPER_NAME, name);
    }

    public static int getLockscreenFontColor(Context context) {
        // Opaque white by default, the same as the island text default.
        return getInt(context, LOCKSCREEN_FONT_COLOR, Color.parseColor("#FFFFFF"));
    }

    public static void setLockscreenFontColor(Context context, int color) {
        putInt(context, LOCKSCREEN_FONT_COLOR, color);
    }

    /**
     * Apps whose calls get the call buttons; null until a list was saved.
     */
    public static AppPackageList getCallPkg(Context context) {
        // With no saved string, Gson.fromJson(null) returns null. A corrupt string throws
        // JsonSyntaxException. Each call returns a new object, so edits to it are lost unless
        // setCallPkg is called.
        return new Gson().fromJson(getString(context, CALL_PKG, null), AppPackageList.class);
    }

    public static void setCallPkg(Context context, AppPackageList appPackageList) {
        // A null list is written as the text "null", which reads back as null.
        putString(context, CALL_PKG, new Gson().toJson(appPackageList));
    }

    /**
     * Apps whose notifications are kept off the island; null until a list was saved.
     */
    public static AppPackageList getSelectedFilterPkg(Context context) {
        // Same JSON round trip as the call list, with its own key, so the two lists never
        // overwrite each other.
        return new Gson().fromJson(getString(context, SELECTED_FILTER_PKG, null), AppPackageList.class);
    }

    public static void setSelectedFilterPkg(Context context, AppPackageList appPackageList) {
        // Replaces the whole saved list; nothing is merged with the old one.
        putString(context, SELECTED_FILTER_PKG, new Gson().toJson(appPackageList));
    }
}
