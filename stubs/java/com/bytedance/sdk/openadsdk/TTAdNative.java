/**
 * Stand-in for the ad SDK's ad loader (not served by the registry): every load succeeds on the
 * main looper with a plain placeholder view; nothing goes over the network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    /** How long a splash ad stays before it reports its time is over. */
    static final long SPLASH_SHOW_MILLIS = 3000;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The stub ignores the slot's code id and every load succeeds. The real SDK requests ads over
     * the network and may call onError instead.
     */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        handler.post(() -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(context, adSlot.getExpressViewWidth()));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /**
     * The timeout argument is ignored, and onError and onTimeout are never called. The real SDK
     * uses the timeout while it loads over the network.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        handler.post(() -> {
            TTSplashAd ad = new TTSplashAd(
                    AdPlaceholder.make(context, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onSplashAdLoad(ad);
            handler.postDelayed(ad::finishShow, SPLASH_SHOW_MILLIS);
        });
    }

    /**
     * Both cached callbacks fire right after the load callback. The real SDK reports caching only
     * once the video has downloaded.
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        handler.post(() -> {
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }
}
