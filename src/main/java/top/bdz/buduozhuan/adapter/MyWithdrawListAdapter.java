/*
 * Lists withdrawal records from a fastjson JSONArray in a RecyclerView, one item_my_withdraw row
 * per element. onBindViewHolder shows the gold deducted, the money in yuan, a status text and
 * color from WithdrawStatus and the modification time. It shows a fail-reason label only for the
 * two failure statuses that come with an explanation. Tapping that label opens a CommonDialog; for
 * the invalid-user status either dialog button calls addBlacklist. On a successful response
 * addBlacklist logs the user out and closes the hosting Activity with result code 99.
 */
package top.bdz.buduozhuan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.CommonDialog;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.enums.WithdrawStatus;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.DateUtil;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

public class MyWithdrawListAdapter extends RecyclerView.Adapter<MyWithdrawListAdapter.ViewHolder> {
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();

    public JSONArray datas = null;
    public Activity context;
    private View.OnClickListener defaultRequestBtnClickListener;

    public MyWithdrawListAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }


    public interface ItemClickCallBack {
        public void onItemClick(int p);
    }

    private ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_withdraw, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if (datas != null && datas.size() != 0) {
            // Final so the fail-reason listener below can read this record's status when tapped.
            final JSONObject dataJson = datas.getJSONObject(position);
            holder.countTv.setText("-" + dataJson.getIntValue("goldCount"));
            // money counts hundredths: valueOf(150, 2) is 1.50, stripped to 1.5, shown as "1.5元";
            // for 10000, stripping gives 1E+2 and toPlainString prints "100", so no exponent
            // reaches the screen.
            holder.withdrawMoneyTv.setText(BigDecimal.valueOf(dataJson.getIntValue("money"), 2).stripTrailingZeros().toPlainString() + "元");
            holder.withdrawStatusTv.setText(WithdrawStatus.getDesc(dataJson.getByte("status")));
            // WithdrawStatus supplies a color resource id, which getColor resolves to the actual
            // color.
            holder.withdrawStatusTv.setTextColor(context.getResources().getColor(WithdrawStatus.getColor(dataJson.getByte("status"))));
            holder.withdrawTimeTv.setText(DateUtil.getSpecifyDate(dataJson.getDate("modifyTime"), "yyyy-MM-dd HH:mm:ss"));

            // Both branches set visibility because a recycled holder keeps the state of the row it
            // showed before.
            if(dataJson.getByte("status") == WithdrawStatus.WITHDRAW_FAIL_INVALID_USER.code || dataJson.getByte("status") == WithdrawStatus.WITHDRAW_FAIL_UN_BIND_WX.code){
                holder.failReasonTv.setVisibility(View.VISIBLE);
            }else{
                holder.failReasonTv.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind, so a tap always refers to the record now in
            // this holder.
            holder.failReasonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataJson.getByte("status") == WithdrawStatus.WITHDRAW_FAIL_UN_BIND_WX.code) {
                        new CommonDialog(context, "尊敬的用户你的提取失败，原因为：你未在个人中心绑定你的提取微信，请先绑定，绑定后系统会自动帮你重新发起提取申请。", null, null).showDialog();
                    } else if (dataJson.getByte("status") == WithdrawStatus.WITHDRAW_FAIL_INVALID_USER.code) {
                        // Both the agree and the reject listener call addBlacklist, so either
                        // button gives the same result.
                        new CommonDialog(context, "尊敬的用户你的提取失败，原因为：您的账号存在异常情况，通过作弊方式获取金币，系统预警判定为非法账户，如需申诉请联系邮箱appeal@mail.example。", new CommonDialog.AgreeListener() {
                            @Override
                            public void onClick(View view) {
                                addBlacklist();
                            }
                        }, new CommonDialog.RejectListener() {
                            @Override
                            public void onClick(View view) {
                                addBlacklist();
                            }
                        }).showDialog();
                    }

                }
            });

        }
    }
    /**
     * Shows a loading dialog and sends the current user id to the blacklist endpoint through
     * HttpUtil. The loader is dismissed inside the success callback.
     */
    private void addBlacklist() {
        final DialogLoadUtils dialogLoadUtils = new DialogLoadUtils();
        dialogLoadUtils.showDialog(context, "账号检查中");
        RequestParams params = new RequestParams("https://app.api.service.example//bdz/api/v1/user/add-blacklist");
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(context, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                dialogLoadUtils.dissDialog();
                Toast.makeText(context, "非法账号，已被拉入黑名单", Toast.LENGTH_LONG).show();
                // Clears the cached server configuration and the login state before INIT is
                // posted, so anything that reacts to the event sees a logged-out user.
                Constants.SERVER_CONFIG_DATA.clear();
                PreferenceUtil.loginout();
                // Posted sticky so subscribers that register after this Activity finishes still
                // receive INIT.
                EventBus.getDefault().postSticky(MessageEvent.newInstance(MessageType.INIT));
                PreferenceUtil.putBool(PreferenceUtil.USER_IS_BLACKLIST, true);
                // Reports result code 99 to the caller just before finish closes the screen.
                context.setResult(99);
                context.finish();
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The default implementation forwards to the two-argument bind, so partial updates redraw
        // the full row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Flips the position between folded and unfolded based on whether it is already in the set.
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


    /**
     * Looks up the five row views once per holder, so each bind only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView countTv;
        TextView withdrawMoneyTv;
        TextView withdrawStatusTv;
        TextView withdrawTimeTv;
        TextView failReasonTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.countTv = (TextView) this.rootView.findViewById(R.id.gold_count_tv);
            this.withdrawStatusTv = (TextView) this.rootView.findViewById(R.id.withdraw_status_tv);
            this.withdrawTimeTv = (TextView) this.rootView.findViewById(R.id.withdraw_time_tv);
            this.withdrawMoneyTv = (TextView) this.rootView.findViewById(R.id.withdraw_money_tv);
            this.failReasonTv = (TextView) this.rootView.findViewById(R.id.withdraw_fail_reason_tv);
        }
    }
}
