/** Stand-in for the CBDialog library's SweetAlertDialog (not served by the registry): a plain Dialog built in code showing a title, a content text and a 确定 button that closes it. */
package com.zhl.cbdialog.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    private final TextView titleTv;
    private final TextView contentTv;

    /** The alert type is accepted as callers pass it; every type looks the same here. */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleTv = new TextView(context);
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.parseColor("#222222"));
        titleTv.setGravity(Gravity.CENTER);
        root.addView(titleTv);

        contentTv = new TextView(context);
        contentTv.setTextSize(15);
        contentTv.setTextColor(Color.parseColor("#555555"));
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentTv);

        TextView okBtn = new TextView(context);
        okBtn.setText("确定");
        okBtn.setTextSize(16);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setBackgroundColor(Color.parseColor("#4CAF50"));
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setPadding(pad, pad / 2, pad, pad / 2);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(okBtn);

        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleTv.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentTv.setText(text);
        return this;
    }
}
