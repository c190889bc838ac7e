package cn.com.jalrenia.issland;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationService;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What a tap started, and the system switches the island needs. */
public final class Clicks {
    private Clicks() {
    }

    /** The next started activity: its class name, else its action (and data). */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next.getComponent() != null) {
            return next.getComponent().getClassName();
        }
        return next.getAction() + (next.getData() != null ? " " + next.getDataString() : "");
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
