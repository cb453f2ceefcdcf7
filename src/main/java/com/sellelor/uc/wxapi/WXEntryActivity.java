/*
 * Receives the result WeChat delivers after a share. onCreate builds the SDK API object and hands
 * it the launching intent, which the SDK dispatches to onReq or onResp on this activity. A
 * response is logged with its error code, announced to the rest of the app by a broadcast action,
 * and then the activity finishes.
 */
package com.sellelor.uc.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享回调界面
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true); //获取需要分享可使用的数据结构
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) { //分享无回调
        LogUtil.info("WXEntryActivity","onReq........");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.info("WXEntryActivity","onResp errCode = "+ baseResp.errCode);
        // The broadcast is sent for every response, whatever its error code, before the activity
        // closes.
        BroadcastHelper.sendBroadcastAction("com.sellelor.uc.action.shareRecConfExclude");
        if(baseResp.errCode != BaseResp.ErrCode.ERR_AUTH_DENIED){
        }
        finish();
    }
}
