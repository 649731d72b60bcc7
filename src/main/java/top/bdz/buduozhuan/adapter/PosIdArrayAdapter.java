/*
 * Behaves as a plain ArrayAdapter, except that the caller passes the chosen position through
 * setSelectedPos and each drop-down row is then styled by it.
 */
package top.bdz.buduozhuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner使用的 ArrayAdapter，在 getDropDownView 中按选中项修改 item 样式
 */
public class PosIdArrayAdapter extends ArrayAdapter {
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPos is called.
     */
    private int selectedPos;

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    public PosIdArrayAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public PosIdArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of the drop-down layout to be a TextView.
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        // Both branches reset color and bold, because a recycled convertView keeps the styling of
        // the row it last showed.
        if (selectedPos == position) {
            textView.setTextColor(0xFF373741);
            textView.getPaint().setFakeBoldText(true);
        } else {
            textView.setTextColor(0xFF6D6D6D);
            textView.getPaint().setFakeBoldText(false);
        }
        return textView;
    }
}
