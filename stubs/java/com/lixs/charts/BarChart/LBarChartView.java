/**
 * Stand-in for the chart library's LBarChartView (not served by the registry): one bar per value,
 * scaled to the largest, with its value above and its label below; dragged sideways when the bars
 * are wider than the view.
 */
package com.lixs.charts.BarChart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LBarChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private List<Double> values = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private float grow = 1f;
    private float offsetX;
    private float downX;
    private float lastX;
    private boolean dragging;
    private DragInerfaces dragInerfaces;

    public LBarChartView(Context context) {
        this(context, null);
    }

    public LBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * density);
    }

    /** Bars for {@code values} with {@code labels} under them; {@code animate} grows them from zero. */
    public void setDatas(List<Double> values, List<String> labels, boolean animate) {
        this.values = values;
        this.labels = labels;
        offsetX = 0;
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    grow = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            grow = 1f;
        }
        requestLayout();
        invalidate();
    }

    public void setDragInerfaces(DragInerfaces dragInerfaces) {
        this.dragInerfaces = dragInerfaces;
    }

    private float slot() {
        return 48 * density;
    }

    private float contentWidth() {
        return values.size() * slot() + 24 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) contentWidth(), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double max = 0;
        for (Double value : values) {
            max = Math.max(max, value);
        }
        float top = 20 * density;
        float bottom = getHeight() - 24 * density;
        float barWidth = 20 * density;
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        for (int i = 0; i < values.size(); i++) {
            float centerX = 12 * density + i * slot() + slot() / 2 - offsetX;
            double value = values.get(i);
            float barTop = bottom - (float) (max == 0 ? 0 : (bottom - top) * value / max) * grow;
            paint.setColor(0xFFFF8A00);
            canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, bottom, paint);
            paint.setColor(0xFF666666);
            canvas.drawText(String.valueOf(Math.round(value)), centerX, barTop - 4 * density, paint);
            if (i < labels.size()) {
                canvas.drawText(labels.get(i), centerX, bottom + 16 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (dragInerfaces != null) {
                        dragInerfaces.onStart();
                    }
                }
                if (dragging) {
                    float maxOffset = Math.max(0, contentWidth() - getWidth());
                    offsetX = Math.max(0, Math.min(maxOffset, offsetX + lastX - event.getX()));
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (dragInerfaces != null) {
                        dragInerfaces.onEnd();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
