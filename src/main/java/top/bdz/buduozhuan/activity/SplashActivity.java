/*
 * Shows a full-screen splash ad and then opens MainActivity. A 3000 ms delayed message on a
 * WeakHandler races the ad request. If no load result has arrived when the message fires,
 * handleMsg moves on. A successful load cancels the message, and an error, timeout, skip or
 * countdown end each move on directly. isEnd keeps MainActivity from starting twice. onStop and
 * onResume send the user on to the main screen when they return here after leaving the app.
 */
package top.bdz.buduozhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.xutils.common.util.DensityUtil;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.WeakHandler;

/**
 * 开屏广告
 */
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler {

    private static final String TAG = "SplashActivity";
    /**
     * Used both as the delay for the fallback message and as the load timeout passed to
     * loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;
    private static final int MSG_GO_MAIN = 1;

    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    //是否强制跳转到主页面
    private boolean mForceGoMain;
    //开屏广告是否已有加载结果
    private boolean mHasLoaded;
    // 只跳转一次
    private boolean isEnd = false;

    /**
     * Delivers delayed messages back to handleMsg through the IHandler interface this class
     * implements.
     */
    private final WeakHandler mHandler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so this
        // order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        mSplashContainer = findViewById(R.id.splash_container);
        initStart();
    }

    /**
     * 加载开屏广告
     */
    private void initStart() {
        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(this);
        //step3:避免开屏广告加载时间过长的问题，3秒后直接进入MainActivity
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);

        //step4:加载开屏广告
        loadSplashAd();
    }

    @Override
    protected void onResume() {
        if (mForceGoMain) {
            // The pending message is cleared first so that handleMsg cannot trigger a second
            // navigation.
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    // 加载广告
    private void loadSplashAd() {
        // TT 开屏广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.TT_KAIPING_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight())
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, message);
                // Setting mHasLoaded keeps a later fallback message from navigating again.
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                mHasLoaded = true;
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                mHasLoaded = true;
                // Cancels the fallback timer. After this point the skip and time-over callbacks,
                // or the branch for a missing view, decide when to move on.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                if (view != null) {
                    // The container is cleared first so that it holds only this one splash view.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                // 4：下载类广告
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                showToast("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    //跳转到主页面
    private void goToMainActivity() {
        // Repeated calls, such as onAdSkip followed by onResume, start MainActivity at most once.
        // Every call still clears the container and finishes this screen.
        if (!isEnd) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            isEnd = true;
        }

        mSplashContainer.removeAllViews();
        this.finish();
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_GO_MAIN) {
            // The fallback navigates only when no load result exists yet. Otherwise the ad
            // callbacks have already moved on or will do so.
            if (!mHasLoaded)
                goToMainActivity();
        }
    }
}
