package top.bdz.buduozhuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;
import wechat.WeChatApp;

/**
 * Runs each test against a fresh backend stand-in, with the app's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubBackend server;

    @Before
    public void startBackend() {
        server = StubBackend.start();
        Constants.SERVER_CONFIG_DATA = new JSONObject();
        Constants.ALL_CONFIG_INFO = "";
        Constants.SHOW_AD = true;
        Constants.IS_NEW_LOGIN = false;
        Constants.SHARE_TAG = 1;
        Constants.CUR_STEPS_COUNT = 0;
        BootApp.initedSDK = false;
        TTRewardVideoAd.rewardVerified = true;
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper (and the HTTP callbacks it receives) until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static long lastClick;

    /** A tap: xUtils drops a click that comes within 300 ms (real time) of the one before. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        long wait = lastClick + 310 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(view.performClick());
        lastClick = System.currentTimeMillis();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the body with the default time zone this many minutes from UTC, which the app's clock reads. */
    protected static void inZone(int minutes, Runnable body) {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "test"));
        try {
            body.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The offset from UTC, in minutes, at which it is now hour:minute (and some seconds). */
    protected static int zoneAt(int hour, int minute) {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        return Math.floorMod(hour * 60 + minute - utc.getHour() * 60 - utc.getMinute() + 720, 1440) - 720;
    }

    /** An offset from UTC, in minutes, whose date is not today's date here (UTC-12 and UTC+14 are a day apart). */
    protected static int anotherDaysZone() {
        return LocalDate.now(ZoneOffset.ofHours(-12)).equals(LocalDate.now()) ? 14 * 60 : -12 * 60;
    }

    /** A request straight to the backend stand-in, as another client of it would send; returns its data. */
    protected static Object api(String route, Object... keyValues) {
        StringBuilder url = new StringBuilder("http://api.service.example//bdz/api/v1/").append(route).append(keyValues.length > 0 ? "?" : "");
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                url.append(keyValues[i]).append('=').append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8")).append('&');
            }
            try (InputStream in = new URL(url.toString()).openStream()) {
                return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).get("data");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The visitor login of LoginActivity, with the licence box ticked. */
    protected static long loginVisitor() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.licence_acb);
        click(login, R.id.visitor_ll);
        await(() -> UserUtil.getUserId() != 0);
        return UserUtil.getUserId();
    }

    /** A WeChat login on LoginActivity, answered by the WeChat app stand-in for this account. */
    protected long loginWx(String account, String nickname) {
        PreferenceUtil.loginout();
        WeChatApp.install();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.licence_acb);
        click(login.get(), R.id.wx_login_rl);
        answered(login, () -> WeChatApp.login(server, account, nickname));
        await(() -> UserUtil.getUserId() != 0);
        return UserUtil.getUserId();
    }

    /** WeChat comes to the front and answers; the app's screen resumes once the answer is handled. */
    protected static void answered(ActivityController<?> screen, Supplier<Activity> weChat) {
        screen.pause();
        Activity entry = weChat.get();
        await(entry::isFinishing);
        screen.resume();
    }
}
