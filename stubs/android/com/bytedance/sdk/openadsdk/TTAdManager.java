/*
 * Stand-in for com.bytedance.sdk.openadsdk.TTAdManager of the CSJ ad SDK (not served by any
 * registry), written from the app's callers only: it hands out TTAdNative loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
