/*
 * A FrameLayout built from view_panel_item that shows a count image and dims itself with an
 * overlay while unfocused.
 */
package top.bdz.buduozhuan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import top.bdz.buduozhuan.R;

public class PanelItemView extends FrameLayout implements ItemView {
    private View overlay;

    public PanelItemView(Context context) {
        this(context, null);
    }

    public PanelItemView(Context context, AttributeSet
            attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, AttributeSet
            attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate attaches the layout to this view, so overlay and count_iv are looked up as its
        // own children.
        inflate(context, R.layout.view_panel_item, this);
        overlay = findViewById(R.id.overlay);

    }

    public void setCountDrawable(Drawable drawable){
        ImageView countIv = findViewById(R.id.count_iv);
        countIv.setImageDrawable(drawable);
    }

    @Override
    public void setFocus(boolean isFocus) {
        if (null != overlay) {
            // Focus hides the overlay; without focus the overlay covers the item.
            overlay.setVisibility(isFocus ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
