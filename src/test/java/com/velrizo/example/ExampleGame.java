/*
 * The example game: it does a game's part with the SDK under Robolectric and prints what each call
 * gave back. It asserts nothing; run it with `mvn -q test -Dtest=ExampleGame`. The Xiaomi SDK and
 * the WeChat app are the stand-ins from stubs/.
 */
package com.velrizo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.mm.WeChatStandIn;
import com.velrizo.gshare.GSharePlatformConfig.GShareWeiXinPlatform;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.weixin.GShareWXEngine;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // The game's main screen hands onCreate and onResume to GHome.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Activity activity = game.get();
        GHome ghome = GHome.getInstance();

        // Init comes first, then the user agreement, given as a user action and accepted, and only
        // after it the login.
        ghome.initialUI(activity, new HashMap<>(), print("init"));
        ghome.channelOnUserAgreement(activity, true, true);
        ghome.loginUI(activity, print("login"));
        // Idling the main looper runs the posted callbacks, so init's and login's lines print
        // here, before pay starts.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> order = new HashMap<>();
        order.put("gorder_id", "20261224001");
        order.put("waresid", "gem_60");
        ghome.payUI(activity, order, print("pay"));
        shadowOf(Looper.getMainLooper()).idle();
        // The same order without gorder_id, printed next to the full one so the two results can be
        // compared.
        order.remove("gorder_id");
        ghome.payUI(activity, order, print("pay without gorder_id"));
        shadowOf(Looper.getMainLooper()).idle();
        ghome.doExtendUI(activity, 1005, new HashMap<>(), print("doExtendUI 1005"));
        shadowOf(Looper.getMainLooper()).idle();
        // 2000 gets no idle of its own; its callback, if it posts one, runs at the idle after
        // logout.
        ghome.doExtendUI(activity, 2000, new HashMap<>(), print("doExtendUI 2000"));
        ghome.showFloatIconUI(activity, true, 1);
        ghome.logoutUI(activity, print("logout"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getChannelCode: " + ghome.getChannelCode());

        // Installed before any engine is made, so each engine created in share() finds WeChat
        // present.
        WeChatStandIn wechat = WeChatStandIn.install();
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The web share uses this picture as its thumbnail, and the image share uses a copy of it.
        picture.eraseColor(0xff3366cc);
        GShareWXEngine chat = share(activity, wechat, GSharePlatformType.WEIXIN_PLATFORM, null,
                new GShareTextMedia("I reached level 10!"));
        share(activity, wechat, GSharePlatformType.WEIXIN_PLATFORM, chat,
                new GShareWebMedia("https://example.com/game", "Example Game", "Play with me", picture));
        // Unregistering the chat engine before the timeline engine exists leaves one registered
        // receiver when WeChat answers the image share.
        chat.unregisterReceiver(activity);
        share(activity, wechat, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, null,
                new GShareVendorSDKImageMedia(picture.copy(Bitmap.Config.ARGB_8888, false), "High score", "12000"));

        // onPause and onDestroy reach GHome through the activity.
        game.pause().stop().destroy();
    }

    /**
     * Each callback prints the call's name with the code, message and data GHome returned.
     */
    private static IGHomeApi.Callback print(String call) {
        return (code, msg, data) -> System.out.println(call + ": code=" + code + " msg=" + msg + " data=" + data);
    }

    /**
     * Makes and sets up an engine for the given scene only when none is passed, shares the media,
     * then has WeChatStandIn answer; the engine is returned so the caller can share with it again
     * or unregister it.
     */
    private static GShareWXEngine share(Activity activity, WeChatStandIn wechat, GSharePlatformType type,
                                        GShareWXEngine engine, GShareBaseMedia media) throws Exception {
        if (engine == null) {
            engine = new GShareWXEngine();
            engine.onCreate(activity, new GShareWeiXinPlatform(type));
        }
        engine.share(activity, media, new GShareListener() {
            public void onOpen(GSharePlatformType type) { System.out.println("share onOpen " + type); }
            public void onComplete(GSharePlatformType type) { System.out.println("share onComplete " + type); }
            public void onCancel(GSharePlatformType type) { System.out.println("share onCancel " + type); }
            public void onError(GSharePlatformType type, String message) { System.out.println("share onError " + type + " " + message); }
        });
        // errCode 0 is WeChat's ERR_OK and there is no error string, so each share here ends in
        // onComplete after onOpen.
        wechat.answer(0, null);
        return engine;
    }
}
