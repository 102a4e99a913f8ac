/*
 * The base of every share engine: a platform engine is set up with onCreate, tells whether its app
 * is installed, and shares a media, posting each listener call through lisHandler on the main
 * thread.
 */
package com.velrizo.gshare;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;

public abstract class GShareBaseEngine {
    protected final Handler lisHandler = new Handler(Looper.getMainLooper());

    public abstract boolean isInstall();

    public abstract void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform);

    public abstract void share(Activity activity, GShareBaseMedia media, GShareListener listener);
}
