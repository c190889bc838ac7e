/*
 * Opens Main as a user reaches it, through PermissionsActivity's Next button, and checks the
 * settings screen: the cards each tab shows, the account header's VIP state derived from a pinned
 * Parse account, the SPUtil values that toggles, buttons and colour pickers write, the trial
 * limits that send a user to AccountCenter, the reward-ad locks on the position bars, fast start's
 * usage-access handling, and the screens each row opens. The helpers open, shown, text, isVip and
 * pickRed turn screen and stored state into short strings or values so each check is a single
 * comparison. Stored state is preset with T.putSP, PinnedAccount.pin and Clicks.grant; calling
 * open again builds a new PermissionsActivity and Main that read that same stored state.
 */
package cn.com.jalrenia.issland;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseObject;
import com.skydoves.colorpickerview.ColorPickerView;
import com.talvelor.activites.AppsFilterListActivity;
import com.talvelor.activites.AppsListActivity;
import com.talvelor.activites.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.activation.Activation;
import cn.com.jalrenia.issland.skin.SkinSetting;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import lib.cbz.com.innerguideviewlib.InnerGuideView;

import static cn.com.jalrenia.issland.Clicks.grant;
import static cn.com.jalrenia.issland.Clicks.started;
import static cn.com.jalrenia.issland.FeatureIsland.follow;
import static cn.com.jalrenia.issland.FeatureIsland.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main, the settings screen, as the permission screen's Next opens it, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {
    /**
     * The application whose shared preferences both the tests and the activities read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Main open() {
        // Stores the first-visit flag as "false" before PermissionsActivity reads it, so the
        // screen opens as on a later visit.
        T.putSP(app, "IS_FIRST_TIME_PERMISSION", "is_first_time_permission", "false");
        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Lets work posted during setup finish before Next is clicked.
        Screens.idle();
        perm.findViewById(R.id.next_btn).performClick();
        // follow throws unless Main was the activity started, so a wrong target fails here rather
        // than in a later assertion.
        Main main = follow(perm, Main.class);
        Screens.idle();
        return main;
    }

    /** "V" for each visible view, "-" for each hidden one. */
    private static String shown(Activity activity, int... ids) {
        // For example, a visible, a visible and a gone view give "VV-"; INVISIBLE and GONE both
        // count as "-".
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-");
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String isVip() {
        // Null means IS_VIP was never written; Main stores "true" or "false" once it has derived
        // the state.
        return T.getSP(app, "IS_VIP", "is_vip", null);
    }

    /** Opens a colour row's picker, drags to red (stored live) and presses Set; returns the dragged colour. */
    private static int pickRed(Main main, int rowId) {
        main.findViewById(rowId).performClick();
        Screens.idle();
        // The cast holds because the picker dialog is an appcompat AlertDialog; its positive
        // button is Set.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(com.skydoves.colorpickerview.R.id.colorPickerView);
        // setPureColor moves the picker, and firing the listener with fromUser true makes the
        // row's listener act as on a drag, which stores the colour before Set is pressed.
        picker.setPureColor(Color.RED);
        picker.fireColorListener(Color.RED, true);
        // Returned so callers can tell the dragged colour from what Set kept; for a trial user red
        // is dragged but white is stored.
        int dragged = picker.getColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return dragged;
    }

    @Test
    public void tabsShowTheCardsForTheAdFlag() {
        Main main = open();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide overlay is the decor view's last child, so it sits above the whole screen.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof InnerGuideView);
        int[] cards = {R.id.main_x_cv, R.id.main_skin_cv, R.id.main_weather_cv, R.id.main_livescore_cv, R.id.main_try_txt};
        // Cards are x, skin, weather, live score and trial text: with the ad flag on, the base tab
        // shows x and skin and the VIP tab the other three.
        assertEquals("VV---", shown(main, cards));
        main.findViewById(R.id.main_group_vip_rl).performClick();
        assertEquals("--VVV", shown(main, cards));
        main.findViewById(R.id.main_group_base_rl).performClick();
        assertEquals("VV---", shown(main, cards));

        T.putSP(app, "AD", "ad", "false");
        main = open();
        // With AD "false" the skin card is hidden and weather moves to the base tab, giving
        // "V-V--", and the VIP tab shows live score and trial text.
        assertEquals("V-V--", shown(main, cards));
        main.findViewById(R.id.main_group_vip_rl).performClick();
        assertEquals("---VV", shown(main, cards));
    }

    @Test
    public void accountHeaderDerivesVipFromThePinnedAccountAndOpensAccountCenter() throws Exception {
        Main plain = open();
        assertEquals(plain.getString(R.string.account_noad), text(plain, R.id.main_account_vip));
        assertEquals("false", isVip());
        plain.findViewById(R.id.main_account_rl).performClick();
        assertEquals(AccountCenter.class.getName(), started(plain));

        // An account pinned with 2 and no date shows account_vip_2 and stores IS_VIP "true".
        PinnedAccount.pin("vip2", 2, null);
        final Main main = open();
        // Polled because the header is filled only after the account is read, not during setup.
        assertTrue(Screens.waitFor(() -> text(main, R.id.main_account_vip).equals(main.getString(R.string.account_vip_2))));
        assertEquals("true", isVip());
        // For a VIP user onResume hides the ad lock icon on the x bar.
        main.onResume();
        assertEquals("-", shown(main, R.id.ad_icon_x));

        // A date 60000 ms in the past makes the account expired: the header shows account_vip_0
        // and IS_VIP becomes "false".
        ParseObject account = PinnedAccount.pin("monthly", 1, new Date(System.currentTimeMillis() - 60000));
        final Main expired = open();
        assertTrue(Screens.waitFor(() -> "false".equals(isVip())));
        assertEquals(expired.getString(R.string.account_vip_0), text(expired, R.id.main_account_vip));
        // Moving the date one day (86400000 ms) ahead and pinning again makes the next open derive
        // VIP "true".
        account.put("expireAt", new Date(System.currentTimeMillis() + 86400000L));
        account.pin();
        open();
        assertTrue(Screens.waitFor(() -> "true".equals(isVip())));

        // A status of 1 makes Main clear ACCOUNT_ID to an empty string, store IS_VIP "false" and
        // toast account_status_error.
        account.put("status", 1);
        account.pin();
        open();
        assertTrue(Screens.waitFor(() -> "".equals(T.getSP(app, "ACCOUNT_ID", "account_id", null))));
        assertEquals("false", isVip());
        assertEquals(app.getString(R.string.account_status_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void togglesAndBarsWriteTheKeysTheIslandListensFor() {
        T.putSP(app, "AD", "ad", "false");
        // Both permissions granted, so enabling or disabling the island is not refused.
        grant(true, true);
        final Set<String> keys = new HashSet<>();
        // Records every key written to the default preferences, the file these settings keys are
        // checked against.
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                keys.add(key);
            }
        };
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(listener);
        // Blue first makes the later red a changed value; the preference listener is called only
        // when a stored value changes.
        SPUtil.setBgDefaultColor(app, Color.BLUE);
        Main main = open();

        // The island switch starts on, so this tap turns it off.
        tap(main.findViewById(R.id.enable_island));
        assertFalse(SPUtil.getControlEnabled(app));
        for (int id : new int[]{R.id.x_plus_btn, R.id.y_minus_btn, R.id.width_plus_btn, R.id.height_plus_btn}) {
            main.findViewById(id).performClick();
        }
        // From the defaults 0 10 100 32, x plus gives 1, y minus 9, width plus 101 and height plus
        // 33.
        assertEquals("1 9 101 33", SPUtil.getXPosOfIsland(app) + " " + SPUtil.getYPosOfIsland(app) + " "
                + SPUtil.getWidthOfIsland(app) + " " + SPUtil.getHeightOfIsland(app));

        for (int id : new int[]{R.id.toggle_show_on_lock, R.id.toggle_hide_in_landscape_screen,
                R.id.toggle_show_in_full_screen, R.id.toggle_hide_after_clear_notif, R.id.toggle_minimode}) {
            tap(main.findViewById(id));
        }
        // Each tap turns a stored off setting on; AD "false" keeps these toggles from trial
        // limits.
        assertTrue(SPUtil.getShowOnLock(app) && SPUtil.getHideInLandscapeScreen(app) && SPUtil.getShowInFullScreen(app)
                && SPUtil.getHideAfterClearNotif(app) && SPUtil.getMiniMode(app));
        for (int row : new int[]{R.id.cv_tile_color, R.id.main_bgcolor_rl, R.id.main_shadow_rl}) {
            assertEquals(Color.RED, pickRed(main, row));
        }
        assertTrue(SPUtil.getTextDefaultColor(app) == Color.RED && SPUtil.getBgDefaultColor(app) == Color.RED
                && SPUtil.getShadowDefaultColor(app) == Color.RED);

        // containsAll, not equality, because other keys may be written too.
        assertTrue(keys.containsAll(Arrays.asList("CONTROL_ENABLED", "X_POS", "Y_POS", "WIDTH_POS", "HEIGHT_POS",
                "HIDE_AFTER_CLEAR_NOTIF", "TEXT_DEFAULT_COLOR", "BG_DEFAULT_COLOR", "SHADOW_DEFAULT_COLOR",
                "SHOW_IN_LOCK", "HIDE_IN_LANDSCAPE_SCREEN", "SHOW_IN_FULL_SCREEN", "MINI_MODE")));
        // Unregistered so the listener does not keep collecting in later tests.
        PreferenceManager.getDefaultSharedPreferences(app).unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Test
    public void trialUsersGetOneFreeTurnOnAndNoColourAndTheIslandNeedsBothPermissions() throws Exception {
        Main main = open();
        // With neither permission the tap toasts the accessibility error and starts
        // PermissionsActivity; after granting accessibility alone, the notification error follows.
        tap(main.findViewById(R.id.enable_island));
        assertEquals(main.getString(R.string.main_accessibility_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionsActivity.class.getName(), started(main));
        grant(true, false);
        tap(main.findViewById(R.id.enable_island));
        assertEquals(main.getString(R.string.main_notif_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionsActivity.class.getName(), started(main));
        // The stored switch stays on although both taps were refused.
        assertTrue(SPUtil.getControlEnabled(app));

        // toggles, markers and toasts are parallel arrays indexed by i.
        int[] toggles = {R.id.toggle_show_on_lock, R.id.toggle_hide_in_landscape_screen, R.id.toggle_minimode,
                R.id.toggle_hide_clearable_notif, R.id.toggle_hide_silent_notif, R.id.toggle_hide_bluetooth_notif};
        String[] markers = {"SHOWONLOCK", "HIDELANDSCAPE", "MINIMODE", "HIDECLEARABLE", "HIDESILENT", "HIDEBLUETOOTH"};
        int[] toasts = {R.string.try_over_toast_show_on_lock, R.string.try_over_toast_hide_in_landscape_screen,
                R.string.try_over_toast_minimode, R.string.try_over_toast_hide_clearable_notif,
                R.string.try_over_toast_hide_silent_notif, R.string.try_over_toast_hide_bluetooth_notif};
        for (int i = 0; i < toggles.length; i++) {
            // On (free), off, on again (refused); the stored state is read back on each resume.
            ToggleButton toggle = main.findViewById(toggles[i]);
            String states = "";
            for (int turn = 0; turn < 3; turn++) {
                tap(toggle);
                main.onResume();
                states += toggle.isChecked() ? "on " : "off ";
            }
            // The first tap is the free one; the third is refused, so the toggle reads off after
            // resume.
            assertEquals(markers[i], "on off off ", states);
            // Each free turn is recorded in a file named marker plus "_FIRST" under the lower-case
            // key, e.g. MINIMODE_FIRST with minimode_first set to "false".
            assertEquals("false", T.getSP(app, markers[i] + "_FIRST", markers[i].toLowerCase() + "_first", null));
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(AccountCenter.class.getName(), started(main));
        }

        // Set keeps no colour for a trial user: the dragged one is put back to the default.
        assertEquals(Color.RED, pickRed(main, R.id.cv_tile_color));
        assertEquals(Color.WHITE, SPUtil.getTextDefaultColor(app));
        assertEquals(main.getString(R.string.try_over_toast_text_color), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountCenter.class.getName(), started(main));
        pickRed(main, R.id.main_shadow_rl);
        // Set puts the shadow back to transparent white, #00ffffff, for a trial user.
        assertEquals(Color.parseColor("#00ffffff"), SPUtil.getShadowDefaultColor(app));

        // With a paid account the same toggle stays on with no trial limit.
        PinnedAccount.pin("paid", 2, null);
        Main paid = open();
        assertTrue(Screens.waitFor(() -> "true".equals(isVip())));
        tap(paid.findViewById(R.id.toggle_minimode));
        assertTrue(SPUtil.getMiniMode(app));
    }

    @Test
    public void lockedBarsAskForARewardAdThatNeverComes() {
        Main main = open();
        int[] icons = {R.id.ad_icon_x, R.id.ad_icon_y, R.id.ad_icon_width, R.id.ad_icon_height};
        assertEquals("VVVV", shown(main, icons));
        main.findViewById(R.id.x_plus_btn).performClick();
        // REWARD_VIDEO_PARM is a static field recording which lock asked for the ad; the x bar's
        // button asks with AD_LOCK_X.
        assertEquals(Constant.AD_LOCK_X, Constant.REWARD_VIDEO_PARM);
        assertEquals("No ad is available right now, please try again later.", ShadowToast.getTextOfLatestToast());
        long now = SystemClock.uptimeMillis();
        SeekBar y = main.findViewById(R.id.main_y_sb);
        // A touch down on the locked y bar alone asks for its ad with AD_LOCK_Y.
        y.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Constant.AD_LOCK_Y, Constant.REWARD_VIDEO_PARM);
        // Calling the bar's listener directly as a user change to 60 stores nothing: the four
        // values stay at their defaults.
        shadowOf(y).getOnSeekBarChangeListener().onProgressChanged(y, 60, true);
        Screens.idle();
        assertEquals("0 10 100 32", SPUtil.getXPosOfIsland(app) + " " + SPUtil.getYPosOfIsland(app) + " "
                + SPUtil.getWidthOfIsland(app) + " " + SPUtil.getHeightOfIsland(app));
        // No lock key is stored, so no lock has been lifted.
        assertNull(T.getSP(app, Constant.AD_LOCK_X, "ad_lock_x", null));
        assertNull(T.getSP(app, Constant.AD_LOCK_Y, "ad_lock_y", null));

        // The full-screen ad after a toggle does not come either; the setting is still stored.
        tap(main.findViewById(R.id.toggle_hide_iphone_call));
        // The toggle's value is stored even though no ad activity starts.
        assertTrue(SPUtil.getIphoneCall(app));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onResume();
        // After resume all four lock icons still show.
        assertEquals("VVVV", shown(main, icons));
    }

    @Test
    public void fastStartAsksForUsageAccessWhereThePhoneHasTheScreen() {
        // Usage access is set to ignored, so the app lacks it and must ask.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Main main = open();
        ToggleButton fastStart = main.findViewById(R.id.toggle_fast_start);
        // Round 0: no activity handles ACTION_USAGE_ACCESS_SETTINGS, so allowing toasts
        // fast_start_usage_stats_no_support; a settings activity with that filter is then
        // registered, and round 1 starts it; the toggle stays off in both rounds.
        for (int round = 0; round < 2; round++) {
            tap(fastStart);
            Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    main.getString(R.string.allow)).performClick();
            assertFalse(fastStart.isChecked() || SPUtil.getFastStart(app));
            if (round == 0) {
                assertEquals(main.getString(R.string.fast_start_usage_stats_no_support), ShadowToast.getTextOfLatestToast());
                ComponentName usage = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
                IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(usage);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(usage, filter);
            }
        }
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started(main));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Main main = open();
        // rows and screens are parallel arrays: each row must start the activity at the same
        // index.
        int[] rows = {R.id.autostart_rl, R.id.ll_appsList, R.id.ll_appsFilterList};
        Class<?>[] screens = {Activation.class, AppsListActivity.class, AppsFilterListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        main.findViewById(R.id.glass_rl).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=cn.com.jalrenia.glass", started(main));
        main.findViewById(R.id.skin_rl).performClick();
        SkinSetting skin = follow(main, SkinSetting.class);
        skin.findViewById(R.id.skin_setting_download).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=cn.com.jalrenia.skin", started(skin));

        main.findViewById(R.id.more_rl).performClick();
        GameSetting more = follow(main, GameSetting.class);
        more.findViewById(R.id.setting_yonghuxieyi).performClick();
        WebView agreement = follow(more, GameSettingDetail.class).findViewById(R.id.yinsi_html);
        assertEquals(Constant.yonghuxieyi, shadowOf(agreement).getLastLoadedUrl());

        main.findViewById(R.id.wallpaper_rl).performClick();
        WallPaper wallpaper = follow(main, WallPaper.class);
        wallpaper.findViewById(R.id.wallpaper_thn_3_rl).performClick();
        // Choosing thumbnail 3 marks it and clears the mark on thumbnail 0.
        assertEquals("V-", shown(wallpaper, R.id.wallpaper_thn_3_right, R.id.wallpaper_thn_0_right));
        wallpaper.findViewById(R.id.wallpaper_set_btn).performClick();
        // Polled because the wallpaper is set after the click returns; the toast confirms it, and
        // WallpaperManager records the resource.
        assertTrue(Screens.waitFor(() -> app.getString(R.string.wallpaper_set_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.wallpaper_3));
        // The first Set was the free one: now a trial user is sent to the account center and nothing is set.
        wallpaper.findViewById(R.id.wallpaper_thn_5_rl).performClick();
        wallpaper.findViewById(R.id.wallpaper_set_btn).performClick();
        assertEquals(app.getString(R.string.try_over_toast_wallpaper), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountCenter.class.getName(), started(wallpaper));
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.wallpaper_3));
    }

    @Test
    public void helpLoadsThePageItIsGivenWithAProgressBar() throws Exception {
        Main main = open();
        main.findViewById(R.id.main_help).performClick();
        Help help = follow(main, Help.class);
        WebView web = help.findViewById(R.id.help_webview);
        // Help loads HELP_URL_QA, the URL the help button gives it.
        assertEquals(Constant.HELP_URL_QA, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Progress below 100 shows the bar; 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals("V", shown(help, R.id.help_progressBar));
        chrome.onProgressChanged(web, 100);
        assertEquals("-", shown(help, R.id.help_progressBar));

        // Every help page the code names ships in the assets.
        for (Field field : Constant.class.getFields()) {
            if (field.getName().startsWith("HELP_URL_")) {
                String url = (String) field.get(null);
                try (InputStream page = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
                    // Each page must contain a body tag; the URL is the assertion message so a
                    // failure names the page.
                    assertTrue(url, new String(page.readAllBytes(), "UTF-8").contains("<body>"));
                }
            }
        }
    }
}
