/*
 * Tests the live score screen against a local HTTP server whose address is written into
 * Constant.LIVESCORE_URL. setUp marks the privacy notice as agreed, initialises the app and serves
 * the livescore.json fixture; serve swaps in a new server with other JSON and tearDown stops
 * whichever is running, so the server field always holds the live one or null. The tests cover
 * picking a match onto the island, loading with no network, failed and empty loads, and a pick
 * after the free try is used up. The list is driven with item clicks and with pull-down gestures
 * that trigger a refresh.
 */
package cn.com.jalrenia.issland.livescore;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;
import com.talvelor.services.MAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.jalrenia.issland.FeatureIsland;
import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;
import stubs.LiveScoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live score: Main's toggle, the match list scraped from the stand-in site, the pick and the island. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {
    /**
     * One started match scoring "0 - 2", seen in the list by its home team "Oak".
     */
    private static final String MATCHES = "[{\"id\":\"7\",\"association\":\"Cup\",\"time\":\"19:00\","
            + "\"homeTeam\":\"Oak\",\"guestTeam\":\"Elm\",\"score\":\"0 - 2\"}]";
    /**
     * A match with an empty score, which the screen leaves out, so a load of only this gives zero
     * rows.
     */
    private static final String NOT_STARTED = "[{\"id\":\"8\",\"association\":\"Cup\",\"time\":\"22:00\","
            + "\"homeTeam\":\"Ash\",\"guestTeam\":\"Yew\",\"score\":\"\"}]";

    /**
     * Null between stopping a server and serving the next; tearDown checks for that.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        T.putSP(RuntimeEnvironment.getApplication(), "IS_AGREE_YINGSI", "is_agree_yingsi", "true");
        FeatureIsland.initApp();
        // The fixture holds four matches, three of them started.
        serve(FeatureIsland.read("stubs/server/livescore.json"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String json) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Port 0 picks a free port each time, so consecutive servers never clash.
        server = LiveScoreServer.start(0, json);
        // The real port is read back from the bound address.
        Constant.LIVESCORE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Rows below the pull-to-refresh header, once the list has loaded. */
    private static boolean rows(ListView list, int count) throws Exception {
        // The adapter count includes the pull-to-refresh header, hence the minus one: three rows
        // means an adapter count of 4.
        return Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == count);
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(ListView list) {
        // Every event carries the same time, so the gesture takes no time as far as the view sees
        // it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        // Moves at y = 25, 85, …, 805: fourteen steps of 60 px, a pull long enough to pass the
        // list's refresh threshold.
        for (int y = 25; y <= 805; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // Letting go at the last position is what starts the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 805, 0));
    }

    @Test
    public void pickingAMatchPutsItsLogosAndLiveScoreOnTheIsland() throws Exception {
        // The island service has to run before the pick, or the picked match has nowhere to
        // appear.
        MAccessibilityService island = FeatureIsland.startIsland();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The toggle starts the live score screen, and follow builds it from Main's started
        // intent.
        FeatureIsland.tap((ToggleButton) main.findViewById(R.id.toggle_livescore));
        LiveScore screen = FeatureIsland.follow(main, LiveScore.class);

        // Three of the four matches have started; the fourth has no score yet and is left out.
        ListView list = screen.findViewById(R.id.livescore_ptrlv);
        // The fixture's three started matches give three rows.
        assertTrue(rows(list, 3));
        Screens.idle();
        // texts collects visible text only, so the idle above lets the rows be laid out first.
        assertTrue(Screens.texts(list).containsAll(java.util.Arrays.asList("Red Lions", "2 - 1", "Blue Harbour")));
        assertFalse(Screens.texts(list).contains("Stone Bridge"));

        // Position 1 is the first match, since position 0 is the header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The island item is added after background work, so the test polls for it.
        assertTrue(Screens.waitFor(() -> FeatureIsland.smallItem(island, 0) != null));
        View item = FeatureIsland.smallItem(island, 0);
        // The island reads the live score from the match page on bind: 3 - 1 there, 2 - 1 in the list.
        TextView score = item.findViewById(R.id.island_small_livescore_text);
        // The match page's score differs from the list's, so seeing "3 - 1" proves the island
        // fetched the page.
        assertTrue(Screens.waitFor(() -> "3 - 1".contentEquals(score.getText())));
        for (int id : new int[]{R.id.island_small_livescore_home_civ, R.id.island_small_livescore_guest_civ}) {
            // The cast fails unless each logo was set as a decoded bitmap.
            assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(id)).getDrawable()).getBitmap());
        }
        // The success toast shows the pick went through.
        assertEquals(screen.getString(R.string.livescore_set_success), ShadowToast.getTextOfLatestToast());
        // Using the free pick sets the flag to "false", the state the last test starts from.
        assertEquals("false", T.getSP(screen, "LIVESCORE_FIRST", "livescore_first", ""));
    }

    @Test
    public void withoutNetworkTheMessageShowsAndALaterPullLoadsTheList() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LiveScore screen = Robolectric.buildActivity(LiveScore.class).setup().get();
        Screens.idle();
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        ListView list = screen.findViewById(R.id.livescore_ptrlv);
        // No adapter means no load was made while offline.
        assertEquals(null, list.getAdapter());

        // Network back before serving, so the pull below can fetch.
        shadowOf(cm).setActiveNetworkInfo(network);
        serve(MATCHES);
        // A pull refetches even after the first load never ran.
        pullDown(list);
        assertTrue(rows(list, 1));
        assertTrue(Screens.texts(list).contains("Oak"));
    }

    @Test
    public void aFailedOrEmptyLoadSaysSoAndARefreshWithMatchesClearsTheEmptyNotice() throws Exception {
        // With no server the first load cannot connect.
        server.stop(0);
        server = null;
        LiveScore screen = Robolectric.buildActivity(LiveScore.class).setup().get();
        String failed = screen.getString(R.string.list_error);
        // String.valueOf turns a null latest toast into "null" instead of throwing inside the
        // poll.
        assertTrue(Screens.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        serve(NOT_STARTED);
        ListView list = screen.findViewById(R.id.livescore_ptrlv);
        View empty = screen.findViewById(R.id.livescore_null_ll);
        pullDown(list);
        // A load with no started matches shows the empty notice.
        assertTrue(Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        // Zero rows still means an adapter holding only the header.
        assertTrue(rows(list, 0));

        serve(MATCHES);
        pullDown(list);
        assertTrue(rows(list, 1));
        // A refresh with matches hides the empty notice again.
        assertEquals(View.GONE, empty.getVisibility());

        // The tapped match's page cannot be had: the loading view goes and the failure is shown.
        server.stop(0);
        // Cleared so tearDown does not stop a server that is already down.
        server = null;
        ShadowToast.reset();
        // Tapping a row fetches that match's page, which now fails to connect.
        list.performItemClick(list.getChildAt(1), 1, 1);
        View loading = screen.findViewById(R.id.livescore_loading_ll);
        // The loading view shows straight away on the click, before the fetch.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(Screens.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Once the failure toast is up, the loading view has been hidden.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void afterTheFreePickAnotherPickWithoutVipOpensTheAccountPage() throws Exception {
        // Marks the free pick as already used.
        T.putSP(RuntimeEnvironment.getApplication(), "LIVESCORE_FIRST", "livescore_first", "false");
        LiveScore screen = Robolectric.buildActivity(LiveScore.class).setup().get();
        ListView list = screen.findViewById(R.id.livescore_ptrlv);
        // Rows must be loaded before a row can be tapped.
        assertTrue(rows(list, 3));
        Screens.idle();

        // Any started match would do; this is the second.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Without VIP the pick is refused with the try-over toast.
        assertEquals(screen.getString(R.string.try_over_toast_livescore), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The refusal sends the user to the account screen.
        assertEquals(AccountCenter.class.getName(), next.getComponent().getClassName());
        // Had the pick gone through, the match page and logos would arrive from this machine well within this.
        Thread.sleep(1000);
        Screens.idle();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // No broadcast with this action prefix means nothing was sent on toward the island.
            assertFalse(sent.getAction().startsWith("from_livescore_service"));
        }
    }
}
