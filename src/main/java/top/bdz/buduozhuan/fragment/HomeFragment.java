/*
 * Shows today's step count from a bound step-counting service, animates a progress ring and
 * counter, derives calories, distance and time, and places tappable coin rewards in the header
 * area. `onViewCreated` binds the service only when activity-recognition permission is already
 * granted. `onServiceConnected` then reads the count and starts a one-second Handler poll. Each
 * poll passes the previous and new totals to `updateStepCount`, which refreshes the UI, uploads
 * steps at most once per five seconds and checks step thresholds for coins. Coins are deduplicated
 * per day by an in-memory key list plus a persisted flag. EventBus events, received only between
 * `onStart` and `onStop`, deliver permission results and page refreshes.
 */
package top.bdz.buduozhuan.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationClient;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.king.view.circleprogressview.CircleProgressView;
import com.sunfusheng.marqueeview.MarqueeView;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.SportStepJsonUtils;
import com.today.step.lib.TodayStepManager;
import com.today.step.lib.TodayStepService;
import com.wx.goodview.GoodView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.EasyPermissions;

import top.bdz.buduozhuan.BootApp;
import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.BrokenActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.LotteryActivity;
import top.bdz.buduozhuan.activity.WaterActivity;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.dialog.DislikeDialog;
import top.bdz.buduozhuan.dialog.GoldDialog;
import top.bdz.buduozhuan.dialog.ShareDialog;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.DensityUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.RandomStr;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.widget.AnimTextView;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.head_rl)
    private RelativeLayout headRl;

    @ViewInject(R.id.apply_step_permission_ll)
    private LinearLayout applyStepPermissionLl;

    @ViewInject(R.id.cpv)
    private CircleProgressView circleProgressView; //步数环形进度
    @ViewInject(R.id.step_count)
    private AnimTextView stepCount;
    @ViewInject(R.id.calories_tv)
    private TextView caloriesTv; //卡路里
    @ViewInject(R.id.distance_tv)
    private TextView distanceTv; //公里

    @ViewInject(R.id.step_hour_tv)
    private TextView stepHourTv; //时

    @ViewInject(R.id.step_minutes_tv)
    private TextView stepMinuterTv; //分

    @ViewInject(R.id.doumeng_show)
    private LottieAnimationView douMengShow;

    @ViewInject(R.id.broken_count_tv)
    private TextView brokenCountTv;

    @ViewInject(R.id.city_tv)
    private TextView cityTv;

    @ViewInject(R.id.home_tv_banner)
    private MarqueeView homeTvBanner;

    /**
     * Last total read from the step service; it is the "previous" value for the next poll and the
     * figure that `addStepCountView` compares with reward thresholds.
     */
    private int mStepSum;
    /**
     * Cleared in `onDestroy` so the polling loop in `TodayStepCounterCall` stops rescheduling
     * itself.
     */
    private boolean handlerRun = true;
    /**
     * Keys (event id plus today's date) of coins already placed by this fragment instance, so
     * repeated `initPage` calls from `onResume` and events do not stack duplicate coins.
     */
    private List<String> isShowList = new ArrayList<>();
    /**
     * Coin views keyed by their generated view id.
     */
    private Map<Integer, LinearLayout> goldViewsMap = new HashMap<>();
    private ShareDialog shareDialog = new ShareDialog();
    /**
     * Message code for the polling loop; it is removed and re-sent on reconnect, so only one loop
     * is pending.
     */
    private static final int REFRESH_STEP_WHAT = 0;

    /**
     * Poll interval in milliseconds.
     */
    private long TIME_INTERVAL_REFRESH = 1000;
    /**
     * Built from a callback rather than a Handler subclass, on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mDelayHandler = new Handler(new TodayStepCounterCall());

    private GoldDialog goldDialog = new GoldDialog();

    //穿山甲
    @ViewInject(R.id.home_express_container)
    private FrameLayout homeExpressContainer;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private View rootView;

    private boolean mHasShowDownloadActive = false;

    /**
     * Time the most recent ad render began, used only to log elapsed render time.
     */
    private long startTime = 0;

    private List<View> ttViews = new ArrayList<>();

    /**
     * Number of ads in the last load, lowered by one for each render failure.
     */
    int count = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so `initPage` can tell whether the view hierarchy exists yet.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTvBanner();

        cityTv.setVisibility(View.VISIBLE);

        // Without the permission, the prompt row stays visible and the service is started later by
        // the STEP_PERMISSION_OK event.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACTIVITY_RECOGNITION)) {
            applyStepPermissionLl.setVisibility(View.GONE);
            initStepService();
        }

        updateCity(Constants.IP_CITY);

        // With ads disabled, the container is hidden so it takes no layout space.
        if (Constants.SHOW_AD) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());

            loadExpressAd();
        } else {
            homeExpressContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Appends a random number from 1000 to 1299 (nextInt(300) yields 0–299) to the city; for
     * example "X(1137人)". A null or empty city hides the view instead.
     */
    public void updateCity(String city) {

        cityTv.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(city)) {
            Random random = new Random();
            cityTv.setText(city + "(" + (random.nextInt(300) + 1000) + "人)");
        } else {
            cityTv.setVisibility(View.GONE);
        }

    }

    /**
     * Re-runs `initPage` so coins and the counter reflect changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        initPage();
    }

    private void initTvBanner() {
        homeTvBanner.startWithList(RandomStr.randomWithDraw());
    }

    /**
     * Returns early before the view is created or after detaching; it then offers the daily login
     * coin, checks step coins and shows the stored counter as n/10.
     */
    @Override
    public void initPage() {

        if (rootView == null || getActivity() == null) {
            return;
        }

        if (UserUtil.goldShow("everyLogin")) {
            addGoldView(PreferenceUtil.EVERY_DAY_GOLD, GoldType.LOGIN);
        }
        addStepCountView();

        brokenCountTv.setText(PreferenceUtil.getInt(PreferenceUtil.BROKEN_COUNT, 0) + "/10");

    }

    private void circleView(int currentCount) {

        // Percentage of the target computed in double arithmetic; for example 3,500 of a 7,000
        // target gives 0.5 × 100 = 50. A count past the target gives a value above 100.
        int progress = (int) ((currentCount * 1.0 / UserUtil.getTargetStep()) * 100);

        circleProgressView.showAnimation(progress, 1000);

        circleProgressView.setProgress(progress);

        circleProgressView.setTurn(true);

        Log.e("HOME_TEST", progress + "%");

    }

    private void setStepCount(int fromValue, int toValue) {

        AnimatorSet animatorSet = new AnimatorSet();
        // ObjectAnimator sets the "progress" property through a matching setter on AnimTextView,
        // counting the displayed number from the old total to the new one over 600 ms.
        ObjectAnimator stepCountAnimator = ObjectAnimator.ofInt(stepCount, "progress", fromValue, toValue);
        animatorSet.playTogether(stepCountAnimator);
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();

    }

    /**
     * Places one floating coin for an event unless it was already placed in this instance or
     * claimed today. Tapping it posts the claim to the server, marks the key and shows a reward
     * dialog.
     */
    private void addGoldView(final String goldEventId, final GoldType goldType) {

        if (headRl == null || getActivity() == null) {
            return;
        }

        Log.d(Thread.currentThread().getName() + "add_view", goldEventId);

        // Key is the event id followed by today's date in yyyy-MM-dd form, so each event can pay
        // out once per calendar day.
        final String keyGoldCount = goldEventId + DateUtil.getSpecifyDate(new Date(), "yyyy-MM-dd");

        // The key is recorded before the persisted check, so a coin already claimed today is also
        // skipped on later calls without rereading preferences.
        if (isShowList.contains(keyGoldCount)) {
            return;
        } else {
            isShowList.add(keyGoldCount);
        }

        if (PreferenceUtil.getBool(keyGoldCount, false)) {
            return;
        }

        //金币随机摆放在头部区域内
        Random random = new Random();
        DensityUtil densityUtil = new DensityUtil(getActivity());
        // Coin size of 55 dp in pixels, subtracted from the placement ranges so the coin stays
        // inside the area.
        final int ivWidth = densityUtil.dip2px(55);

        LayoutInflater inflaterDl = LayoutInflater.from(getContext());
        // Inflated without a parent; `addView` then gives the view RelativeLayout default params,
        // which makes the cast to RelativeLayout.LayoutParams below valid.
        View view = inflaterDl.inflate(R.layout.gold_view, null, false);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y);
        view.setAnimation(animation);
        final LinearLayout goldLl = (LinearLayout) view;
        headRl.addView(goldLl);

        Log.d(Thread.currentThread().getName() + "add_view_ed", goldEventId);

        headRl.invalidate();

        // Generated ids do not collide with resource ids, so the map key is unique per coin.
        int id = View.generateViewId();
        goldLl.setId(id);
        goldViewsMap.put(id, goldLl);
        TextView goldCountTv = (TextView) goldLl.findViewById(R.id.gold_count_tv);
        TextView descTv = (TextView) goldLl.findViewById(R.id.gold_des_tv);
        goldCountTv.setText(goldType.count + "");
        descTv.setText(goldType.desc);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) goldLl.getLayoutParams();
        // Random left margin in [0, screenWidth − 55dp) and top margin in [0, 250dp − 55dp). For
        // example, at density 3 on a 1080 px screen: left in 0–914 px, top in 0–584 px.
        params.setMargins(random.nextInt(densityUtil.getScreenWidth() - ivWidth), random.nextInt(densityUtil.dip2px(250) - ivWidth), 0, 0);

        final GoodView goodView = new GoodView(getContext());
        goodView.setImage(R.drawable.pk_gold_icon);

        goldLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When no user is logged in, the coin stays in place and the login screen opens.
                if (UserUtil.getUserId() == 0) {
                    shouToast("请先登录");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                // Disabled and hidden before the request so a second tap cannot send another
                // claim.
                view.setClickable(false);
                goldLl.setVisibility(View.GONE);
                goldLl.clearAnimation();

                RequestParams requestParams = new RequestParams("https://api.stepreward.example//bdz/api/v1/gold/add-gold");
                requestParams.addBodyParameter("type", goldType.code);
                requestParams.addBodyParameter("userId", UserUtil.getUserId());
                requestParams.addBodyParameter("count", goldType.count);
                HttpUtil.get(getContext(), requestParams, new HttpListener() {
                    @Override
                    public void onSuccess(String result) {

                        // Marked claimed only after the server answers, so the coin does not
                        // reappear today.
                        PreferenceUtil.putBool(keyGoldCount, true);

                        goodView.setText("+" + goldType.count);
                        goodView.show(view);

                        //更新本地金币数
                        UserUtil.addGold(goldType.count);
                        // Tells other screens to refresh their displayed gold total.
                        EventBus.getDefault().post(MessageEvent.newInstance(MessageType.UPDATE_GOLD_COUNT, ""));
                        goldDialog.showDialog(getActivity(), goldType);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);

                        // A failed claim is also marked, so the coin is not offered again today.
                        PreferenceUtil.putBool(keyGoldCount, true);
                    }
                });

            }
        });

    }

    /**
     * 加载穿山甲模板广告
     */
    private void loadExpressAd() {

        DensityUtil densityUtil = new DensityUtil(getContext());

        // Screen width converted from pixels to dp before being passed as the accepted ad width.
        float px = densityUtil.px2dip(densityUtil.getScreenWidth());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_HOME_BOTTOM_BANNER_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(px, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {

                if (homeExpressContainer != null) {
                    homeExpressContainer.removeAllViews();
                    homeExpressContainer.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                // An empty result leaves the container unchanged.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                count = ads.size();
                // Each ad gets its listeners before `render`. The rendered view is added in
                // `onRenderSuccess`, and `mTTAd` ends up holding the last ad, which
                // `onDestroyView` destroys.
                for (int i = 0; i < ads.size(); i++) {

                    mTTAd = ads.get(i);
                    bindAdListener(mTTAd);
                    startTime = System.currentTimeMillis();

                    mTTAd.render();
                }
            }
        });
    }

    /**
     * 设置广告的交互类型
     */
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

                if (homeExpressContainer != null) {

                    // Removing first avoids the exception `addView` throws when the view already
                    // has a parent, for example if it reports success twice.
                    homeExpressContainer.removeView(view);
                    homeExpressContainer.addView(view);
                }

            }
        });
        // Only call site, with false, so the default dislike dialog of the ad template is used.
        bindDislike(ad, false);
        // A download listener is attached only to ads whose interaction is an app download.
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
     * @param ad          ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // With true, uses a custom dialog built from the ad's filter words, and does nothing when
        // there are none.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(getContext(), dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                homeExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing before the views are injected or when the count is unchanged. Otherwise it
     * updates the ring, counter animation and derived metrics, then uploads, records the count,
     * checks coins and posts an event.
     */
    @Override
    public void updateStepCount(int prevStep, int curStep) {
        super.updateStepCount(prevStep, curStep);
        if (null != stepCount && prevStep != curStep) {

            circleView(curStep);
            setStepCount(prevStep, curStep);
            String calories = SportStepJsonUtils.getCalorieByStep(curStep);
            String distance = SportStepJsonUtils.getDistanceByStep(curStep);
            caloriesTv.setText(calories);
            distanceTv.setText(distance);
            stepHourTv.setText(SportStepJsonUtils.getHour(curStep) + "");
            stepMinuterTv.setText(SportStepJsonUtils.getMinute(curStep) + "");

            // The upload is throttled inside `updateServerSteps`, so calling it on every change is
            // fine.
            updateServerSteps(curStep);

            // Zero is not stored, so a zero read does not overwrite the last known total.
            if (curStep != 0) {
                Constants.CUR_STEPS_COUNT = curStep;
            }

            // Reads `mStepSum`. The poll assigns `mStepSum` after this call, so thresholds crossed
            // during a poll show their coin on the following tick.
            addStepCountView();

            // Sticky, so subscribers that register later still receive the latest update.
            EventBus.getDefault().postSticky(MessageEvent.newInstance(MessageType.UPDATE_STEPS_COUNT));
        }
    }

    /**
     * Time of the last upload, in milliseconds.
     */
    private long PRE_UPDATE_TIME = 0;

    private void updateServerSteps(int stepCount) {

        if (UserUtil.getUserId() == 0 || stepCount == 0) {
            return;
        }

        //5秒内最多上报一次
        if (PRE_UPDATE_TIME + 5000 > System.currentTimeMillis()) {
            return;
        }

        PRE_UPDATE_TIME = System.currentTimeMillis();

        RequestParams requestParams = new RequestParams("https://api.stepreward.example//bdz/api/v1/user//update-steps");
        requestParams.addBodyParameter("userId", UserUtil.getUserId());
        requestParams.addBodyParameter("stepCount", stepCount);
        HttpUtil.get(getContext(), requestParams, new HttpListener() {
            @Override
            public void onSuccess(String result) {

            }
        });

        UserUtil.saveTodayStep(stepCount);
    }

    /**
     * Shows a message and stops when the device has neither step sensor. Otherwise it starts the
     * service through the library helper and `startService`, so the service keeps running after
     * unbinding, then binds through `connection`.
     */
    private void initStepService() {

        if (!isSupportStepCountSensor(getContext())) {
            shouToast("此设备不支持计步功能");
            return;
        }

        TodayStepManager.startTodayStepService(BootApp.getApplication());
        Intent intent = new Intent(getActivity(), TodayStepService.class);
        getActivity().startService(intent);
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Either a step counter or a step detector sensor is enough.
        if (countSensor != null || detectorSensor != null) {
            return true;
        }
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        // Wrapped so that unbinding, which fails when the service was never bound because
        // permission was missing, does not stop the dialogs from being dismissed.
        try {
            goldDialog.dissDialog();
            shareDialog.dissDialog();
            getActivity().unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with `onStop`, so events arrive only while the fragment is
        // started; sticky events posted meanwhile are delivered on registration.
        EventBus.getDefault().register(this);
        homeTvBanner.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        homeTvBanner.stopFlipping();
    }

    //主线程才能处理ui
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        switch (message.getType()) {
            case INIT:
                initPage();
                break;
            case PERMISSION_NO_AUTH:
                //表示权限没有开启成功
                homeExpressContainer.setVisibility(View.GONE);
                break;
            case STEP_PERMISSION_OK:
                applyStepPermissionLl.setVisibility(View.GONE);
                initStepService();
                shouToast("计步功能已开启");
                break;
            case UPDATE_GOLD_VIEW:
                initPage();
                break;
            case PK_VICTOR:
                //pk胜利
                if (!isSendMsg) {
                    isSendMsg = true;
                    addGoldView(PreferenceUtil.EVERY_DAY_PK_VICTORY, GoldType.PK_VICTORY);
                }
                break;
        }
    }

    private void addStepCountView() {

        // The first threshold is inclusive and the rest are strict. For example, exactly 2,000
        // steps earns only the 1,000-step coin; the 2,000 coin needs 2,001.
        if (mStepSum >= 1000 && UserUtil.goldShow("stepCount_1000")) {
            // The event id combines the step prefix with the reward's description, giving each
            // threshold its own daily key.
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_1000.desc, GoldType.STEP_1000);
        }

        if (mStepSum > 2000 && UserUtil.goldShow("stepCount_2000")) {
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_2000.desc, GoldType.STEP_2000);
        }

        if (mStepSum > 4000 && UserUtil.goldShow("stepCount_4000")) {
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_4000.desc, GoldType.STEP_4000);
        }

        if (mStepSum > 8000 && UserUtil.goldShow("stepCount_8000")) {
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_8000.desc, GoldType.STEP_8000);
        }

        if (mStepSum > 12000 && UserUtil.goldShow("stepCount_12000")) {
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_12000.desc, GoldType.STEP_12000);
        }

        if (mStepSum > 20000 && UserUtil.goldShow("stepCount_20000")) {
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_20000.desc, GoldType.STEP_20000);
        }

        if (mStepSum > 40000 && UserUtil.goldShow("stepCount_40000")) {
            addGoldView(PreferenceUtil.STEPS_COUNT + GoldType.STEP_40000.desc, GoldType.STEP_40000);
        }
    }

    private boolean isSendMsg = false;

    /**
     * Click handler bound by xUtils for the listed view ids.
     */
    @Event(value = {R.id.turn_table_rl, R.id.home_share_rl, R.id.apply_step_permission_ll, R.id.doumeng_show, R.id.get_water_ll})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.turn_table_rl:

                getActivity().startActivity(new Intent(getContext(), BrokenActivity.class));

                break;
            case R.id.home_share_rl:

                startActivity(new Intent(getContext(), LotteryActivity.class));

                break;
            case R.id.apply_step_permission_ll:

                // The request code `PERMISSION_STEP` identifies this request in the activity's
                // permission result.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_STEP);
                break;

            case R.id.doumeng_show:

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", HttpUtil.DOUMOB_URL);
                intent.putExtra("title", "免费抢红包了~~~");
                startActivity(intent);

                break;

            case R.id.get_water_ll:
                getActivity().startActivity(new Intent(getContext(), WaterActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop after its next tick.
        handlerRun = false;

        if (null != locationClientContinue
                && locationClientContinue.isStarted()) {
            locationClientContinue.stopLocation();
            locationClientContinue = null;
        }
    }

    /**
     * Each REFRESH_STEP_WHAT message reads the service's count and passes the old and new totals
     * to `updateStepCount`. It then schedules the next poll while `handlerRun` is true.
     */
    class TodayStepCounterCall implements Handler.Callback {

        /**
         * Callback interface you can use when instantiating a Handler to avoid
         * having to implement your own subclass of Handler.
         *
         * @param msg A {@link Message Message} object
         * @return True if no further handling is desired
         */
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_STEP_WHAT: {
                    //每隔1秒获取一次计步数据刷新UI
                    if (null != iSportStepInterface) {
                        // Defaults to the previous total, so a RemoteException yields no change
                        // and `updateStepCount` skips its work.
                        int step = mStepSum;
                        try {
                            step = iSportStepInterface.getCurrentTimeSportStep();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e("TodayStepService", String.valueOf(e.getMessage()));
                        }

                        Log.d("TodayStepService", "home_mStepSum2:" + mStepSum);
                        updateStepCount(mStepSum, step);
                        mStepSum = step;
                    }

                    if (handlerRun) {
                        mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
                    }
                    break;
                }
            }
            // Returning false leaves the message open to further Handler handling, of which there
            // is none here.
            return false;
        }
    }

    /**
     * Set when the service connects; until then, polls skip reading and only reschedule.
     */
    private ISportStepInterface iSportStepInterface;

    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iSportStepInterface = ISportStepInterface.Stub.asInterface(service);
            try {
                // The first reading is shown by animating from 0, so the counter runs up to the
                // full total.
                mStepSum = iSportStepInterface.getCurrentTimeSportStep();
                updateStepCount(0, mStepSum);

                Log.d("TodayStepService", "home_mStepSum1:" + mStepSum);

                // Posts the step event a second time one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().postSticky(MessageEvent.newInstance(MessageType.UPDATE_STEPS_COUNT));
                    }
                }, 1000);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Removing pending messages first keeps a reconnect from starting a second polling
            // loop.
            mDelayHandler.removeMessages(REFRESH_STEP_WHAT);
            mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * Request code for the activity-recognition permission request.
     */
    public static final int PERMISSION_STEP = 10011;


    private AMapLocationClient locationClientContinue = null;

}
