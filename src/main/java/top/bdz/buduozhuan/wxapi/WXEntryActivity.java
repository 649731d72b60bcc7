/*
 * Activity the WeChat SDK opens with its answers. A successful login answer starts a two-step HTTP
 * exchange: the code is traded for an access token, and the token for user info, whose final JSON
 * is saved for the login and user-center screens. A successful share tagged with the share-task
 * key adds one to that task's counter. The activity finishes once an answer is handled, an HTTP
 * call fails, or the intent holds nothing for the SDK.
 */
package top.bdz.buduozhuan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.PreferenceUtil;

/**
 * 微信回调：登录授权后取微信用户信息，分享完成后记录分享任务
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_API = "https://api.weixin.qq.com/sns/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, false);
        // handleIntent returns false when the intent carries nothing for the SDK; no callback will
        // then come to finish the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful SendAuth answer goes on to the token exchange. A cancelled or denied
        // login falls through and just finishes.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
            //用code换取access_token，再取用户信息
            RequestParams params = new RequestParams(WX_API + "oauth2/access_token");
            params.addQueryStringParameter("appid", Constants.WX_APPID);
            params.addQueryStringParameter("secret", Constants.WX_SECRET);
            params.addQueryStringParameter("code", ((SendAuth.Resp) baseResp).code);
            params.addQueryStringParameter("grant_type", "authorization_code");
            wxApi(params);
            // Returns without finishing, because the HTTP callbacks finish the activity when the
            // chain ends.
            return;
        }
        // The transaction must equal the share-task key, so shares sent for any other purpose are
        // not counted.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendMessageToWX.Resp
                && PreferenceUtil.TASK_SHARE.equals(baseResp.transaction)) {
            //分享有礼：分享完成待领取
            PreferenceUtil.addIntNum(PreferenceUtil.TASK_SHARE, 1);
            Constants.SHARE_TAG = 0;
        }
        finish();
    }

    private void wxApi(RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // The token reply holds access_token and openid and leads to the userinfo call.
                // The userinfo reply has no access_token, and a refused code returns errcode. Both
                // of those reach the save below, so an error reply is stored as well.
                if (!jsonObject.containsKey("errcode") && jsonObject.containsKey("access_token")) {
                    RequestParams userInfo = new RequestParams(WX_API + "userinfo");
                    userInfo.addQueryStringParameter("access_token", jsonObject.getString("access_token"));
                    userInfo.addQueryStringParameter("openid", jsonObject.getString("openid"));
                    wxApi(userInfo);
                    return;
                }
                //登录页、用户中心在onResume中读取
                PreferenceUtil.putString(PreferenceUtil.WX_USER_INFO, result);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
