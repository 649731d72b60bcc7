/** Stand-in for the ImageLib library's IdentityImageView (not served by the registry): a square ViewGroup with a big round image and a small round badge at its bottom right. */
package com.exampleenen.ruedy.imagelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import de.hdodenhof.circleimageview.CircleImageView;

public class IdentityImageView extends ViewGroup {

    private final CircleImageView bigImage;
    private final CircleImageView smallImage;

    public IdentityImageView(Context context) {
        this(context, null);
    }

    public IdentityImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bigImage = new CircleImageView(context);
        smallImage = new CircleImageView(context);
        addView(bigImage);
        addView(smallImage);
    }

    public CircleImageView getBigCircleImageView() {
        return bigImage;
    }

    public CircleImageView getSmallCircleImageView() {
        return smallImage;
    }

    /** Border width in pixels round the big image. */
    public void setBorderWidth(int width) {
        bigImage.setBorderWidth(width);
    }

    /** The callers pass a colour resource id. */
    public void setBorderColor(int colorRes) {
        bigImage.setBorderColor(getResources().getColor(colorRes));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (64 * getResources().getDisplayMetrics().density + 0.5f);
        int size = Math.min(resolveSize(fallback, widthMeasureSpec), resolveSize(fallback, heightMeasureSpec));
        int small = size / 3;
        bigImage.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        smallImage.measure(MeasureSpec.makeMeasureSpec(small, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(small, MeasureSpec.EXACTLY));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = bigImage.getMeasuredWidth();
        int small = smallImage.getMeasuredWidth();
        bigImage.layout(0, 0, size, size);
        smallImage.layout(size - small, size - small, size, size);
    }
}
