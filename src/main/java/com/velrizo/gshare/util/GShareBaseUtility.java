/*
 * Logging for the share engines, and the MD5 of the app's signing certificate that WeChat's
 * open platform registers an app by.
 */
package com.velrizo.gshare.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

public class GShareBaseUtility {
    private static final String TAG = "GShare";

    public static void doLogger(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 应用签名的 MD5 (小写十六进制), 无法取得时为 null
     */
    public static String getSignatureMD5(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            doLogger("get signature md5 failed: " + e);
            return null;
        }
    }
}
