package com.talvelor.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.talvelor.adaptar.CustomNotificationIconAdapter;
import com.talvelor.entity.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.battery.Battery;
import cn.com.jalrenia.issland.battery.BatterySetting;
import cn.com.jalrenia.issland.clock.ClockIslandSetting;
import cn.com.jalrenia.issland.clock.FlipClockView;
import cn.com.jalrenia.issland.volume.VolumeIslandPosition;
import cn.com.jalrenia.issland.lockscreen.LockScreenSetting;
import cn.com.jalrenia.issland.ouo.OuoSetting;
import cn.com.jalrenia.issland.pet.Pet;
import com.google.gson.Gson;
import cn.com.jalrenia.issland.lockscreen.LockScreen;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.volume.VolumeIslandSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature islands (issue 6) as a user runs them: from Main's toggles and the feature screens, or from the
 * phone's broadcasts, through the real MAccessibilityService with its overlay windows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureIslandsTest {
    private Application app;
    private MAccessibilityService service;

    @Before
    public void connectService() {
        app = RuntimeEnvironment.getApplication();
        MAccessibilityService.list_small_island.clear();
        MAccessibilityService.list_big_island.clear();
        VolumeIslandSetting.floating_window_fullscreen = null;
        Battery.self = null;
        LockScreen.self = null;
        service = Robolectric.buildService(MAccessibilityService.class).create().get();
        service.onServiceConnected();
        Screens.idle();
        // The window manager shows the overlays it added.
        for (View root : new View[]{service.status_bar_layout, service.status_bar_layout_2, service.status_bar_layout_pet}) {
            root.getViewRootImpl().dispatchAppVisibility(true);
        }
        Screens.idle();
    }

    /** The overlays go with the service, as the system removes a disabled service's windows. */
    @After
    public void removeOverlays() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View view : new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())) {
            wm.removeViewImmediate(view);
        }
    }

    // ---------------------------------------------------------------------------------------- helpers

    private void send(String feature, String status) {
        Intent intent = new Intent("from_" + feature + "_service" + app.getPackageName());
        intent.putExtra("status", status);
        app.sendBroadcast(intent);
        Screens.idle();
    }

    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        Screens.idle();
    }

    private static void later(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Main main() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private <A extends Activity> A open(Class<A> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The small island's row of the given type, scrolled into view. */
    private View item(String type) {
        Notification notif = SPUtil.findNotifInList(MAccessibilityService.list_small_island, type);
        int position = MAccessibilityService.list_small_island.indexOf(notif);
        service.rv_island_small.scrollToPosition(position);
        later(20);
        for (int i = 0; i < service.rv_island_small.getChildCount(); i++) {
            View child = service.rv_island_small.getChildAt(i);
            if (service.rv_island_small.getChildAdapterPosition(child) == position) {
                return child;
            }
        }
        throw new AssertionError("no row for " + type + " pos " + position + " children " + service.rv_island_small.getChildCount()
                + " ll " + service.status_bar_ll.getVisibility() + " rv " + service.rv_island_small.getWidth() + "x" + service.rv_island_small.getHeight()
                + " count " + MAccessibilityService.adapter_island_small.getItemCount() + " lp " + service.status_bar_ll.getLayoutParams().width);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SoundPool pool(Object owner) throws Exception {
        Field field = owner.getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(owner);
    }

    /** Finishes loading the raw sound in the pool (as the pool would) and tells whether it was played. */
    private static boolean heard(SoundPool pool, int raw) {
        try {
            shadowOf(pool).notifyResourceLoaded(raw, true);
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
        return shadowOf(pool).wasResourcePlayed(raw);
    }

    // ---------------------------------------------------------------------------------------- jobs

    @Test
    public void woodFishToggleAddsTheIslandWhoseTapPlaysAndCountsTodaysMerit() throws Exception {
        Main main = main();
        tap(main.findViewById(R.id.toggle_woodfish));
        assertTrue(SPUtil.getWoodFish(app));
        assertTrue(heard(pool(main), R.raw.woodfish));

        View row = item("TYPE_WOODFISH");
        assertEquals(View.VISIBLE, row.findViewById(R.id.island_small_woodfish_rl).getVisibility());
        assertEquals("今日功德:0", text(row, R.id.island_small_woodfish_gongde));

        row.performClick();
        assertEquals("今日功德:1", text(row, R.id.island_small_woodfish_gongde));
        assertEquals(T.format() + "#1", T.getSP(app, "WOODFISH_GONGDE", "woodfish_gongde", ""));
        assertTrue(heard(pool(MAccessibilityService.adapter_island_small), R.raw.woodfish));

        tap(main.findViewById(R.id.toggle_woodfish));
        assertFalse(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_WOODFISH"));
        assertFalse(SPUtil.getWoodFish(app));
    }

    @Test
    public void cleanToggleShowsMemoryAndATapKillsBackgroundAppsAndPlaysClear() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(memory);
        install("com.example.game", "Game");

        tap(main().findViewById(R.id.toggle_clean));
        assertTrue(SPUtil.getClean(app));
        View row = item("TYPE_CLEAN");
        String total = T.getTotalRam().replace("G", "");
        assertEquals("3.0G/" + total + "G", text(row, R.id.island_small_clean_memory));
        int percent = (int) T.getPercent(3.0, Double.parseDouble(total), 0);
        assertEquals(app.getString(R.string.clean_remain) + percent + "%", text(row, R.id.island_small_clean_memory_percent));
        assertEquals(100 - percent, ((ProgressBar) row.findViewById(R.id.island_small_clean_pb)).getProgress());

        row.performClick();
        final SoundPool pool = pool(MAccessibilityService.adapter_island_small);
        assertTrue(Screens.waitFor(() -> heard(pool, R.raw.clear)));
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void fastStartButtonsLaunchTheirIntentsAndMoreListsRecentAppsOnTheBigIsland() throws Exception {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(main().findViewById(R.id.toggle_fast_start));
        assertTrue(SPUtil.getFastStart(app));
        View row = item("TYPE_FAST_START");

        row.findViewById(R.id.island_small_fast_start_weixin_shao_rl).performClick();
        assertEquals(app.getString(R.string.fast_start_weixin_error), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        install("com.tencent.mm", "WeChat");
        row.findViewById(R.id.island_small_fast_start_weixin_shao_rl).performClick();
        Intent scan = started();
        assertEquals("com.tencent.mm", scan.getComponent().getPackageName());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        row.findViewById(R.id.island_small_fast_start_weixin_qcode_rl).performClick();
        assertEquals("launch_type_offline_wallet", started().getStringExtra("LauncherUI.Shortcut.LaunchType"));
        row.findViewById(R.id.island_small_fast_start_alipay_shao_rl).performClick();
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", started().getDataString());

        install("com.example.notes", "Notes");
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.notes")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
        row.findViewById(R.id.island_small_fast_start_more_rl).performClick();
        later(1000);
        assertTrue(service.isShowingBig());
        final RecyclerView apps = service.rv_island_big.getChildAt(0).findViewById(R.id.island_big_fast_start_rv);
        assertTrue(Screens.waitFor(() -> apps.getChildCount() == 1));
        View notes = apps.getChildAt(0);
        assertEquals("Notes", text(notes, R.id.notification_island_big_fast_start_item_name));
        notes.findViewById(R.id.notification_island_big_fast_start_item_rl).performClick();
        later(1000);
        assertFalse(service.isShowingBig());
        assertEquals("com.example.notes", started().getComponent().getPackageName());
    }

    @Test
    public void clockIslandShowsTheChosenFlipStyleTickingAndItsBigIsland() {
        Main main = main();
        tap(main.findViewById(R.id.toggle_clock_island));
        ClockIslandSetting setting = open(ClockIslandSetting.class, shadowOf(main).getNextStartedActivity());
        GridView styles = setting.findViewById(R.id.clock_island_gv);
        assertEquals(5, styles.getChildCount());
        styles.performItemClick(styles.getChildAt(4), 4, 4);
        Screens.idle();
        assertTrue(SPUtil.getClockIsland(app));
        assertEquals("flip", SPUtil.getClockIslandName(app));

        View row = item("TYPE_CLOCK_ISLAND");
        assertEquals(View.VISIBLE, row.findViewById(R.id.island_small_clock_island_flip_rl).getVisibility());
        TextClock clock = row.findViewById(R.id.island_small_clock_island_default_tc);
        assertEquals(0f, clock.getAlpha(), 0f);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Each tick of the hidden TextClock flips the cards to the time (the device's clock).
        FlipClockView flip = row.findViewById(R.id.island_small_clock_island_flip_fcv);
        ((TextView) flip.findViewById(R.id.charLowSecond)).setText("-");
        String before = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
        later(1000);
        String after = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.charHighHour, R.id.charLowHour, R.id.charHighMinute, R.id.charLowMinute,
                R.id.charHighSecond, R.id.charLowSecond}) {
            shown.append(text(flip, id));
        }
        assertTrue(shown + " " + before, shown.toString().equals(before) || shown.toString().equals(after));

        row.performClick();
        later(1000);
        assertTrue(service.isShowingBig());
        View big = service.rv_island_big.getChildAt(0);
        assertEquals(View.VISIBLE, big.findViewById(R.id.island_big_clock_island_flip_rl).getVisibility());
    }

    @Test
    public void volumeIslandSlidesTheChosenSideOnVolumeKeysAndGoesAwayWhenOff() {
        Main main = main();
        tap(main.findViewById(R.id.toggle_volume_island));
        VolumeIslandSetting setting = open(VolumeIslandSetting.class, shadowOf(main).getNextStartedActivity());
        assertTrue(SPUtil.getVolumeIsland(app));
        setting.findViewById(R.id.volume_island_setting_rb_right).performClick();
        VolumeIslandPosition stored = new Gson().fromJson(SPUtil.getVolumeIslandPositionGson(app), VolumeIslandPosition.class);
        assertEquals(1, stored.getVolumePosition());

        // The first press adds the overlay; its images have their size from the next frame on.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        View overlay = VolumeIslandSetting.floating_window_fullscreen;
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(overlay));
        ImageView plus = overlay.findViewById(R.id.volume_island_right_1);
        assertEquals(300, ((RelativeLayout.LayoutParams) plus.getLayoutParams()).topMargin);
        later(500);
        assertTrue(plus.getWidth() > 0);
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        later(500);
        assertEquals(-plus.getWidth(), plus.getTranslationX(), 0.5f);
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        later(500);
        assertEquals(0f, plus.getTranslationX(), 0.5f);

        tap(main.findViewById(R.id.toggle_volume_island));
        assertFalse(SPUtil.getVolumeIsland(app));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNull(VolumeIslandSetting.floating_window_fullscreen);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(overlay));
    }

    @Test
    public void batteryScreenOpensOnPowerWithTheChosenSoundsAndTheChargingIslandShowsTheLevel() throws Exception {
        Main main = main();
        tap(main.findViewById(R.id.toggle_battery));
        assertTrue(SPUtil.getBattery(app));
        BatterySetting setting = open(BatterySetting.class, shadowOf(main).getNextStartedActivity());
        tap(setting.findViewById(R.id.battery_setting_sound_toggle));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.battery_setting_sound_ll).getVisibility());
        setting.findViewById(R.id.battery_setting_sound_rb_2).performClick();
        assertEquals("2", SPUtil.getBatterySound(app));
        assertTrue(heard(pool(setting), R.raw.battery_sound_start_2));
        assertFalse(heard(pool(setting), R.raw.battery_sound_end_2));
        later(3000);
        assertTrue(heard(pool(setting), R.raw.battery_sound_end_2));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Screens.idle();
        Battery battery = open(Battery.class, started());
        assertTrue(heard(Battery.soundPool, R.raw.battery_sound_start_2));
        Intent level = new Intent(Intent.ACTION_BATTERY_CHANGED);
        level.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        level.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        level.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(level);
        Screens.idle();
        assertEquals(app.getString(R.string.battery_cur_level) + "57%", text(battery.getWindow().getDecorView(), R.id.battery_tv));
        assertEquals(57, ((ProgressBar) battery.findViewById(R.id.battery_pb)).getProgress());

        View row = item("CAT_CHARGING");
        assertEquals(app.getString(R.string.charging_txt), text(row, R.id.island_small_text_left));
        TextView right = row.findViewById(R.id.island_small_text_right);
        assertEquals("57%", right.getText().toString());
        assertEquals(R.drawable.battery_06, shadowOf(right.getCompoundDrawables()[2]).getCreatedFromResId());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Screens.idle();
        assertTrue(battery.isFinishing());
        assertTrue(heard(Battery.soundPool, R.raw.battery_sound_end_2));
    }

    @Test
    public void lockScreenOpensOnScreenOffInTheChosenLookAndATapUnlocks() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Main main = main();
        tap(main.findViewById(R.id.toggle_lockscreen));
        assertTrue(SPUtil.getLockScreen(app));
        LockScreenSetting setting = open(LockScreenSetting.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.lockscreen_bg_thumb_2).performClick();
        assertEquals("2", SPUtil.getLockscreenWallpaperName(app));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.lockscreen_setting_right_2).getVisibility());
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.lockscreen_setting_right_0).getVisibility());
        setting.findViewById(R.id.lockscreen_setting_color_btn).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.idle();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        wheel.selectByHsvColor(0xFFFF0000);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        int colour = SPUtil.getLockscreenFontColor(app);
        assertEquals(wheel.getColor(), colour);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.idle();
        assertTrue(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_LOCKSCREEN"));
        LockScreen lock = open(LockScreen.class, started());
        assertEquals(R.drawable.lockscreen_bg_back_2,
                shadowOf(((ImageView) lock.findViewById(R.id.lock_home_bg_back)).getDrawable()).getCreatedFromResId());
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        TextView hour = lock.findViewById(R.id.lock_home_time_hour_1);
        assertEquals(time.substring(0, 1), hour.getText().toString());
        assertEquals(colour, hour.getCurrentTextColor());
        assertEquals("0", text(lock.getWindow().getDecorView(), R.id.lock_home_widget_unread_value));

        long now = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 800, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 800, 0));
        assertTrue(lock.isFinishing());

        // Frames now wait for the clock, so the unlock item can be seen before it goes after 1 s.
        ShadowChoreographer.setPaused(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        later(20);
        View row = item("TYPE_LOCKSCREEN");
        assertEquals(app.getString(R.string.lockscreen_notification_unlock), text(row, R.id.island_small_text_right));
        assertEquals(R.drawable.lockscreen_notification_unlock,
                shadowOf(((ImageView) row.findViewById(R.id.island_small_left_iv)).getDrawable()).getCreatedFromResId());
        later(1000);
        assertFalse(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_LOCKSCREEN"));
    }

    @Test
    public void petStripFollowsThePickedPetAndOuoShowsTheBatteryBucket() {
        Main main = main();
        tap(main.findViewById(R.id.toggle_pet));
        assertTrue(SPUtil.getPetOpen(app));
        assertEquals(View.VISIBLE, service.status_bar_view_pet.getVisibility());
        Pet pet = open(Pet.class, shadowOf(main).getNextStartedActivity());
        GridView pets = pet.findViewById(R.id.pet_gv);
        View kulutou = pets.getChildAt(3);
        assertEquals(R.drawable.pet_icon_kulutou,
                shadowOf(kulutou.findViewById(R.id.pet_item_iv).getBackground()).getCreatedFromResId());
        pets.performItemClick(kulutou, 3, 3);
        Screens.idle();
        assertEquals("kulutou", SPUtil.getPetOpenName(app));
        // The GIF is a hidden asset (pet_kulutou.dll) this build does not have: the strip stays empty.
        assertNull(service.status_bar_pet_gif.getDrawable());

        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        tap(main.findViewById(R.id.toggle_ouo));
        OuoSetting ouo = open(OuoSetting.class, shadowOf(main).getNextStartedActivity());
        ouo.findViewById(R.id.ouo_setting_start).performClick();
        assertTrue(SPUtil.getOuoOpen(app));
        View row = item("TYPE_OUO");
        ProgressBar bar = row.findViewById(R.id.island_small_ouo_pb);
        assertEquals(45, bar.getProgress());
        assertEquals(R.drawable.ouo_progress_bar_bg_50, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        assertNull(((ImageView) row.findViewById(R.id.island_small_ouo_gif)).getDrawable());
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user app with a launcher activity. */
    private void install(String pkg, String label) {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(0xFF3366CC));
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }
}
