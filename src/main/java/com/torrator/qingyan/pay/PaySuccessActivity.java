/*
 * Shows the payment success screen. onCreate draws content behind a transparent status bar,
 * records a page view and sets AppConfig flags. It shows a loading dialog while it fetches user
 * info again, and saves the data when it arrives. initView reads the intent extras show_tip
 * (default true), key_pay_source and an optional title and subtitle, reports the source for some
 * values, and posts a sticky OpenVideoEvent. Back is ignored, so the home button is the only exit.
 */
package com.torrator.qingyan.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.user.UserInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.auth.LoginUtils;
import app.dialog.LoadingDialogManager;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.OpenVideoEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PaySuccessActivity extends BaseActivity {

    public TextView tvGotoHome;
    public TextView tvShowTip;
    public TextView tvPayText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysuccess);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend under the transparent status
        // bar while keeping stable insets.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        Analytics.getInstance().trackPageEnter("pay","pay_success_pop");
        // Dismissed in both the failed and the success callbacks, so it always closes once the
        // request ends.
        LoadingDialogManager.getInstance().show(getFragmentManager());
        // Global flags on the AppConfig singleton, set each time this screen is created and not
        // reset here.
        AppConfig.getInstance().donotShowOpenMember = true;
        initView();
        AppConfig.getInstance().setPayState(2);
        AMServer.getUserinfo(new AMRetrofitCallback() {
            @Override
            public void failed(int code, String message) {
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void success(Object response) {
                handleUserInfo((UserInfo) response);
            }

            // A null response still dismisses the dialog and only skips saving.
            public void handleUserInfo(UserInfo data) {
                LoadingDialogManager.getInstance().dismiss();
                if (data != null) {
                    LoginUtils.saveUserInfo(data);
                }
            }
        });
    }

    public final void initView() {
        tvGotoHome = findViewById(R.id.tv_goto_home);
        tvShowTip = findViewById(R.id.tv_show_tip);
        tvPayText = findViewById(R.id.tv_pay_text);

        boolean showTip = getIntent().getBooleanExtra("show_tip",true);
        String payFrom = getIntent().getStringExtra("key_pay_source");
        // Turns a missing source into "" so the equality checks and OpenVideoEvent never get null.
        if (TextUtils.isEmpty(payFrom)) {
           payFrom = "" ;
        }
        // Only "pop" and "banner" are reported: extra is "2" for pop and "4" for banner.
        if (TextUtils.equals("pop",payFrom) || TextUtils.equals("banner",payFrom)){
            Map<String, String> reportParams = new HashMap<>();
            reportParams.put("ct","vip_4plus_final_pay");
            boolean fromPop = TextUtils.equals("pop",payFrom);
            reportParams.put("extra",fromPop?"2":"4");
            Analytics.getInstance().trackPfWithParams("pay",reportParams);
        }

        // Sticky, so subscribers that register after this screen opens still get it; it is posted
        // for every source, including "".
        EventBus.getDefault().postSticky(new OpenVideoEvent("open_vip_sucess",payFrom));
        tvShowTip.setVisibility(showTip?View.VISIBLE:View.GONE);

        // Each text is replaced only when its extra is present, so otherwise the layout's text
        // stays; the subtitle can be set even when show_tip has hidden tvShowTip.
        if (getIntent().hasExtra("show_pay_title")) {
            tvPayText.setText(getIntent().getStringExtra("show_pay_title"));
        }
        if (getIntent().hasExtra("show_pay_subtitle")) {
            tvShowTip.setText(getIntent().getStringExtra("show_pay_subtitle"));
        }
        // Because back does nothing, this listener is the only path that finishes the screen.
        tvGotoHome.setOnClickListener(item->{
            Analytics.getInstance().trackClick("pay","pay_success_pop");
           finish();
        });

    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen.
    }
}
