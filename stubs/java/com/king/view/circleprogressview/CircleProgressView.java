/** Stand-in for the circle progress library's CircleProgressView (not served by the registry): a ring showing progress 0..100. */
package com.king.view.circleprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /** true: the ring fills clockwise from the top; false: anticlockwise. */
    private boolean turn = true;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Fills the ring from 0 to {@code progress} over {@code duration} ms. */
    public void showAnimation(int progress, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleProgressView.this.progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 14f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFF8A00);
        float sweep = 360f * Math.max(0, Math.min(100, progress)) / 100;
        canvas.drawArc(oval, -90, turn ? sweep : -sweep, false, paint);
    }
}
