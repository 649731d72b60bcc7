/*
 * Holds state for a rewarded-video ad helper: a flag for whether download progress has been shown
 * and a TTAdNative loader, plus a static entry point that takes a Context.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * @Description: 激励视频封装工具
 */

public class TTUtil {

    //是否强制已经显示下载
    private boolean mHasShowDownloadActive = false;

    private TTAdNative mTTAdNative;

    public static void showRewardVideo(Context context){
    }

}
