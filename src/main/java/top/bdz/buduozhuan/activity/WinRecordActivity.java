/*
 * Fetches the user's lottery record for the last round and fills three text views from it.
 * loadWinRecord sends the user id, and initUI parses the reply: the "winCode" string becomes a
 * two-column list of winning codes, "code" is the user's own number, and "winNum" is the round.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 中奖纪录页面
 *
 */
@ContentView(R.layout.activity_win_record)
public class WinRecordActivity extends BaseActivity {

    @ViewInject(R.id.head_win_num_tv)
    private TextView headWinNumTv;

    @ViewInject(R.id.pre_my_code_tv)
    private TextView preMyCodeTv;

    @ViewInject(R.id.win_codes_tv)
    private TextView winCodesTv;

    final DialogLoadUtils dialogLoadUtils = new DialogLoadUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();

        loadWinRecord();
    }

    @Event({R.id.back_iv})
    private void onPageClick(View view) {
        if (view.getId() == R.id.back_iv) {
            finish();
        }
    }

    private void loadWinRecord() {
        dialogLoadUtils.showDialog(this, "数据加载中");
        RequestParams params = new RequestParams("https://api.example//bdz/api/v1/user/load-win-record");
        params.addBodyParameter("userId", UserUtil.getUserId());

        HttpUtil.get(WinRecordActivity.this, params, new HttpListener() {
            @Override
            public void onError(int ex, String msg) {
                dialogLoadUtils.dissDialog();
                super.onError(ex, msg);
            }

            @Override
            public void onSuccess(String jsonStr) {
                dialogLoadUtils.dissDialog();
                initUI(jsonStr);
            }
        });
    }

    private void initUI(String jsonStr) {
        // An empty body or an empty "winCode" shows an error toast and leaves the views untouched.
        if (TextUtils.isEmpty(jsonStr)) {
            showToast("数据加载异常，请稍后再试~");
            return;
        }
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String winCode = jsonObject.getString("winCode");
        if(TextUtils.isEmpty(winCode)){
            showToast("数据加载异常，请稍后再试~");
            return;
        }
        //中奖记录
        StringBuffer winCodeStr = new StringBuffer();
        // Empty pieces, for example from "A--B", are skipped and do not advance the counter.
        String[] strs = winCode.split("-");
        int i=1;
        for (String code : strs) {
            if(TextUtils.isEmpty(code)){
                continue;
            }
            winCodeStr.append(code);
            // Odd positions are followed by spaces and even ones by a newline, which gives two
            // codes per line. For "A-B-C", i goes 1, 2, 3, giving "A   B\nC   ". Once i passes 10,
            // no more newlines are added.
            if(i++%2==1){
                winCodeStr.append("   ");
            }else if(i<10){
                winCodeStr.append("\n");
            }

        }
        winCodesTv.setText(winCodeStr.toString());
        //抽奖号
        String code = jsonObject.getString("code");
        // An empty "code" means the user had no entry in that round.
        if(TextUtils.isEmpty(code)){
            preMyCodeTv.setText("此期你未参加");
        }else{
            preMyCodeTv.setText(code);
        }
        //中奖期数
        headWinNumTv.setText("第"+jsonObject.getIntValue("winNum")+"期中奖纪录");
    }


}
