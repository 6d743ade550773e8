/*
 * Shows a bottom-sheet payment dialog for one trade, lets the user pick Alipay or WeChat Pay,
 * starts the chosen payment and then asks the server whether the trade was paid. The static
 * showPayDialog overloads replace any fragment tagged "pay" and pass the trade and flags as
 * arguments, which onCreate copies into fields. The pay button requests payment info for the
 * trade's order number and stores that number in requestParams, which the later status checks send
 * again, so a check only makes sense after a payment has started. The check runs when Alipay
 * reports success, when the fragment resumes after a WeChat launch, or when an EventBus TreeItem
 * named "pay_success" arrives. A paid trade opens PaySuccessActivity; otherwise a follow-up dialog
 * offers a recheck or closing the payment.
 */
package com.torrator.qingyan.pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.CustomDialog;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.order.AlipayInfo;
import com.torrator.qingyan.bean.order.TradeDetail;
import com.torrator.qingyan.bean.order.TradeInfo;
import com.torrator.qingyan.bean.order.WechatpayInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ClickThrottle;
import app.util.ToastUtils;

import app.home.ScreenUtils;

import app.dialog.LoadingDialogManager;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.alipay.sdk.app.EnvUtils;

import xo.WechatPayHelper;

/**
 * Acts as the click listener for both method rows and the pay button. The fields below hold the
 * views bound in initView and the payment state that the asynchronous callbacks share.
 */
public class PayDialogFragment extends DialogFragment implements android.view.View.OnClickListener {
    /**
     * Trade to pay, read from the "key_data" argument in onCreate. When it is null, initView
     * leaves the price and row visibility at their layout defaults.
     */
    public TradeInfo tradeInfo;
    public TextView gotoPayButton;
    public ImageView aliCheckIcon;
    public ImageView wechatCheckIcon;
    public LinearLayout aliPayRow;
    public LinearLayout wechatPayRow;
    public Dialog dialog;
    /**
     * When true, a confirmed payment finishes the host activity instead of only dismissing this
     * dialog; read from "key_data1".
     */
    public boolean finishOnSuccess;
    public View dividerView;
    /**
     * Selected method: true means Alipay, false means WeChat Pay. initView sets it from
     * tradeInfo.is_wechat and the row clicks change it; it also decides which route a recreated
     * order takes in showOrderExpiredDialog.
     */
    public boolean useAliPay = false;
    /**
     * Holds the trade_order_number of the last payment started. startAliPay and startWechatPay set
     * it, and checkPayResult and queryPayResult send it again, so it stays null until a payment
     * has been started.
     */
    public JSONObject requestParams;
    /**
     * Set just before WeChat Pay is launched so the next onResume runs one status check. onResume
     * or the pay_success event clears it so the query is not repeated.
     */
    public boolean resumeCheckPending;
    /**
     * Set only through the one-argument constructor. It is told through onPayDismissed when a
     * payment-info request fails with code 10086.
     */
    public PayCallback callback;
    public boolean showTip = true;
    /**
     * Forwarded to PaySuccessActivity as the "key_pay_source" extra. Only newInstanceWithSource
     * stores it, so instances from newInstance leave it null.
     */
    public String paySource;
    public PayDialogFragment(PayCallback payCallback) {
        this.callback = payCallback;
    }

    /**
     * The framework needs a public no-argument constructor to recreate a fragment. An instance
     * made this way has a null callback.
     */
    public PayDialogFragment() {
    }

    /**
     * Always stores true under "key_data2", so the success screen gets show_tip true. It also
     * stores the caller's pay source under "key_pay_source".
     */
    public static PayDialogFragment newInstanceWithSource(TradeInfo tradeInfo, boolean finish, String source, PayCallback callback) {
        PayDialogFragment fragment = new PayDialogFragment(callback);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_data", tradeInfo);
        bundle.putBoolean("key_data1", finish);
        bundle.putBoolean("key_data2", true);
        bundle.putString("key_pay_source", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores no pay source, so paySource is null and PaySuccessActivity receives a null
     * "key_pay_source" extra.
     */
    public static PayDialogFragment newInstance(TradeInfo tradeInfo, boolean finish, boolean showTip, PayCallback payCallback) {
        PayDialogFragment fragment = new PayDialogFragment(payCallback);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_data", tradeInfo);
        bundle.putBoolean("key_data1", finish);
        bundle.putBoolean("key_data2", showTip);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnDismissListener(DismissListener dismissListener) {
    }

    /**
     * Replaces the pay dialog rather than stacking it. Any fragment under the tag "pay" is
     * dismissed and removed synchronously before the new instance is shown under the same tag.
     */
    public static void showPayDialog(TradeInfo tradeInfo, FragmentActivity activity, boolean finishOnSuccess, String paySource, PayCallback callback) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // When fragmentManager.isStateSaved() is true, nothing is shown.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // The old fragment is removed in a transaction committed with commitNow, not just
        // dismissed, so the tag is free before showNow reuses it.
        DialogFragment dialogFragment = (PayDialogFragment) fragmentManager.findFragmentByTag("pay");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            if (beginTransaction != null) {
                beginTransaction.remove(dialogFragment).commitNow();
            }
        }
        // showNow commits synchronously, so the fragment is already added when this method
        // returns.
        newInstanceWithSource(tradeInfo, finishOnSuccess, paySource, callback).showNow(fragmentManager, "pay");
    }

    /**
     * Same replacement steps as the source overload, but the caller chooses showTip and no pay
     * source is stored.
     */
    public static void showPayDialog(TradeInfo tradeInfo, FragmentActivity activity, boolean finishOnSuccess, boolean showTip, PayCallback callback){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.isStateSaved()) {
            return;
        }
        DialogFragment dialogFragment = (PayDialogFragment) fragmentManager.findFragmentByTag("pay");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            if (beginTransaction != null) {
                beginTransaction.remove(dialogFragment).commitNow();
            }
        }
        newInstance(tradeInfo, finishOnSuccess, showTip, callback).showNow(fragmentManager, "pay");
    }
    /**
     * Binds the views and sets the first selection. onCreateDialog calls it once for each Dialog
     * it builds, so the "pay_gotopay_pop" page view is recorded again whenever the dialog is
     * rebuilt.
     */
    public final void initView(View view) {
        TextView cost = view.findViewById(R.id.tv_pay_cost);
        TextView payUnit = view.findViewById(R.id.tv_pay_unit);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Mukta-SemiBold.ttf");
        cost.setTypeface(typeFace);
        payUnit.setTypeface(typeFace);
        aliCheckIcon = view.findViewById(R.id.iv_ali_pay);
        wechatCheckIcon = view.findViewById(R.id.iv_wechat_pay);
        aliPayRow = view.findViewById(R.id.rl_ali_pay);
        wechatPayRow = view.findViewById(R.id.rl_wechat_pay);
        gotoPayButton = view.findViewById(R.id.tv_goto_pay);
        dividerView = view.findViewById(R.id.view_divider);
        if (tradeInfo != null) {
            cost.setText(tradeInfo.trade_cost);
            wechatPayRow.setVisibility(tradeInfo.is_wechat ? View.VISIBLE : View.GONE);
            // Example: is_wechat true gives useAliPay false, so WeChat is preselected; is_wechat
            // false gives useAliPay true.
            useAliPay = !tradeInfo.is_wechat; //默认优先微信，若不支付微信，则优先支付宝
            aliPayRow.setVisibility(tradeInfo.is_ali ? View.VISIBLE : View.GONE);
            // The divider depends only on the WeChat row; it is hidden whenever that row is
            // hidden, whatever the Alipay row shows.
            if(wechatPayRow.getVisibility() == View.GONE){
                dividerView.setVisibility(View.GONE);
            }
        }
        aliPayRow.setOnClickListener(this);
        wechatPayRow.setOnClickListener(this);
        gotoPayButton.setOnClickListener(this);

        // Must run after the check icons are bound and useAliPay is set; before that it would
        // reach null views or show the default WeChat selection.
        updatePayMethodIcons();

        // The "ctnm" parameter carries the price only when tradeInfo is present.
        Map<String,String> params=new HashMap<>();
        params.put("ct","pay_gotopay_pop");
        if(tradeInfo!=null){
            params.put("ctnm",tradeInfo.trade_cost);
        }
        Analytics.getInstance().trackPageView("pay", params);
    }

    /**
     * Second status query, reached from the already-paid button of the no-result dialog. It runs
     * only while the activity is alive and not finishing. Any outcome other than a confirmed
     * payment shows a toast and dismisses this dialog instead of offering another retry.
     */
    public void queryPayResult() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The loading indicator is dismissed in both the failure callback and the success
            // handler.
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), "查询支付状态");
            AMServer.getTradeDetail(requestParams, new AMRetrofitCallback() {
                @Override
                public void success(Object data) {
                    handleTradeDetail((TradeDetail) data);
                }
                @Override
                public void failed(int errorCode, String msg) {
                    Analytics.getInstance().trackPf("pay","get_detail_error"+errorCode+"/"+msg);
                    LoadingDialogManager.getInstance().dismiss();
                }
                void handleTradeDetail(TradeDetail tradeDetail) {
                    LoadingDialogManager.getInstance().dismiss();
                    // Only trade_status 3 with an attached activity counts as paid here. Any other
                    // status, a null detail or a detached fragment falls through to the toast
                    // branch.
                    if(tradeDetail != null && tradeDetail.getTrade_status() == 3 && getActivity() != null) {
                        //支付成功
                        Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                        // The flags are read through the static accessors and reach the success
                        // screen as the "show_tip" and "key_pay_source" extras.
                        intent.putExtra("show_tip", isShowTip(PayDialogFragment.this));
                        intent.putExtra("key_pay_source", getPaySource(PayDialogFragment.this));
                        startActivity(intent);
                        // When finishOnSuccess is set, the host activity is finished and the
                        // dialog goes with it; otherwise only this dialog closes.
                        // dismissAllowingStateLoss lets the dismissal go through even if the
                        // response arrives after the state was saved.
                        if(isFinishOnSuccess(PayDialogFragment.this)){
                            //关闭父Activity
                            getActivity().finish();
                        }else{
                            dismissAllowingStateLoss();
                        }
                    }else{
                        // Closes the pay dialog as well, so the user has to check the order page
                        // afterwards.
                        ToastUtils.showToastOnMain(getActivity(), "仍未查询到支付结果，可稍后去订单页查询");
                        dismissAllowingStateLoss();
                    }
                }
            });
        }
    }

    /**
     * Main status check after a payment attempt, started by Alipay's success callback, by the
     * pay_success event or by onResume after WeChat. It needs requestParams from a start method. A
     * paid trade opens the success screen, status 2 only shows a toast, and any other result opens
     * a no-result dialog.
     */
    public void checkPayResult() {
        // Unlike queryPayResult, the request is sent even when the activity is gone; only the
        // loading indicator is skipped.
        if (getActivity() != null) {
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), "查询支付状态");
        }
        AMServer.getTradeDetail(requestParams, new AMRetrofitCallback() {
            void handleTradeDetail(TradeDetail tradeDetail) {
                LoadingDialogManager.getInstance().dismiss();
                if(tradeDetail != null && tradeDetail.getTrade_status() == 3 && getActivity() != null) {
                    //支付成功
                    Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                    intent.putExtra("show_tip", isShowTip(PayDialogFragment.this));
                    intent.putExtra("key_pay_source", getPaySource(PayDialogFragment.this));
                    startActivity(intent);
                    if(isFinishOnSuccess(PayDialogFragment.this)){
                        //关闭父Activity
                        getActivity().finish();
                    }else{
                        dismissAllowingStateLoss();
                    }
                }else if(tradeDetail != null && tradeDetail.getTrade_status() == 2) {
                    ToastUtils.showToastOnMain(getActivity(), "支付失败");
                }else {
                    //还没支付
                    String confirmBtnText = "取消";
                    if(getTradeInfo(PayDialogFragment.this) != null && getTradeInfo(PayDialogFragment.this).is_wechat  && getTradeInfo(PayDialogFragment.this).is_ali) { //有选择时，才显示更换支付方式
                        confirmBtnText = "更换支付方式";
                    }
                    Map<String,String> params=new HashMap<>();
                    params.put("ct","pay_noresult_pop");
                    Analytics.getInstance().trackPageView("pay", params);
                    FragmentActivity activity = getActivity();
                    // Checked again because the response can arrive after the fragment has
                    // detached; the paid branch above has its own check.
                    if(activity == null){
                        return;
                    }
                    CustomDialog customDialog = new CustomDialog(activity).build();
                    customDialog.reset();
                    // Back or an outside tap can close the no-result dialog without running either
                    // button.
                    customDialog.setCancelable(true);
                    customDialog.setTitle("暂未查询到支付结果");
                    customDialog.setMessage("抱歉暂未查询到您的支付结果");
                    customDialog.setNegativeButton("已支付", R.color.engine_text, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    queryPayResult();
                                    Map<String,String> params=new HashMap<>();
                                    params.put("ct","pay_noresult_pop_done");
                                    Analytics.getInstance().trackClickWithParams("pay",params);
                                }
                            })
                            .setPositiveButton(confirmBtnText, R.color.phone_code_resend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Whichever label it shows, this button asks the server to
                                    // close the payment for the order. The no-result dialog is
                                    // dismissed only when closePay succeeds, while the pay dialog
                                    // stays open so another method can be chosen.
                                    Map<String,String> params=new HashMap<>();
                                    params.put("ct","pay_noresult_pop_change");
                                    Analytics.getInstance().trackClickWithParams("pay",params);
                                    JSONObject postData = new JSONObject();
                                    try {
                                        // The order number comes from the queried trade detail
                                        // captured by the enclosing handler, or from the queried
                                        // requestParams when there is none, not from tradeInfo.
                                        postData.put("trade_order_number", tradeDetail != null ? tradeDetail.getTrade_order_number() : requestParams.optString("trade_order_number"));
                                    }catch (Exception e){
                                        //ignored
                                    }
                                    AMServer.closePay(postData, new AMRetrofitCallback() {
                                        @Override
                                        public void success(Object data) {
                                            customDialog.dismiss();
                                        }
                                        @Override
                                        public void failed(int errorCode, String msg) {

                                        }
                                    });
                                }
                            });
                    customDialog.show();
                }
            }
            @Override
            public void success(Object data) {
                handleTradeDetail((TradeDetail) data);
            }
            @Override
            public void failed(int errorCode, String msg) {
                Analytics.getInstance().trackPf("pay","get_detail_error"+errorCode+"/"+msg);
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * Dismisses when there is no activity, but still calls super afterwards so the lifecycle
     * callback completes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_ali_pay) {
            useAliPay = true;
            updatePayMethodIcons();
            Map<String,String> params=new HashMap<>();
            params.put("ct","pay_gotopay_pop_switch");
            params.put("ctvl", "alipay");
            Analytics.getInstance().trackClickWithParams("pay",params);
        } else if (view.getId() == R.id.rl_wechat_pay) {
            useAliPay = false;
            updatePayMethodIcons();
            Map<String,String> params=new HashMap<>();
            params.put("ct","pay_gotopay_pop_switch");
            params.put("ctvl","wechat");
            Analytics.getInstance().trackClickWithParams("pay",params);
        } else if (view.getId() == R.id.tv_goto_pay) {
            // Ignore rapid repeated clicks
            if (ClickThrottle.isThrottled()) {
                return;
            }
            // Alipay goes straight to the payment-info request, while WeChat first checks that the
            // app is installed.
            if (useAliPay) {
                startAliPay(tradeInfo);
            } else {
                payWithWechat(tradeInfo);
            }
            // These events are recorded after the start call returns, so they are sent even when
            // the WeChat app is missing and no request was made.
            Map<String,String> params=new HashMap<>();
            params.put("ct","pay_gotopay_pop_pay");
            params.put("ctvl",useAliPay? "alipay":"wechat");
            if(tradeInfo!=null){
                params.put("ctnm",tradeInfo.trade_cost);
            }
            Analytics.getInstance().trackClickWithParams("pay",params);
            Analytics.getInstance().trackClick("VIP","vip_final_pay_click");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being present, as they are for instances built by the two factories.
        tradeInfo = (TradeInfo)getArguments().getSerializable("key_data");
        finishOnSuccess = getArguments().getBoolean("key_data1");
        // The default of true covers a bundle without the key.
        showTip = getArguments().getBoolean("key_data2", true);
        paySource = getArguments().getString("key_pay_source");
        setCancelable(true);
        // The instance survives configuration changes, which also keeps the callback passed to the
        // constructor. The cached dialog is dropped in onDestroyView.
        setRetainInstance(true);
        // Registered here and unregistered in onDestroy. For a retained instance this spans
        // configuration changes, so a pay_success event can still reach the fragment while another
        // app is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog is built once per view lifecycle: onDestroyView drops it, so a recreated
        // activity gets a new one, and initView and the page-enter event run again for it.
        if (dialog == null) {
            dialog = new Dialog(this.getActivity(), R.style.BottomDialog);
            // The fullscreen flag, together with the hide-navigation and immersive-sticky flags
            // set on every call below, keeps the bottom sheet immersive.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_pay_layout, null);
            ImageView closeIcon = contentView.findViewById(R.id.iv_close);
            // The close icon records its click and dismisses the dialog; outside taps also close
            // it because setCanceledOnTouchOutside is true.
            closeIcon.setOnClickListener(v->{
                Map<String,String> params=new HashMap<>();
                params.put("ct","pay_gotopay_pop_close");
                Analytics.getInstance().trackClickWithParams("pay",params);
                getDialog().dismiss();
            });
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.BOTTOM;
            attr.width = ScreenUtils.getScreenWidth(getActivity());
            // Example: a screen 2000 px tall gives 1760 px. onStart later sets width to
            // MATCH_PARENT and height to WRAP_CONTENT, so this size applies only until the dialog
            // starts.
            attr.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.88f);
            attr.alpha = 1.0f;
            attr.dimAmount = 0.5f;
            window.setAttributes(attr);
            initView(contentView);
            Analytics.getInstance().trackPageEnter("VIP","vip_pay_method_pop");
        }
        // Applied on every call, including when the cached dialog is returned again.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog = null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; events are no longer delivered after this.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every TreeItem posted. Only the name "pay_success" triggers a
     * status check, and null, empty or other names are ignored. resumeCheckPending is cleared
     * first so the following onResume does not query a second time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(TreeItem openPageEvent) {
        String msg = openPageEvent.getName();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (msg.equals("pay_success")) {
            resumeCheckPending = false;
            checkPayResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a WeChat launch this is the point where the user comes back; the flag makes the
        // check run only once per launch.
        if (resumeCheckPending) {
            resumeCheckPending = false;
            checkPayResult();
        }
    }

    /**
     * Runs after onCreateDialog, so the width and height set here replace the screen-based size
     * chosen there.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(attr);
        }
    }

    /**
     * Requests Alipay order info for the trade's order number and passes the returned qr_code and
     * out_trade_number to AliPayHelper.payAsync. Only its onSuccess callback leads to
     * checkPayResult. A null payload or an empty qr_code ends without any message.
     */
    public void startAliPay(TradeInfo tradeInfo) {
        String tradeOrderNumber = tradeInfo.trade_order_number;
        requestParams = new JSONObject();
        try {
            requestParams.put("trade_order_number", tradeOrderNumber);
        } catch (Exception e) {
            //ignored
        }
        // requestParams is replaced before the request, so a later status check always queries the
        // most recently started order.
        AMServer.getAliPayInfo(requestParams, new AMRetrofitCallback() {
            void handleAlipayInfo(AlipayInfo tradeDetail) {
                if (tradeDetail != null) {
                    if (!TextUtils.isEmpty(tradeDetail.getQr_code())) {
                        // Switches the Alipay SDK to its sandbox environment when the app config
                        // says so, before payment starts.
                        if(AppConfig.getInstance().isSandbox(AppContext.getInstance().getContext())){
                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                        }
                        FragmentActivity activity = getActivity();
                        if(activity == null){
                            // Returns without paying if the fragment detached while the request
                            // was in flight.
                            return;
                        }
                        AliPayHelper.payAsync(tradeDetail.getQr_code(), tradeDetail.getOut_trade_number(), activity, new AliPayHelper.PayCallback() {
                            @Override
                            public void onSuccess() {
                                checkPayResult();
                            }
                        });
                    }
                }
            }

            @Override
            public void success(Object data) {
                handleAlipayInfo((AlipayInfo) data);
            }
            @Override
            public void failed(int errorCode, String msg) {
                Analytics.getInstance().trackPf("pay","get_ali_payinfo"+errorCode+"/"+msg);
                // Code 500 offers to create a new order. Code 10086 shows the server's message,
                // notifies the callback and closes the dialog. Any other code is only tracked.
                if(errorCode == 500){
                    showOrderExpiredDialog();
                }else if (errorCode == 10086) {
                        ToastUtils.showToastOnMain(getActivity(), msg);
                        if (callback != null) {
                            callback.onPayDismissed();
                        }
                        dismissAllowingStateLoss();
                    }
            }
        });
    }

    /**
     * Requests WeChat payment info for the trade and hands the result to WechatPayHelper. The
     * status check then comes from onResume or the pay_success event, not from a callback here.
     */
    public final void startWechatPay(TradeInfo tradeInfo) {
        String tradeOrderNumber = tradeInfo.trade_order_number;
        requestParams = new JSONObject();
        try {
            requestParams.put("trade_order_number", tradeOrderNumber);
        } catch (Exception e) {
            //ignored
        }
        AMServer.getWeChatPayInfo(requestParams, new AMRetrofitCallback() {
            void handleWechatPayInfo(WechatpayInfo tradeDetail) {
                if (tradeDetail != null) {
                    //jump to wechat pay
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Set before the hand-off so that returning to the app triggers the check. It
                    // stays unchanged when the payload is null or the activity is finishing.
                    resumeCheckPending = true;
                    WechatPayHelper.pay(tradeDetail, getActivity());
                }
            }
            @Override
            public void success(Object data) {
                handleWechatPayInfo((WechatpayInfo) data);
            }

            @Override
            public void failed(int errorCode, String msg) {
                // Same handling as the Alipay path for codes 500 and 10086, but failures here are
                // not tracked.
                if(errorCode==500){
                    showOrderExpiredDialog();
                }else if (errorCode == 10086) {
                    ToastUtils.showToastOnMain(getActivity(), msg);
                    if (callback != null) {
                        callback.onPayDismissed();
                    }
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Sends the payment request only when the WeChat app is installed. Any exception from the SDK
     * check counts as not installed, so the user gets the toast instead of a crash.
     */
    public final void payWithWechat(TradeInfo tradeInfo) {
        boolean installed;
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), null);
            installed = wxapi.isWXAppInstalled();
        } catch (Exception ex) {
            //ignored
            installed = false;
        }

        if (installed) {
            startWechatPay(tradeInfo);
        } else {
            ToastUtils.showToastOnMain(getActivity(), "你没有安装微信，请选择其他支付方式");
        }
    }

    /**
     * Exactly one of the two icons shows as checked, following useAliPay; the icons must already
     * be bound by initView.
     */
    public void updatePayMethodIcons() {
        if (useAliPay) {
            aliCheckIcon.setImageResource(R.drawable.icon_pay_check);
            wechatCheckIcon.setImageResource(R.drawable.icon_pay_uncheck);
        } else {
            wechatCheckIcon.setImageResource(R.drawable.icon_pay_check);
            aliCheckIcon.setImageResource(R.drawable.icon_pay_uncheck);
        }
    }

    /**
     * This and the other static accessors below read fields on behalf of the anonymous callbacks,
     * which pass PayDialogFragment.this; they add no logic.
     */
    public static boolean isFinishOnSuccess(PayDialogFragment payDialogFragment) {
        return payDialogFragment.finishOnSuccess;
    }

    public interface DismissListener{}

    /**
     * In the code here, onPayDismissed is called only when a payment-info request fails with code
     * 10086, not on an ordinary dismissal.
     */
    public interface PayCallback {
        void onPayDismissed();
    }

    /**
     * Offers to abandon or recreate an expired order. Cancel dismisses this fragment. Reorder
     * posts subject_number, and the trade's from value as source when it is non-empty, to
     * createTrade, then starts payment for the new trade with the current selection. The new trade
     * is not stored in tradeInfo, so the shown price and any later reorder still use the old one.
     */
    public final void showOrderExpiredDialog(){
        new CustomDialog(getActivity())
                .build()
                .reset()
                .setTitle("订单已超时")
                .setMessage("抱歉，订单已超时支付，是否创建新订单再次支付")
                .setNegativeButton("取消", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                    }
                })
                .setPositiveButton("重新下单", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //重新下单
                        JSONObject ordersItemPostData = new JSONObject();
                        try {
                            ordersItemPostData.put("subject_number", getTradeInfo(PayDialogFragment.this).subject_number);
                            if(getTradeInfo(PayDialogFragment.this)!=null){
                                if (!TextUtils.isEmpty(getTradeInfo(PayDialogFragment.this).from)) {
                                    ordersItemPostData.put("source", getTradeInfo(PayDialogFragment.this).from);
                                }
                            }
                        } catch (Exception e) {
                            //ignored
                        }
                        AMServer.createTrade(ordersItemPostData, new AMRetrofitCallback() {
                            @Override
                            public void success(Object data) {
                                handleTradeInfo((TradeInfo) data);
                            }
                            @Override
                            public void failed(int errorCode, String msg) {
                                Analytics.getInstance().trackPf("pay","creat_order_fail"+errorCode+"/"+msg);
                                // A failed order creation is tracked and closes the pay dialog.
                                dismissAllowingStateLoss();
                            }
                            void handleTradeInfo(TradeInfo tradeInfo) {
                                if (tradeInfo != null) {
                                    if (useAliPay) {
                                        startAliPay(tradeInfo);
                                    } else {
                                        // Goes through payWithWechat, so the install check runs
                                        // again for the new trade.
                                        startWechatPayFor(PayDialogFragment.this, tradeInfo);
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    public static void startWechatPayFor(PayDialogFragment payDialogFragment, TradeInfo tradeInfo) {
        payDialogFragment.payWithWechat(tradeInfo);
    }

    public static void showOrderExpiredFor(PayDialogFragment payDialogFragment) {
        payDialogFragment.showOrderExpiredDialog();
    }

    public static boolean isShowTip(PayDialogFragment payDialogFragment) {
        return payDialogFragment.showTip;
    }

    public static String getPaySource(PayDialogFragment payDialogFragment) {
        return payDialogFragment.paySource;
    }
    public static TradeInfo getTradeInfo(PayDialogFragment payDialogFragment) {
        return payDialogFragment.tradeInfo;
    }

    public static PayCallback getCallback(PayDialogFragment payDialogFragment) {
        return payDialogFragment.callback;
    }
}
