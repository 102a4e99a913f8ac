/*
 * Checks GShareWXEngine under Robolectric: each test builds an engine for one scene, shares a
 * media, has WeChatStandIn answer, and compares the SendMessageToWX request WeChat received with
 * the listener calls recorded in heard. The listener turns each call into a line such as "open
 * WEIXIN_PLATFORM", so one assertion checks both the order and the kind of calls. engine()
 * unregisters the previous engine before making the next, and tearDown unregisters the last.
 * share() idles the main looper because engines post listener calls through a main-looper handler.
 */
package com.velrizo.gshare.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.WeChatStandIn;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velrizo.example.GameActivity;
import com.velrizo.gshare.GSharePlatformConfig.GShareWeiXinPlatform;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKMusicMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKVideoMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GShareWXEngineTest {
    private final List<String> heard = new ArrayList<>();
    private final GShareListener listener = new GShareListener() {
        public void onOpen(GSharePlatformType type) { heard.add("open " + type); }
        public void onComplete(GSharePlatformType type) { heard.add("complete " + type); }
        public void onCancel(GSharePlatformType type) { heard.add("cancel " + type); }
        public void onError(GSharePlatformType type, String message) { heard.add("error " + type + " " + message); }
    };
    private GameActivity activity;
    private GShareWXEngine engine;

    @Before
    public void setUp() {
        // setup() takes GameActivity through create, start and resume, so GHome has seen onCreate
        // and onResume before any engine exists.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (engine != null) {
            engine.unregisterReceiver(activity);
        }
    }

    private GShareWXEngine engine(GSharePlatformType type) {
        // The previous engine is unregistered first; otherwise it would still be registered for
        // the same broadcast action when the next engine's share is answered.
        tearDown();
        engine = new GShareWXEngine();
        engine.onCreate(activity, new GShareWeiXinPlatform(type));
        return engine;
    }

    /**
     * Returns heard itself, not a copy, so the list it hands back changes with the next share() or
     * reply().
     */
    private List<String> share(GShareBaseMedia media) {
        heard.clear();
        engine.share(activity, media, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    private static Bitmap noise(int width, int height) {
        // A fixed seed makes every noise bitmap the same from run to run, so the size checks on
        // thumbnails can be repeated.
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Alpha is forced to 0xff and the low 24 bits are random RGB in 0..0xFFFFFF; such
                // noise compresses badly, so a 300×300 thumbnail starts well above 16384 bytes.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        return bitmap;
    }

    @Test
    public void shareWebPage() throws Exception {
        WeChatStandIn wechat = WeChatStandIn.install();
        engine(GSharePlatformType.WEIXIN_PLATFORM);
        share(new GShareWebMedia("https://example.com/news", "News", "Read it", noise(300, 300)));
        // answer returns the request WeChat received and replies with the given errCode and
        // errStr; it returns null when no request was sent, as sharingErrors checks.
        SendMessageToWX.Req req = wechat.answer(BaseResp.ErrCode.ERR_OK, null);
        // WEIXIN_PLATFORM maps to the chat scene, and WEIXIN_CIRCLE_PLATFORM maps to the timeline
        // scene below.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://example.com/news", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("News", req.message.title);
        assertTrue(req.message.thumbData.length <= 16384);
        assertEquals(List.of("open WEIXIN_PLATFORM", "complete WEIXIN_PLATFORM"), heard);
    }

    @Test
    public void registerReadsAppIdAndAsksWeChat() throws Exception {
        GShareWeiXinPlatform platform = new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_PLATFORM);
        engine = new GShareWXEngine();
        // The platform comes with no app id; onCreate is expected to fill it from the manifest's
        // WECHAT_APP_ID meta-data.
        engine.onCreate(activity, platform);
        assertEquals("wx0000000000000000", platform.getAppID());
        // This engine is made before WeChatStandIn.install() and reports WeChat missing; a fresh
        // engine made after the install reports it present.
        assertFalse(engine.isInstall());
        WeChatStandIn.install();
        assertTrue(engine(GSharePlatformType.WEIXIN_PLATFORM).isInstall());
    }

    @Test
    public void shareEachMediaToBothScenes() throws Exception {
        WeChatStandIn wechat = WeChatStandIn.install();
        engine(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
        share(new GShareTextMedia("hello"));
        SendMessageToWX.Req req = wechat.answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(List.of("open WEIXIN_CIRCLE_PLATFORM", "cancel WEIXIN_CIRCLE_PLATFORM"), heard);

        share(new GShareVendorSDKImageMedia(noise(400, 200), "Shot", "My score"));
        req = wechat.answer(BaseResp.ErrCode.ERR_OK, null);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertEquals("Shot", req.message.title);
        assertEquals(List.of("open WEIXIN_CIRCLE_PLATFORM", "complete WEIXIN_CIRCLE_PLATFORM"), heard);

        engine(GSharePlatformType.WEIXIN_PLATFORM);
        share(new GShareVendorSDKMusicMedia("https://example.com/a.mp3", "Song", "Theme", noise(50, 50)));
        // ERR_SENT_FAILED becomes onError, carrying the errStr that was passed to answer.
        req = wechat.answer(BaseResp.ErrCode.ERR_SENT_FAILED, "sent failed");
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://example.com/a.mp3", ((WXMusicObject) req.message.mediaObject).musicUrl);
        assertEquals(List.of("open WEIXIN_PLATFORM", "error WEIXIN_PLATFORM sent failed"), heard);

        share(new GShareVendorSDKVideoMedia("https://example.com/a.mp4", "Clip", "Replay", noise(50, 50)));
        req = wechat.answer(BaseResp.ErrCode.ERR_OK, null);
        assertEquals("https://example.com/a.mp4", ((WXVideoObject) req.message.mediaObject).videoUrl);
        assertEquals("Clip", req.message.title);
        assertEquals(List.of("open WEIXIN_PLATFORM", "complete WEIXIN_PLATFORM"), heard);
    }

    @Test
    public void sharingErrors() throws Exception {
        engine(GSharePlatformType.WEIXIN_PLATFORM);
        // Without WeChat installed, the engine reports the not-installed error and never calls
        // onOpen.
        assertEquals(List.of("error WEIXIN_PLATFORM 微信APP未安装。"), share(new GShareTextMedia("hi")));

        WeChatStandIn wechat = WeChatStandIn.install();
        engine(GSharePlatformType.WEIXIN_PLATFORM);
        // An anonymous subclass of GShareBaseMedia is none of the known media types: onOpen comes
        // first, then the unsupported-share-type error.
        assertEquals(List.of("open WEIXIN_PLATFORM", "error WEIXIN_PLATFORM 不支持的分享类型。"),
                share(new GShareBaseMedia("Poll", "Vote", null) { }));
        // An empty page URL with no thumbnail ends in the sendReq-failed error, and WeChat
        // receives nothing, so answer returns null.
        assertEquals(List.of("open WEIXIN_PLATFORM", "error WEIXIN_PLATFORM wxapi sendReq failed."),
                share(new GShareWebMedia("", "No page", "", null)));
        assertNull(wechat.answer(BaseResp.ErrCode.ERR_OK, null));

        // Removes WECHAT_APP_ID from the package's meta-data so GShareUtils.getMetaData returns
        // null for it; a new engine is made afterwards so it reads the changed value.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("WECHAT_APP_ID");
        engine(GSharePlatformType.WEIXIN_PLATFORM);
        // A missing app id fails the share before onOpen is called and before any request is sent.
        assertEquals(List.of("error WEIXIN_PLATFORM 微信平台暂未设置其APPID相关信息，导致分享失败。"),
                share(new GShareTextMedia("hi")));
        assertNull(wechat.answer(BaseResp.ErrCode.ERR_OK, null));
    }

    @Test
    public void staleRepliesAreDropped() throws Exception {
        WeChatStandIn wechat = WeChatStandIn.install();
        engine(GSharePlatformType.WEIXIN_PLATFORM);
        share(new GShareTextMedia("first"));
        SendMessageToWX.Req older = wechat.answer(BaseResp.ErrCode.ERR_OK, null);
        // share() clears heard, so after this only the second share's open and complete remain.
        share(new GShareWebMedia("https://example.com/second", "Second", "", null));
        SendMessageToWX.Req last = wechat.answer(BaseResp.ErrCode.ERR_OK, null);
        assertEquals(List.of("open WEIXIN_PLATFORM", "complete WEIXIN_PLATFORM"), heard);

        heard.clear();
        // Replays the first transaction, which was already answered, as a send-message reply.
        reply(older.transaction, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        // The latest transaction, but with the auth response type instead of send-message; neither
        // replay may reach the listener.
        reply(last.transaction, ConstantsAPI.COMMAND_SENDAUTH);
        assertTrue(heard.isEmpty());

        share(new GShareTextMedia("third"));
        // After unregistering, the reply to the third share reaches no listener, so only its
        // onOpen is heard.
        engine.unregisterReceiver(activity);
        wechat.answer(BaseResp.ErrCode.ERR_OK, null);
        assertEquals(List.of("open WEIXIN_PLATFORM"), heard);
    }

    /** Sends the entry activity's broadcast for a reply that WeChat sent with errCode OK. */
    private void reply(String transaction, int respType) {
        // Same action and extras as GShareWXEntryActivity.onResp, but without errStr; errCode 0 is
        // ERR_OK.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.velrizo.gshare.sharecallbackfromwxentryactivity")
                        .putExtra("transaction", transaction).putExtra("respType", respType).putExtra("errCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
