/*
 * Exercises PermissionsActivity: on a first visit, the activation dialog, the guide overlay, each
 * toggle's permission request or settings dialog, and the help and navigation links. A second test
 * starts with the first-visit value already "false", then checks that cancelling a dialog or a
 * permanent denial turns the toggle back off, and that a resume reads the system state into every
 * toggle. Outcomes are read from Robolectric shadows: the last permission request, the started
 * intents and the latest dialog.
 */
package com.talvelor.activites;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.jalrenia.issland.Help;
import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.activation.Activation;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;
import lib.cbz.com.innerguideviewlib.InnerGuideView;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static cn.com.jalrenia.issland.Clicks.grant;
import static cn.com.jalrenia.issland.Clicks.started;
import static cn.com.jalrenia.issland.FeatureIsland.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission screen as Home's start button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the dialog's view with this text and runs queued work, so the outcome can be checked
     * at once.
     */
    private static void press(Dialog dialog, String text) {
        Screens.findByText(dialog.getWindow().getDecorView(), text).performClick();
        Screens.idle();
    }

    /**
     * The guide, when shown, is the last child of the decor view; returns null otherwise, so a
     * test can assert it is gone.
     */
    private static View guide(PermissionsActivity perm) {
        ViewGroup decor = (ViewGroup) perm.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof InnerGuideView ? top : null;
    }

    @Test
    public void firstVisitGuidesAndEachControlOpensWhatItSays() {
        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        Dialog activation = ShadowDialog.getLatestDialog();
        String content = ((TextView) activation.findViewById(R.id.dialog_activation_content)).getText().toString();
        // The dialog text is checked for the app name and against a literal run of dollar signs.
        assertTrue(content.contains(perm.getString(R.string.app_name)) && !content.contains("$$$$$$$"));
        activation.findViewById(R.id.bt_cancel).performClick();
        assertFalse(activation.isShowing());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10) dismisses the guide, after which the first-visit value
        // reads "false".
        guide(perm).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(guide(perm));
        assertEquals("false", T.getSP(perm, "IS_FIRST_TIME_PERMISSION", "is_first_time_permission", null));

        ShadowActivity shadow = shadowOf(perm);
        tap(perm.findViewById(R.id.toggle_phonestate));
        // Request codes 15 (phone state) and 16 (the BLUETOOTH_PERMISSION group) are what the
        // activity sends; the second test delivers its denial with 15.
        assertEquals(15, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, perm.findViewById(R.id.enable__bluetooth_access_rl).getVisibility());
        tap(perm.findViewById(R.id.toggle_bluetooth_access));
        assertEquals(16, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(PermissionsActivity.BLUETOOTH_PERMISSION, shadow.getLastRequestedPermission().requestedPermissions);

        // Accessibility and notification access can't be asked for at run time, so each tap shows
        // a dialog whose allow button opens the matching system settings screen.
        tap(perm.findViewById(R.id.toggle_enable));
        press(ShadowDialog.getLatestDialog(), perm.getString(R.string.allow));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(perm));
        tap(perm.findViewById(R.id.toggle_notification_access));
        press(ShadowDialog.getLatestDialog(), perm.getString(R.string.allow));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started(perm));

        // The auto-start button opens Activation, not a system screen.
        perm.findViewById(R.id.permission_auto_start_btn).performClick();
        assertEquals(Activation.class.getName(), started(perm));
        // links and pages are parallel arrays: the i-th link must start Help with the i-th URL in
        // help_url, so they must be edited together.
        int[] links = {R.id.tv_why_auto_quit, R.id.tv_why_disable_notif, R.id.permission_help,
                R.id.permission_help_tutorial_start};
        String[] pages = {Constant.HELP_URL_ACTIVATION, Constant.HELP_URL_NOTIF, Constant.HELP_URL_QA,
                Constant.HELP_URL_START};
        for (int i = 0; i < links.length; i++) {
            perm.findViewById(links[i]).performClick();
            // peek leaves the intent queued for the next line to read.
            assertEquals(pages[i], shadow.peekNextStartedActivity().getStringExtra("help_url"));
            assertEquals(Help.class.getName(), started(perm));
        }

        // Next goes on to Main and finishes this screen.
        perm.findViewById(R.id.next_btn).performClick();
        assertEquals(Main.class.getName(), started(perm));
        assertTrue(perm.isFinishing());
    }

    @Test
    public void resumeRereadsTheSystemAndCancelOrDenialSetsTogglesBack() {
        T.putSP(app, "IS_FIRST_TIME_PERMISSION", "is_first_time_permission", "false");
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity perm = controller.get();
        // With the first-visit value already "false", neither the guide nor the activation dialog
        // appears.
        assertNull(guide(perm));
        assertNull(ShadowDialog.getLatestDialog());
        ToggleButton accessibility = perm.findViewById(R.id.toggle_enable);
        ToggleButton notif = perm.findViewById(R.id.toggle_notification_access);
        ToggleButton phone = perm.findViewById(R.id.toggle_phonestate);

        // Cancel puts the tapped toggle back to the real (off) state and opens nothing.
        tap(accessibility);
        // The toggle is already on right after the tap, before the dialog is answered; cancel must
        // set it back.
        assertTrue(accessibility.isChecked());
        press(ShadowDialog.getLatestDialog(), perm.getString(R.string.cancel));
        assertFalse(accessibility.isChecked());
        tap(notif);
        press(ShadowDialog.getLatestDialog(), perm.getString(R.string.cancel));
        assertFalse(notif.isChecked());
        // Neither cancel started anything.
        assertNull(shadowOf(perm).getNextStartedActivity());

        // A permanent denial sets the toggle back and offers the app's settings screen.
        tap(phone);
        // The denial is delivered by hand; with no rationale to show, easypermissions counts it as
        // permanent and starts its settings dialog through AppSettingsDialogHolderActivity.
        perm.onRequestPermissionsResult(15, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(phone.isChecked());
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(perm).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Granted in the system: the next resume reads every one back in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        grant(true, true);
        // Pause then resume runs onResume again, which must read each permission back and check
        // all three toggles.
        controller.pause().resume();
        assertTrue(phone.isChecked() && accessibility.isChecked() && notif.isChecked());
    }
}
