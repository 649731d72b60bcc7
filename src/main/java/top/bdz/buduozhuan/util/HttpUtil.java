/*
 * Central list of server endpoint addresses, plus one GET helper that requests can go through. get
 * adds a device token and a generated sign to the caller's RequestParams and sends them with
 * xUtils. It then unwraps the JSON reply: a state of 200 passes the data field as a raw string to
 * the HttpListener, and any other state becomes an error. Transport failures and cancellations
 * reach the same listener with a fixed code and message, and each of these failure paths also
 * shows a short Toast on the given Context. The policy and privacy helpers pick a page under
 * DOMAIN according to the build channel.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.bdz.buduozhuan.listener.HttpListener;

/**
 * @Description: 网络请求工具类
 */

public class HttpUtil {

    /**
     * 互动广告页面
     */
    public static final String DOUMOB_URL = "https://interaction.bayimob.com/static/xinfanpai/index.html?hdgghtmlid=63&appkey=YOUR_APP_KEY&adSpaceKey=YOUR_AD_SPACE_KEY&t=1527522620895&slm=1";

    /**
     * 请求成功码
     */
    private static final int SUCCESS_CODE = 200;

    /**
     * 网络请求异常提示
     */
    private static final String SERVER_ERROR = "请求服务异常，请稍后再试";

    /**
     * 错误
     */
    private static final int HTTP_ERROR = 20001;
    /**
     * Passed to HttpListener.onError when the server answered but its state was not SUCCESS_CODE.
     * HTTP_ERROR above is used instead when the request itself failed or was cancelled, so
     * listeners can tell the two cases apart.
     */
    private static final int SERVER_ERROR_CODE = 20002;

    /**
     * 定位接口
     */
    public static final String TEST_LOCATE = "https://api.service.example//locate/api/v2/test-locate-v2";

    /**
     * 领取金币
     */
    public static final String ADD_GOLD = "https://api.service.example//bdz/api/v1/gold/add-gold";

    /**
     * 添加对战
     */
    public static final String ADD_PK = "https://api.service.example//bdz/api/v1/user/add-pk";

    /**
     * 获取win数
     */
    public static final String LOAD_WIN = "https://api.service.example//bdz/api/v1/user/load-win";

    /**
     * 更新win数
     */
    public static final String UP_WIN = "https://api.service.example//bdz/api/v1/user/up-win";

    /**
     * 加入黑名单
     */
    public static final String ADD_BLACKLIST = "https://api.service.example//bdz/api/v1/user/add-blacklist";

    /**
     * 获取对战记录
     */
    public static final String LOAD_WIN_RECORD = "https://api.service.example//bdz/api/v1/user/load-win-record";

    /**
     * 更新步数
     */
    public static final String USER_UPDATE_STEPS = "https://api.service.example//bdz/api/v1/user//update-steps";

    /**
     * 手机号登录
     */
    public static final String USER_LOGIN_REG = "https://api.service.example//bdz/api/v1/user/login";


    /**
     * 微信绑定用户中心
     */
    public static final String WX_BIND_USER_CENTER = "https://api.service.example//bdz/api/v1/user/wx-bind-user-center";


    /**
     * 友盟登录
     */
    public static final String USER_UMENG_LOGIN_TOKEN = "https://api.service.example//bdz/api/v1/user/umeng-login";

    /**
     * 更新个人信息
     */
    public static final String USER_UPDATE_INFO = "https://api.service.example//bdz/api/v1/user/update-info";

    /**
     * 读取参数
     */
    public static final String LOAD_CONFIG = "https://api.service.example//bdz/api/v1/user/load-config";

    /**
     * 第三方共享清单、个人信息收集清单
     */
    public static String THIRD_SHARE_LIST = "https://api.service.example//privacy-doc/bdz-app/third-share-list.html";
    public static String USER_INFO_LIST = "https://api.service.example//privacy-doc/bdz-app/user-info-list.html";
    public static final String LOAD_CONFIG_URL_V3 = "https://api.service.example//jdk/api/v3/config";


    /**
     * 添加胜利记录
     */
    public static final String ADD_WIN = "https://api.service.example//bdz/api/v1/user/add-win";


    /**
     * 获取金币交易记录
     */
    public static final String LOAD_GOLD_RECORD = "https://api.service.example//bdz/api/v1/gold/load-record";

    /**
     * 提现
     */
    public static final String WITHDRAW = "https://api.service.example//bdz/api/v1/gold/withdraw";

    /**
     * 提现记录
     */
    public static final String WITHDRAW_RECORD = "https://api.service.example//bdz/api/v1/gold/withdraw-record";

    /**
     * 发送验证码
     */
    public static final String SEND_MSG_CODE = "https://api.service.example//bdz/api/v1/user/send-msg-code";

    /**
     * 校验验证码
     */
    public static final String VERIFY_MSG_CODE = "https://api.service.example//bdz/api/v1/user/verify-msg-code";

    /**
     * 注销账号
     */
    public static final String CANCELLATION = "https://api.service.example//bdz/api/v1/user/cancellation";

    /**
     * 绑定邀请码
     */
    public static final String BIND_INVITE_CODE = "https://api.service.example//bdz/api/v1/user/bind-invite-code";

    /**
     * 绑定微信
     */
    public static final String BIND_WX = "https://api.service.example//bdz/api/v1/user/bind-wx";

    /**
     * 领取金币接口
     */
    public static final String ADD_BROKEN = "https://api.service.example//bdz/api/v1/gold/add-broken";

    /**
     * 读取金币接口
     */
    public static final String LOAD_BROKEN = "https://api.service.example//bdz/api/v1/gold/load-broken";

    /**
     * 域名地址
     */
    public static final String DOMAIN = "https://api.service.example/";

    /**
     * Builds the user policy page address from the channel. When the channel name contains an
     * underscore, the page name gets CHANNEL_SIMPLE as a suffix; for a suffix of abc the page is
     * user_policy_abc.html. Otherwise the shared user_policy.html is used.
     */
    public static String getUserPolicy(){
        if(Constants.CHANNEL.contains("_")){
            return DOMAIN + "/licence_new/buduozhuan/user_policy_"+Constants.CHANNEL_SIMPLE+".html";
        }
        return DOMAIN + "/licence_new/buduozhuan/user_policy.html";
    }

    /**
     * 获取用户个人隐私
     *
     * @return
     */
    public static String getUserPrivacy() {
        // Same channel rule as getUserPolicy, applied to the privacy page.
        if (Constants.CHANNEL.contains("_")) {
            return DOMAIN + "/licence_new/buduozhuan/user_privacy_" + Constants.CHANNEL_SIMPLE +".html";
        }
        return DOMAIN + "/licence_new/buduozhuan/user_privacy.html";
    }

    /**
     * 微信分享下载地址
     */
    public static final String WX_SHARE_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=top.bdz.buduozhuan";

    /**
     * get请求
     *
     * @param ctx
     * @param params
     * @param listener
     */
    public static void get(final Context ctx, final RequestParams params, final HttpListener listener) {
        // Each call sends the device id as token and a sign from EncryptUtil alongside the
        // caller's own parameters, written into the caller's params object.
        params.addBodyParameter("token", EncryptUtil.getDeviceId(ctx));
        params.addBodyParameter("sign", EncryptUtil.geneSign(ctx));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is read as a JSON object carrying state, message and data, and only a
                // state of 200 counts as success.
                JSONObject jsondata = JSON.parseObject(result);
                if (!jsondata.getInteger("state").equals(SUCCESS_CODE)) {
                    String mesage = jsondata.getString("message");
                    // A non-200 state is reported with SERVER_ERROR_CODE and the server's own
                    // message, and that message is also shown to the user.
                    listener.onError(SERVER_ERROR_CODE, mesage);
                    Toast.makeText(ctx, mesage, Toast.LENGTH_SHORT).show();
                } else {
                    // data is handed on unparsed as a string, so each listener decodes it into the
                    // shape it expects; a JSON object or array arrives as its text.
                    listener.onSuccess(jsondata.getString("data"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The try keeps an exception thrown by the listener or the Toast from escaping the
                // xUtils error callback; such an exception is only logged.
                try {
                    Log.e(HttpUtil.class.getName(), ex.toString() + isOnCallback);
                    listener.onError(HTTP_ERROR, SERVER_ERROR);
                    Toast.makeText(ctx, SERVER_ERROR, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.d("http-onError", e.getMessage());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(HttpUtil.class.getName(), cex.toString());
                // Cancellation is reported exactly like a network failure, with HTTP_ERROR and the
                // generic message, but without the try guard used in onError.
                listener.onError(HTTP_ERROR, SERVER_ERROR);
                Toast.makeText(ctx, SERVER_ERROR, Toast.LENGTH_SHORT).show();
                Log.d("http-onCancelled", cex.getMessage());
            }

            // Nothing runs here after success or failure, so any cleanup has to happen in the
            // listener.
            @Override
            public void onFinished() {

            }
        });
    }
}
