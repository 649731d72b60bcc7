/*
 * Robolectric tests of MainActivity's gold tab: the gold and money header, the seven-day sign-in
 * ladder and each daily task button. Each button is checked through its text, background drawable
 * and clickability. Tests log in through AppTestBase and build the tab with openTab. After a claim
 * they wait for the saved gold total and compare the gold records the StubBackend returns. Task
 * progress is often preset in preferences, and the tab is clicked again so it redraws from them.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.bdz.buduozhuan.activity.BrokenActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.PkActivity;
import top.bdz.buduozhuan.activity.RewardVideoActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.activity.WidgetDescActivity;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.widget.StepWidgetProvider;
import wechat.WeChatApp;

public class GoldTabTest extends AppTestBase {

    /**
     * Button backgrounds for the three task states: GET sends the user to do the task, GETTING
     * offers the claim, and GOT marks it done.
     */
    private static final int GET = R.drawable.shape_corner_gold_get, GETTING = R.drawable.shape_corner_gold_geting,
            GOT = R.drawable.shape_corner_gold_got;

    /**
     * Controller and activity of the tab under test, replaced by each openTab call.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    private void openTab() {
        // show_licence keeps MainActivity from raising the licence dialog.
        PreferenceUtil.putBool("show_licence", true);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        while (nextStarted(main) != null) ;
        click(main, R.id.tab_gold_tv);
    }

    private long loggedInTab() {
        long uid = loginVisitor();
        openTab();
        return uid;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void assertButton(int id, String text, int background) {
        View button = main.findViewById(id);
        assertEquals(text, text(id));
        // getCreatedFromResId gives the drawable resource the background was inflated from.
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
        // Done buttons must not be clickable, and buttons in the other two states must be.
        assertEquals(background != GOT, button.isClickable());
    }

    /**
     * Claims a task and proves it pays only once: after a second click and a tab redraw, the
     * server records must still equal record.
     */
    private void claimOnce(long uid, int id, int gold, String record) throws IOException {
        assertButton(id, "去领取", GETTING);
        click(main, id);
        awaitGold(gold);
        assertButton(id, "已完成", GOT);
        click(main, id);
        click(main, R.id.tab_gold_tv);
        assertEquals(record, records(uid));
    }

    private static void awaitGold(int gold) {
        // Polls the main looper until the user's total gold equals the given amount.
        await(() -> UserUtil.getTotalGoldCount() == gold);
    }
    /** The user's gold records on the server, newest first, as type:count. */
    private static String records(long uid) throws IOException {
        // Asks the server for page 1 of the user's records and joins them as type:count with
        // spaces, e.g. "36:20 30:100".
        return ((JSONArray) api("gold/load-record?pageIndex=1&userId=" + uid)).stream()
                .map(r -> ((JSONObject) r).getString("type") + ":" + ((JSONObject) r).getString("goldCount"))
                .collect(Collectors.joining(" "));
    }

    /**
     * Stores the ladder count and the last sign-in date, daysAgo days before today, under keys
     * suffixed with the user id. It then clicks the tab again so the ladder redraws from them.
     */
    private void signState(long uid, int count, int daysAgo) {
        PreferenceUtil.putInt("date_count" + uid, count);
        PreferenceUtil.putString("date_pre_time" + uid, LocalDate.now().minusDays(daysAgo).toString());
        click(main, R.id.tab_gold_tv);
    }

    private void assertLadder(String days, String title, String next) {
        assertEquals(days, text(R.id.date_days_tv));
        assertEquals(title, text(R.id.pre_days_title_tv));
        assertEquals(next, text(R.id.next_gold_tv));
    }

    /**
     * Calendar provider that keeps the last values inserted under each path, such as /events and
     * /reminders, and answers every other call with null or 0.
     */
    public static class CalendarProvider extends ContentProvider {
        final Map<String, ContentValues> inserted = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public Uri insert(Uri u, ContentValues v) {
            inserted.put(u.getPath(), v);
            // The returned id is the number of distinct paths so far: 1 for the first path
            // inserted, 2 for the second.
            return ContentUris.withAppendedId(u, inserted.size());
        }
    }

    @Test
    public void headerShowsGoldAndMoneyRoundedDown() throws IOException {
        long uid = loginWx("o-rich", "阿金");
        // Adds 12345 gold on the server directly. The second login makes the app load the new
        // total.
        api("gold/add-gold?type=1&count=12345&userId=" + uid);
        loginWx("o-rich", "阿金");
        openTab();
        assertEquals("12345", text(R.id.total_gold_count_tv));
        // 12345 gold shows as 12.34 yuan at 1000 gold per yuan; the third decimal of 12.345 is
        // cut, not rounded.
        assertEquals("12.34元", text(R.id.gold_money_count_tv));
    }

    @Test
    public void signInNeedsLoginThenPaysToday() throws IOException {
        openTab();
        click(main, R.id.day1_gold_ll);
        // Without a login, tapping a day toasts and opens login.
        assertEquals("请先登录", getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main));

        long uid = loginVisitor();
        click(main, R.id.tab_gold_tv);
        assertLadder("0天", "今日签到可得", "5");
        click(main, R.id.day1_gold_ll);
        awaitGold(5);
        // Day one pays 5, and the server holds exactly one record of it.
        assertEquals("21:5", records(uid));
        assertEquals("已签", text(R.id.date_time1_tv));
        // After signing, the day cell reads signed, the count is one day, and tomorrow pays 10.
        assertLadder("1天", "明日签到可得", "10");
    }

    @Test
    public void ladderGoesOnFromYesterdayAndRestartsAfterAGapOrDaySeven() throws IOException {
        long uid = loggedInTab();
        // Six days signed up to yesterday, so today is day seven, worth 35.
        signState(uid, 6, 1);
        assertLadder("6天", "今日签到可得", "35");
        assertEquals("已签", text(R.id.date_time6_tv));
        click(main, R.id.day7_gold_ll);
        awaitGold(35);
        assertEquals("27:35", records(uid));
        // With day seven done, tomorrow starts over at 5.
        assertLadder("7天", "明日签到可得", "5");

        signState(uid, 7, 1);
        // A full seven-day run ending yesterday is shown as a new ladder at 0 days.
        assertLadder("0天", "今日签到可得", "5");

        signState(uid, 3, 2);
        // A last sign-in two days ago breaks the run, so the ladder returns to 0 days. Day one's
        // cell shows its day label instead of signed.
        assertLadder("0天", "今日签到可得", "5");
        assertEquals("1天", text(R.id.date_time1_tv));
    }

    @Test
    public void everyTaskNeedsLogin() {
        openTab();
        // The GET state is shown even before login.
        assertButton(R.id.task_new_btn_tv, "去完成", GET);
        for (int id : new int[]{R.id.task_share_btn_tv, R.id.task_new_btn_tv, R.id.task_info_btn_tv,
                R.id.task_good_btn_tv, R.id.task_video_btn_tv, R.id.task_pk_btn_tv, R.id.task_gift_btn_tv,
                R.id.task_calendar_btn_tv, R.id.task_widget_btn_tv}) {
            click(main, id);
            // The second nextStarted proves each tap starts LoginActivity once and nothing more.
            assertEquals(LoginActivity.class.getName(), nextStarted(main));
            assertNull(nextStarted(main));
        }
    }

    @Test
    public void newcomerTask() throws IOException {
        long uid = loggedInTab();
        // The newcomer claim pays 100, and the header total follows.
        claimOnce(uid, R.id.task_new_btn_tv, 100, "30:100");
        assertEquals("100", text(R.id.total_gold_count_tv));
    }

    @Test
    public void completeInfoTask() throws IOException {
        long uid = loggedInTab();
        assertButton(R.id.task_info_btn_tv, "去完成", GET);
        click(main, R.id.task_info_btn_tv);
        assertEquals(UserDataActivity.class.getName(), nextStarted(main));
        // Completes the profile on the server directly. Logging in again refreshes the local user
        // so the task turns claimable.
        api("user/update-info?userInfo=" + URLEncoder.encode(
                "{\"id\":" + uid + ",\"gender\":1,\"age\":30,\"height\":170,\"weight\":60}", "UTF-8"));
        PreferenceUtil.loginout();
        loginVisitor();
        click(main, R.id.tab_gold_tv);
        claimOnce(uid, R.id.task_info_btn_tv, 10, "31:10");
    }

    @Test
    public void goodReviewTask() throws IOException {
        long uid = loggedInTab();
        assertButton(R.id.task_good_btn_tv, "去完成", GET);
        click(main, R.id.task_good_btn_tv);
        assertEquals("好评后可以领取10个金币哦", getTextOfLatestToast());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=top.bdz.buduozhuan", store.getDataString());
        // Pausing and resuming plays the return from the store, after which the 10 gold can be
        // claimed.
        screen.pause().resume();
        claimOnce(uid, R.id.task_good_btn_tv, 10, "32:10");
    }

    @Test
    public void welfareVideoTask() throws IOException {
        long uid = loggedInTab();
        // Nine videos are already watched, so one more reaches the limit of ten.
        PreferenceUtil.putInt(PreferenceUtil.TASK_VIDEO, 9);
        click(main, R.id.tab_gold_tv);
        click(main, R.id.task_video_btn_tv);
        // The started intent is launched by hand; the video pays 20 and closes itself.
        RewardVideoActivity video = start(RewardVideoActivity.class, shadowOf(main).getNextStartedActivity());
        awaitGold(20);
        assertTrue(video.isFinishing());
        assertEquals("33:20", records(uid));
        click(main, R.id.tab_gold_tv);
        assertEquals("福利视频(10/10)", text(R.id.task_video_title_tv));
        assertButton(R.id.task_video_btn_tv, "已完成", GOT);
    }

    @Test
    public void shareTask() throws IOException {
        long uid = loggedInTab();
        WeChatApp.install();
        // One pass for each allowed share. The WeChat answer carries the share-task key, so
        // WXEntryActivity adds one to the counter and the button turns to claim. Each claim then
        // adds SHARE.count to the total.
        for (int n = 1; n <= GoldType.SHARE.num; n++) {
            assertButton(R.id.task_share_btn_tv, "去完成", GET);
            click(main, R.id.task_share_btn_tv);
            assertEquals("完成分享后 请点击返回此软件", getTextOfLatestToast());
            answered(screen, () -> WeChatApp.share(PreferenceUtil.TASK_SHARE));
            assertEquals("分享好友(" + n + "/3)", text(R.id.task_share_title_tv));
            assertButton(R.id.task_share_btn_tv, "去领取", GETTING);
            click(main, R.id.task_share_btn_tv);
            awaitGold(GoldType.SHARE.count * n);
        }
        assertButton(R.id.task_share_btn_tv, "已完成", GOT);
        // Three claims give three records of 10, and the button ends done.
        assertEquals("29:10 29:10 29:10", records(uid));
    }

    @Test
    public void pkTask() throws IOException {
        long uid = loggedInTab();
        assertButton(R.id.task_pk_btn_tv, "去完成", GET);
        click(main, R.id.task_pk_btn_tv);
        assertEquals(PkActivity.class.getName(), nextStarted(main));
        assertEquals("发起pk 可获取10个金币", getTextOfLatestToast());

        // Creates a second user from another phone and adds one pk for each user, so the server
        // can report a match.
        long other = ((JSONObject) api("user/login?tel=13900000000")).getLongValue("id");
        api("user/add-pk?userId=" + other);
        api("user/add-pk?userId=" + uid);
        openTab();
        // The new tab reloads the server config; the claim waits until the config shows isMatch 2.
        await(() -> Constants.SERVER_CONFIG_DATA.getIntValue("isMatch") == 2);
        claimOnce(uid, R.id.task_pk_btn_tv, 15, "34:15");
    }

    @Test
    public void dailyGiftTask() throws IOException {
        long uid = loggedInTab();
        // Two draws are already done. Opening the draw page turns the button to claim, and
        // claiming brings the count to 3/3.
        PreferenceUtil.putInt(PreferenceUtil.TASK_GIFT, 2);
        click(main, R.id.tab_gold_tv);
        assertButton(R.id.task_gift_btn_tv, "去完成", GET);
        click(main, R.id.task_gift_btn_tv);
        assertEquals(WebViewActivity.class.getName(), nextStarted(main));
        assertButton(R.id.task_gift_btn_tv, "去领取", GETTING);
        click(main, R.id.task_gift_btn_tv);
        awaitGold(5);
        assertEquals("35:5", records(uid));
        assertEquals("每日抽奖(3/3)", text(R.id.task_gift_title_tv));
        assertButton(R.id.task_gift_btn_tv, "已完成", GOT);
    }

    @Test
    public void calendarReminderTask() throws IOException {
        long uid = loggedInTab();
        click(main, R.id.task_calendar_btn_tv);
        // Without calendar permissions, adding fails with a toast and WRITE_CALENDAR is requested.
        assertEquals("添加失败，请稍后再试~", getTextOfLatestToast());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_CALENDAR));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registered under the com.android.calendar authority, so the app's calendar inserts land
        // in this provider.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        click(main, R.id.task_calendar_btn_tv);
        awaitGold(20);
        // The event repeats daily, and a reminder row was inserted for it.
        assertEquals("FREQ=DAILY", calendar.inserted.get("/events").getAsString("rrule"));
        assertTrue(calendar.inserted.containsKey("/reminders"));
        assertButton(R.id.task_calendar_btn_tv, "已完成", GOT);
        assertEquals("38:20", records(uid));
    }

    @Test
    public void desktopWidgetShowsTodaysStepsPaysItsTaskAndOpensTheWheel() throws IOException {
        long uid = loggedInTab();
        assertButton(R.id.task_widget_btn_tv, "去完成", GET);
        click(main, R.id.task_widget_btn_tv);
        assertEquals(WidgetDescActivity.class.getName(), nextStarted(main));
        // Saved before the widget is created, because the provider reads the count during its
        // update.
        UserUtil.saveTodayStep(1234);
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(main));
        // createWidget runs StepWidgetProvider.onUpdate, which fills the text and sets the widget
        // task flag, so the task becomes claimable.
        TextView widget = (TextView) launcher.getViewFor(launcher.createWidget(StepWidgetProvider.class, R.layout.widget_step));
        assertEquals("今日步数 1234", widget.getText().toString());
        click(main, R.id.tab_gold_tv);
        claimOnce(uid, R.id.task_widget_btn_tv, 100, "39:100");

        // The tap fires the widget's PendingIntent, which starts BrokenActivity from the
        // application.
        click(widget);
        Intent tap = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(BrokenActivity.class.getName(), tap.getComponent().getClassName());
        BrokenActivity broken = start(BrokenActivity.class, tap);
        // Going back from the wheel leads to MainActivity.
        broken.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(broken));
    }

    @Test
    public void goldDialogCountsDownAndOffersAVideo() throws IOException {
        long uid = loggedInTab();
        // With ads on, a claim opens the gold dialog instead of a toast.
        click(main, R.id.task_new_btn_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("获得新人注册100个金币", ((TextView) dialog.findViewById(R.id.gold_content_tv)).getText());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.gold_count_num_tv)).getText());
        TextView timer = dialog.findViewById(R.id.dialog_close_time_iv);
        View close = dialog.findViewById(R.id.dialog_close_iv);
        // The countdown starts at 5 and drops one step per second of looper time. The close icon
        // stays hidden until the countdown ends.
        for (int s = 5; s > 0; s--) {
            assertEquals(s + "", timer.getText());
            assertEquals(View.GONE, close.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        // Asking for more gold dismisses the dialog and starts a video with goldType MORE_VIDEO.
        click(dialog.findViewById(R.id.more_gold_iv));
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GoldType.MORE_VIDEO.code, intent.getByteExtra("goldType", (byte) 0));
        start(RewardVideoActivity.class, intent);
        awaitGold(120);
        // 100 from the task plus 20 from the video gives 120, with records listed newest first.
        assertEquals("36:20 30:100", records(uid));
    }

    @Test
    public void withoutAdsGoldIsToasted() {
        // Set before the tab is built, so the ad rows are hidden when it is created.
        Constants.SHOW_AD = false;
        loggedInTab();
        assertEquals(View.GONE, main.findViewById(R.id.watch_video_rl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gift_rl).getVisibility());
        int shown = ShadowDialog.getShownDialogs().size();
        click(main, R.id.task_new_btn_tv);
        assertEquals("金币领取成功", getTextOfLatestToast());
        // The shown-dialog count is unchanged, so the claim opened no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        awaitGold(100);
    }

    @Test
    public void rewardVideoPaysItsTypeAndOneAdClick() throws Exception {
        long uid = loginVisitor();
        // Started without extras, the video pays 20 under the same record type as the dialog's
        // video. The video task counter stays at 0.
        RewardVideoActivity video = start(RewardVideoActivity.class);
        awaitGold(20);
        assertTrue(video.isFinishing());
        assertEquals("36:20", records(uid));
        assertEquals(0, PreferenceUtil.getInt(PreferenceUtil.TASK_VIDEO, 0));

        // the screen's ad listener plays an ad of our own once more, so the ad bar can be clicked
        Constructor<?> load = Class.forName(RewardVideoActivity.class.getName() + "$1").getDeclaredConstructor(RewardVideoActivity.class);
        Constructor<TTRewardVideoAd> make = TTRewardVideoAd.class.getDeclaredConstructor();
        Field listener = TTRewardVideoAd.class.getDeclaredField("listener");
        // Opens the private constructors and the listener field to reflection.
        AccessibleObject.setAccessible(new AccessibleObject[]{load, make, listener}, true);
        TTRewardVideoAd ad = make.newInstance();
        ((TTAdNative.RewardVideoAdListener) load.newInstance(video)).onRewardVideoAdLoad(ad);
        // The second ad pays another 20, bringing the total to 40.
        awaitGold(40);
        // The interaction listener the screen set on the ad, read back from its field.
        TTRewardVideoAd.RewardAdInteractionListener bar = (TTRewardVideoAd.RewardAdInteractionListener) listener.get(ad);
        bar.onAdVideoBarClick();
        bar.onAdVideoBarClick();
        // Two bar clicks pay 40 only once, giving a single 40 record and a total of 80.
        awaitGold(80);
        assertEquals("59:40 36:20 36:20", records(uid));
    }
}
