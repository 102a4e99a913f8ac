/*
 * Looks up the SDK's resources by name in the app that links it.
 */
package com.velrizo.gshare.util;

import android.content.Context;

public class ResourceFinder {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
