/** Stand-in for the GoodView library's GoodView (not served by the registry): a popup over a view that shows a text or an image, floats it up by DISTANCE and fades it over DURATION, then closes. */
package com.wx.goodview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The unqualified constants below (TEXT, TEXT_COLOR, TEXT_SIZE, DISTANCE, DURATION and the
 * animation bounds) are not declared in this class and resolve through IGoodView.
 */
public class GoodView extends PopupWindow implements IGoodView {

    private final Context context;
    private final FrameLayout content;
    private final TextView textView;
    private final ImageView imageView;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread that owns the popup
     * window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so that show() can cancel a dismiss still pending from an earlier popup
     * before it schedules a new one.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public GoodView(Context context) {
        super(context);
        this.context = context;
        // root fills the popup window and content is pinned to its bottom centre. The extra
        // DISTANCE height added in show() therefore sits above the content and gives it room to
        // float up into.
        FrameLayout root = new FrameLayout(context);
        content = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        root.addView(content, lp);

        textView = new TextView(context);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        textView.setText(TEXT);
        imageView = new ImageView(context);
        // Only the text is visible at first. setText and setImage swap which of the two children
        // is shown.
        imageView.setVisibility(View.GONE);
        content.addView(textView);
        content.addView(imageView);

        setContentView(root);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-touchable popup does not take touch events, so taps reach the window behind it.
        setTouchable(false);
        setFocusable(false);
        // Style 0 turns off the window's own enter and exit animation, leaving only the content
        // animation started in show().
        setAnimationStyle(0);
    }

    /** Shows this text (in place of any image). */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    /** Shows this drawable (in place of any text). */
    public void setImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    /** Pops up centred on the anchor, floats up and fades out, then closes. */
    public void show(View anchor) {
        // showAtLocation does nothing for a popup that is already showing, so the old window is
        // closed first.
        if (isShowing()) {
            dismiss();
        }
        // Without this, a dismiss queued by the previous show could close the new popup early.
        handler.removeCallbacks(dismissTask);
        int distance = dp(DISTANCE);
        // UNSPECIFIED specs give the content's natural size before it is attached, and that size
        // is used for the window.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();
        setWidth(width);
        setHeight(contentHeight + distance);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the content on the anchor. Example: anchor at (100, 400), 200×100, content
        // 60×40, distance 60 gives x = 100 + 70 = 170 and y = 400 + 30 − 60 = 370. The window
        // spans 370–470 and its bottom-pinned content sits at 430–470, the anchor's middle.
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] + (anchor.getHeight() - contentHeight) / 2 - distance;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        AnimationSet set = new AnimationSet(true);
        // Moves from FROM_Y_DELTA dp to TO_Y_DELTA dp upward (hence the minus) while alpha goes
        // from FROM_ALPHA to TO_ALPHA. AnimationSet(true) gives both animations one shared
        // interpolator.
        set.addAnimation(new TranslateAnimation(0, 0, dp(FROM_Y_DELTA), -dp(TO_Y_DELTA)));
        set.addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
        set.setDuration(DURATION);
        // fillAfter holds the last frame, so the content does not snap back before the window
        // closes.
        set.setFillAfter(true);
        content.startAnimation(set);
        // Uses the same DURATION, so the window closes just as the animation ends.
        handler.postDelayed(dismissTask, DURATION);
    }

    private int dp(int value) {
        // Rounds half up: 15 dp at density 1.5 is 22.5, plus 0.5 truncates to 23 pixels.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
