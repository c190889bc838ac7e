/*
 * Stand-in for com.bytedance.sdk.openadsdk.TTFullScreenVideoAd of the CSJ ad SDK (not served by
 * any registry), with only what util.AD calls. The stand-in service never fills an ad, so nothing
 * ever implements this.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdClose();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);
}
