/*
 * Tests the one-to-one step "PK" match end to end under Robolectric against the stub backend.
 * Users are logged in and paired, step counts are uploaded, and the static StubBackend.clock is
 * moved forward a day at a time. Each check reopens MainActivity and the PK screen, then reads
 * views, toasts and dialogs. pair() must run first: it fixes day 0 and fills a and b, which
 * steps() and reloginA() rely on. openPk keeps the two controllers between calls so it can tear
 * down the previous user's screens before building new ones.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.PkActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;

public class PkTest extends AppTestBase {

    /**
     * Captured once at class load so restoreClock can undo day(), which replaces the shared static
     * clock; without this, later tests in the same JVM would run on a frozen day.
     */
    private static final Clock REAL = StubBackend.clock;
    /**
     * Set together by openPk and read only there, so when pkScreen is non-null mainScreen is too.
     */
    private ActivityController<MainActivity> mainScreen;
    private ActivityController<PkActivity> pkScreen;
    private MainActivity main;
    /**
     * User ids of the waiting visitor (a) and the matched second account (b), filled by pair();
     * they stay 0 in tests that never pair.
     */
    private long a, b;

    @After
    public void restoreClock() {
        StubBackend.clock = REAL;
    }

    @Test
    public void loggedOutGoesToLoginAndIncompleteDataToUserData() {
        PkActivity pk = openPk(R.id.tab_my_tv, R.id.pk_rl);
        click(pk, R.id.pk_button_tv);
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(pk));

        // A visitor is now logged in but completeInfo has not run, so the same button leads to the
        // body-data screen instead of login.
        loginVisitor();
        pk = openPk(R.id.tab_gold_tv, R.id.task_pk_btn_tv);
        click(pk, R.id.pk_button_tv);
        assertEquals("请先完善身体数据...", ShadowToast.getTextOfLatestToast());
        assertEquals(UserDataActivity.class.getName(), nextStarted(pk));
    }

    @Test
    public void twoUsersAreMatchedAndTheScreenShowsTheirDailyResults() {
        pair();
        PkActivity pk = openPk(R.id.tab_my_tv, R.id.pk_rl);
        // pair() leaves B logged in, so the screen shows B's own name and female head, and the
        // opponent A under a masked phone number.
        assertEquals("小红", text(pk, R.id.my_nike_tv));
        assertEquals("111****1111", text(pk, R.id.pk_nike_tv));
        assertEquals(R.drawable.default_head_female, resId(pk, R.id.head_my_ii));
        assertEquals(R.drawable.default_head_male, resId(pk, R.id.head_pk_ii));

        // Day 0: A 5000 beats B 3000. Day 1: B 2000 beats A 1000. Day 2 is still running with only
        // B's 4321 uploaded, so the third result icon stays hidden and each side has one win.
        steps(a, 5000);
        steps(b, 3000);
        day(1);
        steps(a, 1000);
        steps(b, 2000);
        day(2);
        steps(b, 4321);
        // From here the screen is A's, which the later asserts show by naming B as the opponent.
        reloginA();
        pk = openPk(R.id.tab_my_tv, R.id.pk_rl);
        // 2 here, once both users are paired; the last test sees 1 while a match is still being
        // sought.
        assertEquals(2, Constants.SERVER_CONFIG_DATA.getIntValue("isMatch"));
        assertEquals(View.VISIBLE, pk.findViewById(R.id.pking_ll).getVisibility());
        assertEquals("小红", text(pk, R.id.pk_nike_tv));
        assertEquals(R.drawable.victor_icon, resId(pk, R.id.pk_result_1_iv));
        assertEquals(R.drawable.fail_icon, resId(pk, R.id.pk_result_2_iv));
        assertEquals(View.GONE, pk.findViewById(R.id.pk_result_3_iv).getVisibility());
        assertEquals("1", text(pk, R.id.pk_victory_count_tv));
        assertEquals("1", text(pk, R.id.pk_other_victory_count_tv));
        assertEquals("60", text(pk, R.id.gold_total_count_tv));
        // 60 gold shown as 0.06 follows the rate shown on the app description screen, 1000 gold to
        // 1: 60 / 1000 = 0.06.
        assertEquals("0.06", text(pk, R.id.pk_money_count_tv));
        PieChartView chart = pk.findViewById(R.id.pk_chart);
        // Selecting slice 0 of the pie toasts the opponent's steps for today; the count is printed
        // as a float, hence "4321.0".
        chart.selectValue(new SelectedValue(0, 0, SelectedValue.SelectedValueType.NONE));
        assertEquals("今日对方的步数:4321.0", ShadowToast.getTextOfLatestToast());
        // A's only win is day 0, and the newest finished day, day 1, went to B, so A's home screen
        // has no victory bubble.
        assertNull(victoryBubble());
    }

    @Test
    public void aWinOnTheNewestDayShowsTheVictoryBubbleOnHome() {
        pair();
        // B is logged in and outwalks A (0 steps) on day 0; once day 1 begins, that win is the
        // newest finished day, so B's home shows the bubble.
        steps(b, 3000);
        day(1);
        openPk(R.id.tab_my_tv, R.id.pk_rl);
        assertNotNull(victoryBubble());
    }

    @Test
    public void afterMoreThan21DaysTheRoundEndDialogShowsOnceADay() {
        pair();
        // Day 22 is past the 21-day round, so opening the screen shows the round-end dialog, and
        // "查看TA" reveals the opponent's phone number.
        day(22);
        openPk(R.id.tab_my_tv, R.id.pk_rl);
        assertNotNull(inDialog("PK完成"));
        click(inDialog("查看TA"));
        assertNotNull(inDialog("Tel:11111111111"));
        int shown = ShadowDialog.getShownDialogs().size();
        // A second open on the same day must not add a dialog, which the unchanged shown-dialog
        // count confirms.
        openPk(R.id.tab_my_tv, R.id.pk_rl);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        reloginA();
        PkActivity pk = openPk(R.id.tab_my_tv, R.id.pk_rl);
        // As A, the tally reads 0 wins to 22. The round-end dialog appears again for A, and its
        // rematch button starts a new search, shown by the button text and isMatch going back to
        // 1.
        assertEquals("0", text(pk, R.id.pk_victory_count_tv));
        assertEquals("22", text(pk, R.id.pk_other_victory_count_tv));
        click(inDialog("重新招人"));
        await(() -> "匹配中...".equals(text(pk, R.id.pk_button_tv)));
        assertEquals(1, Constants.SERVER_CONFIG_DATA.getIntValue("isMatch"));
    }

    @Test
    public void theQuestionIconShowsTheRulesAndBackCloses() {
        // No login is needed for this screen's rules dialog or its back button.
        PkActivity pk = openPk(R.id.tab_my_tv, R.id.pk_rl);
        click(pk, R.id.pk_question);
        assertNotNull(inDialog("PK描述"));
        click(pk, R.id.back_iv);
        assertTrue(pk.isFinishing());
    }

    /** A (visitor, male) waits; B (WeChat 小红, female) is matched with A; B stays logged in. */
    private void pair() {
        // The clock is fixed before either login, so both accounts and the match share the day
        // that every later day(n) counts from.
        day(0);
        a = loginVisitor();
        completeInfo(0);
        PkActivity pk = openPk(R.id.tab_my_tv, R.id.pk_rl);
        click(pk, R.id.pk_button_tv);
        await(() -> "匹配中...".equals(text(pk, R.id.pk_button_tv)));
        // While A waits, the match button shows the matching text and ignores taps.
        assertFalse(pk.findViewById(R.id.pk_button_tv).isClickable());

        b = loginWx("ob", "小红");
        completeInfo(1);
        PkActivity pkB = openPk(R.id.tab_gold_tv, R.id.task_pk_btn_tv);
        click(pkB, R.id.pk_button_tv);
        // B's tap finds A already waiting, so the pair is formed; the test waits until B's screen
        // switches to the in-progress layout.
        await(() -> pkB.findViewById(R.id.pking_ll).getVisibility() == View.VISIBLE);
    }

    /**
     * Logs B out and the visitor back in; the later asserts depend on this being A's account
     * again.
     */
    private void reloginA() {
        PreferenceUtil.loginout();
        loginVisitor();
    }

    /** Age, height and weight stored as UserDataActivity keeps them; the gender picked there saves all. */
    private void completeInfo(int genderRow) {
        // Edits the stored JSON text directly. Each replace only changes a field stored exactly as
        // zero with no spaces; if a field is stored any other way it is left as it was.
        String user = PreferenceUtil.getString("bdz_user_info", "");
        PreferenceUtil.putString("bdz_user_info", user.replace("\"age\":0", "\"age\":30")
                .replace("\"height\":0", "\"height\":170").replace("\"weight\":0", "\"weight\":60"));
        UserDataActivity data = start(UserDataActivity.class);
        click(data, R.id.gender_rl);
        // Row 0 picks the male entry; any other value picks female. The pick triggers the save,
        // which the toast then confirms.
        click(inDialog(genderRow == 0 ? "男" : "女"));
        awaitToast("已保存用户数据");
    }

    /** The PK screen opened from a tab row; screens of an earlier user are closed first. */
    private PkActivity openPk(int tab, int row) {
        // Destroys the previous PK and main screens so they cannot react to the next user's
        // session. Both are null on the first call, because they are only ever set together.
        if (pkScreen != null) {
            pkScreen.pause().stop().destroy();
            mainScreen.destroy();
        }
        PreferenceUtil.putBool("show_licence", true);
        // Cleared so the wait below sees a config load made for the current user. With nobody
        // logged in there is nothing to wait for, so the wait is skipped.
        Constants.ALL_CONFIG_INFO = "";
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        if (PreferenceUtil.getString("bdz_user_info", "").length() > 0) {
            await(() -> !Constants.ALL_CONFIG_INFO.isEmpty());
        }
        click(main, tab);
        click(main, row);
        // The tap must start PkActivity. Its intent is reused to build the screen, so any extras
        // arrive as on a device.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PkActivity.class.getName(), intent.getComponent().getClassName());
        // as on a device: the main screen pauses, the PK screen starts, then the main screen stops
        mainScreen.pause();
        pkScreen = Robolectric.buildActivity(PkActivity.class, intent).setup();
        mainScreen.stop();
        return pkScreen.get();
    }

    private View victoryBubble() {
        // Looks in the main screen's header for a view with exactly this text; returns null when
        // the bubble is absent.
        return find(main.findViewById(R.id.head_rl), "pk胜利");
    }

    private void day(int n) {
        ZoneId zone = ZoneId.systemDefault();
        // Noon in the system zone keeps the fixed instant well inside day n, whatever the zone's
        // offset.
        StubBackend.clock = Clock.fixed(LocalDate.of(2024, 3, 1).plusDays(n).atTime(12, 0).atZone(zone).toInstant(), zone);
    }

    /** Today's steps of a user as the step upload sends them. */
    private void steps(long userId, int count) {
        // The request takes alternating key and value arguments.
        api("user/update-steps", "userId", userId, "stepCount", count);
    }

    private static String text(PkActivity pk, int id) {
        return ((TextView) pk.findViewById(id)).getText().toString();
    }

    private static int resId(PkActivity pk, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from, so
        // it can be compared with R.drawable constants.
        return shadowOf(((ImageView) pk.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View inDialog(String text) {
        // Searches only the most recently shown dialog, so one must already have been shown.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals the given
     * string; returns null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
