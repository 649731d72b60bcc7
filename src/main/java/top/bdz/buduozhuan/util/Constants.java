/*
 * Holds app-wide mutable state and fixed keys as public static fields, which other classes read
 * and write directly with no synchronization. It also has a helper that opens the reward video
 * screen. The channel, ad switch, server config, login flag, step count, share state and location
 * strings live here for the life of the process and return to their initial values when the
 * process restarts.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import top.bdz.buduozhuan.activity.RewardVideoActivity;

/**
 * @Description: 全局常量与运行时配置
 */
public class Constants {

    /**
     * 渠道，BootApp 按 manifest 的 UMENG_CHANNEL 设置
     */
    public static String CHANNEL = "default";
    public static String CHANNEL_SIMPLE = "default";

    /**
     * 是否展示广告
     */
    public static boolean SHOW_AD = true;

    /**
     * 服务器参数（user/load-config 的 data），原文存在 ALL_CONFIG_INFO
     */
    public static JSONObject SERVER_CONFIG_DATA = new JSONObject();
    /**
     * Kept in step with SERVER_CONFIG_DATA by whatever code loads the config; nothing in this
     * class links the two fields.
     */
    public static String ALL_CONFIG_INFO = "";

    /**
     * 刚登录，主页需要重新拉取服务器参数
     */
    public static boolean IS_NEW_LOGIN = false;

    /**
     * 当前步数
     */
    public static int CUR_STEPS_COUNT = 0;

    /**
     * 分享任务：1 去分享，0 分享完成待领取
     */
    public static int SHARE_TAG = 1;

    /**
     * 定位信息
     */
    public static String IP_INFO = "";
    public static String IP_CITY = "";
    public static String S_CITY = "";

    /**
     * 微信
     */
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    public static final String WX_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * 穿山甲广告位
     */
    public static final String TT_APP_ID = "YOUR_TT_APP_ID";
    public static final String TT_KAIPING_ID = "YOUR_SPLASH_ID";
    public static final String TT_HOME_BOTTOM_BANNER_ID = "YOUR_BANNER_ID";
    public static final String TT_PK_BOTTOM_BANNER_ID = "YOUR_PK_BANNER_ID";
    public static final String TT_DIALOG_BANNER_ID = "YOUR_DIALOG_BANNER_ID";
    public static final String TT_REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_ID";
    public static final String TT_REWARD_VIDEO_WIN_ID = "YOUR_REWARD_WIN_ID";
    public static final String TT_REWARD_BROKEN_ID = "YOUR_REWARD_BROKEN_ID";
    public static final String TT_REWARD_LOTTERY_ID = "YOUR_REWARD_LOTTERY_ID";

    /**
     * 看激励视频领金币，goldType 为 GoldType 的 code
     */
    public static void goWatchVideo(Context context, byte goldType) {
        Intent intent = new Intent(context, RewardVideoActivity.class);
        // Passed as a byte extra, so the receiving activity must read it with getByteExtra under
        // the key goldType.
        intent.putExtra("goldType", goldType);
        context.startActivity(intent);
    }
}
