package cn.com.jalrenia.issland.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Rewarded and full-screen video ads from the CSJ ad SDK. PermissionsActivity loads one of each;
 * Main shows them. A loaded ad is shown once, and the next one is loaded when it closes. A
 * finished rewarded video unlocks the ad lock named by Constant.REWARD_VIDEO_PARM at the moment it
 * was shown.
 */
public class AD {

    // 穿山甲激励视频、全屏视频广告位
    private static final String TT_REWARD_VIDEO_SID = "887000001";
    private static final String TT_FULL_VIDEO_SID = "887000002";

    private static final String NO_AD_TOAST = "No ad is available right now, please try again later.";

    private static TTRewardVideoAd rewardVideoAd;
    private static TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Requests a rewarded video. On failure nothing is kept, so showRewardVideo finds no ad.
     */
    public static void loadRewardVideo(Context ctx) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TT_REWARD_VIDEO_SID)
                .build();
        TTAdSdk.getAdManager().createAdNative(ctx).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                rewardVideoAd = null;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
            }
        });
    }

    /**
     * Requests a full-screen video. On failure nothing is kept, so showFullVideoAd finds no ad.
     */
    public static void loadFullVideoAd(Context ctx) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TT_FULL_VIDEO_SID)
                .build();
        TTAdSdk.getAdManager().createAdNative(ctx).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                fullScreenVideoAd = null;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenVideoAd = ad;
            }
        });
    }

    /**
     * Shows the loaded rewarded video. The lock to clear is read now, because the caller sets
     * Constant.REWARD_VIDEO_PARM right before this call and may change it before the video ends.
     */
    public static void showRewardVideo(final Activity activity) {
        if (rewardVideoAd == null) {
            Toast.makeText(activity, NO_AD_TOAST, Toast.LENGTH_SHORT).show();
            return;
        }
        TTRewardVideoAd ad = rewardVideoAd;
        rewardVideoAd = null;
        final String lock = Constant.REWARD_VIDEO_PARM;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
                loadRewardVideo(activity);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify) {
                // Main.refreshAdIcon reads the lock as T.getSP(ctx, LOCK, LOCK.toLowerCase(), ...)
                // and hides the ad icon once it is "false".
                if (rewardVerify && !T.isBlank(lock)) {
                    T.putSP(activity, lock, lock.toLowerCase(), "false");
                }
            }
        });
        ad.showRewardVideoAd(activity);
    }

    /**
     * Shows the loaded full-screen video; it unlocks nothing, and without one nothing is shown.
     */
    public static void showFullVideoAd(final Activity activity) {
        if (fullScreenVideoAd == null) {
            return;
        }
        TTFullScreenVideoAd ad = fullScreenVideoAd;
        fullScreenVideoAd = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
                loadFullVideoAd(activity);
            }
        });
        ad.showFullScreenVideoAd(activity);
    }
}
