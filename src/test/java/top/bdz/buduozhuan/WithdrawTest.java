package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.WithdrawActivity;
import top.bdz.buduozhuan.activity.WithdrawRecordActivity;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

public class WithdrawTest extends AppTestBase {

    @After
    public void restoreClock() {
        StubBackend.clock = Clock.systemDefaultZone();
    }

    /** Gold earned as the screens earn it: add-gold, then the stored user's gold. */
    private static long earn(long id, int gold) {
        api("gold/add-gold", "type", 30, "userId", id, "count", gold);
        UserUtil.addGold(gold);
        return id;
    }

    private long wxUserWith(int gold) {
        long id = loginWx("wx-openid", "小明");
        api("user/wx-bind-user-center", "userId", id); // bound in the user center, as UserCenterActivity does
        return earn(id, gold);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void submit(WithdrawActivity withdraw, String balanceAfter) {
        click(withdraw, R.id.withdraw_submit_tv);
        await(() -> text(withdraw, R.id.gold_count_tv).equals(balanceAfter));
    }

    private static WithdrawRecordActivity openRecords(WithdrawActivity withdraw) {
        click(withdraw, R.id.withdraw_record_tv);
        return start(WithdrawRecordActivity.class, shadowOf(withdraw).getNextStartedActivity());
    }

    private static XRecyclerView list(Activity records) {
        return records.findViewById(R.id.my_withdraw_list_rv);
    }

    /** Runs an action on the list and waits for the screen's answer to it (notifyDataSetChanged). */
    private static void loadAndWait(XRecyclerView list, Runnable action) {
        int[] changes = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        action.run();
        await(() -> changes[0] > 0);
        list.getAdapter().unregisterAdapterDataObserver(observer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scrollToEnd(XRecyclerView list) {
        loadAndWait(list, () -> scrollDown(list));
    }

    private static void scrollDown(XRecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(XRecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The only record, its status text and colour, and the dialog its failure-reason link opens. */
    private static Dialog failure(WithdrawRecordActivity records, int colorId) {
        await(() -> list(records).getAdapter().getItemCount() == 1);
        View row = row(list(records), 0);
        assertEquals("提取失败", text(row, R.id.withdraw_status_tv));
        assertEquals(records.getResources().getColor(colorId),
                ((TextView) row.findViewById(R.id.withdraw_status_tv)).getCurrentTextColor());
        click(row.findViewById(R.id.withdraw_fail_reason_tv));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withdrawFromTheMyTabShowsAmountsSubmitsAndRecordsIt() {
        long now = 1715000000000L;
        StubBackend.clock = Clock.fixed(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        wxUserWith(3500);
        PreferenceUtil.putBool("show_licence", true);
        MainActivity main = start(MainActivity.class);
        await(() -> Constants.SERVER_CONFIG_DATA.containsKey("withdrawVo"));
        click(main, R.id.tab_my_tv);
        click(main, R.id.money_ll);
        WithdrawActivity withdraw = start(WithdrawActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("3500", text(withdraw, R.id.gold_count_tv));
        assertEquals("3.5元", text(withdraw, R.id.money_count_tv));

        int[] amounts = {R.id.one_rl, R.id.two_rl, R.id.five_rl, R.id.ten_rl, R.id.twenty_rl, R.id.hundred_rl};
        int[] golds = {1000, 2000, 5000, 10000, 20000, 100000};
        View submit = withdraw.findViewById(R.id.withdraw_submit_tv);
        for (int i = 0; i < amounts.length; i++) {
            ShadowToast.reset();
            click(withdraw, amounts[i]);
            assertEquals("消耗金币:" + golds[i], text(withdraw, R.id.withdraw_count_tv));
            assertEquals(golds[i] > 3500, "金币数不足".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(golds[i] <= 3500, submit.isClickable());
        }
        click(withdraw, R.id.one_rl);
        submit(withdraw, "2500");
        assertFalse(server.heardInPlainText("gold/withdraw"));
        assertEquals("提取成功，状态请在记录中查看...", ShadowToast.getTextOfLatestToast());
        assertEquals("2.5元", text(withdraw, R.id.money_count_tv));
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.use_one_sv).getVisibility());

        WithdrawRecordActivity records = openRecords(withdraw);
        await(() -> list(records).getAdapter().getItemCount() == 1);
        assertEquals("1000", text(records, R.id.withdraw_count_tv));
        assertEquals("1", text(records, R.id.withdraw_money_tv));
        View row = row(list(records), 0);
        assertEquals("-1000", text(row, R.id.gold_count_tv));
        assertEquals("1元", text(row, R.id.withdraw_money_tv));
        assertEquals("提取中", text(row, R.id.withdraw_status_tv));
        assertEquals(records.getResources().getColor(R.color.gold_page_main),
                ((TextView) row.findViewById(R.id.withdraw_status_tv)).getCurrentTextColor());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), text(row, R.id.withdraw_time_tv));
        assertEquals(View.GONE, row.findViewById(R.id.withdraw_fail_reason_tv).getVisibility());

        // the server's withdrawVo now marks 1 元 as used: a new start shows its stamp and selects 2 元
        start(MainActivity.class);
        await(() -> Constants.SERVER_CONFIG_DATA.getJSONObject("withdrawVo").getBooleanValue("oneYuan"));
        WithdrawActivity again = start(WithdrawActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.use_one_sv).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.use_two_sv).getVisibility());
        assertFalse(again.findViewById(R.id.one_rl).isClickable());
        assertEquals("消耗金币:2000", text(again, R.id.withdraw_count_tv));
    }

    @Test
    public void theServerRefusesMoreThanTheBalanceAStaleScreenStillOffers() {
        wxUserWith(5000);
        WithdrawActivity stale = start(WithdrawActivity.class);
        WithdrawActivity other = start(WithdrawActivity.class);
        click(other, R.id.two_rl);
        submit(other, "3000");
        click(stale, R.id.five_rl);
        assertTrue(stale.findViewById(R.id.withdraw_submit_tv).isClickable());
        click(stale, R.id.withdraw_submit_tv);
        awaitToast("金币数不足");
        assertEquals("5000", text(stale, R.id.gold_count_tv));
    }

    @Test
    public void aUserWithoutWeChatGetsTheUnboundFailureAndItsReason() {
        long id = earn(loginVisitor(), 1000);
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        submit(withdraw, "0");
        WithdrawRecordActivity records = openRecords(withdraw);
        Dialog reason = failure(records, R.color.gold);
        assertTrue(((TextView) reason.findViewById(R.id.content_tv)).getText().toString().contains("你未在个人中心绑定你的提取微信"));
        click(reason.findViewById(R.id.agree_ll));
        assertFalse(reason.isShowing());
        assertEquals(id, UserUtil.getUserId());
        assertFalse(records.isFinishing());
    }

    @Test
    public void aBlacklistedUsersFailureReasonBlacklistsTheDeviceAndClosesBothScreens() {
        long id = wxUserWith(1000);
        api("user/add-blacklist", "userId", id);
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        submit(withdraw, "0");
        click(withdraw, R.id.withdraw_record_tv);
        Intent request = shadowOf(withdraw).getNextStartedActivity();
        WithdrawRecordActivity records = start(WithdrawRecordActivity.class, request);
        Dialog reason = failure(records, R.color.gold_page_main);
        assertTrue(((TextView) reason.findViewById(R.id.content_tv)).getText().toString().contains("系统预警判定为非法账户"));
        click(reason.findViewById(R.id.reject_tv));
        awaitToast("非法账号，已被拉入黑名单");
        assertEquals(0, UserUtil.getUserId());
        assertTrue(PreferenceUtil.getBool("user_is_blacklist", false));
        assertTrue(records.isFinishing());
        assertEquals(99, shadowOf(records).getResultCode());
        shadowOf(withdraw).receiveResult(request, 99, null);
        assertTrue(withdraw.isFinishing());

        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.licence_acb);
        click(login, R.id.visitor_ll);
        awaitToast("黑名单设备，禁止登录注册");
        assertEquals(0, UserUtil.getUserId());
    }

    @Test
    public void recordsComeInPagesOf20WithRefreshAndLoadMore() {
        wxUserWith(21 * 5000);
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        WithdrawRecordActivity records = openRecords(withdraw);
        XRecyclerView list = list(records);
        View noData = records.findViewById(R.id.no_data_ll);
        await(() -> noData.getVisibility() == View.VISIBLE);

        click(withdraw, R.id.five_rl);
        for (int i = 1; i <= 20; i++) submit(withdraw, String.valueOf((21 - i) * 5000));
        loadAndWait(list, list::refresh);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, noData.getVisibility());
        // an empty second page keeps the first
        scrollToEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, noData.getVisibility());

        submit(withdraw, "0");
        server.setUnavailable(true); // failed loads end, and the next load-more asks for the failed page again
        list.refresh();
        awaitToast("请求服务异常，请稍后再试");
        ShadowToast.reset();
        scrollDown(list);
        awaitToast("请求服务异常，请稍后再试");
        server.setUnavailable(false);
        scrollToEnd(list);
        assertEquals(21, list.getAdapter().getItemCount());
    }
}
