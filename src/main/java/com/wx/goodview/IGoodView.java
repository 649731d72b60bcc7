/*
 * Shared defaults for a text animation that fades from opaque to transparent while moving DISTANCE
 * over DURATION.
 */
package com.wx.goodview;

import android.graphics.Color;

public interface IGoodView {
    public int TEXT_COLOR = Color.YELLOW;
    public int TEXT_SIZE = 16;
    public String TEXT = "";
    public int DURATION = 800;
    public int DISTANCE = 60;
    public float FROM_ALPHA = 1.0f;
    public float TO_ALPHA = 0.0f;
    public int FROM_Y_DELTA = 0;
    /**
     * Ends the vertical shift at DISTANCE, 60.
     */
    public int TO_Y_DELTA = DISTANCE;
}
