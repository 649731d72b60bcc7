/*
 * Runs a timed tap game. Tapping start checks login, a cap of ten rounds counted in preferences,
 * and either a free-round flag or a rewarded video; startRain then posts one drop per
 * DROP_INTERVAL across RAIN_TIME, plus an end task once the last drop has had time to fall. Each
 * drop is a TextView animated down the play area and removed either on tap, which counts a catch,
 * or when its animation ends. endRain turns catches into gold, records it locally and reports it
 * to the server. Only a successful reply updates the cached balance and broadcasts the change.
 */
package top.bdz.buduozhuan.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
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

/**
 * 说明:红包雨，点中一个红包得一个金币
 */
@ContentView(R.layout.activity_gift_rain)
public class GiftRainActivity extends BaseActivity {

    //一轮红包雨的时长，期间每隔一段时间落下一个红包
    private static final int RAIN_TIME = 10000;
    /**
     * With 10000 and 500, twenty drops are posted, at 0, 500, … 9500 ms.
     */
    private static final int DROP_INTERVAL = 500;
    /**
     * The end task runs at 10000 + 3000 = 13000 ms, after the last drop (posted at 9500) finishes
     * falling at 12500.
     */
    private static final int FALL_TIME = 3000;

    @ViewInject(R.id.gift_rain_fl)
    private FrameLayout giftRainFl;
    @ViewInject(R.id.gift_rain_count_tv)
    private TextView giftRainCountTv;
    @ViewInject(R.id.gift_rain_score_tv)
    private TextView giftRainScoreTv;
    @ViewInject(R.id.gift_rain_start_tv)
    private TextView giftRainStartTv;

    private TTAdNative mTTAdNative;
    /**
     * The no-argument Handler binds to the creating thread's looper, here the main thread. Every
     * drop and end task goes through it, so onDestroy can cancel them all in one call.
     */
    private final Handler mHandler = new Handler();
    private final Random random = new Random();
    private boolean isRaining = false;
    /**
     * Reset by each startRain, raised by each tapped gift and read by endRain.
     */
    private int catchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUi();
    }

    private void initUi() {
        // Remaining is 10 minus the stored use count, so 3 uses shows 7.
        giftRainCountTv.setText("今日剩余" + (10 - PreferenceUtil.getInt(PreferenceUtil.GIFT_RAIN_COUNT, 0)) + "次");
    }

    @Event({R.id.back_iv, R.id.gift_rain_start_tv})
    private void onPageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.gift_rain_start_tv:
                // isRaining stops a second round from starting while one is scheduled.
                if (!goLogin() || isRaining) {
                    return;
                }
                // Checked before any ad branch, so no video is offered once ten rounds are used.
                if (PreferenceUtil.getInt(PreferenceUtil.GIFT_RAIN_COUNT, 0) >= 10) {
                    showToast("今天的红包雨次数已经使用完毕了，明天再来吧~~");
                    return;
                }
                // With ads off, every round up to the cap is free.
                if (!Constants.SHOW_AD) {
                    startRain();
                    return;
                }
                // IS_FREE_GIFT defaults to true, so the first round needs no video. It is cleared
                // before the round and set back only after a verified reward, after which the user
                // taps start again.
                if (PreferenceUtil.getBool(PreferenceUtil.IS_FREE_GIFT, true)) {
                    PreferenceUtil.putBool(PreferenceUtil.IS_FREE_GIFT, false);
                    startRain();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(GiftRainActivity.this);
                    alertDialog.setTitle("温馨提示");
                    alertDialog.setMessage("每天可免费参加一次红包雨，观看视频可以继续参加，每天最多10次");
                    alertDialog.setPositiveButton("免费获取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAd();
                        }
                    });
                    alertDialog.setNegativeButton("取消", null);
                    alertDialog.show();
                }
                break;
        }
    }

    private void startRain() {
        // The use is counted when the round begins, not when it ends, and initUi refreshes the
        // remaining label right away.
        PreferenceUtil.addIntNum(PreferenceUtil.GIFT_RAIN_COUNT, 1);
        initUi();
        isRaining = true;
        catchCount = 0;
        giftRainScoreTv.setText("0");
        // Hiding start also keeps it from being tapped during the round; endRain shows it again.
        giftRainStartTv.setVisibility(View.GONE);
        for (int time = 0; time < RAIN_TIME; time += DROP_INTERVAL) {
            mHandler.postDelayed(this::dropGift, time);
        }
        mHandler.postDelayed(this::endRain, RAIN_TIME + FALL_TIME);
    }

    /**
     * 在随机位置落下一个红包，点中即得
     */
    private void dropGift() {
        int size = new DensityUtil(this).dip2px(50);
        final TextView gift = new TextView(this);
        gift.setText("红包");
        gift.setTextColor(Color.YELLOW);
        gift.setBackgroundColor(getResources().getColor(R.color.red_btn_bg_color));
        gift.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // Random left edge within the area width minus one gift. Width 720 and size 100 give
        // 0–619. max(…, 1) keeps nextInt's bound positive when the area is unmeasured or narrower
        // than a gift, placing the gift at 0.
        params.leftMargin = random.nextInt(Math.max(giftRainFl.getWidth() - size, 1));
        giftRainFl.addView(gift, params);
        // A tapped gift is removed at once, so it counts only once. Its animation's end listener
        // later calls removeView on a view that is no longer a child, which changes nothing.
        gift.setOnClickListener(v -> {
            catchCount++;
            giftRainScoreTv.setText(catchCount + "");
            giftRainFl.removeView(v);
        });
        // Falls from one gift height above the top to the area's height, measured at drop time, so
        // it leaves past the bottom edge.
        ObjectAnimator fall = ObjectAnimator.ofFloat(gift, "translationY", -size, giftRainFl.getHeight());
        fall.setDuration(FALL_TIME);
        fall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                giftRainFl.removeView(gift);
            }
        });
        fall.start();
    }

    private void endRain() {
        isRaining = false;
        // Clears any gifts still on screen before the result is shown.
        giftRainFl.removeAllViews();
        giftRainStartTv.setVisibility(View.VISIBLE);
        if (catchCount == 0) {
            showToast("一个红包都没抢到，再来一次吧~");
            return;
        }
        // Gold is catches times GIFT_RAIN's per-item value; for example, 7 catches at a value of 2
        // would give 14.
        addGold(catchCount * GoldType.GIFT_RAIN.count);
    }

    private void addGold(final int count) {
        // The local reward tally and the toast come before the request, so neither waits for the
        // server. The cached balance and the event wait for onSuccess.
        PreferenceUtil.addIntNum(PreferenceUtil.REWARD_GOLD_COUNT, count);
        showToast("恭喜你抢到" + count + "个金币");
        RequestParams params = new RequestParams(HttpUtil.ADD_GOLD);
        params.addBodyParameter("type", GoldType.GIFT_RAIN.code);
        params.addBodyParameter("userId", UserUtil.getUserId());
        params.addBodyParameter("count", count);
        HttpUtil.get(GiftRainActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                UserUtil.addGold(count);
                // Lets other screens that listen for UPDATE_GOLD_COUNT refresh their balance.
                EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT));
            }
        });
    }

    private void loadAd() {
        // Requests a vertical rewarded video for the rain slot, tagged with the user's invite
        // code.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_REWARD_BROKEN_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(UserUtil.inviteCode())
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                showToast("广告加载失败，请稍后再试~~~");
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        showToast("恭喜你获得1次红包雨资格");
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        showToast("广告加载失败，请稍后再试~~~");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        if (!rewardVerify) {
                            return;
                        }
                        // Restores the free round, so the next tap on start goes straight to
                        // startRain.
                        PreferenceUtil.putBool(PreferenceUtil.IS_FREE_GIFT, true);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                });
                // Shown as soon as it loads.
                ad.showRewardVideoAd(GiftRainActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_bdz");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending drop and end tasks, so none of them run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
