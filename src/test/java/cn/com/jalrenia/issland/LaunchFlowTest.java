/*
 * Launches SplashActivity the way the launcher does and checks the privacy dialog, what it stores
 * in shared preferences, and which activity it starts next. Tests that need the app's server
 * answer first call serve, which starts a local HTTP server returning the given JSON and points
 * Constant.APP_SERVER_URL at it; stopServer shuts it after each test. Consent and the ad switch
 * are read back with T.getSP under the same file and key names that tests preset with T.putSP, so
 * a preset consent skips the dialog. The next started activity is polled with Screens.waitFor, not
 * read at once.
 */
package cn.com.jalrenia.issland;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvelor.Home;
import com.talvelor.activites.PermissionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;
import stubs.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch flow from the launcher's SplashActivity to Home, against the config stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    /**
     * Null when a test never served or has stopped the server itself, as the unreachable-server
     * test does.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Guards against tests that never call serve and against the test that stops the server
        // and clears this field.
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String json) throws Exception {
        // The app's server URL is set from this running server, so the app's request gets the JSON
        // given here.
        server = ConfigServer.start(0, json);
        Constant.APP_SERVER_URL = ConfigServer.url(server);
    }

    /**
     * Kept so a test can pause and resume the same splash instance rather than build a new one.
     */
    private ActivityController<SplashActivity> controller;

    private SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(SplashActivity.class, intent);
        return controller.setup().get();
    }

    private String stored(String name, String key) {
        // A null default makes a missing key read as null, so "never stored" is told apart from a
        // stored "false".
        return T.getSP(RuntimeEnvironment.getApplication(), name, key, null);
    }

    private Intent waitForStarted(SplashActivity splash) throws Exception {
        // Peeking leaves the intent queued; the get that follows then takes it off the queue.
        Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private void press(Dialog dialog, int textId) {
        // The button is found by its displayed string inside the dialog's decor view rather than
        // by id.
        Screens.findByText(dialog.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(textId)).performClick();
        Screens.idle();
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhoseLinksOpenThePages() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.dialog_yingsi_txt);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Calling the second span's onClick stands for a tap on that link; the link opens
        // GameSettingDetail with the page URL in the "html" extra.
        links[1].onClick(content);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameSettingDetail.class.getName(), page.getComponent().getClassName());
        assertEquals(Constant.yinsi, page.getStringExtra("html"));
        // Building the detail activity from that same intent checks that the URL in the extra is
        // what its WebView loads.
        GameSettingDetail detail = Robolectric.buildActivity(GameSettingDetail.class, page).setup().get();
        WebView web = detail.findViewById(R.id.yinsi_html);
        assertEquals(Constant.yinsi, shadowOf(web).getLastLoadedUrl());

        // Back from the page, before agreeing: the dialog stays and nothing opens.
        controller.pause().resume();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelClosesTheAppAndAsksAgainNextLaunch() {
        SplashActivity splash = launch();
        press(ShadowDialog.getLatestDialog(), R.string.dialog_yinsi_cancel);
        assertTrue(splash.isFinishing());
        // Cancel stores nothing at all, so the key is absent rather than "false".
        assertNull(stored("IS_AGREE_YINGSI", "is_agree_yingsi"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A second launch in the same test builds a new SplashActivity, which shows the dialog
        // again.
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void allowStoresConsentAndTheServerAdSwitchThenOpensHome() throws Exception {
        serve("{\"ad\":\"true\",\"noadvalue\":\"1\"}");
        SplashActivity splash = launch();
        press(ShadowDialog.getLatestDialog(), R.string.dialog_yinsi_allow);
        assertEquals("true", stored("IS_AGREE_YINGSI", "is_agree_yingsi"));
        Intent next = waitForStarted(splash);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // versionCode 1 is the version the server names as ad-free.
        assertEquals("false", stored("AD", "ad"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchSkipsTheDialogAndAppliesTheServerAnswer() throws Exception {
        T.putSP(RuntimeEnvironment.getApplication(), "IS_AGREE_YINGSI", "is_agree_yingsi", "true");
        T.putSP(RuntimeEnvironment.getApplication(), "AD", "ad", "false");
        serve("{\"ad\":\"true\",\"noadvalue\":\"7\"}");
        SplashActivity splash = launch();
        // getLatestDialog is null when no dialog was ever created in this test, hence the null
        // check before isShowing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Home.class.getName(), waitForStarted(splash).getComponent().getClassName());
        // The stored "false" is replaced: the server's ad-free value 7 is not this app's version,
        // so the server's "true" applies.
        assertEquals("true", stored("AD", "ad"));
    }

    @Test
    public void unreachableOrBlankServerKeepsTheStoredSwitchAndStillOpensHome() throws Exception {
        T.putSP(RuntimeEnvironment.getApplication(), "IS_AGREE_YINGSI", "is_agree_yingsi", "true");
        T.putSP(RuntimeEnvironment.getApplication(), "AD", "ad", "false");
        // Blank fields in the answer leave the stored switch as it was.
        serve("{\"ad\":\"\",\"noadvalue\":\"\"}");
        assertEquals(Home.class.getName(), waitForStarted(launch()).getComponent().getClassName());
        assertEquals("false", stored("AD", "ad"));

        // With the server stopped the request fails, yet Home still opens; clearing the field
        // keeps stopServer from stopping it again.
        server.stop(0);
        server = null;
        assertEquals(Home.class.getName(), waitForStarted(launch()).getComponent().getClassName());
        assertEquals("false", stored("AD", "ad"));
    }

    @Test
    public void homeStartButtonOpensThePermissionsScreen() {
        // Home is built directly, not reached through the splash flow.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Screens.findByText(home.getWindow().getDecorView(), home.getString(R.string.home_start)).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
