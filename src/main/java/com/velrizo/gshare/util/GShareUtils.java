/*
 * Reads the application's manifest meta-data.
 */
package com.velrizo.gshare.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GShareUtils {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data, 不存在时为 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares none; getString also gives null for a missing
            // key or for a value that is not a string.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers see this the same way as a missing key.
            return null;
        }
    }
}
