/*
 * Settings screen offering logout and account deletion. Both end in loginOut, which clears the
 * shared server config, wipes local user data through PreferenceUtil.loginout and posts a sticky
 * INIT event so other screens reset to guest state. Deletion first asks for confirmation and runs
 * loginOut only after the server replies with success. Guests never see either button.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.CommonDialog;
import top.bdz.buduozhuan.enums.MessageType;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.MessageEvent;
import top.bdz.buduozhuan.util.PreferenceUtil;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 设置：退出登录、注销账号
 */
@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity {

    @ViewInject(R.id.login_out_tv)
    private TextView loginOutTv;
    @ViewInject(R.id.cancellation_tv)
    private TextView cancellationTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
        // Both actions need a logged-in user, so guests get neither button.
        if (UserUtil.getUserId() == 0) {
            loginOutTv.setVisibility(View.GONE);
            cancellationTv.setVisibility(View.GONE);
        }
    }

    @Event({R.id.back_iv, R.id.login_out_tv, R.id.cancellation_tv})
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.login_out_tv:
                // Logout is local only and makes no server call.
                loginOut();
                showToast("已退出登录");
                finish();
                break;
            case R.id.cancellation_tv:
                new CommonDialog(this, "注销后账号的金币、提取记录等数据将全部清除且无法恢复，确定要注销账号吗？",
                        new CommonDialog.AgreeListener() {
                            @Override
                            public void onClick(View v) {
                                cancellation();
                            }
                        }, null).showDialog();
                break;
        }
    }

    private void cancellation() {
        RequestParams params = new RequestParams(HttpUtil.CANCELLATION);
        // The user id is read here, before loginOut clears the local user data.
        params.addBodyParameter("userId", UserUtil.getUserId());
        HttpUtil.get(this, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                loginOut();
                showToast("账号已注销");
                finish();
            }
        });
    }

    /**
     * 清空本地用户数据与服务器参数，各页面回到游客状态
     */
    private void loginOut() {
        // clear() empties the shared JSONObject in place, so any code holding the same reference
        // also sees it empty.
        Constants.SERVER_CONFIG_DATA.clear();
        Constants.ALL_CONFIG_INFO = "";
        PreferenceUtil.loginout();
        // Sticky, so screens that subscribe later still learn that the user logged out.
        EventBus.getDefault().postSticky(MessageEvent.newInstance(MessageType.INIT));
    }
}
