/*
 * Holds the server endpoint addresses and a GET helper for calling them. get adds a token and a
 * signature to the caller's params, sends the request with xUtils and parses the reply as JSON
 * with state, message and data fields. A state of 200 passes the data text to the listener's
 * onSuccess. Any other state, a transport error or a cancellation goes to onError with one of two
 * codes, and a toast shows the message.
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

public class HttpUitl {


    public static final String DOMAIN = "http://www.api-host.example/";

    public static final String WX_SHARE_URL = "http://www.api-host.example/bdz/index.html";
    public static final String USER_LOGIN_REG = DOMAIN + "/bdz/api/v1/user/login";
    public static final String BIND_WX = DOMAIN + "/bdz/api/v1/user/bind-wx";
    public static final String LOAD_CONFIG = DOMAIN + "/bdz/api/v1/user/load-config";
    public static final String BIND_INVITE_CODE = DOMAIN + "/bdz/api/v1/user/bind-invite-code";
    public static final String USER_UPDATE_INFO = DOMAIN + "/bdz/api/v1/user/update-info";
    public static final String WITHDRAW_RECORD = DOMAIN + "/bdz/api/v1/gold/withdraw-record";
    public static final String LOAD_GOLD_RECORD = DOMAIN + "/bdz/api/v1/gold/load-record";
    public static final String USER_UPDATE_STEPS = DOMAIN + "/bdz/api/v1/user//update-steps";
    public static final String SEND_MSG_CODE = DOMAIN + "/bdz/api/v1/user/send-msg-code";
    public static final String VERIFY_MSG_CODE = DOMAIN + "/bdz/api/v1/user/verify-msg-code";
    public static final String ADD_GOLD = DOMAIN + "/bdz/api/v1/gold/add-gold";   // 添加金币
    public static final String ADD_PK = DOMAIN + "/bdz/api/v1/user/add-pk";          // 添加pk记录
    public static final String WITHDRAW = DOMAIN + "/bdz/api/v1/gold/withdraw";

    public static final String DOUMOB_URL = "https://interaction.bayimob.com/static/xinfanpai/index.html?hdgghtmlid=63&appkey=YOUR_APP_KEY&adSpaceKey=YOUR_AD_SPACE_KEY&t=1527522620895&slm=1";

    /**
     * Generic text and codes handed to HttpListener.onError: 20002 means the server answered with
     * a state other than 200, and 20001 means the request itself failed or was cancelled.
     */
    private static final String SERVER_ERROR = "请求服务异常，请稍后再试";
    private static final int SERVER_ERROR_CODE = 20002;
    private static final int HTTP_ERROR = 20001;
    private static final int SUCCESS_CODE = 200;

    /**
     * get请求
     *
     * @param params
     * @param listener
     */
    public static void get(final Context context, RequestParams params, final HttpListener listener) {
        // 统一加上token和签名
        params.addBodyParameter("token", EncryptUtil.getDeviceId(context));
        // The token comes from getDeviceId and the signature from geneSign, both worked out from
        // the context on each call, so callers do not add them.
        params.addBodyParameter("sign", EncryptUtil.geneSign(context));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jb = JSON.parseObject(result); // 获取后台返回信息
                Integer state = jb.getInteger("state");
                // The state is compared with 200 by value. For example, a reply
                // {"state":500,"message":"x"} reports code 20002 with message x, and data is never
                // read.
                if(!state.equals(SUCCESS_CODE)){
                    String message = jb.getString("message");
                    listener.onError(SERVER_ERROR_CODE,message);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // data is handed over as raw JSON text, so each listener parses it into the type
                // it expects.
                String data = jb.getString("data");
                listener.onSuccess(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Anything thrown by the listener or the toast is caught and logged here, so it
                // does not escape into the xUtils callback.
                try {
                    Log.e(HttpUitl.class.getName(), ex.toString()+isOnCallback);
                    listener.onError(HTTP_ERROR,SERVER_ERROR);
                    Toast.makeText(context, SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Log.d("http-onError",e.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(HttpUitl.class.getName(), cex.toString());
                // A cancelled request is reported the same way as a network failure, with code
                // 20001 and the generic message.
                listener.onError(HTTP_ERROR,SERVER_ERROR);
                Toast.makeText(context, SERVER_ERROR, Toast.LENGTH_SHORT).show();
                Log.d("http-onCancelled",cex.getMessage());
            }

            // Nothing is done here because each outcome is already delivered by one of the three
            // callbacks above.
            @Override
            public void onFinished() {

            }
        });
    }


}
