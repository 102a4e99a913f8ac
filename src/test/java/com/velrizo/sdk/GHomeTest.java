/*
 * Tests GHome on the Xiaomi SDK. Each call's result is read through a callback that records "code
 * message data" with the data's keys sorted, and heard() idles the main looper before taking what
 * was recorded. AnsweringMi replaces MiCommplatform's static instance so a test can choose the
 * code the Xiaomi SDK answers with; tests that make none use the instance saved in STAND_IN, and
 * tearDown puts it back after each test. The tests pin how Xiaomi codes turn into GHome codes and
 * messages, with the Xiaomi code echoed under channelCode.
 */
package com.velrizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velrizo.example.GameActivity;
import com.velrizo.sdk.common.IGHomeApi;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest {
    /**
     * Captured when the class loads, before any AnsweringMi replaces it, so restore() can put it
     * back.
     */
    private static final MiCommplatform STAND_IN = MiCommplatform.getInstance();

    /** Test-only Xiaomi SDK: answers every call with one code and records what it was asked. */
    private static class AnsweringMi extends MiCommplatform {
        private final int code;
        private MiBuyInfo bought;
        private Thread agreedOn;
        private RuntimeException payFault;

        AnsweringMi(int code) {
            this.code = code;
            // Installs itself as the static instance when it is built; a test switches answers
            // just by making a new one, as loginCodes does.
            instance = this;
        }

        static void restore() {
            instance = STAND_IN;
        }

        @Override
        public void onUserAgreed(Activity activity) {
            agreedOn = Thread.currentThread();
        }

        @Override
        public void miLogin(Activity activity, OnLoginProcessListener listener) {
            // Answers are posted to the main looper, so they arrive only when heard() idles it,
            // not during the call.
            mainHandler.post(() -> listener.finishLoginProcess(code, null));
        }

        @Override
        public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
            // Recorded before payFault is thrown, so the test still has the order when payment
            // throws.
            bought = buyInfo;
            if (payFault != null) {
                // Thrown straight out of miUniPay; payCodes expects GHome to turn it into payment
                // failed with empty data.
                throw payFault;
            }
            mainHandler.post(() -> listener.finishPayProcess(code));
        }

        @Override
        public void miAppExit(Activity activity, OnExitListner listener) {
            mainHandler.post(() -> listener.onExit(code));
        }
    }

    private final GHome ghome = GHome.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Copying into a TreeMap sorts the keys so the string is stable; it also means each result
     * must carry a non-null map.
     */
    private final IGHomeApi.Callback callback = (code, msg, data) -> results.add(code + " " + msg + " " + new TreeMap<>(data));
    private Map<String, String> lastData;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AnsweringMi.restore();
    }

    private List<String> heard() {
        shadowOf(Looper.getMainLooper()).idle();
        // A copy is returned and the record cleared, so each assertion sees only what arrived
        // since the last heard().
        List<String> heard = new ArrayList<>(results);
        results.clear();
        return heard;
    }

    private static Map<String, String> pay(String orderId, String waresId) {
        Map<String, String> params = new TreeMap<>();
        params.put("gorder_id", orderId);
        params.put("waresid", waresId);
        return params;
    }

    @Test
    public void init() {
        ghome.initialUI(activity, new TreeMap<>(), callback);
        assertEquals(List.of("0 初始化成功 {}"), heard());
    }

    @Test
    public void agreementCallsTheXiaomiSdkOnTheUiThreadOnlyWhenAgreed() throws Exception {
        AnsweringMi mi = new AnsweringMi(0);
        ghome.channelOnUserAgreement(activity, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        // When the agreement is declined, onUserAgreed is never called.
        assertNull(mi.agreedOn);

        Thread game = new Thread(() -> ghome.channelOnUserAgreement(activity, true, true));
        game.start();
        game.join();
        // When the agreement is accepted from another thread, nothing runs on that thread; the
        // call waits on the main looper and runs there once the looper is idled.
        assertNull(mi.agreedOn);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), mi.agreedOn);
    }

    @Test
    public void login() {
        ghome.loginUI(activity, (code, msg, data) -> {
            results.add(code + " " + msg);
            lastData = data;
        });
        assertEquals(List.of("0 登录成功"), heard());
        // STAND_IN answers a successful login with a positive uid and a session.
        assertTrue(Long.parseLong(lastData.get("uid")) > 0);
        assertNotNull(lastData.get("session"));
    }

    @Test
    public void loginCodes() {
        new AnsweringMi(-12);
        ghome.loginUI(activity, callback);
        // -12 maps to login cancelled, -102 to login failed, and -18 to the login-failed code with
        // the unknown-error message; -18006 produces no callback at all.
        assertEquals(List.of("-100 登录取消 {channelCode=-12}"), heard());
        new AnsweringMi(-102);
        ghome.loginUI(activity, callback);
        assertEquals(List.of("-10869608 登录失败 {channelCode=-102}"), heard());
        new AnsweringMi(-18);
        ghome.loginUI(activity, callback);
        assertEquals(List.of("-10869608 未知错误 {channelCode=-18}"), heard());
        new AnsweringMi(-18006);
        ghome.loginUI(activity, callback);
        assertEquals(List.of(), heard());
    }

    @Test
    public void logout() {
        ghome.logoutUI(activity, callback);
        assertEquals(List.of("0 登出成功 {}"), heard());
    }

    @Test
    public void payIsLeftUnpaid() {
        ghome.payUI(activity, pay("order-1", "gem_60"), callback);
        // STAND_IN answers pay with -18003, which maps to payment failed.
        assertEquals(List.of("-10869604 支付失败 {channelCode=-18003}"), heard());
    }

    @Test
    public void payCodes() {
        AnsweringMi mi = new AnsweringMi(0);
        ghome.payUI(activity, pay("order-2", "gem_300"), callback);
        assertEquals(List.of("0 购买成功 {channelCode=0}"), heard());
        // gorder_id becomes the cp order id and waresid the product code, and the count is 1.
        assertEquals("order-2", mi.bought.getCpOrderId());
        assertEquals("gem_300", mi.bought.getProductCode());
        assertEquals(1, mi.bought.getCount());
        for (int code : new int[] {-12, -18004}) {
            new AnsweringMi(code);
            ghome.payUI(activity, pay("order-3", "gem_300"), callback);
            // Both -12 and -18004 map to payment cancelled.
            assertEquals(List.of("-10869609 支付取消 {channelCode=" + code + "}"), heard());
        }
        new AnsweringMi(-18005);
        ghome.payUI(activity, pay("order-4", "vip"), callback);
        assertEquals(List.of("-10869614 重复购买 {channelCode=-18005}"), heard());

        // Sets payFault on the instance just installed, so this pay throws before any answer is
        // posted.
        new AnsweringMi(0).payFault = new IllegalStateException("not logged in");
        ghome.payUI(activity, pay("order-5", "vip"), callback);
        assertEquals(List.of("-10869604 支付失败 {}"), heard());
    }

    @Test
    public void doExtendUI() {
        ghome.doExtendUI(activity, 1005, null, callback);
        // With STAND_IN, exit request 1005 succeeds; an AnsweringMi that answers onExit(0) gives
        // -2, exit failed. A null paramMap is accepted.
        assertEquals(List.of("0 退出成功 {doExtendRequestCommand=1005}"), heard());
        new AnsweringMi(0);
        ghome.doExtendUI(activity, 1005, null, callback);
        assertEquals(List.of("-2 退出失败 {doExtendRequestCommand=1005}"), heard());
        ghome.doExtendUI(activity, 1001, null, callback);
        // Command 1001 gets the unsupported-command code.
        assertEquals(List.of("-10869613 不支持的指令 {doExtendRequestCommand=1001}"), heard());
    }

    @Test
    public void floatIconAndLifecycle() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        ghome.showFloatIconUI(game.get(), true, 1);
        // Asserts nothing; it passes as long as showing the icon and two pause/resume rounds
        // through GHome throw nothing.
        game.pause().resume().pause().stop().destroy();
    }

    @Test
    public void channelInfo() {
        assertEquals("G14", ghome.getChannelCode());
        assertEquals("YOUR_GHOME_KEY", ghome.getChannelKey());
        assertEquals("V3.0.0_12031_201904181022", ghome.getChannelSDKVersion());
        assertEquals(Version.VERSION, ghome.getGHomeSDKVersion());
        // Both URLs are Config.DOMAIN followed by a fixed xiaomi path.
        assertEquals("YOUR_GHOME_DOMAIN/v1/gchannel/third/account/xiaomi/user", ghome.getLoginUrl());
        assertEquals("YOUR_GHOME_DOMAIN/v1/gchannel/third/pay/xiaomi/order", ghome.getOrderUrl());
    }
}
