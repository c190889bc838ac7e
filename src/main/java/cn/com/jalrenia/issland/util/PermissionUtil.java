package cn.com.jalrenia.issland.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

/**
 * Checks for the special permissions that are granted in system settings.
 */
public class PermissionUtil {

    /**
     * "Display over other apps".
     */
    public static boolean isOverlay(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Usage access (needed by fast start).
     */
    public static boolean isUsageStats(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * True when the device has the usage-access settings screen, so Main can send the user there.
     */
    public static boolean hasUsageAccessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
