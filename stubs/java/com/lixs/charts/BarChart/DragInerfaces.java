/** Stand-in for the chart library's drag callbacks (not served by the registry). */
package com.lixs.charts.BarChart;

public interface DragInerfaces {

    /** A horizontal drag of the chart began. */
    void onStart();

    /** The drag ended (finger lifted or gesture cancelled). */
    void onEnd();
}
