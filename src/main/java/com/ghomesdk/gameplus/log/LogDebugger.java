/*
 * Writes the SDK's debug lines to the Android log.
 */
package com.ghomesdk.gameplus.log;

import android.util.Log;

public class LogDebugger {
    private static final String TAG = "GHome";

    public static void println(String msg) {
        Log.d(TAG, msg);
    }
}
