package cn.com.jalrenia.issland.faststart;

import android.graphics.drawable.Drawable;

/**
 * One app offered on the fast start big island: its label, launcher icon and package name.
 * FastStartAdapter hands packageName to T.openThirdPartyApp.
 */
public class FastStart {
    private String name;
    private Drawable icon;
    private String packageName;

    public FastStart(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
