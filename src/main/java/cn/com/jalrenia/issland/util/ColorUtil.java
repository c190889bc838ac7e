package cn.com.jalrenia.issland.util;

import android.graphics.Color;

/**
 * Colour helpers for the island's shadow and pickers.
 */
public class ColorUtil {

    /**
     * Moves each RGB channel of color towards white by ratio (0 keeps it, 1 gives white) and keeps
     * its alpha.
     */
    public static int getBiWhiteColor(int color, float ratio) {
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * ratio);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * ratio);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * ratio);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * The same colour with its alpha replaced (0..255).
     */
    public static int modifyAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
