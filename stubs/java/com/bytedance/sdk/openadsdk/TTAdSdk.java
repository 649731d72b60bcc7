/** Stand-in for the ad SDK's entry point (not served by the registry): starts at once, no network. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();
    private static boolean started;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, Callback callback) {
        started = true;
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
