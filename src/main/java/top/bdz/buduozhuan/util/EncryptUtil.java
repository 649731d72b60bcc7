/*
 * Produces a device identifier and an MD5-based request signature. getDeviceId prefers ANDROID_ID.
 * Otherwise it generates a random id once and stores it in its own preferences file, so later
 * calls return the same value. geneSign hashes the package name followed by that id.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * @Description: 设备标识与请求签名
 */
public class EncryptUtil {

    /**
     * 设备号：ANDROID_ID，取不到时生成一个并单独保存（退出登录清空用户数据时不受影响）
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("bdz_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /**
     * 签名：md5(包名 + 设备号)
     */
    public static String geneSign(Context context) {
        return md5(context.getPackageName() + getDeviceId(context));
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving a 32-character string; any
            // exception returns an empty string.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
