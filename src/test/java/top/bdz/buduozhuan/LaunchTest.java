/*
 * Checks app start-up. The splash screen hands over to MainActivity. MainActivity shows a licence
 * dialog until the user agrees; agreeing stores show_licence and sets BootApp.initedSDK, while
 * refusing finishes the activity. Once the licence is stored, it checks that the four bottom tabs
 * switch which of the four fragments is visible.
 */
package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.SplashActivity;
import top.bdz.buduozhuan.util.PreferenceUtil;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashEndsOnTheMainScreenWhoseFirstStartShowsTheLicence() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BootApp);
        SplashActivity splash = start(SplashActivity.class);
        // Four seconds of looper time covers the splash delay before the next activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        // SDK setup must wait for consent, so the flag is still false while the dialog is up.
        assertFalse(BootApp.initedSDK);
        click(licence.findViewById(R.id.agree_ll));
        assertTrue(PreferenceUtil.getBool("show_licence", false));
        assertTrue(BootApp.initedSDK);
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusingTheLicenceClosesTheApp() {
        MainActivity main = start(MainActivity.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.reject_tv));
        assertTrue(main.isFinishing());
        // Refusing must not store consent, so the dialog returns on the next start.
        assertFalse(PreferenceUtil.getBool("show_licence", false));
    }

    @Test
    public void theFourTabsShowAndSwitch() {
        PreferenceUtil.putBool("show_licence", true);
        MainActivity main = start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        int[] tabs = {R.id.tab_gold_tv, R.id.tab_reward_tv, R.id.tab_my_tv, R.id.tab_home_tv};
        assertTrue(fragments.get(0).getView().isShown());
        // Tabs are clicked in order gold, reward, my, home, and each maps to fragment (i + 1) % 4.
        // For example, the first click (i = 0) shows fragment 1, and the home tab (i = 3) shows
        // fragment 0 again.
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (int f = 0; f < fragments.size(); f++) {
                assertEquals(f == (i + 1) % 4, fragments.get(f).getView().isShown());
            }
        }
    }
}
