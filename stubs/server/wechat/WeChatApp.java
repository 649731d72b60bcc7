/*
 * Stand-in for the WeChat app, a host program this machine lacks (not app code), under
 * Robolectric: install() puts WeChat (com.tencent.mm) in the device's package list, and after the
 * user's tap in the app it answers as WeChat would, through the open SDK's own channel
 * (MMessageActV2.send) to the app's wxapi.WXEntryActivity: a login for a WeChat account (a code
 * issued by the WeChat API stand-in, see backend.WeChatApi) or a finished share. The real SDK
 * sends nothing to a WeChat without WeChat's signature, so no request reaches this stand-in.
 */
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature("00")}; // not WeChat's: the SDK sends nothing to it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The user confirms the login as this account; returns the app's entry activity WeChat opened. */
    public static Activity login(StubBackend api, String account, String nickname) {
        return loginWithCode(api.weChatCode(account, nickname));
    }

    /** The login answer with this code (one WeChat's API may refuse). */
    public static Activity loginWithCode(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return answer(resp);
    }

    /** The user finished sharing the message of this transaction. */
    public static Activity share(String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = transaction;
        return answer(resp);
    }

    private static Activity answer(BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        Intent[] sent = new Intent[1];
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.launchMode = 1;
        args.bundle = bundle;
        if (!MMessageActV2.send(weChat, args)) throw new IllegalStateException("not sent");
        try {
            return Robolectric.buildActivity(Class.forName(sent[0].getComponent().getClassName())
                    .asSubclass(Activity.class), sent[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
