package cn.com.jalrenia.issland;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.services.MAccessibilityService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the feature islands: the app as a user who accepted the privacy policy starts it, and the island. */
public final class FeatureIsland {
    private FeatureIsland() {
    }

    /**
     * Starts the SDKs through Tuotuoapp.appInit for this test's application. Its once-per-process flag and Parse's
     * set-up outlive a test in this JVM, so both are reset first.
     */
    public static void initApp() throws Exception {
        Field isInit = Tuotuoapp.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, false);
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        Tuotuoapp.appInit(RuntimeEnvironment.getApplication());
    }

    /**
     * The island service as the system starts it once the user enabled it. Its overlay windows are shown as on a
     * phone: Robolectric reports windows as hidden unless asked otherwise (then views in them, such as the to-do
     * countdown, stop as in a hidden window).
     */
    public static MAccessibilityService startIsland() throws Exception {
        freshBroadcasts();
        MAccessibilityService.list_small_island.clear();
        MAccessibilityService.list_big_island.clear();
        MAccessibilityService service = Robolectric.setupService(MAccessibilityService.class);
        String visible = System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            service.onServiceConnected();
        } finally {
            if (visible == null) {
                System.clearProperty("robolectric.areWindowsMarkedVisible");
            } else {
                System.setProperty("robolectric.areWindowsMarkedVisible", visible);
            }
        }
        Screens.idle();
        return service;
    }

    /**
     * LocalBroadcastManager's instance lives as long as the JVM and still holds the receivers of island services
     * that earlier tests started: a fresh one sends to this test's service only.
     */
    public static void freshBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The small island's item view for the given position, once bound. */
    public static View smallItem(MAccessibilityService service, int position) {
        RecyclerView.ViewHolder holder = service.rv_island_small.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A tap on a settings toggle (its listener only acts on a pressed button). */
    public static void tap(CompoundButton toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
        Screens.idle();
    }

    /** Builds the activity the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
