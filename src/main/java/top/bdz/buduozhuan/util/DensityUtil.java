/*
 * Wraps the display metrics captured at construction to convert between dp and px and to report
 * the screen width in pixels.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * @Description: 屏幕尺寸与 dp/px 换算
 */
public class DensityUtil {

    private final DisplayMetrics metrics;

    public DensityUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int dip2px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * metrics.density + 0.5f);
    }

    public float px2dip(float px) {
        return px / metrics.density;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }
}
