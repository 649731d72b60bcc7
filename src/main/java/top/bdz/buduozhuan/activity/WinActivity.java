/*
 * Shows the lottery page for the current round and lets a logged-in user join it or raise their
 * progress value. On create, loadWinData fetches the user's entry, and addWinSuccess writes its
 * JSON fields into the views and the isAddWin, progressValue and winNum fields. A tap on
 * add_win_iv calls addWin for the first entry or upWinData for later boosts. Both calls happen
 * either at once or only after a rewarded video finishes, depending on Constants.SHOW_AD. Between
 * onResume and onStop, a text banner and a countdown to 22:00 run; both are started and stopped
 * together.
 */
package top.bdz.buduozhuan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dyhdyh.support.countdowntimer.CountDownTimerSupport;
import com.dyhdyh.support.countdowntimer.OnCountDownTimerListener;
import com.superluo.textbannerlibrary.ITextBannerItemClickListener;
import com.superluo.textbannerlibrary.TextBannerView;

import java.util.Calendar;
import java.util.Date;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.RandomStr;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 中奖页面
 *
 */
@ContentView(R.layout.activity_win)
public class WinActivity extends BaseActivity {

    @ViewInject(R.id.timer_tv)
    private TextView timerTv;

    @ViewInject(R.id.win_num_tv)
    private TextView winNumTv;

    @ViewInject(R.id.add_win_iv)
    private ImageView addWinIv;

    @ViewInject(R.id.code_tv)
    private TextView codeTv;

    @ViewInject(R.id.win_progress_npb)
    private NumberProgressBar winProgressNpb;

    @ViewInject(R.id.win_code_title_tv)
    private TextView winCodeTitleTv;

    @ViewInject(R.id.win_tv_banner)
    private TextBannerView winTvBanner;

    @ViewInject(R.id.win_join_status_iv)
    private ImageView winJoinStatusIv;

    /**
     * Set to true only when a response carries a non-empty code. Both the click path and the ad
     * path use it to choose between joining (addWin) and boosting (upWinData).
     */
    private boolean isAddWin = false;
    /**
     * Tracks the bar's value. Once it reaches 100, onPageClick refuses further boosts.
     */
    private int progressValue = 0;
    /**
     * Round number from the latest addWinSuccess, which upWinData sends to the server. It stays 0
     * until a response has been parsed.
     */
    private int winNum = 0;
    final DialogLoadUtils dialogLoadUtils = new DialogLoadUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();

        loadWinData();
        initUI();

        // mTTAdNative is used only by loadAd, which is reached from a click, so it is already set
        // by the time it is needed.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
    }

    private void initUI() {
        shake(addWinIv);
        winProgressNpb.setProgress(progressValue);
    }

    /**
     * Rebuilds the banner items from RandomStr.getWinPerson for the given round, each with the
     * white icon. A click on an item is only logged.
     */
    private void initTvBanner(int winNum) {
        Drawable drawable = getResources().getDrawable(R.drawable.laba_white);
        winTvBanner.setDatasWithDrawableIcon(RandomStr.getWinPerson(winNum),drawable, 18, 3);
        winTvBanner.setItemOnClickListener(new ITextBannerItemClickListener() {
            @Override
            public void onItemClick(String content, int position) {
                Log.i("点击了：",position+">>"+content);
            }
        });
    }

    @Event({R.id.back_iv, R.id.add_win_iv, R.id.pre_record_tv})
    private void onPageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.add_win_iv:
                // A user id of 0 counts as not logged in: the login screen opens and nothing else
                // happens.
                if (UserUtil.getUserId() == 0) {
                    showToast("请先登录");
                    startActivity(new Intent(WinActivity.this, LoginActivity.class));
                    return;
                }
                if (progressValue >= 100) {
                    showToast("你已完成100%的加油了~~");
                    return;
                }
                // With SHOW_AD off, the reward is granted straight away. With it on, the same
                // branch runs in onVideoComplete, only after the video has played to the end.
                if (!Constants.SHOW_AD) {
                    if (isAddWin) {
                        upWinData();
                        showToast("已为你添加加油值，加油值为100时获得最大中奖概率~");
                    } else {
                        addWin();
                        showToast("恭喜你获得抽奖资格~");
                    }
                } else {
                    loadAd();
                }
                break;
            case R.id.pre_record_tv:
                startActivity(new Intent(WinActivity.this, WinRecordActivity.class));
                break;
        }
    }

    /**
     * 添加抽奖资格
     */
    private void addWin() {
        // The reply goes through addWinSuccess, the same handler as loadWinData, so it must carry
        // the same JSON fields.
        dialogLoadUtils.showDialog(this, "数据加载中");
        RequestParams params = new RequestParams("https://api.example//bdz/api/v1/user/add-win");
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(WinActivity.this, params, new HttpListener() {
            @Override
            public void onError(int ex, String msg) {
                dialogLoadUtils.dissDialog();
                super.onError(ex, msg);
            }

            @Override
            public void onSuccess(String result) {
                dialogLoadUtils.dissDialog();
                addWinSuccess(result);
            }
        });
    }

    /**
     * 加载抽奖数据
     */
    private void loadWinData() {
        dialogLoadUtils.showDialog(this, "数据加载中");
        RequestParams params = new RequestParams("https://api.example//bdz/api/v1/user/load-win");
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(WinActivity.this, params, new HttpListener() {
            @Override
            public void onError(int ex, String msg) {
                dialogLoadUtils.dissDialog();
                super.onError(ex, msg);
            }

            @Override
            public void onSuccess(String result) {
                dialogLoadUtils.dissDialog();
                // An empty body or the literal text "null" means the user has no entry yet, so the
                // views keep their defaults and isAddWin stays false.
                if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
                    return;
                }
                addWinSuccess(result);
            }
        });
    }

    /**
     * 提升中奖概率
     */
    private void upWinData() {
        // This repeats the login check because the ad path can reach here without going through
        // onPageClick.
        if (UserUtil.getUserId() == 0) {
            return;
        }
        dialogLoadUtils.showDialog(this, "数据加载中");
        RequestParams params = new RequestParams("https://api.example//bdz/api/v1/user/up-win");
        params.addBodyParameter("userId", UserUtil.getUserId());
        params.addBodyParameter("winNum", winNum + "");
        HttpUtil.get(WinActivity.this, params, new HttpListener() {
            @Override
            public void onError(int ex, String msg) {
                dialogLoadUtils.dissDialog();
                super.onError(ex, msg);
            }

            @Override
            public void onSuccess(String result) {
                dialogLoadUtils.dissDialog();
                if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
                    return;
                }
                // The body is a plain integer that is added to the bar's current value. For
                // example, bar 40 and body "15" give 55. progressValue is updated too, so the 100
                // check in onPageClick sees the new total.
                int winValue = Integer.valueOf(result);
                int newProgress = winProgressNpb.getProgress() + winValue;
                progressValue = newProgress;
                winProgressNpb.setProgress(newProgress);
            }
        });
    }

    /**
     * Only a non-empty "code" switches the page to the joined state and applies "upValue".
     * "winNum" is read either way. fastjson's getIntValue returns 0 for a missing key, so a
     * missing winNum shows round 0.
     */
    private void addWinSuccess(String jsonStr) {
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String winCode = jsonObject.getString("code");
        if (!TextUtils.isEmpty(winCode)) {
            isAddWin = true;
            codeTv.setText("卷码:" + winCode);
            winCodeTitleTv.setText("我的抽奖卷1张");
            progressValue = jsonObject.getIntValue("upValue");
            winProgressNpb.setProgress(progressValue);
            winJoinStatusIv.setImageResource(R.drawable.win_joined_status);
            addWinIv.setImageResource(R.drawable.win_join_up);
        }
        winNum = jsonObject.getIntValue("winNum");
        winNumTv.setText("第" + winNum + "期");
        initTvBanner(winNum);//弹幕中奖
    }

    /**
     * 倒计时：距下一个22点
     */
    private CountDownTimerSupport downTimer;

    /**
     * Stopping the old timer before replacing it keeps a single timer ticking. The timer spans 30
     * minutes with one-second ticks, and onFinish builds a new one, so the display keeps updating.
     */
    private void timer() {
        if (downTimer != null) {
            downTimer.stop();
        }
        downTimer = new CountDownTimerSupport(1800 * 1000, 1000);
        downTimer.reset();
        downTimer.stop();
        downTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is recomputed from the clock on every tick rather than taken
                // from the argument. Before 22:00 the target is today's 22:00; otherwise it comes
                // from getNext22DataToday. For example, at 21:30 the gap is 1,800,000 ms, which
                // getGapTime formats.
                int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                Date rewardDay = new Date();
                if (nowHour < 22) {
                    rewardDay = DateUtil.get22DataToday();
                } else {
                    rewardDay = DateUtil.getNext22DataToday();
                }
                long rewardTime = rewardDay.getTime();
                long nowTime = new Date().getTime();
                millisUntilFinished = rewardTime - nowTime;
                String countDown = DateUtil.getGapTime(millisUntilFinished);
                timerTv.setText(countDown);
            }

            @Override
            public void onFinish() {
                Log.d("timer", "finish");
                timer();
            }
        });
        downTimer.start();
    }

    private void shake(View mView) {
        if (mView == null) {
            return;
        }
        // The cast needs R.anim.scale to be a scale animation; any other root type throws
        // ClassCastException.
        ScaleAnimation shakeAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.scale);
        mView.startAnimation(shakeAnimation);
    }


    @Override
    public void onStop() {
        super.onStop();
        // This pairs with onResume: the banner and the timer stop here, and onResume starts the
        // banner again and builds a fresh timer through timer().
        winTvBanner.stopViewAnimator();
        if (downTimer != null) {
            downTimer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        winTvBanner.startViewAnimator();
        timer();
        if (downTimer != null) {
            downTimer.resume();
        }
    }

    /**
     * --------------------------------------------------广告----------------------------------------------------
     */
    private TTAdNative mTTAdNative;
    /**
     * Becomes true at the first active-download callback and goes back to false when the download
     * reports idle.
     */
    private boolean mHasShowDownloadActive = false;

    private void loadAd() {
        // A vertical rewarded-video slot with 1080x1920 images, tagged with the user's invite code
        // as the user id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_REWARD_VIDEO_WIN_ID) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(UserUtil.inviteCode())
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        //加载广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                showToast("广告加载失败，请稍后再试~~~");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The listener is attached before showRewardVideoAd so that onAdShow and
                // onVideoComplete are received.
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        if (isAddWin) {
                            showToast("观看完整视频可以获得加油值哦~");
                        } else {
                            showToast("观看完整视频可以获得抽奖资格~");
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                        // The reward is decided only on full completion. Skip, close, error and
                        // reward-verify callbacks grant nothing.
                        if (isAddWin) {
                            upWinData();
                            showToast("已为你添加加油值，加油值为100时获得最大中奖概率~");
                        } else {
                            addWin();
                            showToast("恭喜你获得抽奖资格~");
                        }
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int amount, String name, int code, String message) {
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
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
                    }
                });
                // The ad is shown as soon as it loads, under a custom scene name.
                ttRewardVideoAd.showRewardVideoAd(WinActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_bdz");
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
