/*
 * Stand-in for com.bytedance.sdk.openadsdk.CSJSplashAd of the CSJ ad SDK (not served by any
 * registry), written from SplashActivity's calls only. The stand-in service never fills an ad, so
 * nothing ever implements this.
 */
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void setSplashAdListener(SplashAdListener listener);

    void showSplashView(ViewGroup container);
}
