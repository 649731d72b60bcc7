/*
 * A TextView that stores an int and shows it as its text. An int animation on the "progress"
 * property therefore redraws the number at each frame.
 */
package top.bdz.buduozhuan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示数字的文本：setProgress 把数字写成文字，供 ObjectAnimator.ofInt(view, "progress", from, to) 滚动数字。
 */
public class AnimTextView extends AppCompatTextView {

    private int progress;

    public AnimTextView(Context context) {
        super(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call stores the value and writes its decimal text in one step, so getProgress returns
     * the number last written here.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        setText(String.valueOf(progress));
    }

    public int getProgress() {
        return progress;
    }
}
