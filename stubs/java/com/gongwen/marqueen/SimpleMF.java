/** Stand-in for the marquee library's SimpleMF (not served by the registry): makes one TextView per item. */
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<T> {

    private final Context context;
    private final List<TextView> views = new ArrayList<>();

    public SimpleMF(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        views.clear();
        for (T item : data) {
            TextView textView = new TextView(context);
            textView.setText(String.valueOf(item));
            textView.setTextSize(14);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            views.add(textView);
        }
    }

    List<TextView> getMarqueeViews() {
        return views;
    }
}
