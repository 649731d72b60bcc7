/*
 * App widget provider that redraws every placed instance with today's saved step count and makes
 * that text open BrokenActivity with source "widget". Each update also marks the widget task as
 * done in preferences.
 */
package top.bdz.buduozhuan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.activity.BrokenActivity;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 桌面步数小工具：显示今天保存的步数，点击打开碎片转盘。
 */
public class StepWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag is set on each update. Placing a widget is therefore enough for the gold tab
        // to offer the widget task's reward, which the widget test in GoldTabTest relies on.
        PreferenceUtil.putBool(PreferenceUtil.TASK_WIDGET, true);
        Intent intent = new Intent(context, BrokenActivity.class).putExtra("source", "widget");
        // Android 12 and later refuse a PendingIntent without a mutability flag. FLAG_IMMUTABLE
        // only exists from API 23, so older versions pass 0.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_step);
        views.setTextViewText(R.id.widget_step_tv, "今日步数 " + UserUtil.getSteps(0));
        views.setOnClickPendingIntent(R.id.widget_step_tv, PendingIntent.getActivity(context, 0, intent, flags));
        // One RemoteViews is applied to all given ids, so every instance shows the same count and
        // tap target.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
