/*
 * Allocates an app widget id, finds an installed provider by package name, binds the id to it and
 * creates a host view. addRecommendationsWidget drives this flow. bindAppWidgetId and
 * addWidgetPermission look up AppWidgetManager methods by name through reflection, so a method
 * missing at runtime is printed and treated as a failure rather than crashing. On API levels above
 * 15, a failed bind is retried once after granting this package bind permission.
 */
package top.bdz.buduozhuan.util;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WidgetUtils {
    private static final String TAG = "WidgetUtils";
    /**
     * Binds a new widget id from host 1024 to the first installed provider whose package matches
     * the string below; each failure logs, deletes the allocated id and returns early.
     */
    private void addRecommendationsWidget(Context context) {
        // Host id 1024 identifies this host to the widget service; the ids it allocates belong to
        // that host.
        final AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 1024);
        int appWidgetId  = mAppWidgetHost.allocateAppWidgetId();

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);

        final List<AppWidgetProviderInfo> widgets = mAppWidgetManager.getInstalledProviders();
        if (widgets == null) {
            Log.e(TAG, "failed to find installed widgets ");
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }

        AppWidgetProviderInfo info = null;
        final int N = widgets.size();
        for (int i = 0; i < N; ++i) {
            ComponentName mComponentName = widgets.get(i).provider;
            if (mComponentName != null) {
                // Only the first matching provider is used, and entries whose provider is null are
                // skipped.
                if (mComponentName.getPackageName().equals("com.xxxx.android.xxxx")) {
                    info = widgets.get(i);
                    break;
                }
            }
        }

        if (info == null) {
            Log.e(TAG, "failed to find recommendations widget ");
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }

        // Build.VERSION.SDK holds the API level as a string. bindAppWidgetIdIfAllowed exists from
        // API 16, so level 16 takes this branch and level 15 falls back to bindAppWidgetId.
        if (Integer.valueOf(Build.VERSION.SDK) > 15) {
            if (!bindAppWidgetId(mAppWidgetManager, appWidgetId, info.provider, "bindAppWidgetIdIfAllowed")) {
                // The first bind fails when this package lacks bind permission; granting it and
                // retrying once is the only recovery attempted.
                addWidgetPermission(mAppWidgetManager, context);
                if (!bindAppWidgetId(mAppWidgetManager, appWidgetId, info.provider, "bindAppWidgetIdIfAllowed")) {
                    Log.e(TAG, " failed to bind widget id : " + appWidgetId);
                    mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                    return;
                }
            }
        } else if (!bindAppWidgetId(mAppWidgetManager, appWidgetId, info.provider, "bindAppWidgetId")) {
            Log.e(TAG, " failed to bind widget id : " + appWidgetId);
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        Log.d(TAG, " successful to bind widget id : " + appWidgetId);

        // createView is reached only after a successful bind. startListening then lets the host
        // receive updates for its views.
        final AppWidgetHostView hostView = mAppWidgetHost.createView(context, appWidgetId, info);
        mAppWidgetHost.startListening();
        RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, info.minHeight);
    }
    /**
     * Invokes setBindAppWidgetPermission(packageName, true) reflectively. Lookup or invocation
     * errors are printed and swallowed, so the caller learns the outcome only from its next bind
     * attempt.
     */
    private void addWidgetPermission(AppWidgetManager appWidgetManager, Context context) {
        Method setBindAppWidgetPermission = null;
        try {
            setBindAppWidgetPermission = appWidgetManager.getClass().getMethod(
                    "setBindAppWidgetPermission", new Class[] {
                            String.class, boolean.class
                    });
        } catch (java.lang.NoSuchMethodException ex) {
            ex.printStackTrace();
            return;
        }
        Object[] args = { context.getPackageName(), true, };
        try {
            setBindAppWidgetPermission.invoke(appWidgetManager, args);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return;
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            return;
        }
    }
    /**
     * Invokes the named (int, ComponentName) method on the manager. Returns false when the method
     * is absent or the call throws.
     */
    private boolean bindAppWidgetId(AppWidgetManager appWidgetManager, int appWidgetId, ComponentName componentName, String methodName) {
        boolean isBindWidget = false;
        Method bindAppWidgetId = null;
        try {
            bindAppWidgetId = appWidgetManager.getClass().getMethod(
                    methodName, new Class[] {
                            int.class, ComponentName.class
                    });
        } catch (java.lang.NoSuchMethodException ex) {
            ex.printStackTrace();
            return false;
        }
        // The int is boxed to Integer, which Method.invoke unboxes to match the int parameter.
        Object[] args = { appWidgetId, componentName };
        try {
            // True means the call returned without throwing and did not answer false
            // (bindAppWidgetIdIfAllowed answers whether it bound; bindAppWidgetId answers nothing).
            isBindWidget = !Boolean.FALSE.equals(bindAppWidgetId.invoke(appWidgetManager, args));
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
        return isBindWidget;
    }
}
