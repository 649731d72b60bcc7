/** Stand-in for the ColorDialog library's PromptDialog (not served by the registry): a plain Dialog built in code with a coloured title band, a content text and one positive button. */
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    /** Title band colours; the dialog type picks one, so types look apart. */
    private static final int[] TYPE_COLORS = {
            0xFF3F8FD2, 0xFF8E6BC9, 0xFFE05050, 0xFF45A86B, 0xFFE8942E
    };

    private final TextView titleTv;
    private final TextView contentTv;
    private final TextView positiveBtn;
    private OnPositiveListener positiveListener;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleTv = new TextView(context);
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(pad, pad, pad, pad);
        titleTv.setBackgroundColor(TYPE_COLORS[0]);
        root.addView(titleTv);

        contentTv = new TextView(context);
        contentTv.setTextSize(15);
        contentTv.setTextColor(Color.parseColor("#444444"));
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setPadding(pad, pad, pad, pad);
        root.addView(contentTv);

        positiveBtn = new TextView(context);
        positiveBtn.setText("确定");
        positiveBtn.setTextSize(16);
        positiveBtn.setTextColor(Color.WHITE);
        positiveBtn.setBackgroundColor(TYPE_COLORS[0]);
        positiveBtn.setGravity(Gravity.CENTER);
        positiveBtn.setPadding(pad, pad / 2, pad, pad / 2);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(PromptDialog.this);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, 0, pad, pad);
        root.addView(positiveBtn, lp);

        setContentView(root);
    }

    public PromptDialog setDialogType(int type) {
        int color = TYPE_COLORS[Math.abs(type) % TYPE_COLORS.length];
        titleTv.setBackgroundColor(color);
        positiveBtn.setBackgroundColor(color);
        return this;
    }

    /** With the animation on, the dialog pops in and out with the platform's dialog animation. */
    public PromptDialog setAnimationEnable(boolean enable) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(enable ? android.R.style.Animation_Dialog : 0);
        }
        return this;
    }

    public PromptDialog setTitleText(CharSequence text) {
        titleTv.setText(text);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        contentTv.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, OnPositiveListener listener) {
        positiveBtn.setText(text);
        positiveListener = listener;
        return this;
    }
}
