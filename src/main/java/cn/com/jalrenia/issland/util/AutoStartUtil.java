/*
 * Tries a fixed table of explicit components, in order, and starts the first one the package
 * manager can resolve, so only one screen opens. When no entry resolves on the device, it opens
 * the standard app-details settings page for this package instead. Every intent carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package cn.com.jalrenia.issland.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the phone maker's "auto start" management screen.
 */
public class AutoStartUtil {

    // Known auto-start screens (package, activity), tried in order.
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /**
     * Opens the first auto-start screen this device has; without one, this app's details page in
     * system settings.
     */
    public static void startToAutoStartSetting(Context context) {
        // Order matters: on a device that has several listed components, such as two Huawei
        // screens, the earlier entry wins.
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(screen[0], screen[1]));
            // NEW_TASK lets a non-Activity context, such as a service or the application, start
            // the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolution first keeps startActivity from throwing
            // ActivityNotFoundException for another maker's component.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return;
            }
        }
        // Reached only when none of the table entries resolves on this device.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
