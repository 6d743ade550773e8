/*
 * Receives WeChat payment results and reports a success as a TreeItem labelled pay_success on the
 * default EventBus. It finishes only after handling a pay response, so other response types leave
 * it open.
 */
package com.torrator.qingyan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torrator.qingyan.TreeItem;
import org.greenrobot.eventbus.EventBus;

/**
 * WXPayEntryActivity 処理微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Re-dispatches the new delivery through the handle created in onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // 在支付组件中，无requst
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int commandType = baseResp.getType();

        // Failed or cancelled payments post nothing, and in either case the activity closes.
        if (commandType == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new TreeItem("pay_success"));
            }
            finish();
        }
    }
}
