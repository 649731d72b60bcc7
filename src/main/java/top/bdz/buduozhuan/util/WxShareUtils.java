/*
 * Shares a web page link with a title, description and thumbnail to a WeChat chat through the
 * WeChat SDK. When WeChat is not installed, it shows a toast and sends nothing.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {
    public static void shareWeb(Context context, String appid, String webUrl, String title,
                                String description, Bitmap thumb, String transaction) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // WXSceneSession sends the link to a chat conversation rather than to Moments; the
        // transaction string lets the SDK response be matched to this request.
        req.scene =  SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
