/** Stand-in for the AnimCheckBox library's AnimCheckBox (not served by the registry): a View that toggles checked on click and draws a box, an outline when unchecked and filled with a tick when checked. */
package com.github.lguipeng.library.animcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimCheckBox extends View {

    private static final int BOX_COLOR = 0xFF2DB36B;
    private static final int OUTLINE_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to View. Colours and stroke are fixed here, while the library reads such
     * settings from XML attributes.
     */
    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The stub redraws at once in the new state with no animation and notifies no listener. The
     * library's AnimCheckBox animates the change.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = Math.max(side / 10f, 1f);
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float right = left + side - stroke;
        float bottom = top + side - stroke;
        float radius = side / 6f;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(BOX_COLOR);
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
            tick.reset();
            tick.moveTo(left + side * 0.22f, top + side * 0.5f);
            tick.lineTo(left + side * 0.42f, top + side * 0.7f);
            tick.lineTo(left + side * 0.76f, top + side * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(OUTLINE_COLOR);
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
        }
    }
}
