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

    public FastStart() {
    }

    public FastStart(String name, Drawable icon, String packages) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }
}
