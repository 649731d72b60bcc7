/**
 * Stand-in for the wheel library's WheelSurfView (not served by the registry): a wheel of seven
 * sectors (positions 1..7, position 1 under the pointer at rest) with a 开始 button in the middle.
 */
package com.cretin.www.wheelsruflibrary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cretin.www.wheelsruflibrary.listener.RotateListener;

public class WheelSurfView extends FrameLayout {

    /** Sector texts, position 1 first, clockwise; the prizes the caller hands out for each position. */
    private static final String[] DES = {"手机碎片", "手环碎片", "10金币", "体脂秤碎片", "15金币", "耳机碎片", "5金币"};
    private static final float SWEEP = 360f / DES.length;

    private final WheelView wheel;
    private final ImageView goImg;
    private RotateListener rotateListener;
    private ValueAnimator animator;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to FrameLayout. The stub reads no wheel attributes, so the wheel always
     * has the seven fixed sectors of DES. The library's WheelSurfView takes its sector count,
     * texts and colours from its own attributes.
     */
    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new WheelView(context);
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        goImg = new GoButton(context);
        int size = dp(84);
        addView(goImg, new LayoutParams(size, size, Gravity.CENTER));
        goImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rotateListener != null && (animator == null || !animator.isRunning())) {
                    rotateListener.rotateBefore(goImg);
                }
            }
        });
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    /** Turns the wheel several times and stops with sector {@code position} (1..7) under the pointer. */
    public void startRotate(final int position) {
        float from = wheel.getRotation() % 360;
        float target = (360 - (position - 1) * SWEEP) % 360;
        animator = ValueAnimator.ofFloat(from, 360 * 5 + target);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wheel.setRotation((Float) animation.getAnimatedValue());
                if (rotateListener != null) {
                    rotateListener.rotating(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateListener != null) {
                    rotateListener.rotateEnd(position, DES[position - 1]);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(sizeOf(widthMeasureSpec), sizeOf(heightMeasureSpec));
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    private int sizeOf(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? dp(300) : MeasureSpec.getSize(measureSpec);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The turning disc: coloured sectors, each with its text near the rim. */
    private static class WheelView extends View {
        private static final int[] COLORS = {0xFFFFE082, 0xFFFFCC80, 0xFFFFF59D};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        WheelView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float border = getResources().getDisplayMetrics().density * 6;
            float r = Math.min(cx, cy) - border;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < DES.length; i++) {
                paint.setColor(i == DES.length - 1 ? COLORS[2] : COLORS[i % 2]);
                canvas.drawArc(oval, -90 - SWEEP / 2 + i * SWEEP, SWEEP, true, paint);
            }
            paint.setColor(0xFF8D3A00);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(r * 0.1f);
            for (int i = 0; i < DES.length; i++) {
                canvas.save();
                canvas.rotate(i * SWEEP, cx, cy);
                canvas.drawText(DES[i], cx, cy - r * 0.62f, paint);
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(cx, cy, r + border / 2, paint);
        }
    }

    /** The start button: a red disc with 开始 and a pointer on top. */
    private static class GoButton extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path pointer = new Path();

        GoButton(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float r = Math.min(cx, cy) * 0.7f;
            paint.setColor(0xFFE53935);
            pointer.reset();
            pointer.moveTo(cx, cy - Math.min(cx, cy));
            pointer.lineTo(cx - r * 0.45f, cy - r * 0.7f);
            pointer.lineTo(cx + r * 0.45f, cy - r * 0.7f);
            pointer.close();
            canvas.drawPath(pointer, paint);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(r * 0.6f);
            canvas.drawText("开始", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
