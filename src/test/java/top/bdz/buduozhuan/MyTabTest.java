/*
 * Drives the My tab and the screens it opens, once as a guest and once as a logged-in WeChat user.
 * User state is built through the stub backend with api() calls before the tab is opened, so the
 * tab reads it on start. The gold-record test also fixes StubBackend's clock so that record times
 * are known. restoreClock() puts the system clock back after each test, because that field is
 * static and shared by all tests.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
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
import top.bdz.buduozhuan.activity.AppDescActivity;
import top.bdz.buduozhuan.activity.GoldRecordActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.MyInviteCodeActivity;
import top.bdz.buduozhuan.activity.PkActivity;
import top.bdz.buduozhuan.activity.RecordActivity;
import top.bdz.buduozhuan.activity.SetActivity;
import top.bdz.buduozhuan.activity.UserCenterActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.activity.WithdrawActivity;
import top.bdz.buduozhuan.util.PreferenceUtil;

public class MyTabTest extends AppTestBase {

    @After
    public void restoreClock() {
        // The clock is static, so a fixed clock from one test would otherwise change the
        // timestamps in later tests.
        StubBackend.clock = Clock.systemDefaultZone();
    }

    /** The My tab's views (other tabs reuse some of its ids). */
    private static View my(MainActivity main) {
        // The My tab is fragment 3. Looking up ids inside it avoids matching views with the same
        // id on other tabs.
        return main.getSupportFragmentManager().getFragments().get(3).getView();
    }

    private static void tap(MainActivity main, int id) {
        click(my(main).findViewById(id));
    }

    private static MainActivity myTab() {
        PreferenceUtil.putBool("show_licence", true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_my_tv);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) my(main).findViewById(id)).getText().toString();
    }

    private static String opens(MainActivity main, int row) {
        tap(main, row);
        return nextStarted(main);
    }

    private static boolean shows(MainActivity main, int drawableId) {
        // Two drawables from the same resource share a ConstantState, so comparing them tells
        // which default head image is shown.
        return ((ImageView) my(main).findViewById(R.id.head_ii)).getDrawable().getConstantState()
                == main.getDrawable(drawableId).getConstantState();
    }

    @Test
    public void aGuestSeesTheGuestHeaderAndEveryRowOpensWhatItNames() {
        MainActivity main = myTab();
        assertEquals("游客", text(main, R.id.nike_tv));
        assertEquals("点击登录", text(main, R.id.login_tip_tv));
        assertEquals("0", text(main, R.id.gold_count_tv));
        assertEquals("0.00", text(main, R.id.money_tv));
        assertEquals(View.GONE, my(main).findViewById(R.id.copy_tv).getVisibility());
        assertTrue(shows(main, R.drawable.default_head_male));

        int[] rows = {R.id.login_rl, R.id.user_center_rl, R.id.user_data_rl, R.id.how_get_money_rl, R.id.record_rl,
                R.id.pk_rl, R.id.set_rl, R.id.my_invite_person_tv, R.id.money_ll, R.id.gold_count_ll};
        Class<?>[] screens = {LoginActivity.class, LoginActivity.class, LoginActivity.class, AppDescActivity.class,
                RecordActivity.class, PkActivity.class, SetActivity.class, MyInviteCodeActivity.class,
                WithdrawActivity.class, GoldRecordActivity.class};
        // Guests go to LoginActivity from the three account rows, and every other row opens its
        // own screen without a login.
        for (int i = 0; i < rows.length; i++) assertEquals(screens[i].getName(), opens(main, rows[i]));

        tap(main, R.id.good_rl);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=top.bdz.buduozhuan", store.getDataString());

        tap(main, R.id.share_person_rl);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.share_btn_iv));
        share.dismiss();

        // withdraw (可提现) and gold records ask a guest to log in, and close
        tap(main, R.id.money_ll);
        // The withdraw intent is started for real, to check that a guest is sent on to login and
        // the screen finishes. GoldRecordActivity does the same even when started with no intent.
        WithdrawActivity withdraw = start(WithdrawActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), nextStarted(withdraw));
        assertTrue(withdraw.isFinishing());
        GoldRecordActivity gold = start(GoldRecordActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(gold));
        assertTrue(gold.isFinishing());
    }

    @Test
    public void aUserSeesHerHeaderCopiesHerInviteCodeAndOpensHerScreens() {
        long id = loginWx("wx-openid", "小红");
        api("user/update-info", "userInfo", "{\"id\":" + id + ",\"gender\":2}");
        // 12345 gold is granted. The two_rl withdrawal below takes 2000 of it, which leaves the
        // 10345 checked on the tab.
        api("gold/add-gold", "type", 30, "userId", id, "count", 12345);
        // Logging in again reloads the stored user info, so it includes the gender and gold
        // changes made through the API.
        loginWx("wx-openid", "小红");
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        click(withdraw, R.id.two_rl);
        click(withdraw, R.id.withdraw_submit_tv);
        awaitToast("提取成功，状态请在记录中查看...");
        String code = JSON.parseObject(PreferenceUtil.getString("bdz_user_info", "")).getString("invitationCode");
        assertFalse(code.isEmpty());

        MainActivity main = myTab();
        assertEquals("小红", text(main, R.id.nike_tv));
        assertEquals("邀请码:", text(main, R.id.login_tip_tv));
        assertEquals(code, text(main, R.id.invitation_tv));
        assertEquals("10345", text(main, R.id.gold_count_tv));
        // A balance of 10345 gold shows as a money value of "10.34".
        assertEquals("10.34", text(main, R.id.money_tv));
        // A gender of 2 selects the female default head image.
        assertTrue(shows(main, R.drawable.default_head_female));

        tap(main, R.id.copy_tv);
        assertEquals("邀请码已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(UserCenterActivity.class.getName(), opens(main, R.id.login_rl));
        assertEquals(UserCenterActivity.class.getName(), opens(main, R.id.user_center_rl));
        assertEquals(UserDataActivity.class.getName(), opens(main, R.id.user_data_rl));
    }

    @Test
    public void goldRecordsListEachEarningNewestFirstInPagesWithNoDataWhenEmpty() {
        long now = 1715000000000L;
        // The fixed clock makes every new record carry this exact time, so the row's formatted
        // time can be compared directly.
        StubBackend.clock = Clock.fixed(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        long id = loginWx("wx-openid", "小明");
        MainActivity main = myTab();
        tap(main, R.id.gold_count_ll);
        GoldRecordActivity records = start(GoldRecordActivity.class, shadowOf(main).getNextStartedActivity());
        XRecyclerView list = records.findViewById(R.id.my_gold_list_rv);
        View noData = records.findViewById(R.id.no_data_ll);
        // A new user has no gold records, so the no-data view must appear before any gold is
        // added.
        await(() -> noData.getVisibility() == View.VISIBLE);

        api("gold/add-gold", "type", 30, "userId", id, "count", 100);
        // That makes 21 records in all: 100 for type 30, 19 records of 20 for type 33, and one of
        // 20 for type 6 added last. The first page shows the newest 20.
        for (int i = 0; i < 19; i++) api("gold/add-gold", "type", 33, "userId", id, "count", 20);
        api("gold/add-gold", "type", 6, "userId", id, "count", 20);
        list.refresh();
        await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, noData.getVisibility());
        View newest = row(list, 0);
        assertEquals("+20", rowText(newest, R.id.gold_count_tv));
        assertEquals("今日登录", rowText(newest, R.id.get_type_tv));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), rowText(newest, R.id.get_time_tv));
        // Index 19 on the first page is one of the type 33 records.
        assertEquals("福利视频", rowText(row(list, 19), R.id.get_type_tv));

        // The 21st record, the oldest, arrives as a second page. No load call is made here, only
        // the scroll to the last row inside row().
        await(() -> list.getAdapter().getItemCount() == 21);
        View oldest = row(list, 20);
        assertEquals("+100", rowText(oldest, R.id.gold_count_tv));
        assertEquals("新人注册", rowText(oldest, R.id.get_type_tv));
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only for positions laid out on screen, so the list scrolls first
        // and the looper runs the layout before the holder is read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
