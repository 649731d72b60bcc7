/** Stand-in for the step-counter library's SportStepJsonUtils (not served by the registry): turns a step count into calories, distance and walking time. */
package com.today.step.lib;

import java.util.Locale;

/**
 * Formulas: stride 0.7 m, so distance km = steps × 0.7 / 1000 (two decimals);
 * calories kcal = steps × 0.04 (one decimal);
 * walking pace 100 steps a minute, so minutes = steps / 100, hour = minutes / 60, minute = minutes % 60.
 */
public class SportStepJsonUtils {

    public static String getCalorieByStep(long steps) {
        return String.format(Locale.US, "%.1f", steps * 0.04);
    }

    public static String getDistanceByStep(long steps) {
        return String.format(Locale.US, "%.2f", steps * 0.7 / 1000);
    }

    public static int getHour(long steps) {
        return (int) (steps / 100 / 60);
    }

    public static int getMinute(long steps) {
        return (int) (steps / 100 % 60);
    }
}
