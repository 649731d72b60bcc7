/**
 * Stand-in for the ad SDK's splash ad (not served by the registry): a placeholder view that, a
 * fixed time after it is delivered, reports it was shown and that its time is over.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTSplashAd(View view) {
        this.view = view;
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /** Called by the loader when the splash time has passed. */
    void finishShow() {
        if (listener != null) {
            listener.onAdShow(view, getInteractionType());
            listener.onAdTimeOver();
        }
    }
}
