/*
 * Stand-in for com.bytedance.sdk.openadsdk.TTRewardVideoAd of the CSJ ad SDK (not served by any
 * registry), with only what util.AD calls. The stand-in service never fills an ad, so nothing ever
 * implements this.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        /**
         * The user watched enough of the video to earn the reward when rewardVerify is true.
         */
        void onRewardVerify(boolean rewardVerify);
    }

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);
}
