/*
 * Adapts the GHomeChannelBase hooks for init, privacy agreement, login, logout, pay and extended
 * commands to the MiCommplatform SDK. Every outcome goes back to the caller through doCallback as
 * a GHome result code, message and map. Channel result codes are translated case by case, usually
 * with the raw code added under "channelCode". Lifecycle hooks only delegate to the base class and
 * log. The channel's server endpoints are built from Config.DOMAIN plus fixed paths, and one
 * shared instance is served by getInstance.
 */
package com.velrizo.sdk;

import android.app.Activity;

import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeChannelBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.log.LogDebugger;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

public final class GHome extends GHomeChannelBase {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static GHome instance;

    // sdk
    private static final String CHANNEL_SDK_VERSION = "V3.0.0_12031_201904181022";
    /**
     * Returned by getChannelCode.
     */
    private static final String CHANNEL_MARKET_CODE = "G14";

    // 通用
    private static final String GHOME_KEY = "YOUR_GHOME_KEY";
    /**
     * Relative paths that getLoginUrl and getOrderUrl append directly to Config.DOMAIN.
     */
    private static final String LOGIN_URL = "/v1/gchannel/third/account/xiaomi/user";
    private static final String PAY_ORDER_URL = "/v1/gchannel/third/pay/xiaomi/order";

    public static GHome getInstance() {
        if (null == instance) {
            instance = new GHome();
        }
        return instance;
    }

    /**
     * SDK 初始化 UI 部分
     */
    @Override
    protected void channelInitialUI(Activity activity, Map<String, String> paramMap, IGHomeApi.Callback callback) {
        // Does no channel SDK work and reports success at once with an empty map.
        Map<String, String> outMap = new HashMap<>();
        doCallback(activity, callback, 0, "初始化成功", outMap, "channelInitialUI");
    }

    /**
     * 隐私协议结果回调, 同意后通知小米 SDK
     *
     * @param isUserAction 是否用户主动调用
     * @param isAgreed     是否同意隐私协议
     */
    @Override
    public void channelOnUserAgreement(Activity activity, boolean isUserAction, boolean isAgreed) {
        LogDebugger.println("GHome.channelOnUserAgreement() ->isUserAction:" + isUserAction
                + " ->isAgreed:" + isAgreed);
        // onUserAgreed is called only when the user agreed, and it runs on the activity's UI
        // thread. isUserAction is only logged, and a refusal makes no SDK call.
        if (isAgreed) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MiCommplatform.getInstance().onUserAgreed(activity);
                    LogDebugger.println("GHome.channelOnUserAgreement() ->成功调用隐私协议" + activity);
                }
            });
        } else {
            LogDebugger.println("GHome.channelOnUserAgreement() ->隐私协议不通过");
        }
    }

    /**
     * Activity 触发onCreate() 时调用
     */
    @Override
    public void onCreate(Activity activity) {
        // Only delegates to the base class; the same holds for onDestroy, onResume and onPause
        // below.
        super.onCreate(activity);
        LogDebugger.println("GHome.onCreate() ->activity=" + activity);
        LogDebugger.println("GHome.onCreate() -> end");
    }

    /**
     * Activity 触发onDestroy() 时调用
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LogDebugger.println("GHome.onDestroy()->activity=" + activity);
        LogDebugger.println("GHome.onDestroy() -> end");
    }

    /**
     * Activity 触发onResume() 时调用
     */
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        LogDebugger.println("GHome.onResume() ->activity=" + activity);
        LogDebugger.println("GHome.onResume() -> end");
    }

    /**
     * Activity 触发onPause() 时调用
     */
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        LogDebugger.println("GHome.onPause() ->activity=" + activity);
        LogDebugger.println("GHome.onPause() -> end");
    }

    /**
     * SDK 登录 UI
     */
    @Override
    protected void channelLoginUI(Activity activity, IGHomeApi.Callback callback) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                LogDebugger.println("login response code = " + code);
                // This map carries the raw SDK code for the failure paths; the success path builds
                // its own map with just uid and session.
                HashMap<String, String> outMap = new HashMap<>();
                outMap.put("channelCode", "" + code);
                // SDK code 0 gives GHome 0, -12 gives -100, and -102 or any unlisted code gives
                // -10869608. For -18006 no callback is made at all, so the caller hears nothing
                // for that login attempt.
                switch (code) {
                    case 0:
                        // 登陆成功
                        String uid = String.valueOf(accountInfo.getUid());
                        String session = accountInfo.getSessionId();
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", uid);
                        map.put("session", session);
                        doCallback(activity, callback, 0, "登录成功", map, "channelLoginUI");
                        break;
                    case -12:
                        // 登录取消
                        LogDebugger.println("登陆失败取消登陆MI_XIAOMI_GAMECENTER_ERROR_CANCEL_________________________________________________________________________________________________");
                        doCallback(activity, callback, -100, Constants.getErrorMsg(-100), outMap,
                                "channelLoginUI");
                        break;
                    case -102:
                        // 登录失败
                        doCallback(activity, callback, -10869608, Constants.getErrorMsg(-10869608), outMap,
                                "channelLoginUI");
                        break;
                    case -18006:
                        // 不回调
                        break;
                    default:
                        doCallback(activity, callback, -10869608, Constants.getErrorMsg(1), outMap, "channelLoginUI");
                        break;
                }

            }
        });
    }

    /**
     * 登出 UI
     */
    @Override
    protected void channelLogoutUI(Activity activity, IGHomeApi.Callback callback) {
        LogDebugger.println("channelLogoutUI---》》登出成功");
        // No SDK call is made; logout always reports success with EMPTY_MAP.
        doCallback(activity, callback, 0, "登出成功", EMPTY_MAP, "channelLogoutUI");
    }

    /**
     * 支付 UI
     */
    @Override
    protected void channelPayUI(final Activity activity, Map<String, String> paramMap, final IGHomeApi.Callback callback) {
        // The gorder_id value becomes the order id and waresid the product code. A missing key
        // yields null from the map.
        String orderId = paramMap.get("gorder_id");
        String goodsId = paramMap.get("waresid");
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // 订单号
        miBuyInfo.setCpOrderId(orderId);
        miBuyInfo.setProductCode(goodsId);
        // The purchase count is fixed at 1.
        miBuyInfo.setCount(1);
        LogDebugger.println("GHome.channelPayUI() -> start");
        // The catch covers only exceptions thrown while starting miUniPay. Results reported later
        // arrive through finishPayProcess.
        try {
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    LogDebugger.println("pay response code = " + code);
                    HashMap<String, String> outMap = new HashMap<>();
                    outMap.put("channelCode", "" + code);
                    // Every pay result carries the raw code as channelCode. For example, -18004
                    // maps to -10869609 like -12 does, -18005 to -10869614, and any unlisted code
                    // to -10869604.
                    switch (code) {
                        case 0:
                            // 支付成功
                            doCallback(activity, callback, 0, "购买成功", outMap,
                                    "channelPayUI");
                            break;
                        case -12:
                        case -18004:
                            // 支付取消
                            doCallback(activity, callback, -10869609, Constants.getErrorMsg(-10869609), outMap,
                                    "channelPayUI");
                            break;
                        case -18005:
                            doCallback(activity, callback, -10869614, Constants.getErrorMsg(-10869614),
                                    outMap, "channelPayUI");
                            break;

                        default:
                            // 支付失败
                            doCallback(activity, callback, -10869604,
                                    Constants.getErrorMsg(-10869604), outMap,
                                    "channelPayUI");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // This path reports the same failure code as a pay failure but with EMPTY_MAP, so
            // there is no channelCode.
            doCallback(activity, callback, -10869604,
                    Constants.getErrorMsg(-10869604),
                    EMPTY_MAP,
                    "channelPayUI");
            LogDebugger.println("GHome.channelPayUI() -> exception");
        }
    }

    /**
     * doExtendUI
     */
    @Override
    public void doExtendUI(Activity activity, int requestCommand, Map<String, String> paramMap, IGHomeApi.Callback callback) {
        // The base class receives null instead of the callback; results reach the caller only
        // through the doCallback calls below.
        super.doExtendUI(activity, requestCommand, paramMap, null);
        final Map<String, String> outMap = new HashMap<>();
        // Every result map is tagged with the request command so the caller can tell which command
        // answered.
        outMap.put("doExtendRequestCommand", String.valueOf(requestCommand));
        switch (requestCommand) {
            // Command 1005 runs miAppExit; exit code 10001 reports 0 and any other exit code
            // reports -2. Every other command reports -10869613.
            case 1005:
                MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        switch (code) {
                            case 10001:
                                // 退出成功
                                doCallback(activity, callback, 0, "退出成功", outMap,
                                        "doExtendUI");
                                break;
                            default:
                                doCallback(activity, callback, -2, "退出失败", outMap,
                                        "doExtendUI");
                                break;
                        }
                    }
                });
                break;
            default:
                doCallback(activity, callback, -10869613, Constants.getErrorMsg(-10869613),
                        outMap, "doExtendUI");
                break;
        }
    }

    @Override
    public void showFloatIconUI(Activity activity, boolean isFloatIconShow, int modelOrder) {
        // Adds nothing to the base behaviour.
        super.showFloatIconUI(activity, isFloatIconShow, modelOrder);
    }

    /**
     * @return 登录地址
     * @Title: getLoginUrl
     */
    @Override
    protected String getLoginUrl() {
        // The result is Config.DOMAIN directly followed by LOGIN_URL, with no separator added.
        return Config.DOMAIN + LOGIN_URL;
    }

    /**
     * @return 订单地址
     * @Title: getOrderUrl
     */
    @Override
    protected String getOrderUrl() {
        // Built the same way as getLoginUrl, using PAY_ORDER_URL.
        return Config.DOMAIN + PAY_ORDER_URL;
    }

    /**
     * @return 渠道编码
     * @Title: getChannelCode
     */
    @Override
    public String getChannelCode() {
        return CHANNEL_MARKET_CODE;
    }

    /**
     * 默认 ghome key get channel key
     *
     * @return the gHOME_KEY
     */
    @Override
    protected String getChannelKey() {
        // Returns the fixed GHOME_KEY constant.
        return GHOME_KEY;
    }

    @Override
    protected String getChannelSDKVersion() {
        return CHANNEL_SDK_VERSION;
    }

    @Override
    protected String getGHomeSDKVersion() {
        // Reports the string held in Version.VERSION.
        return Version.VERSION;
    }
}
