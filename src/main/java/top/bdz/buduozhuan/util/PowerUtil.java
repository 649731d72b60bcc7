/*
 * Reads the battery state from the sticky battery-changed broadcast and returns a fallback when no
 * broadcast is available. A charge percentage can be derived as getLevel * 100 / getScale; for
 * example, level 45 of scale 100 gives 45%.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * @Description: 手机电量工具
 */

public class PowerUtil {

    public static boolean isCharging(Context context) {
        // A full battery counts as charging, while the unknown status -1 does not.
        int status = getBatteryStatus(context, BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static int getLevel(Context context) {
        return getBatteryStatus(context, BatteryManager.EXTRA_LEVEL, 0);
    }

    public static int getScale(Context context) {
        return getBatteryStatus(context, BatteryManager.EXTRA_SCALE, -1);
    }

    private static int getBatteryStatus(Context context,
                                        String value,
                                        int defValue) {
        // Passing a null receiver only fetches the last sticky broadcast, so no receiver is
        // registered and nothing needs unregistering.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return defValue;
        return batteryStatus.getIntExtra(value, defValue);
    }
}
