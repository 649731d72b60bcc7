/*
 * Computes the MD5 fingerprint of the app's first signing certificate and compares it with a fixed
 * release value. loadCertificate returns an empty string when no signature is present or when any
 * step throws.
 */
package top.bdz.buduozhuan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * @Description: 应用签名证书
 */
public class AppUtils {

    /**
     * 正式包签名证书的 MD5
     */
    private static final String RELEASE_CERT_MD5 = "YOUR_RELEASE_CERT_MD5";

    /**
     * 当前包签名证书的 MD5 指纹，如 AB:CD:...，取不到为空
     */
    public static String loadCertificate(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Only the first signature is hashed. Each digest byte becomes two uppercase hex
            // digits, and the pairs are joined by colons, giving 16 pairs such as AB:CD:…
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否为正式签名
     */
    public static boolean checkCertificate(Context context) {
        // The comparison ignores case, so the constant matches whether it is written in upper-case
        // or lower-case hex.
        return RELEASE_CERT_MD5.equalsIgnoreCase(loadCertificate(context));
    }
}
