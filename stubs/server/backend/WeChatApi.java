/*
 * Stand-in for WeChat's public API (a server this machine can't reach; not app code), served by
 * StubBackend on the same proxy: sns/oauth2/access_token turns a code into a token and openid,
 * sns/userinfo answers the account behind a token. The accounts are those the WeChat app
 * stand-in (wechat.WeChatApp) issued codes for; a code is good once. Refusals have WeChat's
 * error shape {"errcode":...,"errmsg":...}.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class WeChatApi {

    /** Userinfo by account, codes and tokens to their account. */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    synchronized String issueCode(String account, String nickname) {
        JSONObject user = accounts.computeIfAbsent(account, a -> new JSONObject(true)
                .fluentPut("openid", "o" + UUID.randomUUID().toString().replace("-", "")));
        user.fluentPut("nickname", nickname).fluentPut("headimgurl", "");
        String code = UUID.randomUUID().toString();
        codes.put(code, account);
        return code;
    }

    /** The answer for the path, or null for a path WeChat's API does not serve. */
    synchronized String handle(String path, Map<String, String> p) {
        if (path.equals("/sns/oauth2/access_token")) {
            String account = codes.remove(String.valueOf(p.get("code")));
            if (account == null) return error(40029, "invalid code");
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return new JSONObject(true).fluentPut("access_token", token).fluentPut("expires_in", 7200)
                    .fluentPut("openid", accounts.get(account).getString("openid"))
                    .fluentPut("scope", "snsapi_userinfo").toJSONString();
        }
        if (path.equals("/sns/userinfo")) {
            String account = tokens.get(String.valueOf(p.get("access_token")));
            if (account == null) return error(40001, "invalid credential, access_token is invalid or not latest");
            JSONObject user = accounts.get(account);
            if (!user.getString("openid").equals(p.get("openid"))) return error(40003, "invalid openid");
            return user.toJSONString();
        }
        return null;
    }

    private static String error(int code, String message) {
        return new JSONObject(true).fluentPut("errcode", code).fluentPut("errmsg", message).toJSONString();
    }
}
