package xo;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.torrator.qingyan.bean.order.WechatpayInfo;
import com.torrator.qingyan.wxapi.WXApiHolder;

/**
 * Sends the server's prepay data to WeChat; WXPayEntryActivity receives the answer.
 */
public abstract class WechatPayHelper {

    public static void pay(WechatpayInfo info, Activity activity) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.prepayId = info.getPrepay_id();
        req.nonceStr = info.getNonce();
        req.timeStamp = String.valueOf(info.getTime_stamp());
        req.packageValue = "Sign=WXPay";
        req.sign = info.getSign_str();
        WXApiHolder.getApi().sendReq(req);
    }
}
