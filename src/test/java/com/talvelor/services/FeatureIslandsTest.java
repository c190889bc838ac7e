/*
 * Runs each feature island through the real MAccessibilityService under Robolectric. A feature is
 * switched on from Main's toggles, its settings screen or a broadcast, and the test reads the
 * small island row, the big island, started activities, toasts and sound pools. connectService
 * clears the static screen references and starts a fresh service before each test;
 * disconnectService destroys it and removes every window still in the window manager, so no
 * overlay is left for the next test. The helpers cover the shared plumbing: the broadcast action
 * format, finding a row by its type, reading a private SoundPool, and registering apps and usage
 * access. Tests under jobs check what each feature does; tests under rules check trial limits, VIP
 * and per-event behaviour.
 */
package com.talvelor.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.com.jalrenia.issland.FeatureIsland;
import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.battery.Battery;
import cn.com.jalrenia.issland.battery.BatterySetting;
import cn.com.jalrenia.issland.clock.ClockIslandSetting;
import cn.com.jalrenia.issland.lockscreen.LockScreen;
import cn.com.jalrenia.issland.lockscreen.LockScreenSetting;
import cn.com.jalrenia.issland.ouo.OuoSetting;
import cn.com.jalrenia.issland.pet.Pet;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.volume.VolumeIslandPosition;
import cn.com.jalrenia.issland.volume.VolumeIslandSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.com.jalrenia.issland.FeatureIsland.follow;
import static cn.com.jalrenia.issland.FeatureIsland.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature islands as a user runs them: from Main's toggles and the feature screens, or from the
 * phone's broadcasts, through the real MAccessibilityService with its overlay windows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureIslandsTest {
    private Application app;
    /**
     * The connected service from FeatureIsland.startIsland; the tests read its views and its
     * static island lists.
     */
    private MAccessibilityService service;
    /**
     * The service's window manager; its shadow lists every overlay added and not removed, which
     * windows() reads.
     */
    private WindowManager wm;

    @Before
    public void connectService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test, so they are cleared before the service starts; otherwise
        // they would still point at an earlier test's overlay and screens.
        VolumeIslandSetting.floating_window_fullscreen = null;
        Battery.self = null;
        LockScreen.self = null;
        service = FeatureIsland.startIsland();
        wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The service is switched off; the volume overlay goes with it, as the system removes a service's windows. */
    @After
    public void disconnectService() {
        // The service goes first, then whatever windows remain; the loop runs over a copy, since
        // each removal changes the window manager's list.
        service.onDestroy();
        for (View view : new ArrayList<>(windows())) {
            wm.removeViewImmediate(view);
        }
    }

    // ---------------------------------------------------------------------------------------- helpers

    private List<View> windows() {
        // Robolectric's window manager shadow keeps every view added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private void send(String feature, String status) {
        // The action is "from_" + feature + "_service" + the package name; the status extra
        // carries the command, always "add" in these tests.
        Intent intent = new Intent("from_" + feature + "_service" + app.getPackageName());
        intent.putExtra("status", status);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // Sends to the whole app, then runs the looper, so receivers and the work they post are
        // done before the test reads any state.
        app.sendBroadcast(intent);
        Screens.idle();
    }

    private void key(int action, int code) {
        // Each volume key goes through the service's key filter; false means the event is not
        // consumed, so the system still changes the volume.
        assertFalse(service.onKeyEvent(new KeyEvent(action, code)));
    }

    private void press(Dialog dialog, int textId) {
        // The button is found by its visible text, not by id.
        Screens.findByText(dialog.getWindow().getDecorView(), app.getString(textId)).performClick();
        Screens.idle();
    }

    private static Main main() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static <A extends Activity> A open(Class<A> type, Intent started) {
        // Checks the intent was aimed at the expected screen, then builds that screen from the
        // same intent so it gets the same extras.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private Intent started() {
        // Takes the next started activity from the application; null when nothing was started,
        // which the tests use to show that no screen opened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static int res(Drawable drawable) {
        // The resource id the drawable was created from, as Robolectric records it.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The small island's row of the given type, scrolled into view. */
    private View item(String type) {
        // Finds the index of the item findNotifInList returns for this type in the static list,
        // then scrolls there and waits so the RecyclerView binds that row.
        int position = MAccessibilityService.list_small_island.indexOf(
                SPUtil.findNotifInList(MAccessibilityService.list_small_island, type));
        service.rv_island_small.scrollToPosition(position);
        Screens.later(20);
        // Only attached rows can be checked, so the row is matched by adapter position, not by
        // child index.
        for (int i = 0; i < service.rv_island_small.getChildCount(); i++) {
            View child = service.rv_island_small.getChildAt(i);
            if (service.rv_island_small.getChildAdapterPosition(child) == position) {
                return child;
            }
        }
        throw new AssertionError("no row for " + type);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SoundPool pool(Object owner) throws Exception {
        // getDeclaredField does not search superclasses, so the soundPool field must be declared
        // on the owner's own class.
        Field field = owner.getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(owner);
    }

    /** Finishes loading the raw sound in the pool (as the pool would) and tells whether it was played. */
    private static boolean heard(SoundPool pool, int raw) {
        try {
            // An IllegalArgumentException here is read as the sound never having been loaded into
            // this pool, so it cannot have been played.
            shadowOf(pool).notifyResourceLoaded(raw, true);
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
        return shadowOf(pool).wasResourcePlayed(raw);
    }

    /** A user app with a launcher activity. */
    private PackageInfo install(String pkg) {
        // Installs a package labelled with its own name, with an icon and a launcher activity pkg
        // + ".Launcher" that answers MAIN/LAUNCHER, so both package queries and launch intents
        // find it.
        PackageManager pm = app.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(0xFF3366CC));
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        return info;
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats app-op for this app's uid: MODE_ALLOWED lets the fast-start list
        // read recent apps, MODE_IGNORED makes the toggle ask for access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    // ---------------------------------------------------------------------------------------- jobs

    @Test
    public void woodFishToggleAddsTheIslandWhoseTapPlaysAndCountsTodaysMerit() throws Exception {
        Main main = main();
        tap(main.findViewById(R.id.toggle_woodfish));
        assertTrue(SPUtil.getWoodFish(app));
        // Switching the toggle on plays the woodfish sound from Main's own pool.
        assertTrue(heard(pool(main), R.raw.woodfish));

        View row = item("TYPE_WOODFISH");
        // The count starts at 0 for today.
        assertEquals("今日功德:0", text(row, R.id.island_small_woodfish_gongde));
        row.performClick();
        assertEquals("今日功德:1", text(row, R.id.island_small_woodfish_gongde));
        // The stored value is T.format() followed by "#" and the count, here 1; the rules test
        // relies on a different prefix being reset.
        assertEquals(T.format() + "#1", T.getSP(app, "WOODFISH_GONGDE", "woodfish_gongde", ""));
        // The tap on the row plays through the adapter's own pool, not Main's.
        assertTrue(heard(pool(MAccessibilityService.adapter_island_small), R.raw.woodfish));

        tap(main.findViewById(R.id.toggle_woodfish));
        assertFalse(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_WOODFISH"));
        assertFalse(SPUtil.getWoodFish(app));
    }

    @Test
    public void cleanToggleShowsMemoryAndATapKillsBackgroundAppsAndPlaysClear() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 bytes is 3 GiB of available memory, shown as "3.0G".
        memory.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(memory);
        install("com.example.game");

        tap(main().findViewById(R.id.toggle_clean));
        assertTrue(SPUtil.getClean(app));
        View row = item("TYPE_CLEAN");
        // The expected label and progress both use the total with its G removed before parsing.
        String total = T.getTotalRam().replace("G", "");
        assertEquals("3.0G/" + total + "G", text(row, R.id.island_small_clean_memory));
        int percent = (int) T.getPercent(3.0, Double.parseDouble(total), 0);
        // The bar holds 100 minus the value T.getPercent gives for 3.0 of the total.
        assertEquals(100 - percent, ((ProgressBar) row.findViewById(R.id.island_small_clean_pb)).getProgress());

        row.performClick();
        final SoundPool pool = pool(MAccessibilityService.adapter_island_small);
        // The clean runs after the click, so the sound is polled; the installed user app is then
        // the package sent to the background kill.
        assertTrue(Screens.waitFor(() -> heard(pool, R.raw.clear)));
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void fastStartButtonsLaunchTheirIntentsAndMoreListsRecentAppsOnTheBigIsland() throws Exception {
        // Usage access is allowed, so the toggle turns on without a dialog.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        tap(main().findViewById(R.id.toggle_fast_start));
        assertTrue(SPUtil.getFastStart(app));
        View row = item("TYPE_FAST_START");

        row.findViewById(R.id.island_small_fast_start_weixin_shao_rl).performClick();
        // With com.tencent.mm not installed, the scan button shows an error toast and starts
        // nothing.
        assertEquals(app.getString(R.string.fast_start_weixin_error), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        install("com.tencent.mm");
        row.findViewById(R.id.island_small_fast_start_weixin_shao_rl).performClick();
        // Once installed, the same button starts it with the scanner-shortcut extra; the
        // payment-code button passes the offline wallet launch type, and the Alipay button opens a
        // URI.
        Intent scan = started();
        assertEquals("com.tencent.mm", scan.getComponent().getPackageName());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        row.findViewById(R.id.island_small_fast_start_weixin_qcode_rl).performClick();
        assertEquals("launch_type_offline_wallet", started().getStringExtra("LauncherUI.Shortcut.LaunchType"));
        row.findViewById(R.id.island_small_fast_start_alipay_shao_rl).performClick();
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", started().getDataString());

        install("com.example.notes");
        long now = System.currentTimeMillis();
        // One daily usage record, last used a second ago, is what the More list shows.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.notes")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
        row.findViewById(R.id.island_small_fast_start_more_rl).performClick();
        // The list lands while the card still opens; once open, the row shows the app's name in full.
        Screens.later(100);
        // The app list sits inside the first row of the big island.
        final RecyclerView apps = service.rv_island_big.getChildAt(0).findViewById(R.id.island_big_fast_start_rv);
        assertTrue(Screens.waitFor(() -> apps.getChildCount() == 1));
        Screens.later(1000);
        assertTrue(service.isShowingBig());
        TextView name = apps.getChildAt(0).findViewById(R.id.notification_island_big_fast_start_item_name);
        assertEquals("com.example.notes", name.getText().toString());
        // The name must have height and end inside its row, so it is not clipped.
        assertTrue(name.getHeight() > 0 && name.getBottom() <= apps.getChildAt(0).getHeight());
        // Tapping an app closes the big island and launches that app.
        apps.getChildAt(0).performClick();
        Screens.later(1000);
        assertFalse(service.isShowingBig());
        assertEquals("com.example.notes", started().getComponent().getPackageName());
    }

    @Test
    public void clockIslandShowsTheChosenFlipStyleTickingAndItsBigIsland() {
        Main main = main();
        tap(main.findViewById(R.id.toggle_clock_island));
        ClockIslandSetting setting = follow(main, ClockIslandSetting.class);
        GridView styles = setting.findViewById(R.id.clock_island_gv);
        // Index 4 of the style grid is the flip style; its icon is checked before it is picked.
        assertEquals(R.drawable.clock_island_icon_flip, res(styles.getChildAt(4).findViewById(R.id.clock_island_item_iv).getBackground()));
        styles.performItemClick(styles.getChildAt(4), 4, 4);
        Screens.idle();
        assertTrue(SPUtil.getClockIsland(app));
        assertEquals("flip", SPUtil.getClockIslandName(app));

        View row = item("TYPE_CLOCK_ISLAND");
        assertEquals(View.VISIBLE, row.findViewById(R.id.island_small_clock_island_flip_rl).getVisibility());
        TextClock clock = row.findViewById(R.id.island_small_clock_island_default_tc);
        // The TextClock is kept at alpha 0 and only drives the ticks; its text has the form
        // HH:mm:ss.
        assertEquals(0f, clock.getAlpha(), 0f);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Each tick of the hidden TextClock flips the cards to the time (the device's clock).
        TextView lowSecond = row.findViewById(R.id.charLowSecond);
        // The low seconds digit is set to a non-digit first, so a digit a second later proves a
        // tick rewrote it.
        lowSecond.setText("-");
        Screens.later(1000);
        assertTrue(lowSecond.getText().toString().matches("\\d"));

        row.performClick();
        Screens.later(1000);
        assertTrue(service.isShowingBig());
        View big = service.rv_island_big.getChildAt(0);
        assertEquals(View.VISIBLE, big.findViewById(R.id.island_big_clock_island_flip_rl).getVisibility());
    }

    @Test
    public void volumeIslandSlidesEachKeysImageOnTheChosenSideAndGoesAwayWhenOff() {
        Main main = main();
        tap(main.findViewById(R.id.toggle_volume_island));
        VolumeIslandSetting setting = follow(main, VolumeIslandSetting.class);
        assertTrue(SPUtil.getVolumeIsland(app));
        SeekBar plusY = setting.findViewById(R.id.volume_island_setting_pluse_sb);
        int image = setting.findViewById(R.id.volume_island_setting_right_1).getLayoutParams().height;
        // The slider's range is the screen height less one image's height, so the image can't be
        // placed below the screen.
        assertEquals(T.getScreenHeight(app) - image, plusY.getMax());
        // The right side is stored as position 1 in the VolumeIslandPosition JSON.
        setting.findViewById(R.id.volume_island_setting_rb_right).performClick();
        assertEquals(1, new Gson().fromJson(SPUtil.getVolumeIslandPositionGson(app), VolumeIslandPosition.class)
                .getVolumePosition());

        // The first press adds the overlay and already slides its image, before the overlay is laid out.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        View overlay = VolumeIslandSetting.floating_window_fullscreen;
        assertTrue(windows().contains(overlay));
        View plus = overlay.findViewById(R.id.volume_island_right_1);
        View minus = overlay.findViewById(R.id.volume_island_right_2);
        Screens.later(500);
        // Nothing is laid out yet, so the expected slide is taken from the layout width: the image
        // moves left by its full width.
        assertEquals(-plus.getLayoutParams().width, plus.getTranslationX(), 0.5f);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        // After the first key the overlay holds its margins: 300 for the plus image, 600 for the
        // minus image.
        assertEquals(300, ((RelativeLayout.LayoutParams) plus.getLayoutParams()).topMargin);
        assertEquals(600, ((RelativeLayout.LayoutParams) minus.getLayoutParams()).topMargin);
        Screens.later(500);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        Screens.later(500);
        assertTrue(minus.getWidth() > 0);
        // Only the pressed key's image is out; plus is back at 0.
        assertEquals(-minus.getWidth(), minus.getTranslationX(), 0.5f);
        assertEquals(0f, plus.getTranslationX(), 0.5f);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        Screens.later(500);
        // Releasing the key slides the image back.
        assertEquals(0f, minus.getTranslationX(), 0.5f);

        tap(main.findViewById(R.id.toggle_volume_island));
        assertFalse(SPUtil.getVolumeIsland(app));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // After the toggle and one more key press the static reference is null and the overlay
        // window is gone.
        assertNull(VolumeIslandSetting.floating_window_fullscreen);
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void batteryScreenOpensOnPowerWithTheChosenSoundsAndTheChargingIslandShowsTheLevel() throws Exception {
        Main main = main();
        tap(main.findViewById(R.id.toggle_battery));
        assertTrue(SPUtil.getBattery(app));
        BatterySetting setting = follow(main, BatterySetting.class);
        // Turning sound on shows the choices; choosing 2 stores "2" and plays its start sample,
        // and its end sample only after three seconds.
        tap(setting.findViewById(R.id.battery_setting_sound_toggle));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.battery_setting_sound_ll).getVisibility());
        setting.findViewById(R.id.battery_setting_sound_rb_2).performClick();
        assertEquals("2", SPUtil.getBatterySound(app));
        assertTrue(heard(pool(setting), R.raw.battery_sound_start_2));
        assertFalse(heard(pool(setting), R.raw.battery_sound_end_2));
        Screens.later(3000);
        assertTrue(heard(pool(setting), R.raw.battery_sound_end_2));

        // Plugging in starts the Battery screen.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Battery battery = open(Battery.class, started());
        // Battery.soundPool is static, so it is read directly instead of through pool().
        assertTrue(heard(Battery.soundPool, R.raw.battery_sound_start_2));
        Intent level = new Intent(Intent.ACTION_BATTERY_CHANGED);
        level.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        level.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        level.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sent sticky, so a receiver that registers after the send still gets this level.
        app.sendStickyBroadcast(level);
        Screens.idle();
        // The level is EXTRA_LEVEL over EXTRA_SCALE as a percentage: 57 of 100 gives 57%.
        assertEquals(app.getString(R.string.battery_cur_level) + "57%", text(battery.getWindow().getDecorView(), R.id.battery_tv));
        assertEquals(57, ((ProgressBar) battery.findViewById(R.id.battery_pb)).getProgress());

        View row = item("CAT_CHARGING");
        assertEquals(app.getString(R.string.charging_txt), text(row, R.id.island_small_text_left));
        TextView right = row.findViewById(R.id.island_small_text_right);
        assertEquals("57%", right.getText().toString());
        // The end drawable of the right text follows the level; 57% gives battery_06.
        assertEquals(R.drawable.battery_06, res(right.getCompoundDrawables()[2]));

        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Unplugging finishes the screen and plays the end sample.
        assertTrue(battery.isFinishing());
        assertTrue(heard(Battery.soundPool, R.raw.battery_sound_end_2));
    }

    @Test
    public void lockScreenOpensOnScreenOffInTheChosenLookAndATapUnlocks() throws Exception {
        // Overlay permission is granted, so the toggle turns on without the dialog the rules test
        // meets.
        ShadowSettings.setCanDrawOverlays(true);
        Main main = main();
        tap(main.findViewById(R.id.toggle_lockscreen));
        assertTrue(SPUtil.getLockScreen(app));
        LockScreenSetting setting = follow(main, LockScreenSetting.class);
        setting.findViewById(R.id.lockscreen_bg_thumb_2).performClick();
        assertEquals("2", SPUtil.getLockscreenWallpaperName(app));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.lockscreen_setting_right_2).getVisibility());
        setting.findViewById(R.id.lockscreen_setting_color_btn).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.idle();
        ColorPickerView wheel = picker.findViewById(com.skydoves.colorpickerview.R.id.colorPickerView);
        // Red is selected on the wheel; the stored colour is compared with what the wheel reports,
        // not assumed to be exactly 0xFFFF0000.
        wheel.selectByHsvColor(0xFFFF0000);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        int colour = SPUtil.getLockscreenFontColor(app);
        assertEquals(wheel.getColor(), colour);

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off both adds the lock item to the island and starts LockScreen.
        assertTrue(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_LOCKSCREEN"));
        LockScreen lock = open(LockScreen.class, started());
        assertEquals(R.drawable.lockscreen_bg_back_2, res(((ImageView) lock.findViewById(R.id.lock_home_bg_back)).getDrawable()));
        TextView date = lock.findViewById(R.id.lock_home_date);
        assertEquals(new SimpleDateFormat(app.getString(R.string.lockscreen_date_format), Locale.getDefault()).format(new Date()),
                date.getText().toString());
        assertEquals(colour, date.getCurrentTextColor());
        // No notification is posted yet, so the unread count reads 0.
        assertEquals("0", text(lock.getWindow().getDecorView(), R.id.lock_home_widget_unread_value));

        long down = SystemClock.uptimeMillis();
        // Down and up at the same point, 100 ms apart, unlock this look.
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 800, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300, 800, 0));
        assertTrue(lock.isFinishing());

        // Frames now wait for the clock, so the unlock item can be seen before it goes after 1 s.
        ShadowChoreographer.setPaused(true);
        // Screen on, then user present, brings up the unlock item.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Screens.later(20);
        View row = item("TYPE_LOCKSCREEN");
        assertEquals(app.getString(R.string.lockscreen_notification_unlock), text(row, R.id.island_small_text_right));
        assertEquals(R.drawable.lockscreen_notification_unlock, res(((ImageView) row.findViewById(R.id.island_small_left_iv)).getDrawable()));
        // A second later the item is gone.
        Screens.later(1000);
        assertFalse(SPUtil.findNotifHaveList(MAccessibilityService.list_small_island, "TYPE_LOCKSCREEN"));
    }

    @Test
    public void petStripFollowsThePickedPetAndOuoShowsTheBatteryBucket() {
        Main main = main();
        tap(main.findViewById(R.id.toggle_pet));
        assertTrue(SPUtil.getPetOpen(app));
        // Turning the pet on shows the pet strip in the status bar at once.
        assertEquals(View.VISIBLE, service.status_bar_view_pet.getVisibility());
        Pet pet = follow(main, Pet.class);
        GridView pets = pet.findViewById(R.id.pet_gv);
        View kulutou = pets.getChildAt(3);
        assertEquals(R.drawable.pet_icon_kulutou, res(kulutou.findViewById(R.id.pet_item_iv).getBackground()));
        // Index 3 of the grid is kulutou.
        pets.performItemClick(kulutou, 3, 3);
        Screens.idle();
        assertEquals("kulutou", SPUtil.getPetOpenName(app));
        // The GIF is a hidden asset (pet_kulutou.dll) this build does not have: the strip stays empty.
        assertNull(service.status_bar_pet_gif.getDrawable());

        // Capacity 45 is what the ouo bar shows; it falls in the 50 bucket.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        tap(main.findViewById(R.id.toggle_ouo));
        OuoSetting ouo = follow(main, OuoSetting.class);
        ouo.findViewById(R.id.ouo_setting_start).performClick();
        assertTrue(SPUtil.getOuoOpen(app));
        View row = item("TYPE_OUO");
        ProgressBar bar = row.findViewById(R.id.island_small_ouo_pb);
        assertEquals(45, bar.getProgress());
        assertEquals(R.drawable.ouo_progress_bar_bg_50, res(bar.getProgressDrawable()));
        assertNull(((ImageView) row.findViewById(R.id.island_small_ouo_gif)).getDrawable());
    }

    // ---------------------------------------------------------------------------------------- rules

    @Test
    public void woodFishStartsEachDayAtZeroAndGivesNonVipTwoTapsFromTheSoundCache() throws Exception {
        // The preset count 7 sits under a prefix other than T.format(), so the row still starts at
        // 0.
        T.putSP(app, "WOODFISH_GONGDE", "woodfish_gongde", "2022-11-11#7");
        send("woodfish", "add");
        View row = item("TYPE_WOODFISH");
        assertEquals("今日功德:0", text(row, R.id.island_small_woodfish_gongde));
        row.performClick();
        row.performClick();
        SoundPool pool = pool(MAccessibilityService.adapter_island_small);
        // The load is completed by hand, after both taps.
        shadowOf(pool).notifyResourceLoaded(R.raw.woodfish, true);
        // Loaded once: the second tap played the cached sample at once, the load played it once more.
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.woodfish).size());
        // The third tap is refused: the count stays 2, the trial toast shows and AccountCenter
        // starts with FLAG_ACTIVITY_NEW_TASK, which starting outside an activity requires.
        row.performClick();
        assertEquals("今日功德:2", text(row, R.id.island_small_woodfish_gongde));
        assertEquals(app.getString(R.string.try_over_toast_woodfish), ShadowToast.getTextOfLatestToast());
        Intent account = started();
        assertEquals(AccountCenter.class.getName(), account.getComponent().getClassName());
        assertTrue((account.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        T.putSP(app, "IS_VIP", "is_vip", "true");
        row.performClick();
        // With IS_VIP "true" the taps go on; the count reaches 3.
        assertEquals("今日功德:3", text(row, R.id.island_small_woodfish_gongde));
    }

    @Test
    public void cleanSparesSystemAppsAndAfterTheFreeFirstTapNeedsVipWhileAdsAreOn() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only installed app carries FLAG_SYSTEM, so the clean sends nothing to the background
        // kill.
        install("com.example.settings").applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        send("clean", "add");
        View row = item("TYPE_CLEAN");
        row.performClick();
        final SoundPool pool = pool(MAccessibilityService.adapter_island_small);
        assertTrue(Screens.waitFor(() -> heard(pool, R.raw.clear)));
        assertNull(shadowOf(am).getBackgroundPackage());

        // The second tap is refused with the trial toast and AccountCenter; once AD is "false" a
        // further tap starts nothing.
        row.performClick();
        assertEquals(app.getString(R.string.try_over_toast_clean), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountCenter.class.getName(), started().getComponent().getClassName());
        T.putSP(app, "AD", "ad", "false");
        row.performClick();
        assertNull(started());
    }

    @Test
    public void fastStartAsksForUsageAccessAndMoreOpensTwiceForNonVip() {
        // Usage access is denied, so the toggle asks first.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        Main main = main();
        ToggleButton toggle = main.findViewById(R.id.toggle_fast_start);
        tap(toggle);
        press(ShadowDialog.getLatestDialog(), R.string.allow);
        // With no activity for the usage-access settings action, allowing only shows a
        // not-supported toast.
        assertEquals(app.getString(R.string.fast_start_usage_stats_no_support), ShadowToast.getTextOfLatestToast());
        // Once that action resolves, allowing opens it, and the toggle and flag stay off until
        // access is granted.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), new ResolveInfo());
        tap(toggle);
        press(ShadowDialog.getLatestDialog(), R.string.allow);
        assertFalse(toggle.isChecked());
        assertFalse(SPUtil.getFastStart(app));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        send("fast_start", "add");
        View more = item("TYPE_FAST_START").findViewById(R.id.island_small_fast_start_more_rl);
        // A non-VIP user gets two free More opens; each is closed and given time to finish before
        // the next.
        for (int i = 0; i < 2; i++) {
            more.performClick();
            Screens.later(1000);
            assertTrue(service.isShowingBig());
            service.closeFullNotificationIsland();
            Screens.later(1500);
        }
        more.performClick();
        Screens.later(1000);
        assertFalse(service.isShowingBig());
        assertEquals(app.getString(R.string.try_over_toast_fast_start), ShadowToast.getTextOfLatestToast());
        // The third is refused, and the value under FAST_START_TIME reads "2".
        assertEquals("2", T.getSP(app, "FAST_START_TIME", "fast_start_time", ""));
    }

    @Test
    public void batteryScreenOpensOnceForNonVipAndColoursTheLevel() {
        SPUtil.setBattery(app, true);
        // The free screen is not used yet, so plugging in opens it.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Battery battery = open(Battery.class, started());
        Intent level = new Intent(Intent.ACTION_BATTERY_CHANGED);
        level.putExtra(BatteryManager.EXTRA_LEVEL, 10);
        level.putExtra(BatteryManager.EXTRA_SCALE, 50);
        broadcast(level);
        ProgressBar bar = battery.findViewById(R.id.battery_pb);
        // 10 of a scale of 50 is 20%; at that level the bar is tinted 0xFFFA2A31.
        assertEquals(20, bar.getProgress());
        assertEquals(0xFFFA2A31, bar.getProgressTintList().getDefaultColor());
        level.putExtra(BatteryManager.EXTRA_LEVEL, 50);
        broadcast(level);
        // At 50 of 50, that is 100%, the header is tinted 0xFF4ED964.
        assertEquals(0xFF4ED964, battery.findViewById(R.id.battery_header).getBackgroundTintList().getDefaultColor());
        // A tap on the background closes the screen.
        battery.findViewById(R.id.battery_bg).performClick();
        assertTrue(battery.isFinishing());

        // The free screen is spent: the next plug-in starts AccountCenter with the trial toast.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(AccountCenter.class.getName(), started().getComponent().getClassName());
        assertEquals(app.getString(R.string.try_over_toast_battery), ShadowToast.getTextOfLatestToast());
        T.putSP(app, "IS_VIP", "is_vip", "true");
        // A second screen while the first still stands: each takes only its own receiver away.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ActivityController<Battery> older = Robolectric.buildActivity(Battery.class, started()).setup();
        // batteryUpdateReceiver is static and the newer screen overwrites it, so the older one's
        // receiver is saved in first beforehand.
        BroadcastReceiver first = Battery.batteryUpdateReceiver;
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ActivityController<Battery> newer = Robolectric.buildActivity(Battery.class, started()).setup();
        older.destroy();
        newer.destroy();
        // After both are destroyed neither receiver is still registered, so each screen
        // unregistered the receiver it had registered, not just whatever the static held.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(first, wrapper.getBroadcastReceiver());
            assertNotSame(Battery.batteryUpdateReceiver, wrapper.getBroadcastReceiver());
        }
        // With control disabled, plugging in starts nothing, even for a VIP.
        SPUtil.setControlEnabled(app, false);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(started());
    }

    @Test
    public void lockScreenNeedsOverlayPermissionOpensOnlyWhileOnOnceForNonVipAndCountsUnread() {
        Main main = main();
        ToggleButton toggle = main.findViewById(R.id.toggle_lockscreen);
        tap(toggle);
        // Without overlay permission, allowing opens the overlay settings and the feature stays
        // off.
        press(ShadowDialog.getLatestDialog(), R.string.allow);
        assertFalse(toggle.isChecked());
        assertFalse(SPUtil.getLockScreen(app));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        // Screen off then starts no lock screen, and the status bar stays INVISIBLE.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(started());
        assertEquals(View.INVISIBLE, service.status_bar_ll.getVisibility());

        SPUtil.setLockScreen(app, true);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreen lock = open(LockScreen.class, started());
        // The notification comes over LocalBroadcastManager, not a global broadcast; one post
        // makes the unread count 1.
        Intent posted = new Intent("from_notification_service" + app.getPackageName());
        posted.putExtra("package", "com.example.chat");
        posted.putExtra("id", "7");
        posted.putExtra("key", "0|com.example.chat|7|null|10001");
        posted.putExtra("group_key", "0|com.example.chat|7|null|10001");
        posted.putExtra("title", "Ann");
        LocalBroadcastManager.getInstance(app).sendBroadcast(posted);
        Screens.idle();
        assertEquals("1", text(lock.getWindow().getDecorView(), R.id.lock_home_widget_unread_value));
        long down = SystemClock.uptimeMillis();
        // A swipe down, 400 to 800, leaves the screen locked; a swipe up, 800 to 200, unlocks it.
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 400, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300, 800, 0));
        assertFalse(lock.isFinishing());
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_DOWN, 300, 800, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 300, 200, 0));
        assertTrue(lock.isFinishing());

        // The free page is spent: the next screen-off sends a non-VIP user to the account center, a VIP gets the page.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent account = started();
        assertEquals(AccountCenter.class.getName(), account.getComponent().getClassName());
        assertTrue((account.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(app.getString(R.string.try_over_toast_lockscreen), ShadowToast.getTextOfLatestToast());
        // That screen-off started only the one activity.
        assertNull(started());
        T.putSP(app, "IS_VIP", "is_vip", "true");
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockScreen.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void lockScreenSettingHidesTheDownloadRowWithoutAdsAndOpensDeveloperOptions() {
        // With AD "false" the download row is hidden.
        T.putSP(app, "AD", "ad", "false");
        LockScreenSetting setting = Robolectric.buildActivity(LockScreenSetting.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.lockscreen_setting_download_rl).getVisibility());
        // The disable button opens the developer options screen.
        setting.findViewById(R.id.lockscreen_setting_disable_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
    }

    @Test
    public void trialScreensTakeTheirIslandBackWhenLeftUnlessVip() {
        ActivityController<ClockIslandSetting> clock = Robolectric.buildActivity(ClockIslandSetting.class).setup();
        GridView styles = clock.get().findViewById(R.id.clock_island_gv);
        // Style 0 turns the clock island on, and the ouo start button turns ouo on.
        styles.performItemClick(styles.getChildAt(0), 0, 0);
        ActivityController<Pet> pet = Robolectric.buildActivity(Pet.class).setup();
        ActivityController<OuoSetting> ouo = Robolectric.buildActivity(OuoSetting.class).setup();
        ouo.get().findViewById(R.id.ouo_setting_start).performClick();
        ActivityController<VolumeIslandSetting> volume = Robolectric.buildActivity(VolumeIslandSetting.class).setup();
        send("pet", "add");
        // With the pet broadcast added, the island holds two items and both the volume and pet
        // flags are on.
        assertEquals(2, MAccessibilityService.list_small_island.size());
        assertTrue(SPUtil.getVolumeIsland(app) && SPUtil.getPetOpen(app));

        // Leaving each screen as a trial user starts AccountCenter; once the looper runs, no item
        // or flag is left and the pet strip is hidden.
        for (ActivityController<?> screen : new ActivityController<?>[]{clock, pet, ouo, volume}) {
            screen.pause().stop();
            assertEquals(AccountCenter.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        }
        Screens.idle();
        assertEquals(0, MAccessibilityService.list_small_island.size());
        assertFalse(SPUtil.getClockIsland(app) || SPUtil.getOuoOpen(app) || SPUtil.getVolumeIsland(app) || SPUtil.getPetOpen(app));
        assertEquals(View.INVISIBLE, service.status_bar_view_pet.getVisibility());

        // With IS_VIP "true", leaving the ouo screen keeps its flag and its single item.
        T.putSP(app, "IS_VIP", "is_vip", "true");
        ActivityController<OuoSetting> paid = Robolectric.buildActivity(OuoSetting.class).setup();
        paid.get().findViewById(R.id.ouo_setting_start).performClick();
        paid.pause().stop();
        Screens.idle();
        assertTrue(SPUtil.getOuoOpen(app));
        assertEquals(1, MAccessibilityService.list_small_island.size());
    }

    @Test
    public void clockStylesFollowTheStoredNameOnEveryTick() {
        SPUtil.setClockIslandName(app, "ios1");
        send("clock_island", "add");
        View row = item("TYPE_CLOCK_ISLAND");
        TextClock clock = row.findViewById(R.id.island_small_clock_island_default_tc);
        // After a tick the ios1 style's sixth text holds the character at index 7 of HH:mm:ss, the
        // low seconds digit, in 0xFF6EDE88.
        Screens.later(1000);
        TextView second = row.findViewById(R.id.island_small_clock_island_ios_tv_6);
        assertEquals(clock.getText().toString().substring(7), second.getText().toString());
        assertEquals(0xFF6EDE88, second.getCurrentTextColor());

        // The style is read again on every tick: changing the stored name alone switches the row
        // to dianzibiao, which shows the whole clock text.
        SPUtil.setClockIslandName(app, "dianzibiao");
        Screens.later(1000);
        assertEquals(clock.getText().toString(), text(row, R.id.island_small_clock_island_dianzibiao_tv));
    }

    @Test
    public void ouoBarFollowsTheBatteryBucketOnEveryBatteryChange() {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // Pairs of capacity and expected image: 81 is above 80 and takes the 100 image, while 80,
        // 30 and 20 sit exactly on their own bounds.
        int[][] buckets = {{81, R.drawable.ouo_progress_bar_bg_100}, {80, R.drawable.ouo_progress_bar_bg_80},
                {30, R.drawable.ouo_progress_bar_bg_30}, {20, R.drawable.ouo_progress_bar_bg_20}};
        send("ouo", "add");
        for (int[] bucket : buckets) {
            shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, bucket[0]);
            // A bare ACTION_BATTERY_CHANGED with no extras is enough, since the bar takes the
            // capacity from BatteryManager.
            broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
            // The row is looked up again each round, as the broadcast may rebind it.
            ProgressBar bar = item("TYPE_OUO").findViewById(R.id.island_small_ouo_pb);
            assertEquals(bucket[0], bar.getProgress());
            assertEquals(bucket[1], res(bar.getProgressDrawable()));
        }
    }
}
