/*
 * Receives callbacks that WeChat delivers to the app and turns them into in-app actions. Messages
 * opened from WeChat become router launches, mini-program file picks become a sticky file-list
 * event, and login responses become either an auth code on WXApiHolder's bus or a failure toast.
 * The activity shows no view: each incoming intent is handed to the SDK with this activity as
 * handler, and the activity then finishes.
 */
package com.torrator.qingyan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torrator.qingyan.bean.UpFileBean;
import com.torrator.qingyan.bean.WXSelectFileBean;
import com.torrator.qingyan.data.FileListEvent;
import com.torrator.qingyan.home.RouterActivity;

import app.util.Analytics;
import app.util.JsonUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import logging.Logger2;

/**
 * WXEntryActivity 处理微信登录、分享、小程序回调等
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public String logTag = WXEntryActivity.class.getSimpleName();
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new handle is made on each creation instead of using WXApiHolder.getApi, and
        // onNewIntent relies on this field being set here.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(this.getIntent(), this);
        // 不创建view
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, and the same
        // dispatch-then-finish as in onCreate follows.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
        ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
        if (req == null || req.message == null) {
            return;
        }
        String extraData = req.message.messageExt;
        // The first four characters of messageExt are dropped and the rest is treated as the URI.
        // For example, a 10-character messageExt yields a 6-character URI, while one of exactly 4
        // characters leaves nothing and returns at the next check.
        if (TextUtils.isEmpty(extraData) || extraData.length() < 4) {
            return;
        }
        String realEventData = extraData.substring(4);
        if (TextUtils.isEmpty(realEventData)) {
            return;
        }
        try {
            // The URI is passed unchanged as the intent data of RouterActivity, which does the
            // routing; a parse or start failure is only printed.
            Uri uri = Uri.parse(realEventData);
            Intent intent = new Intent(this, RouterActivity.class);
            intent.setData(uri);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        // Success here does not return early, so control continues to the share and login checks
        // below.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) { // 小程序
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp)resp;
            String extraData = launchMiniProgramResp.extMsg;
            Logger2.log("--- 小程序 返回 extraData:" + extraData + ", code =" + resp.errCode);
            if (TextUtils.isEmpty(extraData)) {
                return;
            }
            try {
                // extMsg is read as a JSON array of selected files. An empty array means nothing
                // was chosen, while malformed JSON or any other exception in this block lands in
                // the catch and asks the user to choose again.
                List<WXSelectFileBean> list = JsonUtils.fromJsonList(extraData, WXSelectFileBean.class);
                Logger2.log("--- 小程序 返回 extraData 解析： list=" + list.size() );
                if (list.isEmpty()) { //无选择
                    ToastUtils.showToastAsync("请选择文件");
                    return;
                }
                List<UpFileBean> upFileBeans = new ArrayList<>();
                for (WXSelectFileBean fileBean: list) {
                    UpFileBean file = new UpFileBean();
                    // Each picked file is copied field by field, and uploadState is set to 100.
                    // The file URL serves as both the URI string and the online path.
                    file.uploadState = 100;
                    file.fileName = fileBean.file_name;
                    file.fileSize = fileBean.file_size;
                    file.contentLength = fileBean.content_length;
                    file.fileType = fileBean.file_type;
                    file.uriStr = fileBean.file_url;
                    file.onlinePath = file.uriStr;
                    upFileBeans.add(file);
                }
                Logger2.log("--- 小程序 返回 extraData send EventBus" );
                // Posted sticky so that a subscriber registering after this activity has finished
                // still receives the list.
                EventBus.getDefault().postSticky(new FileListEvent(upFileBeans));
            } catch (Exception e) {
                ToastUtils.showToastAsync("请重新选择文件");
                Logger2.log("--- 小程序 返回 extraData Gson 转化失败");
            }
        }
        // Share responses are accepted and ignored.
        if (resp instanceof SendMessageToWX.Resp) { // 分享

        } else if (resp instanceof SendAuth.Resp) { // 登录
            SendAuth.Resp wxResp = (SendAuth.Resp) resp;
            int errCode = wxResp.errCode;
            String code = wxResp.code;
            Logger2.info(logTag, "微信登录 onResp errCode: " + errCode);
            // Only ERR_OK publishes the code on WXApiHolder.eventBus. Cancel, denial and any other
            // code each log at their own level, record the same analytics event with the error
            // code as a string, and show the same failure toast.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.d(logTag, "微信授权成功");
                    WXApiHolder.eventBus.post(new WXApiHolder.AuthCodeEvent(code));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Analytics.getInstance().trackPageEnterWithData("denglu", "wechat_fail_show", errCode + "");
                    Logger2.debug(logTag, "微信授权取消");
                    ToastUtils.showToastAsync("获取授权信息失败");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Analytics.getInstance().trackPageEnterWithData("denglu", "wechat_fail_show", errCode + "");
                    Logger2.warn(logTag, "微信授权被拒绝");
                    ToastUtils.showToastAsync("获取授权信息失败");
                    break;
                default:
                    Analytics.getInstance().trackPageEnterWithData("denglu", "wechat_fail_show", errCode + "");
                    Logger2.warn(logTag, "微信授权失败，错误码：" + errCode);
                    ToastUtils.showToastAsync("获取授权信息失败");
                    break;
            }
        }
    }
}
