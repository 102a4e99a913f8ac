/*
 * Shares web pages, text, images, music and video to WeChat through the Tencent open SDK and
 * reports the outcome to a GShareListener. onCreate must run first: it reads the WECHAT_APP_ID
 * meta-data, stores it in the platform config, creates and registers the IWXAPI and registers a
 * local broadcast receiver. share turns the media into a WXMediaMessage, records the request's
 * transaction id and sends it. The final result arrives later as a local broadcast whose
 * transaction must match that id, and onShareCallback turns its error code into onComplete,
 * onCancel or onError. Every listener call is posted through the inherited lisHandler.
 */
package com.velrizo.gshare.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velrizo.gshare.GShareBaseEngine;
import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKMusicMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKVideoMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.util.GShareBaseUtility;
import com.velrizo.gshare.util.GShareBitmapUtils;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.GShareUtils;
import com.velrizo.gshare.util.ResourceFinder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class GShareWXEngine extends GShareBaseEngine {
    // 缩略图最大字节数
    private static final int sm_nMaxLenThumbSupported	= 16384;
    /**
     * Created in regToWx, so it is null until onCreate has run; isInstall and share both need
     * onCreate first.
     */
    private IWXAPI m_wxApi;
    private String mWxAppId;
    /**
     * Transaction id of the most recent request. The receiver drops any broadcast whose
     * transaction differs, so once a newer share is sent, replies to older ones are ignored.
     */
    private String	m_lastTransaction 		= "";
    /**
     * Replaced on every share call, so callbacks go to the listener of the latest call.
     */
    private GShareListener m_shareListener;
    private BroadcastReceiver wxShareCallbackReceiver;
    private GSharePlatformConfig.GShareWeiXinPlatform m_platform;

    /**
     * Appends the current millisecond time to the type, e.g. type "text" at time 1234 gives
     * "text1234"; a null type gives just the time. Two shares of the same type within one
     * millisecond get equal ids.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void regToWx(Context context) {
        m_wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), this.mWxAppId);
        m_wxApi.registerApp(this.mWxAppId);

        wxShareCallbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the reply to the last sent request is handled. A missing transaction extra
                // gives null, which never equals m_lastTransaction.
                String transaction = intent.getStringExtra("transaction");
                if (!m_lastTransaction.equals(transaction)) {
                    return;
                }

                // Any respType other than the send-message command is ignored.
                int respType = intent.getIntExtra("respType", 0);
                if (respType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    // A missing errCode extra defaults to ERR_OK, so such a broadcast counts as
                    // success.
                    resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
                    resp.errStr = intent.getStringExtra("errStr");
                    onShareCallback(resp);
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent in this process through
        // the same manager arrive. unregisterReceiver must use the same manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(wxShareCallbackReceiver, new IntentFilter("com.velrizo.gshare.sharecallbackfromwxentryactivity"));
    }


    @Override
    public boolean isInstall() {
        // Depends on m_wxApi having been created in onCreate.
        if (m_wxApi.isWXAppInstalled()) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform) {
        // The cast means onCreate must receive a GShareWeiXinPlatform; any other platform type
        // throws ClassCastException.
        m_platform = (GSharePlatformConfig.GShareWeiXinPlatform) platform;
        // Read from the manifest meta-data. If the key is absent and the platform ends up holding
        // null, share refuses to proceed.
        this.mWxAppId = GShareUtils.getMetaData(context, "WECHAT_APP_ID");
        m_platform.setAppID(mWxAppId); // 赋值进platform, 备用
        //微信注册
        regToWx(context);
    }

    public void onShareCallback(SendMessageToWX.Resp resp) {
        // The result is logged even when no listener is set. errStr is passed only on the error
        // path.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                GShareBaseUtility.doLogger("weixin share complete.");
                if (m_shareListener == null) {
                    return;
                }

                lisHandler.post(() -> m_shareListener.onComplete(m_platform.getPlatformType()));
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GShareBaseUtility.doLogger("weixin share canceled.");
                if (m_shareListener == null) {
                    return;
                }
                lisHandler.post(() -> m_shareListener.onCancel(m_platform.getPlatformType()));
                break;

            default:
                GShareBaseUtility.doLogger("weixin share error, " + resp.errCode + ":" + resp.errStr);

                if (m_shareListener != null) {
                    lisHandler.post(() -> m_shareListener.onError(m_platform.getPlatformType(), resp.errStr));
                }
                break;
        }
    }

    //weixin share
    @Override
    public void share(final Activity activity, final GShareBaseMedia media, final GShareListener listener) {
        // Stored before any check, so every early failure below and the later broadcast reply
        // reach this call's listener.
        this.m_shareListener = listener;

        // Checks the id that onCreate copied into the platform, not mWxAppId.
        if (m_platform.getAppID() == null) {
            GShareLogUtils.e("微信平台暂未设置其APPID相关信息，导致分享失败。");
            if (m_shareListener != null) {
                lisHandler.post(() -> m_shareListener.onError(m_platform.getPlatformType(), "微信平台暂未设置其APPID相关信息，导致分享失败。"));
            }
            return;
        }
        GShareBaseUtility.doLogger("into weixin share engine share API, current package name is:" + activity.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(activity) + ", weixin app id is:" + m_platform.getAppID());
        // The install check runs before onOpen, so a missing WeChat app yields onError without
        // onOpen.
        if (!isInstall()) {
            if (m_shareListener != null) {
                lisHandler.post(() -> m_shareListener.onError(m_platform.getPlatformType(), "微信APP未安装。"));
            }
            GShareLogUtils.e("微信APP未安装。");
            return;
        }

        if (m_shareListener != null) {
            // Posted before the message is built, so unsupported media produces onOpen followed by
            // onError.
            lisHandler.post(() -> m_shareListener.onOpen(m_platform.getPlatformType()));
        }

        if (m_wxApi == null) {
            GShareLogUtils.e("创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。");
            if (m_shareListener != null) {
                lisHandler.post(() -> m_shareListener.onError(m_platform.getPlatformType(), "创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。"));
            }
            return;
        }

        //建立分享对象
        WXMediaMessage msg = new WXMediaMessage();

        // Becomes the prefix of the transaction id. It stays null only on the unsupported-media
        // path, which returns early.
        String strTransactionMediaName = null;
        if (media instanceof GShareWebMedia) {
            strTransactionMediaName = "webpage";
            GShareWebMedia webMedia = (GShareWebMedia) media;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl 			= webMedia.getWebPageUrl();
            msg.mediaObject 			= webpage;
            msg.title 					= webMedia.getTitle();
            msg.description 			= webMedia.getDescription();
            // bitmap2Bytes output may exceed the thumbnail limit; the size check after the
            // branches handles that.
            msg.thumbData 				= GShareBitmapUtils.bitmap2Bytes(webMedia.getThumb());
        } else if (media instanceof GShareTextMedia) {
            strTransactionMediaName = "text";
            GShareTextMedia textMedia = (GShareTextMedia) media;
            WXTextObject textObj 		= new WXTextObject();
            textObj.text 				= textMedia.getText();
            msg.mediaObject 			= textObj;
            // The same text also fills the message description.
            msg.description 			= textMedia.getText();
        } else if (media instanceof GShareVendorSDKImageMedia) {
            strTransactionMediaName = "image";
            Log.d("GShareWXEngine","111 "+System.currentTimeMillis());
            GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia) media;

            String imagePath = "";
            // File named by the current millis, e.g. 1234.jpg.
            String imgName = (System.currentTimeMillis() + ".jpg");

            try {
                // If this throws, including a NullPointerException from a null directory,
                // imagePath stays empty and is still handed to the saver.
                imagePath = activity.getExternalFilesDir(null).toString() + "/" + imgName;
            } catch (Exception e) {
                GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
            }

            GShareBaseUtility.doLogger("WX share, save image path is:" + imagePath);

            final String strImgSavePath = imagePath;
            // Writes the full image to disk on a background thread, which is waited for before the
            // source bitmap is recycled below. The saved file is not put into the message.
            Thread saver = new Thread(() -> GShareBitmapUtils.saveBitmapFile(imageMedia.getImage(), strImgSavePath));
            saver.start();

            //夹带图片文件
            WXImageObject wxImageObject = new WXImageObject();
            // The image bytes go to compressBitmap with a 128 * 1024 = 131072-byte target.
            wxImageObject.imageData 	= GShareBitmapUtils.compressBitmap(imageMedia.getImage(), 128 * 1024);
            msg.mediaObject 			= wxImageObject;

            //按宽 200 等比缩放生成缩略图
            Bitmap bmp = imageMedia.getImage();

            // Width over height as a float. An 800x400 image gives 2.0 and a 200x100 thumbnail; a
            // 300x600 image gives 0.5 and a 200x400 thumbnail.
            float imgRatio = (float) (bmp.getWidth() / (bmp.getHeight() * 1.0));
            int width = 200;
            int height = (int) (width / imgRatio);
            Bitmap thumb = Bitmap.createScaledBitmap(imageMedia.getImage(), width, height, true);
            msg.thumbData = GShareBitmapUtils.bitmap2Bytes(thumb);
            msg.title = imageMedia.getTitle();
            msg.description = imageMedia.getDescription();

            // Both the thumbnail and the caller's source bitmap are recycled here, once the saver is
            // done, so the media's image cannot be drawn again after sharing.
            thumb.recycle();
            try {
                saver.join();
            } catch (InterruptedException e) {
                GShareBaseUtility.doLogger("wait for image save failed. Exception message is : " + e.getMessage());
            }
            imageMedia.getImage().recycle();
        } else if (media instanceof GShareVendorSDKMusicMedia) {
            strTransactionMediaName = "music";
            GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia) media;
            WXMusicObject music 		= new WXMusicObject();
            music.musicUrl 				= musicMedia.getMusicUrl();
            msg.mediaObject 			= music;
            msg.title 					= musicMedia.getTitle();
            msg.description 			= musicMedia.getDescription();
            msg.thumbData 				= GShareBitmapUtils.bitmap2Bytes(musicMedia.getThumb());
        } else if (media instanceof GShareVendorSDKVideoMedia) {
            strTransactionMediaName = "video";
            GShareVendorSDKVideoMedia videoMedia = (GShareVendorSDKVideoMedia) media;
            WXVideoObject video 		= new WXVideoObject();
            video.videoUrl 				= videoMedia.getVideoUrl();
            msg.mediaObject 			= video;
            msg.title 					= videoMedia.getTitle();
            msg.description 			= videoMedia.getDescription();
            msg.thumbData 				= GShareBitmapUtils.bitmap2Bytes(videoMedia.getThumb());
        } else {
            // Unsupported media types get a localized error looked up from the string resource
            // named here, and no request is sent.
            final String strMediaErrorHint = ResourceFinder.getString(activity, "gl_share_error3_media_unsupport");
            if (m_shareListener != null) {
                lisHandler.post(() -> m_shareListener.onError(m_platform.getPlatformType(), strMediaErrorHint));
            }
            return;
        }

        // 缩略图超长进行压缩
        if (msg.thumbData != null && msg.thumbData.length > sm_nMaxLenThumbSupported) {
            msg.thumbData = GShareBitmapUtils.compressBitmap(msg.thumbData, sm_nMaxLenThumbSupported);
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction(strTransactionMediaName);
        // Saved before sending so the broadcast receiver accepts only the reply to this request.
        m_lastTransaction = req.transaction;

        // WEIXIN_PLATFORM targets a chat session and WEIXIN_CIRCLE_PLATFORM the timeline. Any
        // other platform type leaves scene unassigned here.
        if (m_platform.getPlatformType() == GSharePlatformType.WEIXIN_PLATFORM) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (m_platform.getPlatformType() == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        //向微信发消息
        if (!m_wxApi.sendReq(req)) {
            if (m_shareListener != null) {
                lisHandler.post(() -> m_shareListener.onError(m_platform.getPlatformType(), "wxapi sendReq failed."));
            }
            GShareBaseUtility.doLogger("wxapi sendReq failed.");
            GShareLogUtils.e("wxapi sendReq failed.");
        }
    }

    /**
     * 解注册分享回调广播接收器
     *
     * @param context
     */
    public void unregisterReceiver(final Context context) {
        // Removes the receiver added in regToWx. After this call, share results no longer reach
        // onShareCallback.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wxShareCallbackReceiver);
    }
}
