/*
 * Media session helpers for the island's music item.
 */
package cn.com.jalrenia.issland.util;

import android.media.session.MediaController;

import java.util.List;

public class MediaUtil {

    /**
     * The active session of the app that posted the notification, or the first session when that
     * app has none. The list must not be empty.
     */
    public static MediaController pickController(List<MediaController> controllers, String pkg) {
        for (MediaController controller : controllers) {
            if (controller.getPackageName().equals(pkg)) {
                return controller;
            }
        }
        return controllers.get(0);
    }
}
