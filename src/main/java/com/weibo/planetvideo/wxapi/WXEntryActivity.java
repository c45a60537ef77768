/*
 * Receives WeChat SDK callbacks: each intent, whether from launch or from reuse of the activity,
 * is handed to IWXAPI, which calls back into onResp. A response tagged with the login transaction
 * passes its auth code, or null on failure, to WXSDKHelper's authorize. OK and cancel results are
 * logged, and every response then closes the activity through a posted handler message.
 */
package com.weibo.planetvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weibo.planetvideo.framework.utils.ActivityUtils;
import com.weibo.planetvideo.framework.share.helper.WXSDKHelper;
import com.weibo.planetvideo.framework.utils.LogUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    /**
     * Finishing from a message runs it on a later looper pass, after the current SDK callback has
     * returned, instead of inside handleIntent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WXEntryActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.handleIntent(this.getIntent(), this);
        ActivityUtils.setup(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the launch intent.
        setIntent(intent);
        ActivityUtils.setup(this);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A null response still schedules the finish, so this path also closes the activity.
        if (resp == null) {
            handler.sendEmptyMessageDelayed(0, 0);
            return;
        }
        if ("login".equals(resp.transaction)) {
            // The cast to SendAuth.Resp happens only on ERR_OK; any other code, such as a user
            // cancel, sends null to authorize.
            WXSDKHelper.getInstance(this).authorize(resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null);
        }
        // Result codes other than OK and cancel get no log line but still reach the finish below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.log("", "weixin share ok");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.log("", "weixin share cancel");
                break;
        }
        handler.sendEmptyMessageDelayed(0, 0);
    }
}
