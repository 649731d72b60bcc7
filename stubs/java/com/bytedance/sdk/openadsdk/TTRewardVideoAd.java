/**
 * Stand-in for the ad SDK's reward video ad (not served by the registry): showing it "plays" the
 * whole video at once and reports its reward verified (unless rewardVerified is off, as when the ad
 * server refuses it); download settings are only kept.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    /** Whether the ad server verifies the reward of a watched video. */
    public static volatile boolean rewardVerified = true;

    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(rewardVerified, 1, "金币", 0, "");
        listener.onAdClose();
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }
}
