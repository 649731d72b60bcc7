package top.bdz.buduozhuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import top.bdz.buduozhuan.activity.MainActivity;
import top.bdz.buduozhuan.activity.SplashActivity;
import top.bdz.buduozhuan.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launch() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BootApp);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        licence.findViewById(R.id.agree_ll).performClick();
        assertTrue(PreferenceUtil.getBool("show_licence", false));
        assertTrue(BootApp.initedSDK);
        main.findViewById(R.id.tab_my_tv).performClick();
        System.out.println("OK");
    }
}
