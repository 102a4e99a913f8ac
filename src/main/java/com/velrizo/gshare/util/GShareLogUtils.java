/*
 * Writes share errors to the Android log.
 */
package com.velrizo.gshare.util;

import android.util.Log;

public class GShareLogUtils {
    private static final String TAG = "GShare";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
