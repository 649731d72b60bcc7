package top.bdz.buduozhuan.util;

import android.content.Context;

/**
 * Stand-in for the pay SDK's entry (a billing service, not rebuilt here): it only keeps the app id
 * and channel it is started with, in SPUtil's "bbpay_data". It takes no payment.
 */
public class BbPay {

    private static BbPay instance;

    private Context context;

    public static synchronized BbPay getInstance(Context context) {
        if (instance == null) {
            instance = new BbPay();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initPaySdk(String appId, String channel) {
        SPUtil.put(context, "app_id", appId);
        SPUtil.put(context, "channel", channel);
    }
}
