/*
 * Drives the weather feature end to end under Robolectric. setUp starts a local HTTP server that
 * answers with a JSON forecast and points Constant.WEATHER_URL at it, so each test gets its own
 * server on its own port. The tests then pick a city through WeatherSetting, or set the city and
 * send the add broadcast directly, and check what MAccessibilityService draws on its small and big
 * islands. Waiting goes through Screens.waitFor and Screens.idle because the forecast only arrives
 * after an HTTP round trip, and the views change on later looper turns.
 */
package cn.com.jalrenia.issland.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.talvelor.services.MAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.jalrenia.issland.FeatureIsland;
import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;
import stubs.WeatherServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weather: Main's toggle, the city list, the forecast from the stand-in service and the islands. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * One test replaces this server with another and one stops it mid-test; tearDown stops
     * whichever instance is in the field when the test ends.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before FeatureIsland.initApp, so initialisation already sees the value.
        T.putSP(RuntimeEnvironment.getApplication(), "IS_AGREE_YINGSI", "is_agree_yingsi", "true");
        FeatureIsland.initApp();
        // The real port is read back from the server's address on the next line, so no fixed port
        // is named anywhere in the test.
        server = WeatherServer.start(0, FeatureIsland.read("stubs/server/weather.json"));
        // A static URL, so every WeatherService created afterwards in this test fetches from this
        // server's /weather path.
        Constant.WEATHER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so it is gone before the next test starts its
        // own.
        server.stop(0);
    }

    /**
     * Clicks the row with this text through the list's own item-click path, passing the row's flat
     * position and id as a user tap would, then lets queued work run. Tapping a group row such as
     * "广东" expands it, and only then can the second call find a child row such as "深圳".
     */
    private static void tapRow(ExpandableListView list, String text) {
        View row = Screens.findByText(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screens.idle();
    }

    @Test
    public void pickingACityPutsItsWeatherOnTheIslandAndTheDaysOnTheBigIsland() throws Exception {
        // The island service is started before the city is picked, so the pick has an island to
        // put its item on.
        MAccessibilityService island = FeatureIsland.startIsland();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        FeatureIsland.tap((ToggleButton) main.findViewById(R.id.toggle_weather));
        // The test goes on in the WeatherSetting screen that the toggle started.
        WeatherSetting setting = FeatureIsland.follow(main, WeatherSetting.class);

        ExpandableListView cities = setting.findViewById(R.id.weather_setting_exlistview);
        tapRow(cities, "广东");
        tapRow(cities, "深圳");
        // Choosing the child row closes the list, stores the city code and turns the weather flag
        // on, all three checked here.
        assertTrue(setting.isFinishing());
        assertEquals("101280601", T.getSP(setting, "WEATHER_CITY_CODE", "weather_city_code", ""));
        assertTrue(SPUtil.getWeatherOpen(setting));

        // The item and its temperature only come after the HTTP fetch, so both are polled rather
        // than asserted at once.
        assertTrue(Screens.waitFor(() -> FeatureIsland.smallItem(island, 0) != null));
        View item = FeatureIsland.smallItem(island, 0);
        TextView temp = item.findViewById(R.id.island_small_weather_txt);
        // 27~33℃ is the range of the first day, 周一, as the big island shows it below.
        assertTrue(Screens.waitFor(() -> "27~33℃".contentEquals(temp.getText())));
        assertEquals("深圳", ((TextView) item.findViewById(R.id.island_small_weather_cityname)).getText().toString());
        // The icon is identified by the drawable resource it was created from, which Robolectric's
        // drawable shadow records; the first day is 多云, so weather_duoyun is expected.
        assertEquals(R.drawable.weather_duoyun,
                shadowOf(item.findViewById(R.id.island_small_weather_icon).getBackground()).getCreatedFromResId());

        // A tap opens the big island with the city and the forecast day by day.
        item.performClick();
        RecyclerView big = island.rv_island_big;
        // Waiting for 周三 waits until the third day's row is bound; the served forecast has three
        // days, as the next test asserts.
        assertTrue(Screens.waitFor(() -> Screens.texts(big).contains("周三")));
        // The header row joins the city and the range; each day shows its condition with its
        // range, and only the first day's wind is checked.
        assertTrue(Screens.texts(big).containsAll(Arrays.asList("深圳 27~33℃", "周一", "多云 27~33℃", "东南风3级",
                "周二", "雷阵雨 26~31℃", "晴 27~34℃")));
    }

    @Test
    public void aTrialUserLosesTheWeatherOnLeavingTheCityListAndAVipKeepsIt() throws Exception {
        MAccessibilityService island = FeatureIsland.startIsland();
        ActivityController<WeatherSetting> trial = Robolectric.buildActivity(WeatherSetting.class).setup();
        tapRow(trial.get().findViewById(R.id.weather_setting_exlistview), "广东");
        tapRow(trial.get().findViewById(R.id.weather_setting_exlistview), "深圳");
        // No broadcast is sent here: picking the city in WeatherSetting alone puts one item on the
        // island.
        assertEquals(1, MAccessibilityService.list_small_island.size());
        // Leaving the screen (pause then stop) is what ends the trial: the flag is cleared, the
        // item removed, the trial toast shown and AccountCenter started.
        trial.pause().stop();
        Screens.idle();
        assertFalse(SPUtil.getWeatherOpen(island));
        assertTrue(MAccessibilityService.list_small_island.isEmpty());
        assertEquals(island.getString(R.string.try_over_toast_weather), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountCenter.class.getName(),
                shadowOf(trial.get()).getNextStartedActivity().getComponent().getClassName());

        // The second half repeats the pick with IS_VIP set to "true"; leaving the screen then
        // keeps the flag on and the item in place.
        T.putSP(island, "IS_VIP", "is_vip", "true");
        ActivityController<WeatherSetting> vip = Robolectric.buildActivity(WeatherSetting.class).setup();
        tapRow(vip.get().findViewById(R.id.weather_setting_exlistview), "广东");
        tapRow(vip.get().findViewById(R.id.weather_setting_exlistview), "深圳");
        vip.pause().stop();
        Screens.idle();
        assertTrue(SPUtil.getWeatherOpen(island));
        assertEquals(1, MAccessibilityService.list_small_island.size());
    }

    @Test
    public void aFailedForecastAnswersAnEmptyListOnTheMainThread() throws Exception {
        // Each onFinish appends its list, so the size counts the calls and each index is an
        // answer's arrival order.
        List<List<Weather>> answers = new ArrayList<>();
        WeatherListener listener = new WeatherListener() {
            @Override
            public void onFinish(List<Weather> weatherList) {
                // Every answer, success or failure, must come back on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                answers.add(weatherList);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // A code the server knows returns the three served days.
        new WeatherService(context).setWeatherListener("101280601", "深圳", listener);
        assertTrue(Screens.waitFor(() -> answers.size() == 1));
        assertEquals(3, answers.get(0).size());

        // A code the service does not know (404), no city chosen yet, then the service unreachable.
        new WeatherService(context).setWeatherListener("999", "Nowhere", listener);
        // An unknown code gets an answer too, just an empty one.
        assertTrue(Screens.waitFor(() -> answers.size() == 2));
        // Empty code and name still produce exactly one call of onFinish.
        new WeatherService(context).setWeatherListener("", "", listener);
        assertTrue(Screens.waitFor(() -> answers.size() == 3));
        // With the server stopped the connection fails, and the listener is still called once.
        server.stop(0);
        new WeatherService(context).setWeatherListener("101280601", "深圳", listener);
        assertTrue(Screens.waitFor(() -> answers.size() == 4));
        // Answers 1 to 3 are the three failures; each must be an empty list, since isEmpty on null
        // would throw.
        for (List<Weather> failed : answers.subList(1, 4)) {
            assertTrue(failed.isEmpty());
        }
    }

    @Test
    public void aFailedFetchShowsTheCityWithTheErrorOnTheBigIslandAndNoEarlierDays() throws Exception {
        MAccessibilityService island = FeatureIsland.startIsland();
        // Sets the city and sends the add broadcast without going through any screen.
        chooseCity("101280601", "深圳");
        assertTrue(Screens.waitFor(() -> FeatureIsland.smallItem(island, 0) != null));
        FeatureIsland.smallItem(island, 0).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(island.rv_island_big).contains("周三")));
        // The pause after closing lets the close finish before the city changes.
        island.closeFullNotificationIsland();
        Screens.later(1000);

        // A city the service does not know: the reopened card keeps no day, icon or time of 深圳.
        chooseCity("999", "北京");
        Screens.later(1000);
        FeatureIsland.smallItem(island, 0).performClick();
        String error = island.getString(R.string.weather_service_error);
        assertTrue(Screens.waitFor(() -> Screens.texts(island.rv_island_big).contains(error)));
        // Exactly two texts, the name and the error string: no day row from 深圳 is left on the
        // card.
        assertEquals(Arrays.asList("北京", error), Screens.texts(island.rv_island_big));
        // The city icon has no background either, so the earlier city's icon is not carried over.
        assertNull(island.rv_island_big.findViewById(R.id.island_big_weather_cityicon).getBackground());
    }

    /**
     * Returns the created-from resource id of the first item's icon, or 0 while no background is
     * set, so the waits can poll it without a null check.
     */
    private static int icon(MAccessibilityService island) {
        View view = FeatureIsland.smallItem(island, 0).findViewById(R.id.island_small_weather_icon);
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Sets the code and name under the WEATHER_CITY keys, turns the feature on and broadcasts
     * "add"; the action is "from_weather_service" followed by the package name, so it is specific
     * to this app.
     */
    private static void chooseCity(String code, String name) {
        Context context = RuntimeEnvironment.getApplication();
        T.putSP(context, "WEATHER_CITY_CODE", "weather_city_code", code);
        T.putSP(context, "WEATHER_CITY_NAME", "weather_city_name", name);
        SPUtil.setWeatherOpen(context, true);
        context.sendBroadcast(new Intent("from_weather_service" + context.getPackageName()).putExtra("status", "add"));
        Screens.idle();
    }

    @Test
    public void aChangingConditionShowsItsFirstPartAndAnUnknownOneTheGeneralIconThenTheToggleRemovesIt()
            throws Exception {
        // Swaps in a server with two one-day cities keyed "1" and "2"; the URL must point at the
        // new port before the service starts fetching.
        server.stop(0);
        server = WeatherServer.start(0, "{\"1\":[{\"date\":\"周一\",\"weather\":\"晴转多云\",\"temp\":\"5~9℃\"}],"
                + "\"2\":[{\"date\":\"周一\",\"weather\":\"冻雨\",\"temp\":\"-2~1℃\"}]}");
        Constant.WEATHER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
        MAccessibilityService island = FeatureIsland.startIsland();

        // For 晴转多云 the icon comes from the part before 转, so weather_qing is expected; the wait
        // needs both the item and a non-zero icon.
        chooseCity("1", "Hill");
        assertTrue(Screens.waitFor(() -> FeatureIsland.smallItem(island, 0) != null && icon(island) != 0));
        assertEquals(R.drawable.weather_qing, icon(island));

        // Another city: the same island item fetches again.
        chooseCity("2", "Lake");
        // 冻雨 gets the general icon_weather; the item count stays 1 because the same item is
        // fetched again for the new city.
        assertTrue(Screens.waitFor(() -> icon(island) == R.drawable.icon_weather));
        assertEquals(1, MAccessibilityService.list_small_island.size());

        // Switching the toggle off from Main removes the item and clears the flag.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        FeatureIsland.tap((ToggleButton) main.findViewById(R.id.toggle_weather));
        assertTrue(MAccessibilityService.list_small_island.isEmpty());
        assertFalse(SPUtil.getWeatherOpen(main));
    }
}
