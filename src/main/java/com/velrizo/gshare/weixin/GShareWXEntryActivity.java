/*
 * The activity WeChat answers a share to. A game declares <its package>.wxapi.WXEntryActivity on
 * it, as WeChat requires; it hands the intent to the open SDK and sends WeChat's answer on to
 * GShareWXEngine as a local broadcast, then finishes.
 */
package com.velrizo.gshare.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrizo.gshare.util.GShareUtils;

public class GShareWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, GShareUtils.getMetaData(this, "WECHAT_APP_ID"))
                .handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.velrizo.gshare.sharecallbackfromwxentryactivity");
        intent.putExtra("transaction", resp.transaction);
        intent.putExtra("respType", resp.getType());
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("errStr", resp.errStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
