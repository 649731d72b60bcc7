/*
 * Robolectric tests of the account flows, driven through the real screens: visitor and WeChat
 * login, the licence and blacklist refusals, the agreement links, user center and user data edits,
 * logout, account cancellation and invite codes. Each test runs against the StubBackend from
 * AppTestBase and reads the logged-in user from the saved preference JSON. The private text
 * helpers join view texts with single spaces, so one assertion checks several fields. WeChat
 * answers come from the WeChatApp helper through answered, while the screen under test is paused.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.bdz.buduozhuan.activity.GoldRecordActivity;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.MyInviteCodeActivity;
import top.bdz.buduozhuan.activity.SetActivity;
import top.bdz.buduozhuan.activity.UserCenterActivity;
import top.bdz.buduozhuan.activity.UserDataActivity;
import top.bdz.buduozhuan.activity.WebViewActivity;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;
import wechat.WeChatApp;

public class AccountTest extends AppTestBase {

    @Test
    public void visitorLoginFromTheMyTabSavesTheUserAndMainLoadsItsConfig() {
        // With show_licence true, MainActivity skips the licence dialog; the agreement test leaves
        // it unset to get that dialog.
        PreferenceUtil.putBool("show_licence", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_my_tv);
        click(main.get(), R.id.login_rl);
        assertEquals(LoginActivity.class.getName(), nextStarted(main.get()));
        // Main is stopped while login runs, so the restart below replays the return to it, which
        // is when the config is fetched.
        main.pause().stop();

        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.licence_acb);
        click(login, R.id.visitor_ll);
        await(login::isFinishing);
        assertFalse(server.heardInPlainText("user/login"));
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        JSONObject user = user();
        assertEquals("11111111111", user.getString("nike"));
        // The config is still empty right after login and only fills once main comes back to the
        // front.
        assertTrue(Constants.ALL_CONFIG_INFO.isEmpty());

        main.restart().resume();
        await(() -> !Constants.ALL_CONFIG_INFO.isEmpty());
        assertNotNull(Constants.SERVER_CONFIG_DATA.getJSONObject("goldTaskStatusVo"));
        // Expected: nickname, invite code, zero gold and 0.0 money, in that order.
        assertEquals("11111111111 " + user.getString("invitationCode") + " 0 0.0",
                myTab(main.get(), R.id.nike_tv, R.id.invitation_tv, R.id.gold_count_tv, R.id.money_tv));
    }

    @Test
    public void weChatLoginAsksWeChatWhoseAnswerLogsInOrFailsWhenItsApiRefusesTheCode() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.licence_acb);
        click(login.get(), R.id.wx_login_rl);
        // Before WeChat is installed, the click only toasts and nothing is sent to WeChat.
        assertEquals("你未安装微信，不能使用微信登录", ShadowToast.getTextOfLatestToast());

        WeChatApp.install();
        ShadowToast.reset();
        click(login.get(), R.id.wx_login_rl);
        // Once WeChat is installed, the click raises no toast and the request goes to WeChat
        // instead.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A code the WeChat API refuses makes the login screen toast its failure and stay open.
        answered(login, () -> WeChatApp.loginWithCode("used-code"));
        assertEquals("微信登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.get().isFinishing());

        click(login.get(), R.id.wx_login_rl);
        // A good answer logs in, marks a new login and saves regType 2 for the WeChat-made user.
        answered(login, () -> WeChatApp.login(server, "wx-amin", "阿明"));
        await(login.get()::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login.get()));
        assertTrue(Constants.IS_NEW_LOGIN);
        assertEquals(2, user().getIntValue("regType"));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_my_tv);
        assertEquals("阿明", myTab(main, R.id.nike_tv));
    }

    @Test
    public void loginIsRefusedWithoutTheLicenceOrOnABlacklistedDevice() {
        LoginActivity login = start(LoginActivity.class);
        for (int id : new int[]{R.id.visitor_ll, R.id.wx_login_rl}) {
            ShadowToast.reset();
            click(login, id);
            assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        }
        click(login, R.id.licence_acb);
        PreferenceUtil.putBool("user_is_blacklist", true);
        for (int id : new int[]{R.id.visitor_ll, R.id.wx_login_rl}) {
            ShadowToast.reset();
            click(login, id);
            assertEquals("黑名单设备，禁止登录注册", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, UserUtil.getUserId());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPageWhoseBackCloses() {
        String[][] links = {{"使用者协议", HttpUtil.getUserPolicy(), "用户协议"}, {"隐私权政策", HttpUtil.getUserPrivacy(), "隐私政策"}};
        LoginActivity login = start(LoginActivity.class);
        int[] rows = {R.id.user_licence_tv, R.id.user_privacy_tv};
        for (int i = 0; i < 2; i++) {
            click(login, rows[i]);
            assertLink(shadowOf(login).getNextStartedActivity(), links[i][1], links[i][2]);
        }

        MainActivity main = start(MainActivity.class);
        TextView tv = ShadowDialog.getLatestDialog().findViewById(R.id.licence_tv);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        Intent privacy = null;
        for (int i = 0; i < 2; i++) {
            // The spans are expected in text order, agreement before privacy, matching the rows of
            // links.
            assertEquals(links[i][0], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(tv);
            assertLink(privacy = shadowOf(main).getNextStartedActivity(), links[i][1], links[i][2]);
        }

        // The last intent, the privacy one, is launched to check that WebViewActivity loads its
        // url and closes on back.
        WebViewActivity web = start(WebViewActivity.class, privacy);
        assertEquals("隐私政策", text(web, R.id.title_tv));
        assertEquals(HttpUtil.getUserPrivacy(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(web, R.id.back_iv);
        assertTrue(web.isFinishing());
    }

    @Test
    public void userCenterShowsTheUserAndSavesTheGenderOnce() {
        // Without a user, user center sends the user to login and closes at once.
        UserCenterActivity guest = start(UserCenterActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(guest));
        assertTrue(guest.isFinishing());

        loginVisitor();
        UserCenterActivity center = start(UserCenterActivity.class, startedFromMyTab(R.id.user_center_rl));
        assertEquals("11111111111 " + UserUtil.inviteCode() + " 未绑定 未知",
                text(center, R.id.nike_tv, R.id.invitation_tv, R.id.weichat_tv, R.id.gender_tv));

        server.setUnavailable(true); // a failed save leaves the gender unset, to be chosen again
        click(center, R.id.gender_rl);
        click(withText(dialog(), "女"));
        awaitToast("请求服务异常，请稍后再试");
        assertEquals(0, UserUtil.getGender());
        server.setUnavailable(false);

        click(center, R.id.gender_rl);
        click(withText(dialog(), "女"));
        awaitToast("已保存用户数据");
        assertFalse(server.heardInPlainText("user/update-info"));
        assertEquals("女", text(center, R.id.gender_tv));
        Dialog last = ShadowDialog.getLatestDialog();
        click(center, R.id.gender_rl);
        // Once a gender is saved, the row no longer opens a picker, so the latest dialog is still
        // the old one.
        assertSame(last, ShadowDialog.getLatestDialog());

        loginVisitor();
        // A fresh visitor login reads back what the server kept for the chosen gender, the value
        // 2.
        assertEquals(2, UserUtil.getGender());
    }

    @Test
    public void bindWeChatAsksWeChatForAVisitorAndBindsAWeChatMadeUserAtOnce() {
        loginVisitor();
        click(start(UserCenterActivity.class), R.id.user_wx_rl);
        // Without WeChat, the bind row shows the same not-installed toast as login.
        awaitToast("你未安装微信，不能使用微信登录");

        WeChatApp.install();
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class).setup();
        assertEquals("未绑定", text(center.get(), R.id.weichat_tv));
        click(center.get(), R.id.user_wx_rl);
        // For a visitor, binding goes through a WeChat login answer. The row then reads bound and
        // stops being clickable, and the server's user found by phone reports wxBind.
        answered(center, () -> WeChatApp.login(server, "wx-ahong", "阿红"));
        awaitToast("绑定成功");
        assertEquals("已绑定", text(center.get(), R.id.weichat_tv));
        assertFalse(center.get().findViewById(R.id.user_wx_rl).isClickable());
        assertTrue(((JSONObject) api("user/login", "tel", "11111111111")).getBooleanValue("wxBind"));

        // A user made by WeChat login still shows unbound. Its bind then completes at once, with
        // no WeChat answer.
        loginWx("wx-ming", "阿明");
        UserCenterActivity wxCenter = start(UserCenterActivity.class);
        assertEquals("未绑定", text(wxCenter, R.id.weichat_tv));
        ShadowToast.reset();
        click(wxCenter, R.id.user_wx_rl);
        awaitToast("绑定成功");
        assertEquals("已绑定", text(wxCenter, R.id.weichat_tv));
        // Logging in again shows the bind was kept on the server.
        loginWx("wx-ming", "阿明");
        assertTrue(user().getBooleanValue("wxBind"));
    }

    @Test
    public void userDataPickersAndGenderSaveAndShowTheBmi() {
        loginVisitor();
        UserDataActivity data = start(UserDataActivity.class, startedFromMyTab(R.id.user_data_rl));
        pickAndSave(data, R.id.age_rl, 30);
        pickAndSave(data, R.id.height_rl, 170);
        // BMI needs both height and weight; with only the height set, the hint text is shown.
        assertEquals("填写身高体重后计算", text(data, R.id.bmi_tv));
        pickAndSave(data, R.id.weight_rl, 50);
        // 50 / 1.70² = 50 / 2.89 = 17.30, shown as 17.3, which falls in the lowest band with 7000
        // steps.
        assertEquals("30岁 170cm 50kg 17.3 偏瘦 7000步",
                text(data, R.id.age_tv, R.id.height_tv, R.id.weight_tv, R.id.bmi_tv, R.id.target_step_tv));

        assertTrue(data.findViewById(R.id.gender_rl).isClickable());
        click(data, R.id.gender_rl);
        click(withText(dialog(), "男"));
        awaitToast("已保存用户数据");
        assertEquals("男", text(data, R.id.gender_tv));
        // As in user center, the gender can be set only once; the row is then no longer clickable.
        assertFalse(data.findViewById(R.id.gender_rl).isClickable());

        loginVisitor();
        JSONObject user = user();
        // Logging in again loads what the server stored, and the male choice comes back as gender
        // 1.
        assertEquals("30 170 50 1", user.get("age") + " " + user.get("height") + " " + user.get("weight") + " " + user.get("gender"));
        assertFalse(server.heardInPlainText("user/update-info"));
    }

    @Test
    public void bmiBandsSetTheTargetStepsAsUserUtilDoes() {
        loginVisitor();
        UserDataActivity data = start(UserDataActivity.class);
        pickAndSave(data, R.id.height_rl, 170);
        int[] weights = {60, 70, 90};
        // At height 170, the divisor is 2.89. So 60 gives 20.76, 70 gives 24.22 and 90 gives
        // 31.14, each in a higher band with a higher target.
        String[] shown = {"20.76 正常 8000步", "24.22 过重 10000步", "31.14 肥胖 12000步"};
        for (int i = 0; i < weights.length; i++) {
            pickAndSave(data, R.id.weight_rl, weights[i]);
            assertEquals(shown[i], text(data, R.id.bmi_tv, R.id.target_step_tv));
            // The shown target must agree with UserUtil.getTargetStep, the value the rest of the
            // app reads.
            assertTrue(shown[i].endsWith(" " + UserUtil.getTargetStep() + "步"));
        }
    }

    @Test
    public void logOutReturnsTheAppToTheGuestState() {
        loginVisitor();
        PreferenceUtil.putBool("show_licence", true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_my_tv);
        // Waits for the config so the test can prove that logout clears it.
        await(() -> !Constants.ALL_CONFIG_INFO.isEmpty());
        assertEquals("11111111111", myTab(main, R.id.nike_tv));
        click(main, R.id.set_rl);
        SetActivity set = start(SetActivity.class, shadowOf(main).getNextStartedActivity());
        click(set, R.id.login_out_tv);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals(0, UserUtil.getUserId());
        // Logout clears the server config as well as the user id. The My tab falls back to the
        // guest texts, and a new settings screen hides the logout row.
        assertTrue(Constants.SERVER_CONFIG_DATA.isEmpty());
        assertEquals("游客 点击登录", myTab(main, R.id.nike_tv, R.id.login_tip_tv));
        assertEquals(View.GONE, start(SetActivity.class).findViewById(R.id.login_out_tv).getVisibility());
    }

    @Test
    public void cancellingTheAccountRemovesTheUserOnTheServerToo() {
        long id = loginVisitor();
        SetActivity set = start(SetActivity.class, startedFromMyTab(R.id.set_rl));
        click(set, R.id.cancellation_tv);
        // The agree row of the confirmation dialog sends the cancellation to the server.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.agree_ll));
        awaitToast("账号已注销");
        assertTrue(set.isFinishing());
        assertEquals(0, UserUtil.getUserId());
        // the same phone number no longer finds the removed user
        assertNotEquals(id, loginVisitor());
    }

    @Test
    public void anotherUsersCodeBindsAndItsOwnerEarnsTheInviteGold() {
        loginWx("inviter", "甲");
        String code = UserUtil.inviteCode();
        PreferenceUtil.loginout(); // logged out in the settings
        loginVisitor();
        MyInviteCodeActivity page = start(MyInviteCodeActivity.class, startedFromMyTab(R.id.my_invite_person_tv));
        // The visitor binds the WeChat user's code and the page closes. A second bind on a new
        // page is refused as a repeat.
        assertEquals("绑定成功", bind(page, code));
        assertTrue(page.isFinishing());
        assertEquals("已绑定过邀请码，不能重复绑定", bind(start(MyInviteCodeActivity.class), code));

        loginWx("inviter", "甲");
        // The inviter, logged in again, holds exactly the invite gold, and its newest record shows
        // the invite description and count.
        assertEquals(GoldType.INVITE.count, UserUtil.getTotalGoldCount());
        GoldRecordActivity records = start(GoldRecordActivity.class);
        // Records load asynchronously, so the test waits until the first row is inflated.
        await(() -> records.findViewById(R.id.get_type_tv) != null);
        assertEquals(GoldType.INVITE.desc + " +" + GoldType.INVITE.count, text(records, R.id.get_type_tv, R.id.gold_count_tv));
    }

    @Test
    public void anEmptyOwnOrUnknownInviteCodeIsRefused() {
        MyInviteCodeActivity guest = start(MyInviteCodeActivity.class);
        click(guest, R.id.bind_invite_tv);
        // Binding without a login sends the user to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(guest));

        loginVisitor();
        MyInviteCodeActivity page = start(MyInviteCodeActivity.class);
        // A blank code, one's own code and a code no user has are each refused with its own toast,
        // and the page stays open.
        assertEquals("请输入邀请人的邀请码", bind(page, " "));
        assertEquals("不能绑定自己的邀请码", bind(page, UserUtil.inviteCode()));
        assertEquals("邀请码不存在", bind(page, "999999"));
        assertFalse(page.isFinishing());
    }

    private static JSONObject user() {
        // The logged-in user as the app saved it under the bdz_user_info preference.
        return JSONObject.parseObject(PreferenceUtil.getString("bdz_user_info", ""));
    }

    /** The texts of the views, joined by spaces. */
    private static String text(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(text.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
        return text.toString();
    }

    private static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    private static String myTab(MainActivity main, int... ids) {
        // The My tab is taken to be the fourth fragment of MainActivity, and its view holds the
        // fields.
        return text(main.getSupportFragmentManager().getFragments().get(3).getView(), ids);
    }

    private static void assertLink(Intent intent, String url, String title) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /** Taps the row of the My tab and returns the intent it starts. */
    private static Intent startedFromMyTab(int row) {
        // Keeps the licence dialog away so the My tab row can be tapped.
        PreferenceUtil.putBool("show_licence", true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_my_tv);
        click(main, row);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first view passing the test, the root included, or null
     * if none does.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View withText(View view, String text) {
        // Matches the exact full text; when labels repeat, the first one found in depth-first
        // order wins.
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the row, turns its picker's wheel to the value, confirms and waits for the save. */
    private static void pickAndSave(Activity activity, int row, int value) {
        click(activity, row);
        View picker = dialog();
        NumberPicker wheel = (NumberPicker) find(picker, v -> v instanceof NumberPicker);
        String[] shown = wheel.getDisplayedValues();
        for (int i = 0; i < shown.length; i++) {
            // Labels are compared by their digits alone, so a label such as 170cm matches 170. The
            // loop does not stop at a match, so a later equal label wins. If nothing matches, the
            // wheel keeps its value and the save still runs.
            if (shown[i].replaceAll("\\D", "").equals(String.valueOf(value))) wheel.setValue(i);
        }
        // Reset so that the wait below only sees the toast of this save.
        ShadowToast.reset();
        click(withText(picker, "确定"));
        awaitToast("已保存用户数据");
    }

    private static String bind(MyInviteCodeActivity page, String code) {
        ((EditText) page.findViewById(R.id.invite_code_et)).setText(code);
        // Resets first so the returned text comes from this bind. The wait accepts any toast, and
        // the caller compares which one it was.
        ShadowToast.reset();
        click(page, R.id.bind_invite_tv);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
