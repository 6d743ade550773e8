package com.torrator.qingyan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torrator.qingyan.FullScreenWebViewContainerActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.setting.ScreenSteps;
import com.torrator.qingyan.setting.SettingActivity;
import com.torrator.qingyan.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.popup.UpgradeVipDialog;
import app.util.AppConfig;

public class PayJobTest extends ScreenSteps {

    private static boolean latestDialogTitled(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.txt_title) != null
                && title.equals(((TextView) d.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void theUpgradeOfferLeadsToAPaymentThatStaysUnpaid() throws Exception {
        signIn("13800400001");
        // The video page asks, through its JS bridge (called on the WebView's bridge thread), for the upgrade offer
        Intent page = new Intent(RuntimeEnvironment.getApplication(), FullScreenWebViewContainerActivity.class)
                .putExtra("url", server.baseUrl() + "video");
        FullScreenWebViewContainerActivity web = open(FullScreenWebViewContainerActivity.class, page);
        Thread bridge = new Thread(() -> web.callNative("guide_to_open_vip", ""));
        bridge.start();
        bridge.join();
        waitUntil("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof UpgradeVipDialog);
        answerDialog(R.id.tvConfirm);

        ActivateMemberActivity member = follow(ActivateMemberActivity.class);
        TextView tip = member.findViewById(R.id.tv_user_vip_tip);
        waitUntil("the member state", () -> "非会员".equals(tip.getText().toString()));
        // The goods page orders through its bridge
        member.callNative("creat_order", "{\"subject_id\":1}");
        waitUntil("the pay dialog", () -> member.getSupportFragmentManager().findFragmentByTag("pay") != null);
        Dialog pay = ((PayDialogFragment) member.getSupportFragmentManager().findFragmentByTag("pay")).getDialog();
        pay.findViewById(R.id.tv_goto_pay).performClick();
        waitForToast("你没有安装微信，请选择其他支付方式");
        pay.findViewById(R.id.rl_ali_pay).performClick();
        Thread.sleep(1100);
        pay.findViewById(R.id.tv_goto_pay).performClick();

        // WeChat's pay answer claims success: the app asks the server, which has the trade unpaid
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        waitUntil("the unpaid answer", () -> latestDialogTitled("暂未查询到支付结果"));
        assertFalse(started(PaySuccessActivity.class.getName()));
        assertEquals(1, AppConfig.getInstance().getMemberStatus());
    }

    @Test
    public void theVideoPageOpensTheMembershipPageFromItsPaySourceAlone() throws Exception {
        signIn("13800400006");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), FullScreenWebViewContainerActivity.class)
                .putExtra("url", server.baseUrl() + "video");
        FullScreenWebViewContainerActivity web = open(FullScreenWebViewContainerActivity.class, page);
        // The page asks for the membership page, naming only where the payment comes from
        Thread bridge = new Thread(() -> web.callNative("show_accelerate_dialog", "{\"source\":\"video\"}"));
        bridge.start();
        bridge.join();
        ActivateMemberActivity member = follow(ActivateMemberActivity.class);
        assertEquals("video", member.getIntent().getStringExtra("param_pay_source"));
    }

    @Test
    public void theGoodsPageAsksToConfirmTheTermsThroughItsBridge() throws Exception {
        signIn("13812000001");
        ActivateMemberActivity member = open(ActivateMemberActivity.class);
        // The goods page calls its bridge on the WebView's bridge thread
        Thread bridge = new Thread(() -> member.callNative("show_confirmDialog",
                "{\"privacy\":[{\"name\":\"会员服务协议\",\"url\":\"" + server.baseUrl() + "legal\"}],\"goods\":{\"subject_id\":1}}"));
        bridge.start();
        bridge.join();
        waitUntil("the confirm dialog", () -> latestDialogTitled("确认开通"));
    }

    @Test
    public void comingBackWithoutWeChatAsksNoPayResult() throws Exception {
        signIn("13812000004");
        ActivateMemberActivity member = open(ActivateMemberActivity.class);
        member.callNative("creat_order", "{\"subject_id\":1}");
        waitUntil("the pay dialog", () -> member.getSupportFragmentManager().findFragmentByTag("pay") != null);
        Thread.sleep(1100);
        ((PayDialogFragment) member.getSupportFragmentManager().findFragmentByTag("pay")).getDialog()
                .findViewById(R.id.tv_goto_pay).performClick();
        waitForToast("你没有安装微信，请选择其他支付方式");
        awayAndBack(member, () -> { });
        long end = System.currentTimeMillis() + 2000;
        waitUntil("two seconds", () -> System.currentTimeMillis() > end);
        assertFalse(latestDialogTitled("暂未查询到支付结果"));
    }

    @Test
    public void myOrdersShowTheOrderPage() throws Exception {
        signIn("13800400002");
        open(SettingActivity.class).findViewById(R.id.ll_myorder).performClick();
        MyOrderDetailActivity orders = follow(MyOrderDetailActivity.class);
        waitUntil("the order page", () -> String.valueOf(shadowOf(orders.webView.getWebView()).getLastLoadedUrl())
                .startsWith(server.baseUrl() + "pay/order?vipstate=1"));
    }
}
