/*
 * Runs a spin of an eight-slot prize panel, capped by a usage counter, and tops up spins through
 * rewarded video ads; a banner ad sits at the bottom when ads are enabled. Two preference counters
 * drive it: LOTTERY_COUNT holds the spins left, and reads default to defaultCount, while
 * LOTTERY_USE_COUNT counts spins used, with play refused at 10. A spin decrements the first
 * counter, increments the second and starts the panel. Three seconds later it picks a random slot,
 * stops the panel there and credits the mapped GoldType both locally and on the server. When no
 * spins are left, a prompt offers a rewarded video whose callbacks add spins.
 */
package top.bdz.buduozhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.refactor.lib.colordialog.PromptDialog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DislikeDialog;
import top.bdz.buduozhuan.dialog.GoldDialog;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DensityUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.view.LuckyMonkeyPanelView;

@ContentView(R.layout.activity_lottery)
public class LotteryActivity extends BaseActivity {

    private LuckyMonkeyPanelView lucky_panel;
    private Button btn_action;

    @ViewInject(R.id.count_tv)
    private TextView countTv;
    @ViewInject(R.id.get_lottery_count_tv)
    private TextView getLotteryCountTv;
    @ViewInject(R.id.lottery_express_container)
    private FrameLayout lotteryExpressContainer;

    /**
     * Maps each panel slot index to its reward. nextInt(8) yields 0 to 7, and every value has an
     * entry, so the lookup never returns null. For example, result 4 pays LOTTERY_90.
     */
    private static Map<Integer, GoldType> goldCountMap = new HashMap<Integer, GoldType>() {{
        put(0, GoldType.LOTTERY_1);
        put(1, GoldType.LOTTERY_10);
        put(2, GoldType.LOTTERY_20);
        put(3, GoldType.LOTTERY_5);
        put(4, GoldType.LOTTERY_90);
        put(5, GoldType.LOTTERY_70);
        put(6, GoldType.LOTTERY_50);
        put(7, GoldType.LOTTERY_40);
    }};

    private TTAdNative mTTAdNative;
    /**
     * Set on the first download-progress callback from either the banner or the reward ad. It is
     * reset only by the reward ad's onIdle.
     */
    private boolean mHasShowDownloadActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        lucky_panel = findViewById(R.id.lucky_panel);
        btn_action = findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 is treated as not logged in, and the tap goes to LoginActivity
                // instead.
                if (UserUtil.getUserId() == 0) {
                    startActivity(new Intent(LotteryActivity.this, LoginActivity.class));
                    return;
                }

                // The checks run in a fixed order: login, then the usage cap, then the spins left,
                // then whether the panel is already running. A capped user is therefore never
                // offered a video.
                int useCount = PreferenceUtil.getInt(PreferenceUtil.LOTTERY_USE_COUNT, 0);
                if (useCount >= 10) {
                    showToast("今天的抽取次数已经使用完毕了，明天再来吧~~");
                    return;
                }

                int count = PreferenceUtil.getInt(PreferenceUtil.LOTTERY_COUNT, defaultCount);

                // With no spins left, the tap offers a rewarded video instead of spinning.
                if (count < 1) {
                    showWatchVideo();
                    return;
                }

                // Taps while the panel is spinning are ignored, so a double tap cannot consume two
                // spins.
                if (!lucky_panel.isGameRunning()) {

                    PreferenceUtil.addIntNum(PreferenceUtil.LOTTERY_USE_COUNT, 1);

                    // The label is set from the value just read, minus one, rather than reread.
                    // For example, 3 left shows 2.
                    countTv.setText((count - 1) + "");
                    lucky_panel.startGame();

                    PreferenceUtil.subIntNum(PreferenceUtil.LOTTERY_COUNT, 1, defaultCount);

                    // 3 秒后随机停在一个奖项上并发放金币
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The result is picked only now, after the 3-second spin, with each
                            // slot equally likely (1 in 8).
                            int result = new Random().nextInt(8);
                            Log.e("LuckyMonkeyPanelView", "====stay===" + result);
                            lucky_panel.tryToStop(result);

                            GoldType goldType = goldCountMap.get(result);

                            addGold(goldType);
                        }
                    },3000);

                }
            }
        });

        // Created whether or not ads are shown, because loadAd uses it from the video prompt.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        // When ads are off, the banner container is hidden and no banner is requested.
        if (!Constants.SHOW_AD) {
            lotteryExpressContainer.setVisibility(View.GONE);
        } else {

            loadExpressAd();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last loaded banner is held in mTTAd, so that is the one destroyed.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reward-ad callbacks update only the preference, not this label. Rereading here shows
        // spins added while the ad screen was on top.
        int count = PreferenceUtil.getInt(PreferenceUtil.LOTTERY_COUNT, defaultCount);
        countTv.setText(count + "");

        // When ads are off, the "get more spins" link is hidden.
        if (!Constants.SHOW_AD) {
            getLotteryCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * The prize is credited locally and its dialog shown before the request is sent.
     * UserUtil.addGold and the UPDATE_GOLD_COUNT event happen only when the server call succeeds.
     */
    private void addGold(final GoldType goldType) {
        PreferenceUtil.addIntNum(PreferenceUtil.REWARD_GOLD_COUNT, goldType.count);
        goldDialog.showDialog(this, goldType);

        RequestParams requestParams = new RequestParams("https://app.api.example//bdz/api/v1/gold/add-gold");
        requestParams.addBodyParameter("type", goldType.code);
        requestParams.addBodyParameter("userId", UserUtil.getUserId());
        requestParams.addBodyParameter("count", goldType.count);
        HttpUtil.get(LotteryActivity.this, requestParams, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                UserUtil.addGold(goldType.count);
                // Other subscribers can refresh their gold display from this event.
                EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT));
            }
        });
    }

    @Event({R.id.back_iv, R.id.get_lottery_count_tv})
    private void pageClickEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.get_lottery_count_tv:

                showWatchVideo();


                break;
        }
    }

    /**
     * The positive button starts loading the rewarded video and closes the prompt. The video
     * appears later, from the load callback.
     */
    public void showWatchVideo() {

        PromptDialog promptDialog = new PromptDialog(this);
        promptDialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("获取抽奖次数")
                .setContentText("观看视频广告即可获取2次免费的抽取机会哦~~")
                .setPositiveListener("免费获取", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        loadAd();

                        dialog.dismiss();
                    }
                }).show();

    }

    //======================================新广告=====================================================
    private long startTime = 0;
    private List<View> ttViews = new ArrayList<>();

    private TTNativeExpressAd mTTAd;
    /**
     * Holds the number of banners returned, minus one for each render failure.
     */
    int count = 0;

    /**
     * 加载Banner广告
     */
    private void loadExpressAd() {
        // Guards the case where creating the ad loader returned null.
        if (mTTAdNative == null) {
            return;
        }

        // 单位是dp
        DensityUtil utils = new DensityUtil(this);
        // Requests a banner as wide as the screen, with the width converted from pixels to dp.
        float expressViewWidth = utils.px2dip(utils.getScreenWidth());
        float expressViewHeight = 0; // set to 0,根据渲染的view的图片变通

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_HOME_BOTTOM_BANNER_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();

        // A load error is ignored, which leaves the container empty.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                count = ads.size();

                // Each returned ad gets listeners and is rendered. mTTAd ends up holding the last
                // one. Its view is added only once rendering succeeds.
                for (int i = 0; i < ads.size(); i++) {
                    mTTAd = ads.get(i);
                    bindAdListener(mTTAd);
                    startTime = System.currentTimeMillis();
                    mTTAd.render();
                }
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                count--;
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {

                //返回view的宽高 单位 dp
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                // Removing before adding keeps the same view from being added twice. addView
                // throws if the view already has a parent.
                lotteryExpressContainer.removeView(view);
                lotteryExpressContainer.addView(view);
            }
        });
        // Passing false selects the SDK's default dislike popup. Choosing a reason there clears
        // the container.
        bindDislike(ad, false);
        // Only download-type ads get a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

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
            }
        });
    }

    /**
     * With customStyle true, a DislikeDialog is built from the ad's filter words, and nothing is
     * attached when there are none. With false, the default popup is used.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                lotteryExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //======================================激励广告===========================================


    private boolean isAddOnclickGold = false;
    private boolean isAddInstallGold = false;
    /**
     * The spin count assumed before LOTTERY_COUNT is first written: 3 with ads, 10 without. It is
     * fixed when the activity object is constructed.
     */
    private int defaultCount = Constants.SHOW_AD ? 3 : 10;
    /**
     * One dialog instance is reused for every prize.
     */
    private GoldDialog goldDialog = new GoldDialog();

    /**
     * Flags are reset first so that bonuses from an earlier video cannot block this one. The slot
     * passes the invite code as the user id and asks for a vertical video.
     */
    private void loadAd() {

        isAddOnclickGold = false;
        isAddInstallGold = false;

        AdSlot adSlot =
                new AdSlot.Builder()
                        .setCodeId(Constants.TT_REWARD_LOTTERY_ID) //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setUserID(UserUtil.inviteCode())
                        .setMediaExtra("media_extra")
                        .setOrientation(TTAdConstant.VERTICAL)
                        .build();



        // Loading is asynchronous. The video is shown from onRewardVideoAdLoad, and a failure only
        // shows a toast.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                showToast("广告加载失败，请稍后再试~~~");
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {

                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        showToastLong("悄悄告诉你点击广告还可多获得2次抽奖机会哦~~");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // The first click adds 2 spins. The value is read with defaultCount, so an
                        // unset key starts from that default. For example, 1 left becomes 3.
                        if (!isAddOnclickGold) {
                            if (ttRewardVideoAd.getInteractionType()==TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                                showToastLong("已新增4次抽奖，完成安装后会再奖励2次抽奖哦~~");
                            }
                            PreferenceUtil.putInt(PreferenceUtil.LOTTERY_COUNT, PreferenceUtil.getInt(PreferenceUtil.LOTTERY_COUNT, defaultCount) + 2);
                            isAddOnclickGold = true;
                        }
                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // A verified reward adds 2 spins whether or not the ad was clicked. The
                        // toast suggesting a click appears only when no click has been paid yet.
                        if (!rewardVerify) {
                            return;
                        }
                        PreferenceUtil.putInt(PreferenceUtil.LOTTERY_COUNT, PreferenceUtil.getInt(PreferenceUtil.LOTTERY_COUNT, defaultCount) + 2);
                        if (!isAddOnclickGold) {
                            showToast("已新增2次抽奖，点击广告会再奖励2次抽奖哦~~");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resets the shared download flag when the download goes idle.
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
                    public void onInstalled(String fileName, String appName) {
                        // The first install adds 2 more spins. A click, a verified reward and an
                        // install each add 2. For example, 0 becomes 6 when all three happen once.
                        if (!isAddInstallGold) {
                            showToastLong("完成安装，已新增6次抽奖");
                            isAddInstallGold = true;
                            PreferenceUtil.putInt(PreferenceUtil.LOTTERY_COUNT, PreferenceUtil.getInt(PreferenceUtil.LOTTERY_COUNT, defaultCount) + 2);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }
                });



                // Shown under a custom scene name as soon as the video has loaded.
                ttRewardVideoAd.showRewardVideoAd(LotteryActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_bdz");

                Log.d("interactionType", "type:" + ttRewardVideoAd.getInteractionType());



            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }

        });
    }
}
