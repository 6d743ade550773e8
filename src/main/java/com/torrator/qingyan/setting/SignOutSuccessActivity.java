/*
 * Final screen of account cancellation. On creation it clears cookies, the logged-in flag, cached
 * login data and user state, and logs an analytics event. Tapping the success text relaunches the
 * main page through HomePagerActivity.relaunchMain. The back key is ignored, so that tap is the
 * way forward.
 */
package com.torrator.qingyan.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.homepager.HomePagerActivity;
import com.torrator.qingyan.R;

import app.auth.LoginUtils;
import app.util.AppConfig;
import app.util.Analytics;
import app.util.CookieUtils;

public class SignOutSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvSignoutSuccess;

    private void signOut(){
        HomePagerActivity.relaunchMain(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signout_success);
        mTvSignoutSuccess = (TextView)findViewById(R.id.tv_signout_success);
        // Local session data is dropped as soon as this screen is created, before the user taps
        // anything.
        CookieUtils.clearCookies();
        AppConfig.getInstance().setLoggedIn(false);
        LoginUtils.clearLoginCache();
        LoginUtils.clearUserState();
        mTvSignoutSuccess.setOnClickListener(v ->{
            signOut();
        });
        Analytics.getInstance().trackPf("cancle","cancel_success");
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {

    }
}
