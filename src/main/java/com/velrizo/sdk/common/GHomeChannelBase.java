/*
 * The base of every GHome channel. A game calls initialUI, loginUI, logoutUI and payUI, and each
 * hands on to the channel's hook of the same name; the lifecycle calls, doExtendUI and
 * showFloatIconUI only log unless a channel adds to them. doCallback logs each result and hands it
 * to the game's callback on the activity's UI thread.
 */
package com.velrizo.sdk.common;

import android.app.Activity;

import com.ghomesdk.gameplus.log.LogDebugger;

import java.util.Collections;
import java.util.Map;

public abstract class GHomeChannelBase {
    protected static final Map<String, String> EMPTY_MAP = Collections.emptyMap();

    /**
     * SDK 初始化
     */
    public void initialUI(Activity activity, Map<String, String> paramMap, IGHomeApi.Callback callback) {
        channelInitialUI(activity, paramMap, callback);
    }

    /**
     * 登录
     */
    public void loginUI(Activity activity, IGHomeApi.Callback callback) {
        channelLoginUI(activity, callback);
    }

    /**
     * 登出
     */
    public void logoutUI(Activity activity, IGHomeApi.Callback callback) {
        channelLogoutUI(activity, callback);
    }

    /**
     * 支付
     */
    public void payUI(Activity activity, Map<String, String> paramMap, IGHomeApi.Callback callback) {
        channelPayUI(activity, paramMap, callback);
    }

    protected abstract void channelInitialUI(Activity activity, Map<String, String> paramMap, IGHomeApi.Callback callback);

    public abstract void channelOnUserAgreement(Activity activity, boolean isUserAction, boolean isAgreed);

    protected abstract void channelLoginUI(Activity activity, IGHomeApi.Callback callback);

    protected abstract void channelLogoutUI(Activity activity, IGHomeApi.Callback callback);

    protected abstract void channelPayUI(Activity activity, Map<String, String> paramMap, IGHomeApi.Callback callback);

    public void doExtendUI(Activity activity, int requestCommand, Map<String, String> paramMap, IGHomeApi.Callback callback) {
        LogDebugger.println("GHomeChannelBase.doExtendUI() ->requestCommand=" + requestCommand);
    }

    public void showFloatIconUI(Activity activity, boolean isFloatIconShow, int modelOrder) {
        LogDebugger.println("GHomeChannelBase.showFloatIconUI() ->isFloatIconShow=" + isFloatIconShow
                + " ->modelOrder=" + modelOrder);
    }

    public void onCreate(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onCreate()");
    }

    public void onDestroy(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onDestroy()");
    }

    public void onResume(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onResume()");
    }

    public void onPause(Activity activity) {
        LogDebugger.println("GHomeChannelBase.onPause()");
    }

    protected abstract String getLoginUrl();

    protected abstract String getOrderUrl();

    public abstract String getChannelCode();

    protected abstract String getChannelKey();

    protected abstract String getChannelSDKVersion();

    protected abstract String getGHomeSDKVersion();

    /**
     * 回调结果给游戏 (UI 线程)
     */
    protected void doCallback(Activity activity, final IGHomeApi.Callback callback, final int code, final String msg,
                              final Map<String, String> map, String methodName) {
        LogDebugger.println(methodName + "() callback ->code=" + code + " ->msg=" + msg + " ->data=" + map);
        activity.runOnUiThread(() -> callback.onCallback(code, msg, map));
    }
}
