package wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.torrator.qingyan.wxapi.WXApiHolder;

/**
 * Opens the WeChat mini program in which the user picks chat files; WXEntryActivity receives the
 * chosen files when WeChat returns.
 */
public final class WxFilePicker {

    private WxFilePicker() {
    }

    public static void open(Activity activity) {
        if (activity == null || !WXApiHolder.isWeChatInstalled(activity)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        WXApiHolder.getApi().sendReq(req);
    }
}
