/*
 * Runs a prize wheel that awards device fragments or gold, gated by login, a spin counter kept in
 * preferences, and a free-spin flag that a rewarded video can set again. Before each spin, the
 * wheel's rotateBefore hook checks those gates and picks a target slot with getRandom. rotateEnd
 * passes the landed position to doTurnResult, which records the prize on the server and bumps the
 * on-screen count. The four count TextViews hold text of the form "n/10" and double as state:
 * loadBrokenData refills them from the server on every onResume, and getRandom and countAddOne
 * parse them back. A banner express ad fills the bottom container when Constants.SHOW_AD is set.
 */
package top.bdz.buduozhuan.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cretin.www.wheelsruflibrary.listener.RotateListener;
import com.cretin.www.wheelsruflibrary.view.WheelSurfView;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.dialog.DislikeDialog;
import top.bdz.buduozhuan.dialog.GoldDialog;
import top.bdz.buduozhuan.enums.BrokenType;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DensityUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.RandomStr;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 说明:碎片合成
 */
@ContentView(R.layout.activity_broken)
public class BrokenActivity extends BaseActivity {

    private static final int HANDLER_TURN_RESULT = 101;

    @ViewInject(R.id.wheelSurfView)
    private WheelSurfView wheelSurfView;

    @ViewInject(R.id.simpleMarqueeView)
    private SimpleMarqueeView simpleMarqueeView;

    /**
     * Each count view shows "n/10"; isCanAdd and countAddOne parse the number before the slash, so
     * any other text makes Integer.parseInt throw NumberFormatException.
     */
    @ViewInject(R.id.p30_count_tv)
    private TextView p30CountTv;
    @ViewInject(R.id.headset_count_tv)
    private TextView headSetCountTv;
    @ViewInject(R.id.weigh_count_tv)
    private TextView weighCountTv;
    @ViewInject(R.id.xiaomi_count_tv)
    private TextView xiaomiCountTv;


    /**
     * Holds the rendered banner view; it is hidden when ads are off and emptied when the user
     * picks a dislike reason.
     */
    @ViewInject(R.id.broken_express_container)
    private FrameLayout brokenExpressContainer;

    private View rootView;

    /**
     * A single dialog instance is reused for every gold prize and dismissed in onDestroy.
     */
    GoldDialog goldDialog = new GoldDialog();
    /**
     * Set when the activity was opened with source "widget"; goBack then starts MainActivity
     * before finishing, so backing out lands there.
     */
    private boolean isWeidget = false;
    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        initUi();
        // Calling equalsIgnoreCase on the literal also covers a missing extra: getStringExtra
        // gives null, which compares as false.
        if ("widget".equalsIgnoreCase(getIntent().getStringExtra("source"))) {
            isWeidget = true;
        }
        // Created before either ad path runs; loadAd relies on it being set here when a spin asks
        // for a video.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        if(!Constants.SHOW_AD){
            brokenExpressContainer.setVisibility(View.GONE);
        }else{
            loadExpressAd();
        }

    }

    private void initUi() {
        // A null marquee means view injection did not bind the layout; the page shows a toast and
        // closes before touching the wheel.
        if (simpleMarqueeView == null) {
            showToast("抽奖暂时不可用，请稍后再试");
            finish();
            return;
        }
        List<String> messages = RandomStr.getBrokenStr();
        SimpleMF simpleMF = new SimpleMF<String>(this);
        simpleMF.setData(messages);
        simpleMarqueeView.setMarqueeFactory(simpleMF);
        simpleMarqueeView.startFlipping();
        // This listener is the control path for a spin: rotateBefore decides whether and where to
        // spin, and rotateEnd applies the prize.
        wheelSurfView.setRotateListener(new RotateListener() {

            @Override
            public void rotating(ValueAnimator valueAnimator) {
            }

            @Override
            public void rotateEnd(int position, String des) {
                // doTurnResult maps this position as a 1-7 slot number, the same range getRandom
                // produces.
                doTurnResult(position);
            }

            @Override
            public void rotateBefore(ImageView goImg) {
                // When goLogin returns false, no spin starts.
                if (!goLogin()) {
                    return;
                }
                // Once the stored counter reaches 10, no further spin starts; each branch below
                // that starts a spin also adds 1 to it.
                if (PreferenceUtil.getInt(PreferenceUtil.BROKEN_COUNT, 0) >= 10) {
                    showToast("今天的抽取次数已经使用完毕了，明天再来吧~~");
                    return;
                }
                // Without ads there is no free-spin gate, so each spin only needs the counter to
                // be below 10.
                if(!Constants.SHOW_AD){
                    wheelSurfView.startRotate(getRandom());
                    PreferenceUtil.addIntNum(PreferenceUtil.BROKEN_COUNT, 1);
                    return;
                }
                // The flag defaults to true, so the first spin needs no video. It is cleared as
                // the spin starts and set again only by a verified reward in loadAd.
                boolean isFree = PreferenceUtil.getBool(PreferenceUtil.IS_FREE_BROKEN, true);
                if (isFree) {
                    wheelSurfView.startRotate(getRandom());
                    PreferenceUtil.putBool(PreferenceUtil.IS_FREE_BROKEN, false);
                    PreferenceUtil.addIntNum(PreferenceUtil.BROKEN_COUNT, 1);
                } else {
                    // Without a free spin, this dialog offers a rewarded video. Confirming only
                    // calls loadAd; the spin itself needs another tap once the flag is true again.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrokenActivity.this);
                    alertDialog.setTitle("温馨提示");
                    alertDialog.setMessage("每天可免费抽取一次，观看视频可以继续免费抽取碎片，每天最多抽取10次");
                    alertDialog.setPositiveButton("免费获取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAd();
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the page, so counts are reloaded from the server, for example
        // after a video, replacing any local increments made by countAddOne.
        loadBrokenData();
    }

    @Event({
            R.id.back_iv,
            R.id.broken_rule_tv,
            R.id.p30_rl,
            R.id.headset_rl,
            R.id.weigh_rl,
            R.id.xiaomi_rl
    })
    private void onPageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                goBack();
                break;
            // The rule dialog cannot be dismissed by touching outside it and has a single confirm
            // button.
            case R.id.broken_rule_tv:
                CBDialogBuilder builder = new CBDialogBuilder(BrokenActivity.this);
                builder.setTouchOutSideCancelable(false)
                        .showCancelButton(false)
                        .setTitle("碎片规则")
                        .setView(R.layout.dialog_broken_layout)
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                        .setConfirmButtonText("我明白了")
                        .setCancelButtonTextColor(R.color.red_btn_bg_color)
                        .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                        .setDialoglocation(10)
                        .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                            @Override
                            public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                                // A whichBtn of 0 is the only case handled; it stores SHOW_LICENCE
                                // as true.
                                if (whichBtn == 0) {
                                    PreferenceUtil.putBool(PreferenceUtil.SHOW_LICENCE, true);
                                }
                            }
                        })
                        .create().show();
                break;
            // The four prize tiles always answer with the same not-enough toast; no count is
            // checked here.
            case R.id.p30_rl:
            case R.id.headset_rl:
            case R.id.weigh_rl:
            case R.id.xiaomi_rl:
                showToast("碎片还没够，无法进行兑换哦~~~");
                break;
        }
    }

    /**
     * Lists the fragment slots whose count is 9 or more, then draws slots 1-7 until one outside
     * that list comes up. Gold slots 3, 5 and 7 never enter the list. Example: with P30 at "9/10",
     * a draw of 1 is retried and a draw of 3 is returned. If all 200 draws land in the list, the
     * last draw is returned as is.
     */
    public int getRandom() {
        // These slot numbers must match doTurnResult: 1 P30, 2 Xiaomi band, 4 scale, 6 headset.
        List<Integer> goodInts = new ArrayList<>();
        if (!isCanAdd(p30CountTv)) {
            goodInts.add(1);
        }
        if (!isCanAdd(xiaomiCountTv)) {
            goodInts.add(2);
        }
        if (!isCanAdd(weighCountTv)) {
            goodInts.add(4);
        }
        if (!isCanAdd(headSetCountTv)) {
            goodInts.add(6);
        }
        int ranNum = 3;
        int xN = 200;
        while (xN-- > 0) {
            // nextInt(7) gives 0-6, so ranNum falls in 1-7.
            ranNum = random.nextInt(7) + 1;
            if (!goodInts.contains(ranNum)) {
                break;
            }
        }
        return ranNum;
    }

    /**
     * Shared by all getRandom calls; although declared after the method, it is initialised with
     * the instance, before any spin.
     */
    Random random = new Random();

    /**
     * Returns true while the count before the slash is 8 or less. For "9/10" and above it returns
     * false, which is how getRandom excludes that slot.
     */
    private boolean isCanAdd(TextView tv) {
        int count = Integer.parseInt(tv.getText().toString().split("/")[0]);
        if (count <= 8) {
            return true;
        }
        return false;
    }

    private void doTurnResult(int turnResult) {
        // Slots 1, 2, 4 and 6 give fragments, which are sent to the server and counted up on
        // screen; slots 3, 5 and 7 give 10, 15 and 5 gold. Any other position does nothing.
        switch (turnResult) {
            case 1:
                addBroken(BrokenType.P30.code);
                countAddOne(p30CountTv);
                showToast("恭喜你抽中P30碎片");
                break;
            case 2:
                addBroken(BrokenType.XIAOMI.code);
                countAddOne(xiaomiCountTv);
                showToast("恭喜你抽中小米手环碎片");
                break;
            case 3:
                goldDialog.showDialog(this, GoldType.LOTTERY_10);
                addGold(10);
                break;
            case 4:
                addBroken(BrokenType.WEIGH.code);
                countAddOne(weighCountTv);
                showToast("恭喜你抽中脂肪秤碎片");
                break;
            case 5:
                goldDialog.showDialog(this, GoldType.LOTTERY_15);
                addGold(15);
                break;
            case 6:
                addBroken(BrokenType.HEADSET.code);
                countAddOne(headSetCountTv);
                showToast("恭喜你抽中蓝牙耳机碎片");
                break;
            case 7:
                goldDialog.showDialog(this, GoldType.LOTTERY_5);
                addGold(5);
                break;
            default:
                break;
        }
    }

    /**
     * The local REWARD_GOLD_COUNT grows before and independently of the request; the gold in
     * UserUtil and the UPDATE_GOLD_COUNT broadcast wait for onSuccess.
     */
    private void addGold(final int count) {
        PreferenceUtil.addIntNum(PreferenceUtil.REWARD_GOLD_COUNT, count);
        RequestParams params = new RequestParams("https://app.api.example//bdz/api/v1/gold/add-gold");
        // The type is always GoldType.BROKEN here, and count carries the prize amount of 5, 10 or
        // 15 from doTurnResult.
        params.addBodyParameter("type", GoldType.BROKEN.code);
        params.addBodyParameter("userId", UserUtil.getUserId());
        params.addBodyParameter("count", count);
        HttpUtil.get(BrokenActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                UserUtil.addGold(count);
                EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT));
            }
        });
    }

    private void loadBrokenData() {
        // A user id of 0 is treated as not logged in; the counts then keep whatever text they
        // already show.
        if (UserUtil.getUserId() == 0) {
            return;
        }
        // The loading dialog is closed in onSuccess just before the counts are filled.
        final DialogLoadUtils dialogLoadUtils = new DialogLoadUtils();
        dialogLoadUtils.showDialog(BrokenActivity.this, "碎片数据加载中");
        RequestParams params = new RequestParams("https://app.api.example//bdz/api/v1/gold/load-broken");
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(BrokenActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                dialogLoadUtils.dissDialog();
                initBrokenCount(response);
            }
        });
    }

    private void initBrokenCount(String response) {
        // fastjson's getIntValue yields 0 for a missing key, so an absent field shows as "0/10".
        JSONObject jsonObject = JSON.parseObject(response);

        int p30Count = jsonObject.getIntValue("p30");
        // Keep the "/10" suffix, since both count parsers split on the slash.
        p30CountTv.setText(p30Count + "/10");

        int headSetCount = jsonObject.getIntValue("headset");
        headSetCountTv.setText(headSetCount + "/10");

        int weighCount = jsonObject.getIntValue("weigh");
        weighCountTv.setText(weighCount + "/10");
        int xiaomiCount = jsonObject.getIntValue("xiaomi");
        xiaomiCountTv.setText(xiaomiCount + "/10");
    }

    /**
     * Changes only the display, e.g. "4/10" becomes "5/10". The server total comes from addBroken
     * and is read back in loadBrokenData.
     */
    private void countAddOne(TextView countTv) {
        int count = Integer.parseInt(countTv.getText().toString().split("/")[0]);
        count = count + 1;
        countTv.setText(count + "/10");
    }

    /**
     * Sends the BrokenType code of the won fragment. The response is not read, and nothing is sent
     * when the user id is 0.
     */
    private void addBroken(int brokenType) {
        if (UserUtil.getUserId() == 0) {
            return;
        }
        RequestParams params = new RequestParams("https://app.api.example//bdz/api/v1/gold/add-broken");
        params.addBodyParameter("type", "" + brokenType);
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(BrokenActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last banner ad kept in mTTAd is destroyed here.
        goldDialog.dissDialog();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        if (isWeidget) {
            startActivity(new Intent(BrokenActivity.this, MainActivity.class));
        }
        finish();
    }


    /**
     * The last ad passed to render() in onNativeExpressAdLoad.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Shared by the banner and reward-video download listeners: it is set on the first
     * active-download callback and cleared only by the reward video's onIdle.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Start time of the latest render() call; the render callbacks log the time elapsed since it.
     */
    private long startTime = 0;
    private List<View> ttViews = new ArrayList<>();
    /**
     * The number of banner ads in the last load, reduced by 1 for each one that fails to render.
     */
    int count = 0;//展示的数量

    private void loadExpressAd() {
        // Returns without loading when the ad client was not created.
        if (null == mTTAdNative) {
            return;
        }
        // The requested width is the screen width converted to dp, so the banner spans the screen;
        // the height is passed as 0.
        DensityUtil densityUtil = new DensityUtil(BrokenActivity.this);
        float px = densityUtil.getScreenWidth();
        float dpi = densityUtil.px2dip(px);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_HOME_BOTTOM_BANNER_ID) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(dpi, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The listeners are bound to each returned ad before render(), so the render
                // callbacks are in place when rendering finishes.
                count = ads.size();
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
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                brokenExpressContainer.removeView(view);
                brokenExpressContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // Download callbacks apply only to ads whose click starts an app download; all other ads
        // return here.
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
     * 设置广告的不喜欢
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Only false is passed in this file, so the default callback below is what runs. The
        // custom branch returns with no dislike setup when there are no filter words.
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
        ad.setDislikeCallback(BrokenActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                brokenExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {

            }


        });
    }

    /**
     * Requests a rewarded video and shows it as soon as its material loads, without waiting for
     * the cache callback. A verified reward sets IS_FREE_BROKEN back to true, which rotateBefore
     * uses on the next tap; the video itself never starts a spin.
     */
    private void loadAd() {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_REWARD_BROKEN_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(UserUtil.inviteCode())//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        //请求广告，调用激励视频广告异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d("interactionType", "type:" + ad.getInteractionType());
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Shown on each close; whether a spin is allowed depends only on the flag
                        // set in onRewardVerify.
                        showToast("恭喜你获得1次的抽奖资格");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        showToast("广告加载失败，请稍后再试~~~");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // An unverified reward leaves the flag false, so the next tap shows the
                        // video dialog again.
                        if (!rewardVerify) {
                            return;
                        }
                        PreferenceUtil.putBool(PreferenceUtil.IS_FREE_BROKEN, true);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resets the shared download flag that the banner listener also sets.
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
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }
                });
                //展示广告，并传入广告展示的场景
                ad.showRewardVideoAd(BrokenActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_bdz");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

}
