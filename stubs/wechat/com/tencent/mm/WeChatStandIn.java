/*
 * Stand-in for the WeChat app, a host program that is not rebuilt, for runs under Robolectric.
 * install() makes com.tencent.mm installed, signed with the certificate that the real open SDK
 * checks, so that the open SDK's own registerApp, isWXAppInstalled and sendReq pass. answer()
 * takes the request that sendReq started and answers it as WeChat does: it starts the sending
 * app's <package>.wxapi.WXEntryActivity with a SendMessageToWX.Resp for the request's
 * transaction, sent through the open SDK's own message channel from WeChat's package, and lets
 * the main thread run until the answer has reached the game.
 */
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class WeChatStandIn {
    public static final String PACKAGE = "com.tencent.mm";

    private final Application app = RuntimeEnvironment.getApplication();
    /** WeChat's own context: what it sends comes from its package. */
    private final Context wechat = new ContextWrapper(app) {
        @Override
        public String getPackageName() {
            return PACKAGE;
        }
    };

    public static WeChatStandIn install() throws ReflectiveOperationException {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return new WeChatStandIn();
    }

    /**
     * Answers the request that sendReq started with errCode and errStr, and returns the request
     * as WeChat received it; null when no request reached WeChat.
     */
    public SendMessageToWX.Req answer(int errCode, String errStr) throws Exception {
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request == null || !PACKAGE.equals(request.getComponent().getPackageName())) {
            return null;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req(request.getExtras());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = req.transaction;
        resp.errCode = errCode;
        resp.errStr = errStr;

        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.content = request.getStringExtra("_mmessage_content");
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(wechat, args);

        Intent reply = shadowOf(app).getNextStartedActivity();
        ActivityInfo entry = app.getPackageManager().getActivityInfo(reply.getComponent(), 0);
        String entryClass = entry.targetActivity != null ? entry.targetActivity : entry.name;
        Robolectric.buildActivity(Class.forName(entryClass).asSubclass(Activity.class), reply).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return req;
    }
}
