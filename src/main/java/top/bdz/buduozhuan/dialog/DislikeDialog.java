/*
 * Builds a vertical list dialog for the ad SDK's dislike flow: a grey title row followed by one
 * tappable row per filter word from the given DislikeInfo. Tapping a row passes that word to the
 * registered listener, if one is set, and then dismisses the dialog. The listener can be set after
 * construction, because each row reads the field only when it is clicked.
 */
package top.bdz.buduozhuan.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

/**
 * 自定义的广告"不喜欢"对话框：列出不喜欢的原因，点击一项后回调并关闭
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    private OnDislikeItemClick mOnDislikeItemClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        // 12dp converted to whole pixels, e.g. 12 × density 3.0 = 36px, used as padding on all
        // four sides of the title and every row.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("选择不喜欢的原因");
        title.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        title.setTextSize(14);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);

        for (final FilterWord filterWord : dislikeInfo.getFilterWords()) {
            TextView item = new TextView(context);
            item.setText(filterWord.getName());
            item.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                if (mOnDislikeItemClick != null) {
                    mOnDislikeItemClick.onItemClick(filterWord);
                }
                // Dismisses even when no listener is set, so a tap always closes the dialog.
                dismiss();
            });
            root.addView(item);
        }
        setContentView(root);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
