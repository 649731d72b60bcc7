/*
 * Shows the user's gold balance and its money value, lets them pick one of six withdrawal tiers
 * and submits a withdrawal request for the chosen tier. onCreate checks login and then runs
 * initData. initData reads the stored user info for the balance and the server config for tiers
 * already used, then picks a default tier. Each tier tap goes through changeSleView, which moves
 * the highlight and calls updateBtnStatus to enable or disable submit against the balance.
 * currentSelViewId is the shared state all of these read. After a successful request, the stored
 * user info is updated and initData runs again to refresh the screen.
 */
package top.bdz.buduozhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;
import top.bdz.buduozhuan.view.StampView;

@ContentView(R.layout.activity_withdraw)
public class WithdrawActivity extends BaseActivity {

    @ViewInject(R.id.one_rl)
    private RelativeLayout oneRl;
    @ViewInject(R.id.two_rl)
    private RelativeLayout twoRl;
    @ViewInject(R.id.five_rl)
    private RelativeLayout fiveRl;
    @ViewInject(R.id.ten_rl)
    private RelativeLayout tenRl;
    @ViewInject(R.id.twenty_rl)
    private RelativeLayout twentyRl;
    @ViewInject(R.id.hundred_rl)
    private RelativeLayout hundredRl;
    @ViewInject(R.id.gold_count_tv)
    private TextView goldCountTv;
    @ViewInject(R.id.withdraw_count_tv)
    private TextView withdrawCountTv;
    @ViewInject(R.id.withdraw_record_tv)
    private TextView withdrawReordTv;
    @ViewInject(R.id.money_count_tv)
    private TextView moneyCountTv;
    @ViewInject(R.id.withdraw_submit_tv)
    private TextView withdrawSubmitTv;
    @ViewInject(R.id.use_one_sv)
    private StampView useOneSv;
    @ViewInject(R.id.use_two_sv)
    private StampView useTwoSv;

    @ViewInject(R.id.new_person_tv)
    private TextView newPersonTv;
    @ViewInject(R.id.new_person_two_tv)
    private TextView newPersonTwoTv;
    //当前选中的view
    private int currentSelViewId = R.id.one_rl;
    //配置金币数量
    private Map<Integer, Integer> viewGoldMap = new HashMap<>();
    //当前账户金币
    private int goldCount = 0;

    @ViewInject(R.id.withdraw_tip_tv)
    private TextView withDrawTipTv;
    @ViewInject(R.id.withdraw_tip_xiaomi_tv)
    private TextView withDrawTipXiaomiTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in never reaches initData, because the screen closes here.
        if (!goLogin()){
            finish();
            return;
        }
        setWihteWindowColor();
        initData();
    }

    private void initData() {
        // On a matching channel with ads turned off, the alternate tip text is shown in place of
        // the default one.
        if (Constants.CHANNEL.contains("xiaomi") && !Constants.SHOW_AD) {
            withDrawTipTv.setVisibility(View.GONE);
            withDrawTipXiaomiTv.setVisibility(View.VISIBLE);
        }
        viewGoldMap.put(R.id.one_rl, 1000);
        viewGoldMap.put(R.id.two_rl, 2000);
        viewGoldMap.put(R.id.five_rl, 5000);
        viewGoldMap.put(R.id.ten_rl, 10000);
        viewGoldMap.put(R.id.twenty_rl, 20000);
        viewGoldMap.put(R.id.hundred_rl, 100000);

        // Tiers flagged in the server config can no longer be tapped and get a stamp. If the
        // config has no withdrawVo, every tier stays selectable.
        JSONObject jsonObject = Constants.SERVER_CONFIG_DATA.getJSONObject("withdrawVo");
        if (jsonObject != null) {
            if (jsonObject.getBoolean("oneYuan")) {
                oneRl.setClickable(false);
                useOneSv.setVisibility(View.VISIBLE);
            }
            if (jsonObject.getBoolean("twoYuan")) {
                twoRl.setClickable(false);
                useTwoSv.setVisibility(View.VISIBLE);
            }
            // Moves the default selection past used tiers: one used and two unused selects two,
            // both used selects five. Otherwise the current selection is kept.
            if (jsonObject.getBoolean("oneYuan") && !jsonObject.getBoolean("twoYuan")) {
                changeSleView(twoRl);
            }
            if (jsonObject.getBoolean("oneYuan") && jsonObject.getBoolean("twoYuan")) {
                changeSleView(fiveRl);
            }
        }
        JSONObject object = JSONObject.parseObject(PreferenceUtil.getString(PreferenceUtil.USER_INFO, ""));
        // The spendable balance is total gold minus gold already withdrawn, for example 5000 -
        // 2000 = 3000.
        goldCount = object.getIntValue("gold") - object.getIntValue("goldWithdraw");
        goldCountTv.setText(goldCount + "");
        BigDecimal bDecimal = new BigDecimal(goldCount);
        BigDecimal bNum = new BigDecimal(1000);
        // Converts gold to money at 1000 gold per unit, keeping two decimals and truncating. For
        // example, 12345 gives 12.34.
        double result = bDecimal.divide(bNum,2, BigDecimal.ROUND_DOWN).doubleValue();
        moneyCountTv.setText(result+"元");
        updateBtnStatus();

    }

    @Event(value = {R.id.one_rl, R.id.two_rl, R.id.five_rl, R.id.ten_rl, R.id.twenty_rl, R.id.hundred_rl,
            R.id.withdraw_submit_tv, R.id.withdraw_record_tv, R.id.back_iv})
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.one_rl:
            case R.id.two_rl:
            case R.id.five_rl:
            case R.id.ten_rl:
            case R.id.twenty_rl:
            case R.id.hundred_rl:
                changeSleView(view);
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.withdraw_submit_tv:
                withdraw();
                break;
            case R.id.withdraw_record_tv:
                Intent intent = new Intent(this, WithdrawRecordActivity.class);
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the record screen returns result code 99 for this request, this screen closes too.
        if (requestCode == 101 && resultCode == 99) {
            finish();
        }
    }

    private void changeSleView(View view) {
        // Resets the previous tier's background before the selection ID is overwritten. Without
        // this, two tiers would look selected.
        findViewById(currentSelViewId).setBackgroundResource(R.drawable.shape_corner_withdraw_type_unselect);
        currentSelViewId = view.getId();
        view.setBackgroundResource(R.drawable.shape_corner_withdraw_type);
        // The two small labels follow the selection: each is highlighted only when its own tier
        // (one or two) is selected.
        if (currentSelViewId == R.id.one_rl){
            newPersonTv.setBackgroundResource(R.drawable.shape_corner_withdraw_small);
            newPersonTwoTv.setBackgroundResource(R.drawable.shape_corner_withdraw_small_no);
        }else if (currentSelViewId == R.id.two_rl){
            newPersonTwoTv.setBackgroundResource(R.drawable.shape_corner_withdraw_small);
            newPersonTv.setBackgroundResource(R.drawable.shape_corner_withdraw_small_no);
        }else{
            newPersonTwoTv.setBackgroundResource(R.drawable.shape_corner_withdraw_small_no);
            newPersonTv.setBackgroundResource(R.drawable.shape_corner_withdraw_small_no);
        }
        updateBtnStatus();
    }

    /**
     * 更新按钮状态
     */
    private void updateBtnStatus() {
        Integer count = viewGoldMap.get(currentSelViewId);
        withdrawCountTv.setText("消耗金币:" + count);
        // For example, the 5000 tier with a 3000 balance disables submit and shows the toast. This
        // runs on every selection change and on every initData.
        if (count > goldCount) {
            showToast("金币数不足");
            withdrawSubmitTv.setClickable(false);
            withdrawSubmitTv.setBackgroundResource(R.drawable.shape_corner_withdraw_submit_disable);
        } else {
            withdrawSubmitTv.setClickable(true);
            withdrawSubmitTv.setBackgroundResource(R.drawable.shape_corner_withdraw_submit);
        }
    }

    /**
     * 提现申请
     */
    private void withdraw() {
        JSONObject jsonObject = Constants.SERVER_CONFIG_DATA.getJSONObject("withdrawVo");
        // The one and two tiers are marked used as soon as submit is pressed, provided withdrawVo
        // exists in the config.
        if (jsonObject != null && currentSelViewId == R.id.one_rl) {
            oneRl.setClickable(false);
            useOneSv.setVisibility(View.VISIBLE);
        }
        if (jsonObject != null && currentSelViewId == R.id.two_rl) {
            twoRl.setClickable(false);
            useTwoSv.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams("https://app.api.example//bdz/api/v1/gold/withdraw");
        params.addBodyParameter("userId", UserUtil.getUserId());
        // Sends the selected tier's gold cost, not a money amount.
        params.addBodyParameter("goldCount", viewGoldMap.get(currentSelViewId));
        params.addBodyParameter("version", 1);
        HttpUtil.get(this, params, new HttpListener() {
            @Override
            public void onSuccess(String result) {
                showToast("提取成功，状态请在记录中查看...");
                // Passes the tier's gold to UserUtil.withdraw. initData then rereads the stored
                // user info, so the balance, money value and button state are refreshed.
                UserUtil.withdraw(viewGoldMap.get(currentSelViewId));
                initData();
            }
        });

    }

}
