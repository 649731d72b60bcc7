/** Stand-in for the step-counter library's BaseClickBroadcast (not served by the registry): the receiver base the app's StepReceiver extends. */
package com.today.step.lib;

import android.content.BroadcastReceiver;

public abstract class BaseClickBroadcast extends BroadcastReceiver {
}
