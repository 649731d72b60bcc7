/** Stand-in for the progress widget library's MagicProgressCircle (not served by the registry): a ring filled by {@code percent} (0..1). */
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressCircle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public MagicProgressCircle(Context context) {
        this(context, null);
    }

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Driven by ObjectAnimator.ofFloat(view, "percent", ...). */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFF8A00);
        canvas.drawArc(oval, -90, 360 * Math.max(0f, Math.min(1f, percent)), false, paint);
    }
}
