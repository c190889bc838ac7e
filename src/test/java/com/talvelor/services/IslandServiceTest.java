/*
 * Runs the island's accessibility overlay service and its notification listener side by side under
 * Robolectric, and checks what the island shows after each system event. setUp empties the two
 * static item lists and installs a fake chat package. Each test then calls connect(), which builds
 * and connects MAccessibilityService, builds NotificationService and reads the scaled density that
 * px() needs. Notifications go in through post(), phone events through send() or sticky
 * broadcasts, and touches through row clicks and swipeUp(). Assertions read the static
 * list_small_island, the RecyclerView rows and the window LayoutParams, and tearDown destroys the
 * service unless a test has already done so.
 */
package com.talvelor.services;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.entity.AppDetail;
import com.talvelor.entity.AppPackageList;
import com.talvelor.entity.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.FeatureIsland;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The island service as the phone runs it: connected by the system, fed by the notification
 * listener, tapped and swiped on its overlay windows, and told of the phone's state by broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class IslandServiceTest {
    /**
     * Package installed in setUp with the label "Chat", so tests expect "Chat" as the app name of
     * items posted under it.
     */
    private static final String CHAT = "com.chat";

    private Context app;
    /**
     * Kept so that tearDown can destroy the service. A test that destroys it itself sets this to
     * null so that tearDown skips a second destroy.
     */
    private ServiceController<MAccessibilityService> controller;
    /**
     * The connected overlay service. Assertions read its public views and its two RecyclerViews
     * directly.
     */
    private MAccessibilityService mas;
    /**
     * Its onNotificationPosted and onNotificationRemoved are called directly by post() and the
     * tests, not by the system.
     */
    private NotificationService nls;
    /**
     * Set only by connect(), so px() gives 0 for every input until connect() has run.
     */
    private float sd;

    @After
    public void tearDown() {
        // The windows go before the next test's application replaces this one.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Both item lists are static fields reached through the class, so they are emptied here
        // before each test instead of relying on a new service instance.
        app = RuntimeEnvironment.getApplication();
        FeatureIsland.freshBroadcasts();
        MAccessibilityService.list_small_island.clear();
        MAccessibilityService.list_big_island.clear();
        // Registered with the shadow package manager under a non-localized label, which is the app
        // name the tests later expect in items and in the group summary text.
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
    }

    /**
     * Robolectric's create() runs only onCreate, so onServiceConnected is called by hand. Settings
     * that must hold when the windows are first built are written before this call, as in the
     * first test and the card-height test.
     */
    private void connect() {
        controller = Robolectric.buildService(MAccessibilityService.class).create();
        mas = controller.get();
        mas.onServiceConnected();
        nls = Robolectric.buildService(NotificationService.class).create().get();
        // Read from the service's own resources after create(), so px() converts with the same
        // density as the service.
        sd = mas.getResources().getDisplayMetrics().scaledDensity;
        Screens.later(50);
    }

    /**
     * The cast truncates toward zero. With sd 2.0, px(36) is 72; with sd 1.5, px(-15) is -22.5 cut
     * to -22, which is why expected values always go through px() rather than being written out.
     */
    private int px(int units) {
        return (int) (units * sd);
    }

    /**
     * Returns the service's live static list, not a copy, so items().clear() in a test empties the
     * list the service itself uses.
     */
    private List<Notification> items() {
        return MAccessibilityService.list_small_island;
    }

    /**
     * Keeps list order, so assertions can compare whole sequences such as a notification followed
     * by "CAT_SILENT".
     */
    private List<String> types() {
        List<String> out = new ArrayList<>();
        for (Notification n : items()) {
            out.add(n.type);
        }
        return out;
    }

    /**
     * Builds on channel "chat" with the app's notification icon; tests add actions, style, group
     * or the ongoing flag before build().
     */
    private android.app.Notification.Builder note(String title, String text) {
        return new android.app.Notification.Builder(app, "chat").setSmallIcon(R.drawable.icon_ios_notification)
                .setContentTitle(title).setContentText(text);
    }

    /**
     * Uses uid 10001, a null tag and post time 1000, which is why cards are checked against
     * getFormatedDate(1000L). With a null tag, two posts with the same package and id get the same
     * key. The object is returned so a test can remove it or register it as active.
     */
    private StatusBarNotification post(String pkg, int id, android.app.Notification n) {
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10001, 0, n,
                Process.myUserHandle(), null, 1000L);
        nls.onNotificationPosted(sbn);
        Screens.later(1100);
        return sbn;
    }

    /**
     * Like post(), it calls Screens.later(1100) before returning, so callers assert right after
     * it.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        Screens.later(1100);
    }

    /**
     * findViewHolderForAdapterPosition gives null when nothing is bound at that position, and this
     * then throws NullPointerException. Tests call it only while an item is expected there.
     */
    private View row(int position) {
        return mas.rv_island_small.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The cast holds only for a root view added to the WindowManager with
     * WindowManager.LayoutParams.
     */
    private WindowManager.LayoutParams window(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    /**
     * Clicks the small row at that position, which the tests expect to open the big island.
     */
    private void openBig(int position) {
        row(position).performClick();
        Screens.later(1000);
    }

    /**
     * Drags up over 160 ms: a down event at the item's bottom centre, 15 moves of 10 px each, then
     * an up event 150 px above the start. All events go to the RecyclerView, not to the item.
     */
    private void swipeUp(int position) {
        RecyclerView rv = mas.rv_island_small;
        View item = row(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        // From the lower edge, so the finger is still on the item when it passes the touch slop.
        float y = item.getBottom() - 1;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 15; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x, y - 150, 0));
        Screens.later(1100);
    }

    @Test
    public void enabledIslandAddsFourWindowsThatFollowMainsSettings() {
        // Written before connect(), so the windows are created with these values. The second block
        // below changes them while the service runs.
        SPUtil.setControlEnabled(app, true);
        SPUtil.setXPosOfIsland(app, 20);
        SPUtil.setYPosOfIsland(app, 30);
        SPUtil.setWidthOfIsland(app, 120);
        SPUtil.setHeightOfIsland(app, 36);
        connect();
        WindowManager wm = (WindowManager) mas.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists views in the order they were added: shadow, big, small,
        // then pet.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(Arrays.asList(mas.status_bar_layout_shadow, mas.status_bar_layout_2, mas.status_bar_layout,
                mas.status_bar_layout_pet), windows);
        WindowManager.LayoutParams small = window(mas.status_bar_layout);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, small.type);
        // Stored settings are in units and become pixels through px(). For example, y 30 and
        // height 36 put the pet window at px(30) + px(36), right under the small island.
        assertEquals(Arrays.asList(px(20), px(30), px(120), px(36)),
                Arrays.asList(small.x, small.y, small.width, small.height));
        assertEquals(px(30) + px(36), window(mas.status_bar_layout_pet).y);
        // The big island's view stays hidden until an item is opened.
        assertEquals(View.INVISIBLE, mas.status_bar_view_2.getVisibility());

        // A negative x is kept as it is: the small window is expected at px(-15) after the 600
        // wait.
        SPUtil.setXPosOfIsland(app, -15);
        SPUtil.setYPosOfIsland(app, 50);
        SPUtil.setWidthOfIsland(app, 200);
        SPUtil.setHeightOfIsland(app, 40);
        SPUtil.setBgDefaultColor(app, Color.BLUE);
        SPUtil.setTextDefaultColor(app, Color.YELLOW);
        SPUtil.setShadowDefaultColor(app, Color.RED);
        Screens.later(600);
        small = window(mas.status_bar_layout);
        assertEquals(Arrays.asList(px(-15), px(50), px(200), px(40)),
                Arrays.asList(small.x, small.y, small.width, small.height));
        assertEquals(px(50) + px(40), window(mas.status_bar_layout_pet).y);
        // The background colour is read from the GradientDrawable on status_bar_ll, and the text
        // colour through utils.getTileColor().
        assertEquals(Color.BLUE, ((GradientDrawable) mas.status_bar_ll.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.YELLOW, mas.utils.getTileColor());
        assertEquals(View.VISIBLE, mas.status_bar_view_shadow.getVisibility());

        // Turning control off hides the small island. Turning it back on shows it again at the
        // last height set, px(40).
        SPUtil.setControlEnabled(app, false);
        Screens.later(1100);
        assertEquals(View.INVISIBLE, mas.status_bar_view.getVisibility());
        SPUtil.setControlEnabled(app, true);
        Screens.later(100);
        assertEquals(View.VISIBLE, mas.status_bar_view.getVisibility());
        assertEquals(px(40), mas.status_bar_ll.getLayoutParams().height);

        // When the system unbinds the service, none of its windows stays behind.
        controller.destroy();
        // Set to null so that tearDown does not destroy the controller a second time.
        controller = null;
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }

    @Test
    public void postedNotificationReachesTheSmallIslandAndGoesWhenRemoved() {
        connect();
        // The filter list is saved before the spam post, so that post adds nothing, while the
        // unfiltered chat package gets through below.
        AppPackageList filtered = new AppPackageList();
        filtered.appDetailList.add(new AppDetail("com.spam"));
        SPUtil.setSelectedFilterPkg(app, filtered);
        post("com.spam", 1, note("Win", "A prize").build());
        assertTrue(items().isEmpty());

        StatusBarNotification sbn = post(CHAT, 7, note("Alice", "Lunch?").build());
        Notification item = items().get(0);
        // The item's id is the notification id as a string, its key is the StatusBarNotification
        // key, and its app name is the installed label.
        assertEquals(Arrays.asList(1, "7", sbn.getKey(), "Chat", "Alice"),
                Arrays.asList(items().size(), item.id, item.key, item.app_name, item.tv_title.toString()));
        assertEquals("Lunch?", text(row(0), R.id.island_small_text_left));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.island_small_image_right).getVisibility());

        // Mini mode replaces the left text, which was the content text, with the formatted post
        // time of 1000 ms set in post().
        SPUtil.setMiniMode(app, true);
        Screens.later(50);
        assertEquals(mas.utils.getFormatedDate(1000L), text(row(0), R.id.island_small_text_left));

        // Removal uses the same StatusBarNotification, so the keys match. Both the list and the
        // RecyclerView's children must end up empty.
        nls.onNotificationRemoved(sbn);
        Screens.later(1100);
        assertTrue(items().isEmpty());
        assertEquals(0, mas.rv_island_small.getChildCount());
    }

    @Test
    public void tappingAnItemOpensTheBigIslandWithItsContentAndTappingClosesIt() {
        connect();
        // An immutable broadcast PendingIntent with action chat.REPLY becomes the notification's
        // "Reply" action. Clicking that button in the card must send it.
        PendingIntent reply = PendingIntent.getBroadcast(app, 1, new Intent("chat.REPLY"), PendingIntent.FLAG_IMMUTABLE);
        post(CHAT, 7, note("Alice", "Lunch?")
                .addAction(new android.app.Notification.Action.Builder(null, "Reply", reply).build()).build());
        openBig(0);
        assertEquals(View.VISIBLE, mas.status_bar_view_2.getVisibility());
        // The open width is the raw screen width less 40 pixels, not converted through px(); the
        // height is px(160).
        assertEquals(T.getScreenWidth(app) - 40, mas.status_bar_ll_2.getLayoutParams().width);
        assertEquals(px(160), mas.status_bar_ll_2.getLayoutParams().height);
        View card = mas.rv_island_big.getChildAt(0);
        // The card's texts in view order: the app label and formatted post time joined by " · ",
        // then title, text and the action's label.
        assertEquals(Arrays.asList("Chat · " + mas.utils.getFormatedDate(1000L), "Alice", "Lunch?", "Reply"),
                Screens.texts(card));

        // Clicking an action sends its broadcast and closes the big island, which shrinks back to
        // the small island's size from SPUtil.
        Screens.findByText(card, "Reply").performClick();
        Screens.later(1100);
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        assertEquals("chat.REPLY", sent.get(sent.size() - 1).getAction());
        assertEquals(View.INVISIBLE, mas.status_bar_view_2.getVisibility());
        assertEquals(px(SPUtil.getWidthOfIsland(app)), mas.status_bar_ll_2.getLayoutParams().width);
        assertEquals(px(SPUtil.getHeightOfIsland(app)), mas.status_bar_ll_2.getLayoutParams().height);

        // The MediaStyle post comes second in the list, so index 1 opens it. Its card is px(170)
        // high and shows the title and text as song name and album.
        post("com.player", 3, note("Song", "Singer").setStyle(new android.app.Notification.MediaStyle()).build());
        openBig(1);
        assertEquals(px(170), mas.status_bar_ll_2.getLayoutParams().height);
        card = mas.rv_island_big.getChildAt(0);
        assertEquals("Song", text(card, R.id.island_big_music_tv_music_name));
        assertEquals("Singer", text(card, R.id.island_big_music_tv_music_album));
        // Clicking the big island's root view closes it, just as an action click does.
        mas.status_bar_view_2.performClick();
        Screens.later(1100);
        assertEquals(View.INVISIBLE, mas.status_bar_view_2.getVisibility());
        assertEquals(px(SPUtil.getHeightOfIsland(app)), mas.status_bar_ll_2.getLayoutParams().height);
    }

    @Test
    public void swipingAwayCancelsANotificationOnceFreeAndLocalItemsRefuse() {
        connect();
        StatusBarNotification first = post(CHAT, 1, note("Alice", "Lunch?").build());
        // Registered as active on the listener's shadow so the swipe has a notification to cancel;
        // the active count is then expected to be 0.
        shadowOf(nls).addActiveNotification(first);
        swipeUp(0);
        assertTrue(items().isEmpty());
        assertEquals(0, nls.getActiveNotifications().length);
        // The free delete is recorded in the "DEL_NOTIF_FIRST" preferences under
        // "del_notif_first", whose default is "true".
        assertEquals("false", T.getSP(app, "DEL_NOTIF_FIRST", "del_notif_first", "true"));

        // The free delete is used: the next one stays and the account page opens.
        post(CHAT, 2, note("Bob", "Call me").build());
        swipeUp(0);
        assertEquals(1, items().size());
        // The refused swipe shows the try-over toast and starts AccountCenter.
        assertEquals(app.getString(R.string.try_over_toast_del_notif), ShadowToast.getTextOfLatestToast());
        Intent vip = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(AccountCenter.class.getName(), vip.getComponent().getClassName());

        // A silent ringer adds a CAT_SILENT item after the chat item. Swiping index 1, that local
        // item, is refused with the no-delete toast, and both items stay.
        mas.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        swipeUp(1);
        assertEquals(Arrays.asList(Notification.TYPE_NOTIFICATION, "CAT_SILENT"), types());
        assertEquals(app.getString(R.string.main_widget_notif_no_del), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneBroadcastsRaiseTheSystemIslands() {
        connect();
        AudioManager audio = mas.getSystemService(AudioManager.class);
        // Silent and vibrate share one CAT_SILENT item and only its right text changes; a normal
        // ringer removes it.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(app.getString(R.string.silent_txt), text(row(0), R.id.island_small_text_right));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(Arrays.asList("CAT_SILENT"), types());
        assertEquals(app.getString(R.string.vibrate), text(row(0), R.id.island_small_text_right));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertTrue(items().isEmpty());

        // Status CHARGING with level 45 of scale 50 gives a right text of 45 / 50 = "90%", so the
        // level is scaled to a percentage, not shown raw.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Screens.later(1100);
        assertEquals(Arrays.asList("CAT_CHARGING"), types());
        assertEquals(app.getString(R.string.charging_txt), text(row(0), R.id.island_small_text_left));
        assertEquals("90%", text(row(0), R.id.island_small_text_right));
        // A DISCHARGING status without a level is enough to remove the charging item.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Screens.later(1100);
        assertTrue(items().isEmpty());

        // With BLUETOOTH_CONNECT granted, the connected device's name becomes the right text;
        // ACL_DISCONNECTED removes the item.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice buds = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(buds).setName("Buds");
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds));
        assertEquals("Buds", text(row(0), R.id.island_small_text_right));
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds));
        assertTrue(items().isEmpty());

        // Screen off leaves a single TYPE_LOCKSCREEN item and hides status_bar_ll.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Arrays.asList("TYPE_LOCKSCREEN"), types());
        assertEquals(View.INVISIBLE, mas.status_bar_ll.getVisibility());
        // Frames (and with them the island's 1 s pulse) wait, to see the unlock item before it goes.
        ShadowChoreographer.setPaused(true);
        // Screens.idle() is used here instead of later(), so the island is checked while the
        // unlock item, titled by R.string.lockscreen_notification_unlock, is still present. After
        // frames resume and 1100 pass, the item is gone.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Screens.idle();
        assertEquals(View.VISIBLE, mas.status_bar_ll.getVisibility());
        assertEquals(app.getString(R.string.lockscreen_notification_unlock), items().get(0).tv_title);
        ShadowChoreographer.setPaused(false);
        Screens.later(1100);
        assertTrue(items().isEmpty());

        // x is set to 20 so the landscape case can show it drop to 0. With hide-in-landscape on,
        // ROTATION_90 zeroes x and hides the island; ROTATION_0 brings back px(20) and visibility.
        SPUtil.setXPosOfIsland(app, 20);
        SPUtil.setHideInLandscapeScreen(app, true);
        ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
        display.setRotation(Surface.ROTATION_90);
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(0, window(mas.status_bar_layout).x);
        assertEquals(View.INVISIBLE, mas.status_bar_view.getVisibility());
        display.setRotation(Surface.ROTATION_0);
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(px(20), window(mas.status_bar_layout).x);
        assertEquals(View.VISIBLE, mas.status_bar_view.getVisibility());
        // Turned off by the user, the island stays off through a change in portrait.
        SPUtil.setControlEnabled(app, false);
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertFalse(SPUtil.getControlEnabled(app));
        assertEquals(View.INVISIBLE, mas.status_bar_view.getVisibility());
    }

    @Test
    public void mediaCardRefreshesWhileOpenAndTheServiceWatchesTheAccessibilitySetting() {
        connect();
        // A media session for com.player with a 60000 ms duration, playing at 15000, is added to
        // the session manager's shadow. The card's bar is then 15000 / 60000 = 25.
        MediaController player = new MediaSession(app, "player").getController();
        shadowOf(player).setPackageName("com.player");
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 60000).build());
        shadowOf(player).setPlaybackState(playing(15000));
        shadowOf(mas.getSystemService(MediaSessionManager.class)).addController(player);

        post("com.player", 3, note("Song", "Singer").setStyle(new android.app.Notification.MediaStyle()).build());
        openBig(0);
        ProgressBar bar = mas.rv_island_big.getChildAt(0).findViewById(R.id.island_big_music_pb_music_time);
        assertEquals(25, bar.getProgress());
        // Moving playback to 30000 while the card is open sets the bar to 50 and the position text
        // to "0:30" after 1000.
        shadowOf(player).setPlaybackState(playing(30000));
        Screens.later(1000);
        assertEquals(50, bar.getProgress());
        assertEquals("0:30", text(mas.rv_island_big.getChildAt(0), R.id.island_big_music_tv_music_position));
        // After the card is closed, playback at 45000 would give 75, but the bar stays at 50
        // through a 3000 wait, so updates stop once the big island closes.
        mas.status_bar_view_2.performClick();
        shadowOf(player).setPlaybackState(playing(45000));
        Screens.later(3000);
        assertEquals(50, bar.getProgress());

        // Listing this service in ENABLED_ACCESSIBILITY_SERVICES and notifying that URI leaves
        // exactly one observer on it. Emptying the setting and notifying again leaves none.
        ContentResolver resolver = mas.getContentResolver();
        Uri setting = MAccessibilityService.ENABLED_ACCESSIBILITY_SERVICES;
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MAccessibilityService.class).flattenToString());
        resolver.notifyChange(setting, null);
        Screens.later(50);
        assertEquals(1, shadowOf(resolver).getContentObservers(setting).size());
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        resolver.notifyChange(setting, null);
        Screens.later(50);
        assertTrue(shadowOf(resolver).getContentObservers(setting).isEmpty());
    }

    private static PlaybackState playing(long position) {
        return new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, position, 1f).build();
    }

    @Test
    public void oneAppsNotificationsGoUnderItsGroupSummaryWhichShowsTheirCount() {
        connect();
        // Same package and id give the same key, so the second post replaces the first: one item,
        // showing the newer text.
        post(CHAT, 1, note("Alice", "Hi").build());
        post(CHAT, 1, note("Alice", "Still there?").build());
        assertEquals(1, items().size());
        assertEquals("Still there?", text(row(0), R.id.island_small_text_left));

        // A group summary, id 9, is posted, then a notification with no group of its own. That
        // notification is still filed under the one item, whose keyMap holds both children in the
        // expected order. The left text gives the app label with the count 2, and mini mode shows
        // "2" on its own.
        post(CHAT, 9, new android.app.Notification.Builder(app, "chat").setSmallIcon(R.drawable.icon_ios_notification)
                .setGroup("talk").setGroupSummary(true).build());
        post(CHAT, 2, note("Bob", "Call me").build());
        assertEquals(1, items().size());
        List<String> filed = new ArrayList<>();
        for (Notification child : items().get(0).keyMap.values()) {
            filed.add(child.tv_text.toString());
        }
        assertEquals(Arrays.asList("Still there?", "Call me"), filed);
        assertEquals("Chat有2条新消息", text(row(0), R.id.island_small_text_left));
        SPUtil.setMiniMode(app, true);
        Screens.later(50);
        assertEquals("2", text(row(0), R.id.island_small_minimode_notif_count_text));
    }

    @Test
    public void settingsKeepItemsOffTheIsland() {
        connect();
        // With hide-clearable on, an ongoing chat notification is kept off, while an ongoing
        // MediaStyle one from com.player is still shown.
        SPUtil.setHideClearableNotif(app, true);
        post(CHAT, 1, note("Upload", "42%").setOngoing(true).build());
        assertTrue(items().isEmpty());
        post("com.player", 3, note("Song", "Singer").setOngoing(true)
                .setStyle(new android.app.Notification.MediaStyle()).build());
        assertEquals(1, items().size());
        // Cleared through the live list that items() returns, so the next step starts empty.
        items().clear();

        // With hide-silent on, a silent ringer adds no item.
        SPUtil.setHideSilentNotif(app, true);
        mas.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertTrue(items().isEmpty());

        // Without BLUETOOTH_CONNECT the device name cannot be read: a toast, no item.
        BluetoothDevice buds = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        Intent connected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds);
        send(connected);
        assertTrue(items().isEmpty());
        assertEquals(app.getString(R.string.permissions_bluetooth_error), ShadowToast.getTextOfLatestToast());
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        send(connected);
        assertEquals(Arrays.asList("TYPE_AIRBUDS"), types());
        // Bluetooth turned off (STATE_OFF) removes the TYPE_AIRBUDS item. With hide-Bluetooth on,
        // the same connect intent then adds nothing.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(items().isEmpty());
        SPUtil.setHideBlueToothNotif(app, true);
        send(connected);
        assertTrue(items().isEmpty());
    }

    @Test
    public void bigIslandCardHeightFollowsTheItemType() {
        // Written before connect(); the call card below is checked with this setting on.
        SPUtil.setIphoneCall(app, true);
        connect();
        post(CHAT, 1, note("Alice", "Hi").build());
        openBig(0);
        // Card heights by type in this test: a plain notification px(110), an ongoing
        // CATEGORY_CALL one px(90), and the full-battery charging item px(170).
        assertEquals(px(110), mas.status_bar_ll_2.getLayoutParams().height);
        mas.status_bar_view_2.performClick();
        // Each card is closed and 1100 passes before the next post, so the small list keeps
        // growing and the next item is opened by its index.
        Screens.later(1100);

        post("com.phone", 2, note("Mum", "Calling").setOngoing(true)
                .setCategory(android.app.Notification.CATEGORY_CALL).build());
        openBig(1);
        assertEquals(px(90), mas.status_bar_ll_2.getLayoutParams().height);
        assertEquals("Mum", text(mas.rv_island_big.getChildAt(0), R.id.tv_title));
        mas.status_bar_view_2.performClick();
        Screens.later(1100);

        // Status FULL with level 100 of 100 adds the third item, index 2, whose card shows the
        // full text and "100%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Screens.later(1100);
        openBig(2);
        assertEquals(px(170), mas.status_bar_ll_2.getLayoutParams().height);
        View card = mas.rv_island_big.getChildAt(0);
        assertEquals(app.getString(R.string.full_txt), text(card, R.id.charging_state));
        assertEquals("100%", text(card, R.id.charging_battery_level_1));
    }

    @Test
    public void emptiedIslandHidesWhenHideAfterClearIsSetAndComesBackWithTheNextItem() {
        connect();
        // With hide-after-clear on, removing the only item hides the small island within 2500. The
        // next post shows it again with that post's text.
        SPUtil.setHideAfterClearNotif(app, true);
        StatusBarNotification sbn = post(CHAT, 1, note("Alice", "Hi").build());
        assertEquals(View.VISIBLE, mas.status_bar_view.getVisibility());
        nls.onNotificationRemoved(sbn);
        Screens.later(2500);
        assertEquals(View.INVISIBLE, mas.status_bar_view.getVisibility());
        post(CHAT, 2, note("Bob", "Back").build());
        assertEquals(View.VISIBLE, mas.status_bar_view.getVisibility());
        assertEquals("Back", text(row(0), R.id.island_small_text_left));
    }
}
