/*
 * Signs the user in either through a WeChat authorization request or as a visitor, and only after
 * the licence checkbox is ticked. The WeChat button sends an auth request through the IWXAPI
 * registered in onCreate. onResume reads the WX_USER_INFO preference and, when it holds usable
 * data, posts it to the login endpoint. Both login requests store the server's reply under
 * USER_INFO, set Constants.IS_NEW_LOGIN and replace this screen with MainActivity. A blacklist
 * flag in preferences blocks the WeChat, visitor and resume-time logins, and a shared loading
 * dialog covers each request while it is in flight.
 */
package top.bdz.buduozhuan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.bdz.buduozhuan.R;
import top.bdz.buduozhuan.dialog.DialogLoadUtils;
import top.bdz.buduozhuan.listener.HttpListener;
import top.bdz.buduozhuan.util.Constants;
import top.bdz.buduozhuan.util.HttpUtil;
import top.bdz.buduozhuan.util.PreferenceUtil;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {


    /**
     * Created and registered with the app id in onCreate. pageClick and isWeChatAppInstalled call
     * into it, so they depend on onCreate having run first.
     */
    private IWXAPI api;

    @ViewInject(R.id.licence_acb)
    private AnimCheckBox licenceAcb;

    /**
     * One dialog is shared by both login requests. Their callbacks dismiss it, and onDestroy
     * dismisses it too, so a dialog still open when the activity goes away is closed.
     */
    final DialogLoadUtils dialogLoadUtils = new DialogLoadUtils();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWihteWindowColor();

        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
        api.registerApp(Constants.WX_APPID);
    }


    /**
     * xUtils binds these six views to this handler. The phone, visitor and WeChat entries each
     * stop with a toast while the licence box is unticked. The back button and the two document
     * links work without the tick.
     */
    @Event({R.id.back_iv, R.id.user_licence_tv, R.id.wx_login_rl, R.id.user_privacy_tv,
            R.id.tel_login_rl,R.id.visitor_ll})
    private void pageClick(View view) {

        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.user_licence_tv:
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", HttpUtil.getUserPolicy());
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.tel_login_rl:
                if (!licenceAcb.isChecked()) {
                    showToast("请先同意用户协议和隐私政策");
                    return;
                }
                break;
            case R.id.visitor_ll:
                if (!licenceAcb.isChecked()) {
                    showToast("请先同意用户协议和隐私政策");
                    return;
                }
                visitorLogin();
                break;
            case R.id.wx_login_rl:
                if (!licenceAcb.isChecked()) {
                    showToast("请先同意用户协议和隐私政策");
                    return;
                }

                // The blacklist is checked before the install check, so a blacklisted device never
                // sends an auth request.
                if (PreferenceUtil.getBool(PreferenceUtil.USER_IS_BLACKLIST, false)){
                    showToast("黑名单设备，禁止登录注册");
                    return;
                }

                // The snsapi_userinfo scope asks for the user's profile. The auth result does not
                // come back to this method.
                if (isWeChatAppInstalled(this)) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                } else {
                    showToast("你未安装微信，不能使用微信登录");
                }
                break;
            case R.id.user_privacy_tv:
                Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
                intent1.putExtra("url", HttpUtil.getUserPrivacy());
                intent1.putExtra("title", "隐私政策");
                startActivity(intent1);
                break;
        }

    }

    /**
     * Posts the tel parameter and whatever WeChat info is stored, defaulting to an empty string,
     * to the same endpoint that checkWxLogin uses.
     */
    private void visitorLogin(){

        if (PreferenceUtil.getBool(PreferenceUtil.USER_IS_BLACKLIST, false)){
            showToast("黑名单设备，禁止登录注册");
            return;
        }

        dialogLoadUtils.showDialog(this, "登录中");

        RequestParams requestParams = new RequestParams("https://app.api.example//bdz/api/v1/user/login");
        requestParams.addBodyParameter("tel", "11111111111");
        String wxInfo = PreferenceUtil.getString(PreferenceUtil.WX_USER_INFO, "");
        requestParams.addBodyParameter("wxInfo", wxInfo);
        HttpUtil.get(this, requestParams, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                // The raw reply is stored verbatim. The dialog is dismissed before navigating so
                // it does not outlive the activity.
                PreferenceUtil.putString(PreferenceUtil.USER_INFO, content);
                dialogLoadUtils.dissDialog();
                Constants.IS_NEW_LOGIN = true;

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                dialogLoadUtils.dissDialog();
                // The dialog is dismissed first, then HttpListener's default error handling runs.
                super.onError(code, msg);
            }
        });

    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28. If reading the resources throws, the dp value is returned
     * unscaled.
     */
    public static int dp2px(Context context, float dp) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            return (int) dp;
        }
    }


    /**
     * 判断微信是否安装
     */
    public boolean isWeChatAppInstalled(Context context) {
        // The SDK check is tried first. If it says no, the installed-package list is scanned for
        // the WeChat package name, ignoring case.
        if (api.isWXAppInstalled()) {
            return true;
        }

        String packageName = "com.tencent.mm";
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packName.equalsIgnoreCase(packageName)) {

                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogLoadUtils.dissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including first start, so stored WeChat info is
        // picked up without a button press.
        checkWxLogin();

    }


    /**
     * Has three gates before any request. Nothing stored means nothing happens. A value containing
     * "errcode" is treated as a failed authorization and shows a toast. A blacklisted device is
     * refused.
     */
    private void checkWxLogin() {
        String wxInfo = PreferenceUtil.getString(PreferenceUtil.WX_USER_INFO, "");
        if (TextUtils.isEmpty(wxInfo)) {
            return;
        }

        if (wxInfo.contains("errcode")){
            showToast("微信登录失败，请稍后再试");
            return;
        }

        if (PreferenceUtil.getBool(PreferenceUtil.USER_IS_BLACKLIST, false)){
            showToast("黑名单设备，禁止登录注册");
            return;
        }

        dialogLoadUtils.showDialog(this, "登录中");

        RequestParams requestParams = new RequestParams("https://app.api.example//bdz/api/v1/user/login");
        requestParams.addBodyParameter("wxInfo", wxInfo);
        HttpUtil.get(this, requestParams, new HttpListener() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                dialogLoadUtils.dissDialog();
            }

            @Override
            public void onSuccess(String content) {

                PreferenceUtil.putString(PreferenceUtil.USER_INFO, content);

                dialogLoadUtils.dissDialog();
                // The reply must parse as a JSON object. Otherwise this line fails before
                // MainActivity is started.
                JSONObject userJo = JSONObject.parseObject(content);
                String tel = userJo.getString("tel");
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                Constants.IS_NEW_LOGIN = true;
                finish();

            }
        });

    }
}
