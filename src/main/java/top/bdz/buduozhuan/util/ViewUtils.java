/*
 * Null-tolerant helpers that look up a child view by id inside a View or an Activity, returning it
 * as whatever View subtype the caller expects.
 */
package top.bdz.buduozhuan.util;

import android.app.Activity;
import android.view.View;

/**
 * Android View 工具类
 *
 */
public class ViewUtils {
    public static <T extends View> T get(View view, int id) {
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }
    public static <T extends View> T get(Activity activity, int id) {
        if (activity == null) {
            return null;
        }
        return activity.findViewById(id);
    }
}
