/** Part of the ad SDK stand-in (not served by the registry): the plain view shown in place of an ad. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

final class AdPlaceholder {

    /** Height of a banner placeholder, in dp. */
    static final int BANNER_HEIGHT_DP = 60;

    private AdPlaceholder() {
    }

    /** A light grey rectangle with the dark word 广告; height is in px or MATCH_PARENT. */
    static TextView make(Context context, int height) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    static int bannerHeightPx(Context context) {
        return Math.round(BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }
}
