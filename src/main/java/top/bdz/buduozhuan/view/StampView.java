/*
 * Draws a fixed stamp: a thick outer ring, a thinner inner ring and bold text rotated in the
 * centre, all scaled from the view's size, with a 60dp default.
 */
package top.bdz.buduozhuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * “已使用”印章：红色双圈，中间斜着写“已使用”。
 */
public class StampView extends View {

    private static final String TEXT = "已使用";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StampView(Context context) {
        this(context, null);
    }

    public StampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE53935);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is a thirtieth of the smaller side. For example, 180px gives 6, so the outer
        // ring has radius 84 and is drawn 12px wide, and the inner ring sits at 84 × 0.82 ≈ 68.9.
        float stroke = Math.min(getWidth(), getHeight()) / 30f;
        float r = Math.min(cx, cy) - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke * 2);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r * 0.82f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r * 0.45f);
        // The rotation is wrapped in save and restore, so only the text is tilted 20 degrees
        // counter-clockwise.
        canvas.save();
        canvas.rotate(-20, cx, cy);
        canvas.drawText(TEXT, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        canvas.restore();
    }
}
