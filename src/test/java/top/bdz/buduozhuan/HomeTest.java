/*
 * Runs the home tab on a simulated device with a step-counter sensor, the activity-recognition
 * permission and a bound TodayStepService, then checks what the tab shows, saves and sends to the
 * stub server. device() sets up the host before home() starts MainActivity, so each test calls it
 * first. counterAt() then feeds raw counter readings through the sensor manager. bubble(), text()
 * and floatingText() read back the tab's views. serverTasks() reads the task flags the backend
 * stored for the user.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import top.bdz.buduozhuan.activity.BrokenActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.LotteryActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.WaterActivity;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.fragment.HomeFragment;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

public class HomeTest extends AppTestBase {

    /**
     * The one Robolectric application that every shadow call in this class grants permissions on,
     * registers sensors with and binds services through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only when device() is called with sensor true; counterAt() builds its events from it, so
     * it needs that setup first.
     */
    private Sensor counter;
    /**
     * Filled by home(); tests use it for clicks, permission results and started-activity checks.
     */
    private MainActivity main;

    /** The host's part: the step sensor, the permission, and bindService reaching a built TodayStepService. */
    private void device(boolean sensor, boolean granted) {
        // The grant has to happen before MainActivity starts; otherwise the tab shows the
        // ask-for-permission row and counts nothing.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        if (sensor) {
            counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
        }
        // The service is created for real and its binder is registered, so a bindService call from
        // the app gets a working TodayStepService and not a null binding.
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TodayStepService.class), service.onBind(null));
    }

    /**
     * Each reading is the counter's running total, not a step delta; the tab counts from the first
     * value it receives. For example, 100 then 1100 shows 1000 steps.
     */
    private void counterAt(float value) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{value}).build());
    }

    /**
     * Marking the licence as accepted keeps the first-start licence dialog from covering the tab.
     * The one-second idle lets posted work, such as the service binding and the first step update,
     * run before the views are read. Fragment 0 is the home tab.
     */
    private View home() {
        PreferenceUtil.putBool("show_licence", true);
        main = start(MainActivity.class);
        idle(1);
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The gold bubble in head_rl whose gold_des_tv reads desc, or null. */
    private static View bubble(View home, String desc) {
        ViewGroup head = home.findViewById(R.id.head_rl);
        for (int i = 0; i < head.getChildCount(); i++) {
            View child = head.getChildAt(i);
            TextView des = child.findViewById(R.id.gold_des_tv);
            if (des != null && desc.equals(des.getText().toString()) && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    /** The text of the latest GoodView popup (it may have faded already). */
    private String floatingText() {
        // The popup's content view wraps a frame, and the frame's first child is the TextView with
        // the floating text, such as "+40".
        ViewGroup frame = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        return ((TextView) frame.getChildAt(0)).getText().toString();
    }

    /**
     * Advances the main looper's virtual clock. Wall time does not move, so a time limit the code
     * measures with the real clock is not affected.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The server's goldTaskStatusVo for the user. */
    private JSONObject serverTasks() {
        // Reads the flags back from the stub server, so a passing check shows the upload reached
        // it and is not only local state.
        return ((JSONObject) api("user/load-config", "userId", UserUtil.getUserId())).getJSONObject("goldTaskStatusVo");
    }

    @Test
    public void stepsAreCountedShownSavedAndUploadedAtMostOnceIn5s() throws Exception {
        loginVisitor();
        // The first two readings arrive before the tab exists. The tab still shows their
        // difference, 1100 - 100 = 1000.
        device(true, true);
        counterAt(100);
        counterAt(1100);
        View home = home();
        // Opening the home tab must also start the step service, and not only bind it.
        assertEquals(TodayStepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.apply_step_permission_ll).getVisibility());
        assertEquals("1000", text(home, R.id.step_count));
        // These values follow from 1000 steps: 40.0 calories, 0.70 distance, and 0 hours with 10
        // minutes of walking time.
        assertEquals("40.0", text(home, R.id.calories_tv));
        assertEquals("0.70", text(home, R.id.distance_tv));
        assertEquals("0", text(home, R.id.step_hour_tv));
        assertEquals("10", text(home, R.id.step_minutes_tv));
        // Slot 0 of the saved steps already holds the first count, 1000.
        assertEquals(1000, UserUtil.getSteps(0));
        // Reaching 1000 steps sets the server's stepCount_1000 flag to 1.
        await(() -> serverTasks().getIntValue("stepCount_1000") == 1);

        // A jump to 6000 steps within the same 5 seconds updates the display at once. 6000 steps
        // shows 1 hour, in line with 1000 steps showing 10 minutes.
        counterAt(6100);
        idle(1);
        assertEquals("6000", text(home, R.id.step_count));
        assertEquals("1", text(home, R.id.step_hour_tv));
        // The saved value and the server flags stay at the first upload, because this reading came
        // within the 5-second window.
        assertEquals(1000, UserUtil.getSteps(0));
        assertEquals(0, serverTasks().getIntValue("stepCount_2000"));

        // Thread.sleep moves real time past the window, which idle() cannot do. The next reading
        // is then saved (6200 - 100 = 6100), and the 4000-step flag is uploaded.
        Thread.sleep(5000);
        counterAt(6200);
        idle(1);
        assertEquals(6100, UserUtil.getSteps(0));
        await(() -> serverTasks().getIntValue("stepCount_4000") == 1);
    }

    @Test
    public void withoutPermissionTheRowAsksAndAGrantStartsCounting() {
        // The sensor exists, but the permission is withheld, so both readings arrive while
        // counting is blocked and the tab shows 0.
        device(true, false);
        counterAt(100);
        counterAt(600);
        View home = home();
        View ask = home.findViewById(R.id.apply_step_permission_ll);
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals("0", text(home, R.id.step_count));
        click(ask);
        // Tapping the row must request the permission with HomeFragment's own request code, which
        // the result call below repeats.
        assertEquals(HomeFragment.PERMISSION_STEP, shadowOf(main).getLastRequestedPermission().requestCode);
        // The grant is applied in the shadow before the result is delivered, because the fragment
        // can check the live permission state as well as the result array.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        main.onRequestPermissionsResult(HomeFragment.PERMISSION_STEP,
                new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("计步功能已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ask.getVisibility());
        // Once the permission is granted, the earlier readings count: 600 - 100 = 500.
        idle(1);
        assertEquals("500", text(home, R.id.step_count));
    }

    @Test
    public void noStepSensorIsToldSo() {
        // With no step sensor registered, the tab must tell the user with a toast and not fail.
        device(false, true);
        home();
        assertEquals("此设备不支持计步功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBubbleTappedLoggedOutAsksForLogin() {
        // No login happens first, so any bubble tap has to send the user to LoginActivity.
        View home = home();
        click(bubble(home, "今日登录"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void claimedBubblesPayOnceADayAndThe40000OneKeepsItsOwnStatus() {
        loginVisitor();
        device(true, true);
        // A counter going from 100 to 40101 gives 40001 steps. That passes every threshold up to
        // 40000, so all eight bubbles should appear.
        counterAt(100);
        counterAt(40101);
        View home = home();
        await(() -> bubble(home, "40000步") != null);
        for (String desc : new String[]{"今日登录", "1000步", "2000步", "4000步", "8000步", "12000步", "20000步"}) {
            assertNotNull(desc, bubble(home, desc));
        }
        click(bubble(home, "今日登录"));
        // The login bubble pays 20 gold. The 20000-step bubble then adds 40, for a total of 60,
        // and a paid bubble is hidden.
        await(() -> UserUtil.getTotalGoldCount() == 20);
        click(bubble(home, "20000步"));
        await(() -> UserUtil.getTotalGoldCount() == 60);
        assertNull(bubble(home, "20000步"));
        assertEquals("获得20000步40个金币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gold_content_tv)).getText().toString());
        assertEquals("+40", floatingText());

        // Clearing the cached server config and the sticky EventBus events makes the second home()
        // load the task statuses fresh, instead of reusing the first screen's data.
        Constants.SERVER_CONFIG_DATA = new JSONObject();
        EventBus.getDefault().removeAllStickyEvents();
        View next = home();
        await(() -> Constants.SERVER_CONFIG_DATA.containsKey("goldTaskStatusVo") && bubble(next, "12000步") != null);
        JSONObject tasks = Constants.SERVER_CONFIG_DATA.getJSONObject("goldTaskStatusVo");
        // Status 2 marks a claimed task. The login and 20000-step bubbles stay hidden, while the
        // unclaimed 40000 bubble is still offered.
        assertEquals(2, tasks.getIntValue("everyLogin"));
        assertEquals(2, tasks.getIntValue("stepCount_20000"));
        assertNull(bubble(next, "今日登录"));
        assertNull(bubble(next, "20000步"));
        assertNotNull(bubble(next, "40000步"));
    }

    @Test
    public void homeEntriesOpenTheirScreensAndTheBannerTurns() {
        View home = home();
        ViewFlipper banner = home.findViewById(R.id.home_tv_banner);
        // The banner holds ten generated withdrawal lines. The last must match the masked-user
        // pattern.
        assertEquals(10, banner.getChildCount());
        assertTrue(((TextView) banner.getChildAt(9)).getText().toString().matches("用户1\\d\\d\\*{4}\\d{4}刚刚提现了\\d+元"));
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // the host shows the window: Robolectric keeps it GONE
        // With the window marked visible, the flipper advances on the looper's clock; after 3
        // seconds the second line (index 1) shows.
        idle(3);
        assertEquals(1, banner.getDisplayedChild());
        click(home.findViewById(R.id.turn_table_rl));
        assertEquals(BrokenActivity.class.getName(), nextStarted(main));
        click(home.findViewById(R.id.home_share_rl));
        assertEquals(LotteryActivity.class.getName(), nextStarted(main));
        click(home.findViewById(R.id.get_water_ll));
        assertEquals(WaterActivity.class.getName(), nextStarted(main));
        click(home.findViewById(R.id.doumeng_show));
        Intent red = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), red.getComponent().getClassName());
        assertEquals("免费抢红包了~~~", red.getStringExtra("title"));

        // The share dialog from the My tab is also checked here. With no WeChat installed, it
        // shows a toast and closes itself.
        click(main, R.id.tab_my_tv);
        click(main, R.id.share_person_rl);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_iv));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
