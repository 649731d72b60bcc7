/*
 * Shows the user's withdrawal history as a paged pull-to-refresh list, with a header giving the
 * total gold withdrawn and its money value. Each onResume triggers refresh. Refresh resets
 * pageIndex to 1, and scrolling to the end increments it; both paths call loadItemData. The
 * response callbacks use pageIndex to decide whether to replace or append rows in listData, which
 * is the same array the adapter displays. On error, a failed later page rolls pageIndex back.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.adapter.MyWithdrawListAdapter;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;

@ContentView(R.layout.activity_withdraw_record)
public class WithdrawRecordActivity extends BaseActivity {

    @ViewInject(R.id.my_withdraw_list_rv)
    private XRecyclerView mRecyclerView;
    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    @ViewInject(R.id.withdraw_count_tv)
    private TextView withdrawCountTv;
    @ViewInject(R.id.withdraw_money_tv)
    private TextView withdrawMoneyTv;

    MyWithdrawListAdapter mAdapter;
    /**
     * Passed to the adapter in onCreate, so clearing or adding to this array is how rows change.
     */
    private JSONArray listData = new JSONArray();
    private int pageIndex = 1;
    /**
     * Expected page size. A page shorter than this marks the end of the list.
     */
    private int pageCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        //设置XRecyclerView的样式
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.getDefaultFootView().setLoadingHint("加载中...");
        mRecyclerView.getDefaultFootView().setNoMoreHint("已加载完了哦~");
        mRecyclerView.setLimitNumberToCallLoadMore(2);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page.
                pageIndex = 1;
                loadItemData();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                loadItemData();
            }
        });
        mAdapter = new MyWithdrawListAdapter(listData, this);
        mRecyclerView.setAdapter(mAdapter);
        initHeadData();
    }

    private void initHeadData() {
        JSONObject object = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        int withdrawGold = object.getIntValue("goldWithdraw");
        withdrawCountTv.setText(withdrawGold + "");
        // Integer division truncates, for example 2500 gold shows as 2.
        withdrawMoneyTv.setText(withdrawGold/1000 + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate too, so the list loads through this call.
        mRecyclerView.refresh();
    }

    @Event(value = R.id.back_iv)
    private void pageClick(View view) {
        if (view.getId() == R.id.back_iv) {
            finish();
        }
    }

    private void loadItemData() {
        JSONObject object = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        RequestParams params = new RequestParams("https://app.api.example//bdz/api/v1/gold/withdraw-record");
        params.addBodyParameter("userId", object.getLongValue("id"));
        params.addBodyParameter("pageIndex", pageIndex + "");
        HttpUtil.get(this, params, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                // A later page takes this branch even when it is empty, so it ends paging instead
                // of showing the empty view. For example, page 3 returning [] sets no more.
                if (result != null && !TextUtils.isEmpty(result) && (JSON.parseArray(result).size() != 0 || pageIndex > 1)) {
                    noDataLl.setVisibility(View.GONE);
                    JSONArray array = JSON.parseArray(result);
                    mAdapter.notifyDataSetChanged();
                    // Page 1 replaces the existing rows; later pages append.
                    if (pageIndex == 1) {
                        listData.clear();
                        mRecyclerView.refreshComplete();
                    } else {
                        mRecyclerView.loadMoreComplete();
                    }
                    listData.addAll(array);
                    if (array.size() < pageCount) {
                        mRecyclerView.setNoMore(true);
                    }
                } else {
                    // Reached only for page 1 with no result or an empty array, and it shows the
                    // empty view.
                    noDataLl.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.loadMoreComplete();
                    listData.clear();
                    mRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (pageIndex == 1) {
                    mRecyclerView.refreshComplete();
                } else {
                    // Rolls back the page that failed, so the next load-more asks for the same
                    // page again. For example, a failed page 3 leaves pageIndex at 2, and the next
                    // load-more requests 3 again.
                    pageIndex--;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the list view's resources and drops the reference when the screen is destroyed.
        if (null != mRecyclerView) {
            mRecyclerView.destroy();
            mRecyclerView = null;
        }
    }
}
