/*
 * Opens MainActivity when the step library's click broadcast arrives while the app is not in the
 * foreground.
 */
package top.bdz.buduozhuan.receiver;

import android.content.Context;
import android.content.Intent;

import com.today.step.lib.BaseClickBroadcast;

import top.bdz.buduozhuan.BootApp;
import top.bdz.buduozhuan.activity.MainActivity;

public class StepReceiver extends BaseClickBroadcast {

    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        BootApp app = (BootApp) context.getApplicationContext();
        if (!app.isForeground()) {
            final Intent mainIntent = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one;
            // CLEAR_TOP drops any activities stacked above an existing MainActivity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }
    }
}
