/*
 * Shows the user's gold history as a paged list. Each onResume calls refresh() on the
 * XRecyclerView, whose onRefresh resets to page 1, and scrolling to the end triggers onLoadMore
 * for the next page. Each response is parsed into a JSON array and appended to listData, the same
 * instance the adapter reads, so notifyDataSetChanged is enough to redraw. Guests are sent to
 * login and this screen closes.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.adapter.MyGoldListAdapter;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 金币记录
 */
@ContentView(R.layout.activity_gold_record)
public class GoldRecordActivity extends BaseActivity {

    @ViewInject(R.id.my_gold_list_rv)
    private XRecyclerView mRecyclerView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    private MyGoldListAdapter mAdapter;
    private JSONArray listData = new JSONArray();
    private int pageIndex = 1;
    /**
     * A page shorter than this marks the end, so 13 items on page 2 stops further loading. Only
     * pageIndex is sent; this size is not.
     */
    private int pageCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() inside onCreate goes straight to onDestroy without onStart or onResume, so the
        // list that is never set up is never refreshed.
        if (!goLogin()) {
            finish();
            return;
        }
        setWihteWindowColor();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadItemData();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                loadItemData();
            }
        });
        // The adapter gets this exact listData, so clearing it or adding to it changes what is
        // displayed.
        mAdapter = new MyGoldListAdapter(listData, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.refresh();
    }

    @Event(R.id.back_iv)
    private void pageClick(View view) {
        finish();
    }

    private void loadItemData() {
        RequestParams params = new RequestParams(HttpUtil.LOAD_GOLD_RECORD);
        params.addBodyParameter("userId", UserUtil.getUserId());
        params.addBodyParameter("pageIndex", pageIndex + "");
        HttpUtil.get(this, params, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                JSONArray array = JSON.parseArray(result);
                // Page 1 replaces the list and stops the refresh indicator; later pages append and
                // stop the load-more footer.
                if (pageIndex == 1) {
                    listData.clear();
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
                // fastjson returns null for an empty body, which then adds nothing and ends
                // paging.
                if (array != null) {
                    listData.addAll(array);
                }
                mRecyclerView.setNoMore(array == null || array.size() < pageCount);
                // The empty placeholder shows only when nothing has been loaded at all.
                noDataLl.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
