/*
 * Stand-in for the CSJ (Pangle China) ad SDK entry point com.bytedance.sdk.openadsdk.TTAdSdk, which
 * no registry serves. Written from the app's callers only (Tuotuoapp.appInit, SplashActivity,
 * util.AD). This stand-in never fills an ad: every load answers with its fail/error callback.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager sAdManager;

    /**
     * Sets up the ad service. Safe to call more than once.
     */
    public static void init(Context context) {
        getAdManager();
    }

    public static synchronized TTAdManager getAdManager() {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
        return sAdManager;
    }
}
