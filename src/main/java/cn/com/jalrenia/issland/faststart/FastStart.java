package cn.com.jalrenia.issland.faststart;

import android.graphics.drawable.Drawable;

/**
 * One app offered on the fast start big island: its label, launcher icon and package name.
 * packages holds a single package name, which FastStartAdapter hands to T.openThirdPartyApp.
 */
public class FastStart {
    private String name;
    private Drawable icon;
    private String packages;

    public FastStart(String name, Drawable icon, String packages) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }
}
