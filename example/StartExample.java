/*
 * Runs the app's startup under Robolectric inside one JUnit test. It starts StubBackend, resolves
 * the launcher intent from the package manager and builds that activity. It then advances the main
 * looper's clock so that the first screen's delayed work runs, and builds whichever activity that
 * screen started. It prints the resulting class, the visible non-empty texts of its window and of
 * every dialog still showing, then renders the decor view to a PNG and stops the backend. Each
 * step depends on the looper having been idled after the launch before it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.StubBackend;

/**
 * Starts the app the way Android would, with Robolectric as the host: it launches the launcher
 * activity, lets the splash run, follows it to the screen it opens, prints that screen and the
 * texts it shows, and draws it to target/main-screen.png. The backend stand-in runs in-process.
 * Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so requests made during the first onCreate calls
        // already have something to answer them.
        StubBackend backend = StubBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the intent for the manifest's launcher activity, and
        // launch() relies on it naming an explicit component.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(intent);
        // idleFor moves Robolectric's paused main-looper clock ahead four seconds and runs every
        // message posted with a delay up to that point, so a delayed startActivity on the first
        // screen gets its chance to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // getNextStartedActivity hands back the intent the first activity passed to startActivity.
        // If it started none, this is null and launch() fails with a NullPointerException.
        screen = launch(shadowOf(screen).getNextStartedActivity());
        // One more second runs work the second screen posted with a delay of up to a second,
        // before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs lists every dialog that was shown, so only those still on screen are
            // printed.
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // Sized to the decor view's laid-out size. With the w360dp-h640dp-xhdpi qualifiers
        // (density 2) the width is 360 × 2 = 720 pixels. NATIVE graphics mode makes draw() produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn: target/main-screen.png");
        backend.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the returned activity
        // has an attached, laid-out window.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is true only if this view and all its ancestors are visible, so hidden labels
        // and empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first walk, each parent before its children, with children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
