/*
 * Stand-in for the Xiaomi game-center SDK's MiCommplatform, a sign-in and billing service that no
 * registry serves; the build and tests use it in place of the real SDK. It holds only the calls
 * GHome makes and answers on the main thread through the listeners, as the real one does: each
 * login signs in an account with a new uid and session id, every purchase is left unpaid and exit
 * is confirmed. Only test code may install a subclass that answers otherwise.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    /** The pay failure code: nothing is ever paid through the stand-in. */
    public static final int MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE = -18003;
    /** The exit code of a confirmed exit. */
    public static final int MI_XIAOMI_EXIT = 10001;

    protected static MiCommplatform instance = new MiCommplatform();

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = new MiAccountInfo(1L + random.nextInt(Integer.MAX_VALUE),
                UUID.randomUUID().toString());
        mainHandler.post(() -> listener.finishLoginProcess(0, account));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        mainHandler.post(() -> listener.finishPayProcess(MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        mainHandler.post(() -> listener.onExit(MI_XIAOMI_EXIT));
    }
}
