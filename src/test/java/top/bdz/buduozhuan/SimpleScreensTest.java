/*
 * Smoke-tests small screens under Robolectric: splash timing and its one-time hand-off to the main
 * screen, the debug info text, the collapsible Q&A list, and the screens reached from the My tab.
 * Views are found by id, or by name through id(), and texts(...) flattens every TextView under a
 * root so plain substring checks can be used.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import top.bdz.buduozhuan.activity.AppDescActivity;
import top.bdz.buduozhuan.activity.DebugActivity;
import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.QuestionActivity;
import top.bdz.buduozhuan.activity.SplashActivity;
import top.bdz.buduozhuan.activity.TestActivity;
import top.bdz.buduozhuan.activity.WidgetDescActivity;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;

public class SimpleScreensTest extends AppTestBase {

    @Test
    public void splashShowsTheAdThenOpensTheMainScreenOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        FrameLayout container = splash.findViewById(R.id.splash_container);
        // Before the delay runs out, the splash holds one ad view and has started nothing.
        assertEquals(1, container.getChildCount());
        assertTrue(texts(container).contains("广告"));
        assertNull(nextStarted(splash));

        // After 3 s of looper time the splash opens the main screen and finishes. Cycling it
        // through stop and restart must not open the main screen a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
        controller.pause().stop().restart().start().resume();
        assertNull(nextStarted(splash));
    }

    @Test
    public void splashWithNoAdResultOpensTheMainScreenAnyway() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Message what=1 is handled as "no ad"; the splash still goes straight to the main screen.
        splash.handleMsg(Message.obtain(null, 1));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void debugScreenShowsTheAppsConfiguration() {
        // Set before the screen starts, so the debug text prints it verbatim in its SERVER_CONFIG
        // line.
        Constants.ALL_CONFIG_INFO = "{\"isMatch\":0}";
        String info = ((TextView) start(DebugActivity.class).findViewById(R.id.debug_info_tv)).getText().toString();
        assertTrue(info.contains("APP_NAME:走路就能赚钱\n"));
        assertTrue(info.contains("PACKAGE_NAME:top.bdz.buduozhuan\n"));
        assertTrue(info.contains("CHANNEL:default\n"));
        assertTrue(info.contains("SERVER_CONFIG:{\"isMatch\":0}\n"));
        assertTrue(info.contains("SIGN:false\n"));
    }

    @Test
    public void questionsShowAndHideTheirAnswers() {
        QuestionActivity questions = start(QuestionActivity.class);
        for (int i = 1; i <= 8; i++) {
            // The eight questions are numbered question1_tv to question8_tv, so their ids are
            // looked up by name.
            View question = questions.findViewById(id("question" + i + "_tv"));
            View answer = questions.findViewById(id("answer" + i + "_tv"));
            assertEquals(View.GONE, answer.getVisibility());
            // Each tap on a question toggles its non-empty answer between shown and hidden.
            click(question);
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertTrue(((TextView) answer).getText().length() > 0);
            click(question);
            assertEquals(View.GONE, answer.getVisibility());
        }
        click(questions, R.id.back_iv);
        assertTrue(questions.isFinishing());
    }

    @Test
    public void testAndWidgetScreensOpenAndWidgetBackCloses() {
        assertTrue(texts(start(TestActivity.class).getWindow().getDecorView()).contains("测试页面"));
        WidgetDescActivity widget = start(WidgetDescActivity.class);
        assertFalse(texts(widget.getWindow().getDecorView()).isEmpty());
        click(widget, R.id.back_iv);
        assertTrue(widget.isFinishing());
    }

    @Test
    public void myTabOpensHowToEarnAndItsBackCloses() {
        PreferenceUtil.putBool("show_licence", true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_my_tv);
        click(main, R.id.how_get_money_rl);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDescActivity.class.getName(), intent.getComponent().getClassName());
        AppDescActivity desc = start(AppDescActivity.class, intent);
        // The description screen opened from the My tab states the 1000 gold to 1 rate.
        assertTrue(texts(desc.getWindow().getDecorView()).contains("1000金币=1元"));
        click(desc, R.id.back_iv);
        assertTrue(desc.isFinishing());
    }

    private static int id(String name) {
        // getIdentifier returns 0 when no id has this name.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "top.bdz.buduozhuan");
    }

    private static String texts(View view) {
        // Depth-first; each TextView contributes its text plus a newline, so asserts can match a
        // whole line by including the trailing "\n".
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
