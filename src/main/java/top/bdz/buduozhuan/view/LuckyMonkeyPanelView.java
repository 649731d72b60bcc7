/*
 * Lays out eight square prize cells around a 3x3 grid and runs a lottery animation by moving a
 * single focus highlight from cell to cell on a main-looper Handler. startGame posts a repeating
 * tick at a fixed delay. tryToStop turns a target index into a count of remaining steps, after
 * which each tick lengthens the delay until the focus lands on the target. The fields current,
 * delay, running and stepsLeft are shared between these methods and the tick.
 */
package top.bdz.buduozhuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 抽奖转盘：3x3 宫格外圈的 8 个奖项（中间一格留给布局里的按钮），焦点沿外圈顺时针移动。
 * 奖项序号 0..7 从左上角起顺时针，与 LotteryActivity 的奖项表一一对应。
 */
public class LuckyMonkeyPanelView extends FrameLayout {

    /** 外圈 8 格的金币数，按外圈顺序 */
    private static final int[] GOLD_COUNTS = {1, 10, 20, 5, 90, 70, 50, 40};
    /** 外圈顺序对应的 (行, 列) */
    private static final int[][] CELLS = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}, {1, 0}};
    /**
     * Milliseconds between focus moves while spinning at constant speed.
     */
    private static final int STEADY_DELAY = 80;

    private final PanelItemView[] items = new PanelItemView[CELLS.length];
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index of the focused cell. It starts at 0, the top-left cell, and is kept across games, so
     * the next spin begins where the last one stopped.
     */
    private int current;
    private int delay;
    private boolean running;
    /** 减速时还要走的格数，-1 表示还未要求停下 */
    private int stepsLeft = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick clears the old focus, moves one cell clockwise with wrap-around, and
            // focuses the new cell.
            items[current].setFocus(false);
            current = (current + 1) % items.length;
            items[current].setFocus(true);
            // While stopping, each move uses up one step, and reaching 0 ends the run without
            // reposting. Otherwise the next move is 25ms slower, e.g. 80, 105, 130ms.
            if (stepsLeft >= 0) {
                stepsLeft--;
                if (stepsLeft == 0) {
                    running = false;
                    return;
                }
                delay += 25;
            }
            handler.postDelayed(this, delay);
        }
    };

    public LuckyMonkeyPanelView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length; i++) {
            items[i] = new PanelItemView(context);
            items[i].setCountDrawable(new GoldDrawable(GOLD_COUNTS[i], density));
            items[i].setFocus(i == current);
            addView(items[i]);
        }
    }

    /** 开始转动，焦点匀速绕外圈移动 */
    public void startGame() {
        running = true;
        stepsLeft = -1;
        delay = STEADY_DELAY;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    public boolean isGameRunning() {
        return running;
    }

    /** 再转一圈并逐渐减速，最后停在第 position 格（0..7） */
    public void tryToStop(int position) {
        // Steps to the target within one lap, plus one full extra lap. For example, current 6 and
        // position 2 gives (2-6+8)%8+8 = 12 moves; if the focus is already on the target, it takes
        // exactly 8. This takes effect only while a tick is still posted.
        stepsLeft = (position - current + items.length) % items.length + items.length;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
        // Removing the pending tick keeps it from firing after the view has left the window.
        running = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.min(sizeOf(widthMeasureSpec), sizeOf(heightMeasureSpec));
        // The panel is square, and three cells plus two gaps share its side, e.g. side 300px with
        // gap 18px leaves (300-36)/3 = 88px per cell.
        int cell = (side - 2 * gap()) / 3;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (PanelItemView item : items) {
            item.measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cell = items[0].getMeasuredWidth();
        int side = cell * 3 + gap() * 2;
        // Centres the grid in the view, with each cell offset from it by whole cell-plus-gap steps
        // for its row and column.
        int startX = (right - left - side) / 2;
        int startY = (bottom - top - side) / 2;
        for (int i = 0; i < items.length; i++) {
            int x = startX + CELLS[i][1] * (cell + gap());
            int y = startY + CELLS[i][0] * (cell + gap());
            items[i].layout(x, y, x + cell, y + cell);
        }
    }

    private int sizeOf(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(measureSpec);
    }

    private int gap() {
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    /** 奖项上显示的金币数：金色圆底上写 “N金币” */
    private static class GoldDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final int size;

        GoldDrawable(int count, float density) {
            text = count + "金币";
            size = (int) (56 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            // The circle fills the smaller side of the bounds, and the text size is half the
            // radius.
            float r = Math.min(getBounds().width(), getBounds().height()) / 2f;
            paint.setColor(0xFFFFC107);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFF8D3A00);
            paint.setTextSize(r * 0.5f);
            // Shifting the baseline by half of descent plus ascent centres the text vertically on
            // cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
