/*
 * Shows gold-income records from a fastjson JSONArray in a RecyclerView, one item_my_gold row per
 * array element. onCreateViewHolder inflates a row, ViewHolder caches its three TextViews, and
 * onBindViewHolder reads the element at the bound position to write a signed count, a GoldType
 * description and a formatted creation time. Fold state per position is kept apart in a set and
 * flipped through registerToggle.
 */
package top.bdz.buduozhuan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.enums.GoldType;
import top.bdz.buduozhuan.util.DateUtil;

public class MyGoldListAdapter extends RecyclerView.Adapter<MyGoldListAdapter.ViewHolder> {
    /**
     * A position is either present or absent, so toggling it twice returns it to folded.
     */
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();

    public JSONArray datas = null;
    public Activity context;
    private View.OnClickListener defaultRequestBtnClickListener;

    public MyGoldListAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }


    public interface ItemClickCallBack{
        public void onItemClick(int p);
    }

    private ItemClickCallBack clickCallBack;
    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_gold, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Skips binding on a null or empty array; otherwise position is within range because
        // getItemCount reports the array size.
        if (datas != null && datas.size() != 0) {
            JSONObject jsonObject = datas.getJSONObject(position);
            // fastjson's getIntValue gives 0 for a missing goldCount, so such a row shows "+0".
            holder.countTv.setText("+" + jsonObject.getIntValue("goldCount"));
            holder.typeTv.setText(GoldType.getDesc(jsonObject.getByte("type")));
            // The pattern gives a 24-hour time down to the second.
            holder.timeTv.setText(DateUtil.getSpecifyDate(jsonObject.getDate("createdTime"), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The default implementation forwards to the two-argument bind, so payload updates redraw
        // the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Chooses fold or unfold from the position's current membership in the set.
     */
    public void registerToggle(int position) {
        if (unfoldedIndexes.contains(position)) {
            registerFold(position);
        } else {
            registerUnfold(position);
        }
    }

    public void registerFold(int position) {
        unfoldedIndexes.remove(position);
    }

    public void registerUnfold(int position) {
        unfoldedIndexes.add(position);

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView countTv;
        TextView typeTv;
        TextView timeTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.countTv = (TextView) this.rootView.findViewById(R.id.gold_count_tv);
            this.typeTv = (TextView) this.rootView.findViewById(R.id.get_type_tv);
            this.timeTv = (TextView) this.rootView.findViewById(R.id.get_time_tv);
        }
    }
}
