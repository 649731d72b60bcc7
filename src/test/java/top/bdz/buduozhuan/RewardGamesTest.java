/*
 * Tests the reward tab's mini games under Robolectric: the lottery panel, the fragment wheel, the
 * gift rain and the launcher of the win screen. The main looper is driven by hand through idle()
 * so spins, timers and falling packets progress on demand. Tests force states by writing counts
 * into PreferenceUtil, then check toasts, dialogs and counters. After that they query the stub
 * server through api(...) to confirm the gold records and fragment totals it received. spin(),
 * fragments() and the FRAGMENT/GOLD/FRAGMENT_VIEWS tables map wheel positions to fragments, gold
 * and counter views.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import top.bdz.buduozhuan.activity.BrokenActivity;
import top.bdz.buduozhuan.activity.GiftRainActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.LotteryActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.WinActivity;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.view.LuckyMonkeyPanelView;

public class RewardGamesTest extends AppTestBase {

    @Test
    public void rewardTabShowsPlaysLeftAndOpensEachGame() {
        PreferenceUtil.putBool(PreferenceUtil.SHOW_LICENCE, true);
        // Seeded counts and what the tab shows: 3 lotteries used leaves "剩余7次" (10 - 3), and a
        // wheel count of 10 leaves 0. Gift rain is never seeded, so it shows all 10, and the
        // seeded 42 appears as today's reward gold.
        PreferenceUtil.putInt(PreferenceUtil.LOTTERY_USE_COUNT, 3);
        PreferenceUtil.putInt(PreferenceUtil.BROKEN_COUNT, 10);
        PreferenceUtil.putInt(PreferenceUtil.REWARD_GOLD_COUNT, 42);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_reward_tv);
        // The reward tab is taken as the third fragment in the manager's list, so this depends on
        // the order the tabs are added.
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        assertEquals("剩余7次", text(tab.findViewById(R.id.lottery_count_tv)));
        assertEquals("剩余0次", text(tab.findViewById(R.id.broken_count_tv)));
        assertEquals("剩余10次", text(tab.findViewById(R.id.gift_rain_tv)));
        assertEquals("42", text(tab.findViewById(R.id.reward_today_count_tv)));

        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.lottery_btn_iv, R.id.broken_btn_iv, R.id.gift_rain_iv, R.id.win_btn_iv};
        Class<?>[] games = {LotteryActivity.class, BrokenActivity.class, GiftRainActivity.class, WinActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(tab.findViewById(buttons[i]));
            assertEquals(games[i].getName(), nextStarted(main));
        }
    }

    @Test
    public void lotteryStopsOnARandomPrizeAndPaysItsGold() {
        long userId = loginVisitor();
        LotteryActivity lottery = start(LotteryActivity.class);
        // A fresh visitor starts with 3 plays, and a tap deducts one at once, before the panel
        // stops.
        assertEquals("3", text(lottery, R.id.count_tv));
        LuckyMonkeyPanelView panel = lottery.findViewById(R.id.lucky_panel);
        click(lottery, R.id.btn_action);
        assertEquals("2", text(lottery, R.id.count_tv));
        // At 2.9 s the panel is still cycling; 10 s more is enough for it to stop.
        idle(2900);
        assertTrue(panel.isGameRunning());
        idle(10000);
        assertFalse(panel.isGameRunning());

        // Prize gold by panel child index. The stopped cell is the one whose overlay is INVISIBLE
        // while the others' overlays are not; for example a stop on child 4 pays 90.
        int[] golds = {1, 10, 20, 5, 90, 70, 50, 40};
        int stop = 0;
        while (panel.getChildAt(stop).findViewById(R.id.overlay).getVisibility() != View.INVISIBLE) stop++;
        int gold = golds[stop];
        assertEquals("" + gold, text(ShadowDialog.getLatestDialog().findViewById(R.id.gold_count_num_tv)));
        // The account starts with no reward gold, so today's total equals this single prize, and
        // the server total catches up asynchronously.
        assertEquals(gold, PreferenceUtil.getInt(PreferenceUtil.REWARD_GOLD_COUNT, 0));
        await(() -> UserUtil.getTotalGoldCount() == gold);
        JSONObject record = goldRecords(userId).getJSONObject(0);
        // Lottery gold is recorded with type 37.
        assertEquals(37, record.getIntValue("type"));
        assertEquals(gold, record.getIntValue("goldCount"));
    }

    @Test
    public void lotteryNeedsLoginOffersAVideoWhenOutOfPlaysAndStopsAfterTen() {
        LotteryActivity lottery = start(LotteryActivity.class);
        click(lottery, R.id.btn_action);
        assertEquals(LoginActivity.class.getName(), nextStarted(lottery));

        loginVisitor();
        // With no plays left, a tap offers the free-video dialog. Accepting adds 2 plays, and one
        // tap spends one of them, leaving 1.
        PreferenceUtil.putInt(PreferenceUtil.LOTTERY_COUNT, 0);
        lottery = start(LotteryActivity.class);
        click(lottery, R.id.btn_action);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费获取"));
        awaitToast("已新增2次抽奖，点击广告会再奖励2次抽奖哦~~");
        click(lottery, R.id.btn_action);
        assertEquals("1", text(lottery, R.id.count_tv));
        idle(10000);

        // 10 uses reach the daily cap. The tap is refused, and the play count stays at 1 instead
        // of being spent.
        PreferenceUtil.putInt(PreferenceUtil.LOTTERY_USE_COUNT, 10);
        click(lottery, R.id.btn_action);
        assertEquals("今天的抽取次数已经使用完毕了，明天再来吧~~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PreferenceUtil.getInt(PreferenceUtil.LOTTERY_COUNT, 0));
    }

    @Test
    public void aVideoAddsTwoPlaysToTheDaysThree() {
        loginVisitor();
        ActivityController<LotteryActivity> screen = Robolectric.buildActivity(LotteryActivity.class).setup();
        TTRewardVideoAd.rewardVerified = false; // the ad server refuses the reward: no plays
        click(screen.get(), R.id.get_lottery_count_tv);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费获取"));
        await(() -> ShadowToast.showedToast("悄悄告诉你点击广告还可多获得2次抽奖机会哦~~")); // the video is over
        // The count is read again on resume, so the screen is paused and resumed before checking
        // that the unverified video added nothing to the 3.
        screen.pause().resume();
        assertEquals("3", text(screen.get(), R.id.count_tv));

        TTRewardVideoAd.rewardVerified = true;
        click(screen.get(), R.id.get_lottery_count_tv);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费获取"));
        awaitToast("已新增2次抽奖，点击广告会再奖励2次抽奖哦~~");
        screen.pause().resume(); // back from the video
        // 3 daily plays plus 2 from the verified video.
        assertEquals("5", text(screen.get(), R.id.count_tv));

        inZone(anotherDaysZone(), () -> { // another day, in the same process: three plays again
            screen.pause().resume();
            // The 2 extra plays belonged to the day they were earned, so the count returns to the
            // daily 3.
            assertEquals("3", text(screen.get(), R.id.count_tv));
        });
    }

    /** Fragment (index in FRAGMENT_VIEWS) and gold of the wheel positions 1..7. */
    private static final int[] FRAGMENT = {-1, 0, 1, -1, 2, -1, 3, -1}, GOLD = {0, 0, 0, 10, 0, 15, 0, 5};
    /**
     * Counter view for each fragment index in FRAGMENT; its text reads "owned/10". For example
     * position 4 gives FRAGMENT[4] = 2, so weigh_count_tv grows by one, while position 5 gives no
     * fragment and GOLD[5] = 15 gold. Index 0 is unused because positions run from 1.
     */
    private static final int[] FRAGMENT_VIEWS = {R.id.p30_count_tv, R.id.xiaomi_count_tv, R.id.weigh_count_tv,
            R.id.headset_count_tv};

    @Test
    public void wheelPaysWhatItLandsOnTenTimesADay() {
        // Ads are turned off so ten spins in a row run without the video dialog that the next test
        // meets after its free spin.
        Constants.SHOW_AD = false;
        long userId = loginVisitor();
        // Two server-side fragments of type 1 show as "2/10" on the P30 counter once loaded; the
        // headset counter is still at zero.
        api("gold/add-broken?type=1&userId=" + userId);
        api("gold/add-broken?type=1&userId=" + userId);
        BrokenActivity broken = start(BrokenActivity.class);
        await(() -> "2/10".equals(text(broken, R.id.p30_count_tv)));
        assertEquals("0/10", text(broken, R.id.headset_count_tv));

        String[] names = {"P30", "小米手环", "脂肪秤", "蓝牙耳机"};
        int gold = 0;
        // For each spin, only the fragment of the landed position goes up by one, or a gold
        // position toasts a gold claim and adds GOLD[position] to today's reward. Example:
        // position 3 adds 10 gold and leaves every counter unchanged.
        for (int spin = 0; spin < 10; spin++) {
            int[] before = fragments(broken);
            int position = spin(broken);
            int fragment = FRAGMENT[position];
            gold += GOLD[position];
            assertEquals(fragment < 0 ? "金币领取成功" : "恭喜你抽中" + names[fragment] + "碎片",
                    ShadowToast.getTextOfLatestToast());
            for (int f = 0; f < 4; f++) assertEquals(before[f] + (f == fragment ? 1 : 0), fragments(broken)[f]);
            assertEquals(gold, PreferenceUtil.getInt(PreferenceUtil.REWARD_GOLD_COUNT, 0));
        }
        // An eleventh tap is refused with the daily limit toast.
        click(goButton(broken));
        assertEquals("今天的抽取次数已经使用完毕了，明天再来吧~~", ShadowToast.getTextOfLatestToast());

        // Copied into an effectively final local so the polling lambda can read it.
        int total = gold;
        String[] keys = {"p30", "xiaomi", "weigh", "headset"};
        // Polls until every server fragment count matches its counter and the server gold total
        // equals the sum of this test's spins.
        await(() -> {
            JSONObject server = (JSONObject) api("gold/load-broken?userId=" + userId);
            for (int f = 0; f < 4; f++) if (fragments(broken)[f] != server.getIntValue(keys[f])) return false;
            return UserUtil.getTotalGoldCount() == total;
        });
        // Every gold record of the user must carry type 41, the wheel's type.
        for (Object r : goldRecords(userId)) assertEquals(41, ((JSONObject) r).getIntValue("type"));
    }

    @Test
    public void wheelNeedsLoginThenOneFreeSpinThenVideosAndSkipsFullFragments() {
        BrokenActivity broken = start(BrokenActivity.class);
        click(goButton(broken));
        assertEquals(LoginActivity.class.getName(), nextStarted(broken));

        long userId = loginVisitor();
        // Nine of each of the four fragment types, one short of the ten shown as the limit.
        for (int type = 1; type <= 4; type++) {
            for (int n = 0; n < 9; n++) api("gold/add-broken?type=" + type + "&userId=" + userId);
        }
        BrokenActivity full = start(BrokenActivity.class);
        // Waits on the headset counter, the last of the four types.
        await(() -> fragments(full)[3] == 9);
        // With every fragment at 9, the test expects a gold-only position, and the dialog must
        // show that position's GOLD value.
        int position = spin(full);
        assertEquals(-1, FRAGMENT[position]);
        assertEquals("" + GOLD[position], text(ShadowDialog.getLatestDialog().findViewById(R.id.gold_count_num_tv)));

        // The free spin is used, so this tap does not turn the wheel: the count stays 1 and a
        // dialog offers a video. Accepting it grants one spin, which raises the count to 2.
        click(goButton(full));
        idle(5000);
        assertEquals(1, PreferenceUtil.getInt(PreferenceUtil.BROKEN_COUNT, 0));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast("恭喜你获得1次的抽奖资格");
        spin(full);
        assertEquals(2, PreferenceUtil.getInt(PreferenceUtil.BROKEN_COUNT, 0));
    }

    @Test
    public void wheelScreenShowsRulesRefusesExchangeAndGoesBackToTheWidgetsApp() {
        BrokenActivity broken = start(BrokenActivity.class);
        click(broken, R.id.broken_rule_tv);
        Dialog rule = ShadowDialog.getLatestDialog();
        assertNotNull(withText(rule.getWindow().getDecorView(), "碎片规则"));
        assertTrue(rule.isShowing());
        for (int id : new int[]{R.id.p30_rl, R.id.headset_rl, R.id.weigh_rl, R.id.xiaomi_rl}) {
            // Resetting before each tap keeps a toast from the previous row from satisfying the
            // assertion.
            ShadowToast.reset();
            click(broken, id);
            assertEquals("碎片还没够，无法进行兑换哦~~~", ShadowToast.getTextOfLatestToast());
        }
        // Back from a normal launch just finishes the screen and starts nothing. Opened with
        // source "widget", back starts MainActivity and then finishes.
        click(broken, R.id.back_iv);
        assertTrue(broken.isFinishing());
        assertNull(nextStarted(broken));

        BrokenActivity fromWidget = start(BrokenActivity.class, new Intent().putExtra("source", "widget"));
        fromWidget.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(fromWidget));
        assertTrue(fromWidget.isFinishing());
    }

    @Test
    public void giftRainPaysOneGoldPerTappedPacket() {
        long userId = loginVisitor();
        GiftRainActivity rain = start(GiftRainActivity.class);
        assertEquals("今日剩余10次", text(rain, R.id.gift_rain_count_tv));
        ShadowChoreographer.setPaused(true); // animation frames only as the clock moves, so packets stay to be tapped
        click(rain, R.id.gift_rain_start_tv);
        assertEquals("今日剩余9次", text(rain, R.id.gift_rain_count_tv));
        ViewGroup field = rain.findViewById(R.id.gift_rain_fl);
        // 1.2 s in, three packets have dropped into the field.
        idle(1200);
        assertEquals(3, field.getChildCount());
        assertEquals("红包", text(field.getChildAt(0)));
        // Each tap removes the tapped packet, so the second click on child 0 hits the next one:
        // score 2, and 3 packets drop to 1.
        click(field.getChildAt(0));
        click(field.getChildAt(0));
        assertEquals("2", text(rain, R.id.gift_rain_score_tv));
        assertEquals(1, field.getChildCount());
        ShadowChoreographer.setPaused(false);
        // Frames resume, and 12 s lets the round end and pay the 2 taps as 2 gold.
        idle(12000);
        assertEquals("恭喜你抢到2个金币", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PreferenceUtil.getInt(PreferenceUtil.REWARD_GOLD_COUNT, 0));
        await(() -> UserUtil.getTotalGoldCount() == 2);
        JSONObject record = goldRecords(userId).getJSONObject(0);
        // Gift rain gold is recorded with type 40.
        assertEquals(40, record.getIntValue("type"));
        assertEquals(2, record.getIntValue("goldCount"));
    }

    @Test
    public void giftRainNeedsLoginThenAVideoAfterTheFreeRoundAndStopsAfterTen() {
        GiftRainActivity rain = start(GiftRainActivity.class);
        click(rain, R.id.gift_rain_start_tv);
        assertEquals(LoginActivity.class.getName(), nextStarted(rain));

        loginVisitor();
        click(rain, R.id.gift_rain_start_tv);
        // The free round with no taps ends with the no-packet toast and pays nothing.
        idle(14000);
        assertEquals("一个红包都没抢到，再来一次吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceUtil.getInt(PreferenceUtil.REWARD_GOLD_COUNT, 0));
        // The second start shows the video dialog without spending a round, so the count stays at
        // 9; after the video, starting spends one, leaving 8.
        click(rain, R.id.gift_rain_start_tv);
        assertEquals("今日剩余9次", text(rain, R.id.gift_rain_count_tv));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast("恭喜你获得1次红包雨资格");
        click(rain, R.id.gift_rain_start_tv);
        assertEquals("今日剩余8次", text(rain, R.id.gift_rain_count_tv));
        idle(14000);

        // 10 used rounds reach the daily cap, the value the counter subtracts from 10.
        PreferenceUtil.putInt(PreferenceUtil.GIFT_RAIN_COUNT, 10);
        click(rain, R.id.gift_rain_start_tv);
        assertEquals("今天的红包雨次数已经使用完毕了，明天再来吧~~", ShadowToast.getTextOfLatestToast());
    }

    /** Taps go and lets the wheel turn; returns the position (1..7) under the pointer. */
    private static int spin(Activity broken) {
        click(goButton(broken));
        idle(5000);
        // Positions count from 1 at rotation 0. The formula measures the angle back from a full
        // turn and divides it by the 7-sector width of about 51.43 degrees. Example: rotation
        // 1028.57 gives 308.57, then 51.43 / 51.43 = 1, so position 2; rotation 0 gives position
        // 1, because the outer % 360 maps 360 to 0.
        float rotation = wheel(broken).getRotation() % 360;
        return Math.round(((360 - rotation) % 360) / (360f / 7)) + 1;
    }

    private static View wheel(Activity broken) {
        // The wheel view's first child is the rotating disc and the second the go button, so both
        // helpers depend on that child order.
        return ((ViewGroup) broken.findViewById(R.id.wheelSurfView)).getChildAt(0);
    }

    private static View goButton(Activity broken) {
        return ((ViewGroup) broken.findViewById(R.id.wheelSurfView)).getChildAt(1);
    }

    private static int[] fragments(Activity broken) {
        int[] counts = new int[4];
        // Takes the part before '/', so "2/10" gives 2; indexes follow FRAGMENT_VIEWS.
        for (int f = 0; f < 4; f++) counts[f] = Integer.parseInt(text(broken, FRAGMENT_VIEWS[f]).split("/")[0]);
        return counts;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given span, running the timers and animation
        // steps due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View withText(View root, String text) {
        // Depth-first search for the first TextView whose whole text matches; returns null when
        // none does.
        if (root instanceof TextView && text.equals(text(root))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JSONArray goldRecords(long userId) {
        // Reads only the first page of the user's gold records from the stub server.
        return (JSONArray) api("gold/load-record?pageIndex=1&userId=" + userId);
    }
}
