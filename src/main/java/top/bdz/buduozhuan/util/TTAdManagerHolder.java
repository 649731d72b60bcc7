/*
 * Initializes the ad SDK with the app id from Constants and a fixed app name, and exposes the
 * SDK's manager. init reports completion through the supplied callback.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 广告SDK的初始化与获取
 */
public class TTAdManagerHolder {

    private static final String APP_NAME = "走路就能赚钱";

    public static void init(Context context, TTAdSdk.Callback callback) {
        TTAdSdk.init(context, buildConfig(), callback);
    }

    /**
     * 广告管理对象，初始化之前也可以用来创建 TTAdNative
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildConfig() {
        // Only the app id and name are set; every other option keeps the builder's defaults.
        return new TTAdConfig.Builder()
                .appId(Constants.TT_APP_ID)
                .appName(APP_NAME)
                .build();
    }
}
