/*
 * Gives screen sizes in pixels or dp for the splash ad; the pixel getters pass straight through to
 * T, and the dp values divide pixels by display density.
 */
package cn.com.jalrenia.issland.util;

import android.content.Context;

/**
 * Screen size and unit conversion, used for the splash ad sizes.
 */
public class UIUtil {

    /**
     * Divides pixel width by density, so 1080 px at density 3.0 gives 360 dp.
     */
    public static float getScreenWidthDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return context.getResources().getDisplayMetrics().widthPixels / density;
    }

    public static int getScreenWidthInPx(Context context) {
        return T.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return T.getScreenHeight(context);
    }

    /**
     * Returns an unrounded float, unlike T.dpTopx.
     */
    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
