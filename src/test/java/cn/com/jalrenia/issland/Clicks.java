package cn.com.jalrenia.issland;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's taps, what they start, and the system switches the island needs. */
public final class Clicks {
    private Clicks() {
    }

    /** A real tap: toggles here act only while pressed. */
    public static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        Screens.idle();
    }

    /** The next started activity: its class name, else its action (and data). */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next.getComponent() != null) {
            return next.getComponent().getClassName();
        }
        return next.getAction() + (next.getData() != null ? " " + next.getDataString() : "");
    }

    /** Starts the activity the given one started last, with its intent, as the system would. */
    public static <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, next).setup().get();
        Screens.idle();
        return activity;
    }

    /** Switches this app's accessibility service and notification listener on or off in the settings. */
    public static void grant(boolean accessibility, boolean notifications) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibility ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? new ComponentName(app, MAccessibilityService.class).flattenToString() : "");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                notifications ? new ComponentName(app, NotificationService.class).flattenToString() : "");
    }
}
