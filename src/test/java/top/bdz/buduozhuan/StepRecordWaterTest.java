/*
 * Tests the step record screen, the water clock-in screen and the step broadcast receiver under
 * Robolectric. Steps are seeded into PreferenceUtil by date key, then the record chart's drawn
 * labels are captured through a Canvas subclass. The water test computes the expected cup from the
 * real local time, using the same half-hour gaps as the screen's schedule. Other tests pin the
 * time through inZone and count live countdown threads by their stack frames.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressCircle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.RecordActivity;
import top.bdz.buduozhuan.activity.WaterActivity;
import top.bdz.buduozhuan.receiver.StepReceiver;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

public class StepRecordWaterTest extends AppTestBase {

    private static String day(int offset, String pattern) {
        // Formats the date offset days from now with the given pattern; negative offsets are past
        // days.
        return DateUtil.getSpecifyDate(DateUtil.getPreviousOrNextDaysOfNow(offset), pattern);
    }

    private static void touch(View view, int action, float x) {
        // Sends one touch event of the given action at x, with a fixed y of 50 and a down time of
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50, 0));
    }

    @Test
    public void theRecordShowsTodaysRingAnd15DaysOfBars() {
        // Today 4000 and yesterday 3000. The entries 14 and 15 days back straddle the edge of the
        // chart, which covers today plus the previous 14 days, so 1500 must not appear.
        UserUtil.saveTodayStep(4000);
        PreferenceUtil.putInt(PreferenceUtil.STEP_DAY_RECORD + 0 + day(-1, "yyyy-MM-dd"), 3000);
        PreferenceUtil.putInt(PreferenceUtil.STEP_DAY_RECORD + 0 + day(-14, "yyyy-MM-dd"), 1400);
        PreferenceUtil.putInt(PreferenceUtil.STEP_DAY_RECORD + 0 + day(-15, "yyyy-MM-dd"), 1500);
        RecordActivity record = start(RecordActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4000", ((TextView) record.findViewById(R.id.step_count_tv)).getText().toString());
        // A ring at 0.5 for 4000 steps implies a goal of 8000.
        assertEquals(0.5f, ((MagicProgressCircle) record.findViewById(R.id.step_circle)).getPercent(), 0.001f);

        // the chart's drawn texts: each bar's value, then its date
        List<String> drawn = new ArrayList<>();
        View chart = record.findViewById(R.id.line_lcv);
        // Only drawText is overridden, which collects each label the chart draws in drawing order.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // 15 bars, each with a value and a date, give 30 texts. Bars run from today back to 14
        // days ago, and days with no record read "0", as two days back does here.
        assertEquals(30, drawn.size());
        assertEquals(Arrays.asList("4000", day(0, "MM-dd"), "3000", day(-1, "MM-dd"), "0"), drawn.subList(0, 5));
        assertEquals(Arrays.asList("1400", day(-14, "MM-dd")), drawn.subList(28, 30));

        // Dragging from x 300 to 100 brings up the notice that only the last 15 days are shown.
        touch(chart, MotionEvent.ACTION_DOWN, 300);
        touch(chart, MotionEvent.ACTION_MOVE, 100);
        touch(chart, MotionEvent.ACTION_UP, 100);
        assertEquals("这里展示近15天的数据", ShadowToast.getTextOfLatestToast());
    }

    private static int cup(WaterActivity water, int n) {
        int id = water.getResources().getIdentifier("cup_water_" + n + "_iv", "id", water.getPackageName());
        // Robolectric's shadow gives the resource id the cup image was loaded from.
        return shadowOf(((ImageView) water.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void waterClocksInTheCupOfTheCurrentHourBand() {
        WaterActivity water = start(WaterActivity.class);
        click(water, R.id.go_water_rl);
        assertEquals(LoginActivity.class.getName(), nextStarted(water));
        loginVisitor();

        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
        // && binds tighter than ||, so each band is a set of hour and minute ranges. The gaps
        // between bands give 0. Example: 13:40 is band 4, while 13:20 falls in the gap and gives
        // 0.
        int band = h == 8 && m <= 45 ? 1 : h == 9 || h == 10 || h == 11 && m <= 15 ? 2
                : h == 11 && m >= 30 || h == 12 || h == 13 && m <= 15 ? 3 : h == 13 && m >= 30 || h == 14 && m <= 45 ? 4
                : h == 15 || h == 16 || h == 17 && m <= 15 ? 5 : h == 17 && m >= 30 || h == 18 && m <= 45 ? 6
                : h == 19 || h == 20 && m <= 15 ? 7 : h == 20 && m >= 30 || h == 21 && m <= 15 ? 8 : 0;
        TextView button = water.findViewById(R.id.cup_water_btn_tv);
        // Before 8 the first cup is pending behind a disabled countdown, and after 21:15 the day
        // is over. In a gap the button only offers clock-in; inside a band one tap fills that cup
        // and pays 5 gold.
        if (h < 8) {
            assertEquals(R.drawable.cup_ing, cup(water, 1));
            await(() -> button.getText().toString().startsWith("下杯水"));
            assertFalse(button.isEnabled());
        } else if (h > 21 || h == 21 && m > 15) {
            assertEquals("今日已结束", button.getText().toString());
            assertEquals(R.drawable.cup_no, cup(water, 8));
            assertFalse(button.isEnabled());
        } else if (band == 0) {
            assertEquals("喝水打卡", button.getText().toString());
        } else {
            assertEquals("第" + band + "杯水开卡", button.getText().toString());
            assertEquals(R.drawable.cup_ing, cup(water, band));
            click(water, R.id.go_water_rl);
            assertEquals("第" + band + "杯水打卡成功", ShadowToast.getTextOfLatestToast());
            assertEquals("获得第" + band + "杯水5个金币",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gold_content_tv)).getText().toString());
            await(() -> UserUtil.getTotalGoldCount() == 5);
            assertTrue(PreferenceUtil.getBool(PreferenceUtil.WATER_CUP + band, false));
            assertEquals(R.drawable.cup_yes, cup(water, band));
            // Band 8 is the last cup, so after it the button reports the day as done instead of
            // counting down.
            String next = band < 8 ? "下杯水" : "今日已完成";
            await(() -> button.getText().toString().startsWith(next));
            assertFalse(button.isEnabled());
        }
    }

    /** Live threads running the water screen's code: its countdowns. */
    private static long countdowns() {
        // Matches by class-name prefix, so frames of nested classes of the water screen count too.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith(WaterActivity.class.getName()))).count();
    }

    @Test
    public void beforeEightOneCountdownRunsAndEndsWithTheScreen() {
        // The body runs in the zone zoneAt gives; the countdown text expected is the one the
        // before-8 branch above expects.
        inZone(zoneAt(6, 0), () -> {
            ActivityController<WaterActivity> water = Robolectric.buildActivity(WaterActivity.class).setup();
            TextView button = water.get().findViewById(R.id.cup_water_btn_tv);
            await(() -> button.getText().toString().startsWith("下杯水"));
            // Repeated pause and resume must leave exactly one countdown thread, and destroying
            // the screen must end it.
            water.pause().resume().pause().resume();
            await(() -> countdowns() == 1);
            water.pause().stop().destroy();
            await(() -> countdowns() == 0);
        });
    }

    @Test
    public void theThirdCupCountsDownToTheFourthAtHalfPastOne() {
        inZone(zoneAt(13, 5), () -> {
            // With cup 3 done at 13:05, the next cup opens at 13:30, about 25 minutes away, so the
            // text begins with "00:2".
            PreferenceUtil.putBool(PreferenceUtil.WATER_CUP + 3, true);
            TextView button = start(WaterActivity.class).findViewById(R.id.cup_water_btn_tv);
            await(() -> button.getText().toString().startsWith("下杯水00:2"));
        });
    }

    @Test
    public void theStepBroadcastOpensTheAppOnlyWhileNoScreenIsStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent while no screen is started, the broadcast opens the main screen. NEW_TASK is set
        // because the start comes from the application context rather than an activity.
        app.sendBroadcast(new Intent(app, StepReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PreferenceUtil.putBool("show_licence", true);
        start(MainActivity.class, opened);
        // With the main screen started, the same broadcast starts nothing.
        app.sendBroadcast(new Intent(app, StepReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
