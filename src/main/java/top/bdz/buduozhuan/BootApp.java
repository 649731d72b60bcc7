/*
 * Sets up the application process when it starts. onCreate initialises xUtils, preferences, a
 * counter of visible activities, the image picker, the payment SDK and the build channel, in that
 * order. The ad SDK and WebView data directory are handled by initAllSdk, which onCreate calls
 * only when SHOW_LICENCE is already stored as true. The static initedSDK flag makes that setup run
 * at most once per process. The lifecycle callbacks keep appCount, which isForeground reads, and
 * getApplication returns the instance stored by initActivityCounter.
 */
package top.bdz.buduozhuan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

import de.robv.android.xposed.DexposedBridge;
import de.robv.android.xposed.XC_MethodHook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.xutils.x;

import top.bdz.buduozhuan.imageload.PicassoImageLoader;
import top.bdz.buduozhuan.model.Privacy;
import top.bdz.buduozhuan.model.PrivacyMethods;
import top.bdz.buduozhuan.util.BbPay;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.TTAdManagerHolder;
import top.bdz.buduozhuan.util.TestModeUtil;

public class BootApp extends MultiDexApplication {

    // 应用入口
    private static BootApp sApplication;

    /**
     * Number of activities started and not yet stopped. For example, starting A, then B, then
     * stopping A leaves 1.
     */
    private int appCount = 0;

    /**
     * Static, so the once-only guard holds for the whole process; it is set before the SDK work,
     * so an init that throws is not retried.
     */
    public static boolean initedSDK=false;

    @Override
    public void onCreate() {
        super.onCreate();

        TestModeUtil.isAppDev(this);
        // xUtils
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // Done ahead of the PreferenceUtil.getBool check at the end of this method.
        new PreferenceUtil().init(this, PreferenceUtil.FILE_NAME);
        // Also stores sApplication; until this runs, getApplication returns null.
        initActivityCounter();
        initImageLoad();
        BbPay.getInstance(getApplicationContext()).initPaySdk("YOUR_PAY_APP_ID", "default");
        initChannel();
        // Without a stored true, ad SDK and WebView setup wait for an explicit initAllSdk call.
        if (PreferenceUtil.getBool(PreferenceUtil.SHOW_LICENCE, false)){
            initAllSdk();
        }
    }

    public void initAllSdk(){

        if (initedSDK)return;
        initedSDK=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // Must run before any WebView is created in this process, because the data directory
            // suffix cannot be changed after first use.
            webviewSetPath(this);
        }
        // Both callbacks are empty, so the ad SDK's init result is not acted on here.
        TTAdManagerHolder.init(this, new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Reads UMENG_CHANNEL from manifest meta-data. An empty, missing or "default" value (any case)
     * sets CHANNEL to "default" and leaves CHANNEL_SIMPLE unchanged. A value such as "abc" sets
     * CHANNEL_SIMPLE to "abc" and CHANNEL to "abc_87".
     */
    private void initChannel() {

        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (TextUtils.isEmpty(channel) || "default".equalsIgnoreCase(channel)) {
                Constants.CHANNEL = "default";
            } else {
                Constants.CHANNEL_SIMPLE = appInfo.metaData.getString("UMENG_CHANNEL");
                Constants.CHANNEL = Constants.CHANNEL_SIMPLE + "_87";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, both channel constants keep their earlier values.
            e.printStackTrace();
        }
    }


    /**
     * 统计处于前台的Activity数量
     */

    private void initActivityCounter() {
        sApplication = this;
        // Only start and stop are counted, so an activity that is paused but still started counts
        // as foreground.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean isForeground() {
        return appCount > 0;
    }

    public static BootApp getApplication() {
        return sApplication;
    }

    private void initImageLoad() {

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                  //显示拍照按钮
        imagePicker.setCrop(true);                        //允许裁剪（单选才有效）
        imagePicker.setMultiMode(false);                 //单选模式
        imagePicker.setSaveRectangle(true);               //是否按矩形区域保存
        imagePicker.setSelectLimit(1);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(300);                   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(300);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(300);                      //保存文件的宽度。单位像素
        imagePicker.setOutPutY(300);                      //保存文件的高度。单位像素
        Integer mCropWH = 150;
        // Converts 150 dp to pixels and truncates to int; at density 2.0 this gives 300. The crop
        // frame then becomes 600 px per side, replacing the 300 set above, while the saved output
        // stays 300 by 300.
        Integer cropWidthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCropWH,
                getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(cropWidthHeight * 2);                   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(cropWidthHeight * 2);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
    }

    /**
     * 安卓9.0 需要配这个设置路径
     */
    public void webviewSetPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);

            // The main process, named after the package, keeps the default WebView directory.
            // Every other process uses its own name as a suffix, so processes do not share one
            // data directory.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

    }

    /**
     * Matches the current pid against the running app processes. Returns null for a null context
     * or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


    /**
     * Log tag shared by both hook callbacks.
     */
    private static String CHECK_PRIVACY_TAG = "PRIVACY_CHECK";

    /**
     * Reads privacy/privacy.json from assets, maps it to Privacy, and hooks each listed
     * class/method pair so every call is logged. Below API 24 nothing is hooked, because the
     * reading relies on BufferedReader.lines.
     */
    private void initPrivacy() {


        try {
            InputStream inputStream = getApplicationContext().getAssets().open("privacy/privacy.json");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Joins the lines back with the platform separator before parsing.
                String privacyJson = reader.lines().collect(Collectors.joining(System.lineSeparator()));
                Privacy privacy = JSON.parseObject(privacyJson, Privacy.class);
                for (PrivacyMethods methods : privacy.getMethods()) {
                    hookMethod(methods.getClassName(), methods.getMethod());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the class by name and hooks the method of that name with no parameter types given. The
     * before hook logs the receiver and the after hook logs the method.
     */
    private void hookMethod(String className, String method) throws ClassNotFoundException {
        DexposedBridge.findAndHookMethod(Class.forName(className), method, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);

                // The exception is never thrown; passing it to Log.i prints the stack that reached
                // the hooked method.
                Log.i(CHECK_PRIVACY_TAG, "beforeHookedMethod: this:" + param.thisObject, new RuntimeException("stack"));
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                Log.i(CHECK_PRIVACY_TAG, "afterHookedMethod " + param.method);
            }
        });
    }

}
