/*
 * Runs the launcher activity under Robolectric with native graphics, backed by a local HTTP server
 * that answers with a fixed config JSON, and reports what the screen shows. The run starts the
 * server, points Constant.APP_SERVER_URL at it, builds SplashActivity, and with the start.accept
 * property set clicks the privacy dialog's allow button and builds whichever activity the splash
 * then started. It prints the visible texts through Screens and draws the screen, with any open
 * dialog over it, into a PNG. The server is stopped in finally, so a failure midway still frees
 * its port.
 */
package cn.com.jalrenia.issland;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.com.jalrenia.issland.util.Constant;
import stubs.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app from its launcher activity as a fresh install would, with the config stand-in on this
 * machine, prints the visible texts of the screen it reaches and saves target/start.png (see README).
 * With -Dstart.accept=true it accepts the privacy dialog and follows the app to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, so the URL is read back from the server
        // instead of being fixed.
        HttpServer server = ConfigServer.start(0, "{\"ad\":\"true\",\"noadvalue\":\"0\"}");
        // Assigned before the activity is built, so its setup already sees the local address.
        Constant.APP_SERVER_URL = ConfigServer.url(server);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start and resume, so a dialog shown on
            // launch already exists when it returns.
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // Null if launch showed no dialog; the branches below check for that.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Boolean.getBoolean is true only when the system property is set to the text "true".
            if (Boolean.getBoolean("start.accept") && dialog != null) {
                Screens.findByText(dialog.getWindow().getDecorView(),
                        screen.getString(R.string.dialog_yinsi_allow)).performClick();
                final Activity splash = screen;
                // The allowed click may start the next screen from posted or background work, so
                // this polls with the main looper idled for up to ten seconds; peek leaves the
                // intent queued for the next line.
                Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
                Intent next = shadowOf(splash).getNextStartedActivity();
                // The started intent's class name picks the activity to build, and passing the
                // intent itself carries over its extras.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                // The dialog belonged to the splash, so clearing it keeps it from being printed or
                // drawn over the new screen.
                dialog = null;
            }
            // Runs pending posts so the texts and drawing reflect the settled screen.
            Screens.idle();
            View decor = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : Screens.texts(decor)) {
                System.out.println("  " + text);
            }
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                for (String text : Screens.texts(dialog.getWindow().getDecorView())) {
                    System.out.println("  " + text);
                }
                // The activity's decor sets the canvas size and the dialog's decor is centred on
                // top of it.
                Screens.savePng(new File("target/start.png"), decor, dialog.getWindow().getDecorView());
            } else {
                Screens.savePng(new File("target/start.png"), decor);
            }
            System.out.println("Saved target/start.png");
        } finally {
            // stop(0) returns without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
