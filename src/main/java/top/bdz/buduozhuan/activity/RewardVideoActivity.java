/*
 * Plays a rewarded video ad and credits gold coins for it. onCreate reads the reward type from the
 * intent, creates an ad loader and requests the video. When the ad loads, listeners are attached
 * and the video is shown. A verified reward credits the intent's type, the first bar click credits
 * CLICK_AD, and the first install credits INSTALL_AD. Each credit goes through addGold, which
 * calls the server and, on success, updates the local count and broadcasts UPDATE_GOLD_COUNT on
 * EventBus. A load error, close, completion, skip or playback error finishes the activity.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.UserUtil;

// 激励视频
@ContentView(R.layout.activity_reward_video)
public class RewardVideoActivity extends BaseActivity {

    /**
     * Created once in onCreate before loadAd runs. loadAd needs it to be non-null.
     */
    private TTAdNative mTTAdNative;
    private boolean mHasShowDownloadActive = false;
    private GoldType goldType = GoldType.MORE_VIDEO;
    /**
     * Makes repeated clicks on the ad bar credit CLICK_AD only once per activity instance. It also
     * suppresses the "click for more" toast in onRewardVerify after a click has been credited.
     */
    private boolean isAddOnclickGold = false;
    /**
     * Limits the install credit to one per activity instance, on top of the per-app flag kept in
     * preferences.
     */
    private boolean isAddInstallGold = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWihteWindowColor();
        // The default passed is MORE_VIDEO's code, so a caller that sends no "goldType" byte gets
        // MORE_VIDEO.
        goldType = GoldType.getByCode(getIntent().getByteExtra("goldType", GoldType.MORE_VIDEO.code));

        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        //step3:加载广告资源
        loadAd();
    }

    private void loadAd() {
        // TT 广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_REWARD_VIDEO_ID)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load closes the screen without any credit, returning the user to the
                // previous screen.
                finish();
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Listeners are attached before showRewardVideoAd is called, so no show, click or
                // reward event is emitted before they exist.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        showToastLong("恭喜你获得了20个金币，点击广告可多获得40个金币");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Only the first click credits. Example: two taps on the ad bar send one
                        // CLICK_AD request and show one toast.
                        if (!isAddOnclickGold) {
                            // 4：下载类广告
                            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                showToastLong("恭喜你共获得了60个金币，安装应用可多获得100个金币哦~~~");
                            } else {
                                showToastLong("恭喜你共获得了60个金币，完成页面可多获得100个金币哦~~~");
                            }
                            isAddOnclickGold = true;
                            addGold(GoldType.CLICK_AD);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        finish();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        finish();
                    }

                    @Override
                    public void onVideoError() {
                        finish();
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // An unverified reward gives neither a toast nor a credit.
                        if (!rewardVerify) {
                            return;
                        }
                        // The toast is shown only when no click credit has been given yet, but
                        // addGold(goldType) runs in both cases.
                        if (!isAddOnclickGold) {
                            showToastLong("恭喜你已获得20个金币，点击广告可以多获得40个金币");
                        }
                        addGold(goldType);
                    }

                    @Override
                    public void onSkippedVideo() {
                        finish();
                    }

                    //视频广告播放完成，达到了奖励条件
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        // The app name is stored as a preference key. A second install of the same
                        // app, even in a later session, shows a warning and returns before any
                        // credit. An empty or null name skips this check and falls through to the
                        // once-per-instance guard.
                        if(!TextUtils.isEmpty(appName)) {
                            // 是否安装过了
                            boolean isInstall = PreferenceUtil.getBool(appName, false);
                            if (isInstall) {
                                showToastLong("此应用你已安装过了，请勿重复安装哦~~~");
                                return;
                            }
                            PreferenceUtil.putBool(appName, true);
                        }
                        if (!isAddInstallGold) {
                            showToastLong("安装成功，获得共160个金币");
                            isAddInstallGold = true;
                            addGold(GoldType.INSTALL_AD);
                        }
                    }
                });
                // The ad is shown straight from the load callback, without waiting for
                // onRewardVideoCached.
                ad.showRewardVideoAd(RewardVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_bdz");
                Log.d("interactionType", "type:" + ad.getInteractionType());
            }
        });
    }

    /**
     * 添加金币
     */
    private void addGold(GoldType addType) {
        // Only WATCH_VIDEO increments the local TASK_VIDEO counter. This happens before the
        // request is sent, so the count rises even if the request fails.
        if (addType == GoldType.WATCH_VIDEO) {
            PreferenceUtil.addIntNum(PreferenceUtil.TASK_VIDEO, 1);
        }
        RequestParams requestParams = new RequestParams("https://app.api.sample-host.example//bdz/api/v1/gold/add-gold");
        // The server receives the type code, the user id and the coin count that the GoldType enum
        // holds for that type.
        requestParams.addBodyParameter("type", addType.code);
        requestParams.addBodyParameter("userId", UserUtil.getUserId());
        requestParams.addBodyParameter("count", addType.count);
        HttpUtil.get(this, requestParams, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                // The local gold total changes only in the success callback, and the
                // UPDATE_GOLD_COUNT event then lets subscribers refresh their display.
                UserUtil.addGold(addType.count);
                EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT));
            }
        });
    }
}
