/*
 * Lets a logged-in user submit an inviter's code. The bind button checks login, trims the input
 * and rejects an empty value, then sends the user id and code to the server. On success it shows a
 * toast and closes the screen.
 */
package top.bdz.buduozhuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.UserUtil;

/**
 * 我的邀请人：填写邀请人的邀请码
 */
@ContentView(R.layout.activity_my_invite_code)
public class MyInviteCodeActivity extends BaseActivity {

    @ViewInject(R.id.invite_code_et)
    private EditText inviteCodeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();
    }

    @Event({R.id.back_iv, R.id.bind_invite_tv})
    private void pageClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.bind_invite_tv:
                if (!goLogin()) {
                    return;
                }
                // Trimming makes input that is only spaces count as empty.
                String code = inviteCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入邀请人的邀请码");
                    return;
                }
                RequestParams params = new RequestParams(HttpUtil.BIND_INVITE_CODE);
                params.addBodyParameter("userId", UserUtil.getUserId());
                params.addBodyParameter("inviteCode", code);
                HttpUtil.get(this, params, new HttpListener() {
                    // The screen closes only in this success callback, so any other outcome leaves
                    // the entered code in place.
                    @Override
                    public void onSuccess(String content) {
                        showToast("绑定成功");
                        finish();
                    }
                });
                break;
        }
    }
}
