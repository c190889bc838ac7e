/*
 * Drives the Activation screen opened from PermissionsActivity's auto-start button and checks
 * which screen each button starts, depending on what the package manager can resolve. The test
 * registers settings activities step by step through ShadowPackageManager, so the same button is
 * clicked before and after a matching component exists, and flips the PowerManager shadow to reach
 * the already-exempt branch. Clicks.started is compared against an action plus its package data,
 * or a class name, and it consumes the started intent. The three help links are checked to open
 * Help with the matching page in the help_url extra.
 */
package cn.com.jalrenia.issland.activation;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import com.talvelor.activites.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import cn.com.jalrenia.issland.Help;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;

import static cn.com.jalrenia.issland.Clicks.started;
import static cn.com.jalrenia.issland.FeatureIsland.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Activation as the permission screen's auto-start button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsOpenTheSystemScreensThePhoneHasAndLinksTheHelp() {
        // Stored before the activity is built, so it starts with the first-time permission flag
        // already false.
        T.putSP(app, "IS_FIRST_TIME_PERMISSION", "is_first_time_permission", "false");
        // setup() brings the permission screen to resume so its buttons can be clicked.
        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        perm.findViewById(R.id.permission_auto_start_btn).performClick();
        Activation activation = follow(perm, Activation.class);
        // The leading space matches how the expected strings below separate the action from the
        // package URI.
        String pkg = " package:" + app.getPackageName();
        // A phone without the request screen opens nothing; one with it asks for this package.
        activation.findViewById(R.id.activation_ignore_battery_btn).performClick();
        // getNextStartedActivity also removes the intent; null here means nothing resolved the
        // request action, so nothing was started.
        assertNull(shadowOf(activation).getNextStartedActivity());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName request = new ComponentName("com.android.settings", "com.android.settings.RequestIgnore");
        // The activity has to be known to the package manager before a filter can be attached to
        // it.
        pm.addActivityIfNotPresent(request);
        IntentFilter asks = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        asks.addDataScheme("package");
        // The request intent carries a package: URI, and a filter with no data scheme does not
        // match an intent with such data, so the scheme is added.
        pm.addIntentFilterForActivity(request, asks);
        activation.findViewById(R.id.activation_ignore_battery_btn).performClick();
        // With a resolving activity the same click now starts the request screen for this package.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + pkg, started(activation));
        activation.findViewById(R.id.activation_autostart_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + pkg, started(activation));
        // Parallel arrays: clicking links[i] is expected to open Help with pages[i].
        int[] links = {R.id.activation_help_autostart, R.id.activation_help_lockapp, R.id.activation_help_battery};
        String[] pages = {Constant.HELP_URL_ACTIVATION_AUTOSTART, Constant.HELP_URL_ACTIVATION_LOCKAPP,
                Constant.HELP_URL_ACTIVATION_BATTERY};
        for (int i = 0; i < links.length; i++) {
            activation.findViewById(links[i]).performClick();
            // Peek reads the extra while leaving the intent queued for started, which then takes
            // it out.
            assertEquals(pages[i], shadowOf(activation).peekNextStartedActivity().getStringExtra("help_url"));
            assertEquals(Help.class.getName(), started(activation));
        }

        // Already exempt: the exemption list, where the phone has one; a maker's auto-start screen comes first.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Once the package is exempt the button changes course, and with no list screen known it
        // starts nothing.
        activation.findViewById(R.id.activation_ignore_battery_btn).performClick();
        // Also shows that started emptied the queue in the loop above.
        assertNull(shadowOf(activation).getNextStartedActivity());
        ComponentName list = new ComponentName("com.android.settings", "com.android.settings.BatteryList");
        pm.addActivityIfNotPresent(list);
        // The list action takes no data, so a plain action filter is enough.
        pm.addIntentFilterForActivity(list, new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        activation.findViewById(R.id.activation_ignore_battery_btn).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, started(activation));
        // An intent naming this component resolves as soon as the activity is known, so no filter
        // is registered.
        ComponentName vendor = new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity");
        pm.addActivityIfNotPresent(vendor);
        activation.findViewById(R.id.activation_autostart_btn).performClick();
        // That intent names its component, so it is compared by class name.
        assertEquals(vendor.getClassName(), started(activation));
    }
}
