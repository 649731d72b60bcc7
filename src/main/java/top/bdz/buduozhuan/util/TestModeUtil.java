/*
 * Reports whether the running build has the debuggable flag set in its application info.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * @Description: 是否为开发（debug）包
 */
public class TestModeUtil {

    public static boolean isAppDev(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
