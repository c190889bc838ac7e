/*
 * Stand-in for com.bytedance.sdk.openadsdk.TTAdNative of the CSJ ad SDK (not served by any
 * registry), written from the app's callers only (SplashActivity, util.AD). It is a plain
 * stand-in for the ad service that never fills an ad: every load answers on the main thread with
 * its fail/error callback, never with an ad.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    /**
     * Error code every load answers with: no ad was filled.
     */
    public static final int ERROR_CODE_NO_FILL = -1;

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    private static String noFillMessage(AdSlot adSlot) {
        return "no ad filled for slot " + adSlot.getCodeId();
    }

    /**
     * Answers onSplashLoadFail; the timeout is not needed because the answer is immediate.
     */
    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        final CSJAdError error = new CSJAdError(ERROR_CODE_NO_FILL, noFillMessage(adSlot));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFail(error);
            }
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        final String message = noFillMessage(adSlot);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_CODE_NO_FILL, message);
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        final String message = noFillMessage(adSlot);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_CODE_NO_FILL, message);
            }
        });
    }
}
