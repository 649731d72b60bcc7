package top.bdz.buduozhuan;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;

import backend.StubBackend;
import top.bdz.buduozhuan.activity.LoginActivity;
import top.bdz.buduozhuan.activity.WinActivity;
import top.bdz.buduozhuan.activity.WinRecordActivity;
import top.bdz.buduozhuan.util.Constants;

public class WinTest extends AppTestBase {

    @After
    public void restoreClock() {
        StubBackend.clock = Clock.systemDefaultZone();
    }

    private static void serverTime(int hour, int minute) {
        ZoneId zone = ZoneId.systemDefault();
        StubBackend.clock = Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(zone).toInstant(), zone);
    }

    @Test
    public void joiningAfterTheVideoGivesATicketAndBoostingFillsTheBar() {
        serverTime(10, 0);
        WinActivity win = start(WinActivity.class);
        await(() -> "第1期".equals(text(win, R.id.win_num_tv)));
        click(win, R.id.add_win_iv);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(win));
        ViewGroup banner = win.findViewById(R.id.win_tv_banner);
        assertEquals(10, banner.getChildCount());
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().matches("第0期中奖用户.+"));

        LocalDateTime now = LocalDateTime.now();
        LocalDateTime draw = now.toLocalDate().atTime(22, 0).plusDays(now.getHour() < 22 ? 0 : 1);
        long expected = Duration.between(now, draw).getSeconds();
        String[] shown = text(win, R.id.timer_tv).split(":");
        long left = Long.parseLong(shown[0]) * 3600 + Long.parseLong(shown[1]) * 60 + Long.parseLong(shown[2]);
        assertTrue(shown[0] + " " + expected, Math.abs(left - expected) <= 5);

        loginVisitor();
        WinActivity joined = start(WinActivity.class);
        await(() -> "第1期".equals(text(joined, R.id.win_num_tv)));
        click(joined, R.id.add_win_iv);
        await(() -> text(joined, R.id.code_tv).matches("卷码:\\d{8}"));
        assertEquals("我的抽奖卷1张", text(joined, R.id.win_code_title_tv));
        NumberProgressBar bar = joined.findViewById(R.id.win_progress_npb);
        assertEquals(0, bar.getProgress());
        while (bar.getProgress() < 100) {
            int before = bar.getProgress();
            click(joined, R.id.add_win_iv);
            await(() -> bar.getProgress() > before);
        }
        assertEquals(100, bar.getProgress());
        click(joined, R.id.add_win_iv);
        assertEquals("你已完成100%的加油了~~", ShadowToast.getTextOfLatestToast());

        WinActivity again = start(WinActivity.class);
        await(() -> text(joined, R.id.code_tv).equals(text(again, R.id.code_tv)));
        assertEquals(100, ((NumberProgressBar) again.findViewById(R.id.win_progress_npb)).getProgress());
        click(again, R.id.pre_record_tv);
        assertEquals(WinRecordActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void theRecordShowsTheDrawOfTheLastPeriodFromItsTickets() {
        Constants.SHOW_AD = false;
        serverTime(10, 0);
        loginWx("a", "A");
        start(WinRecordActivity.class);
        awaitToast("数据加载异常，请稍后再试~");
        String codeA = join();
        loginWx("c", "C");
        String codeC = join();
        loginWx("b", "B");

        serverTime(22, 30);
        WinActivity next = start(WinActivity.class);
        await(() -> "第2期".equals(text(next, R.id.win_num_tv)));
        WinRecordActivity record = start(WinRecordActivity.class);
        await(() -> "此期你未参加".equals(text(record, R.id.pre_my_code_tv)));
        assertEquals("第1期中奖纪录", text(record, R.id.head_win_num_tv));
        assertEquals(new HashSet<>(Arrays.asList(codeA, codeC)),
                new HashSet<>(Arrays.asList(text(record, R.id.win_codes_tv).trim().split("\\s+"))));

        loginWx("a", "A");
        WinRecordActivity mine = start(WinRecordActivity.class);
        await(() -> codeA.equals(text(mine, R.id.pre_my_code_tv)));
    }

    /** Joins today's draw from WinActivity (ads off) and returns the ticket code. */
    private static String join() {
        WinActivity win = start(WinActivity.class);
        await(() -> "第1期".equals(text(win, R.id.win_num_tv)));
        click(win, R.id.add_win_iv);
        assertEquals("恭喜你获得抽奖资格~", ShadowToast.getTextOfLatestToast());
        await(() -> text(win, R.id.code_tv).startsWith("卷码:"));
        return text(win, R.id.code_tv).substring(3);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
