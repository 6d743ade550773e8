/*
 * Shows a full-screen promotional page whose tracking depends on where it was opened from, passed
 * as "param_from" by startFestival. onCreate sets up an edge-to-edge window, then reads the
 * origin, then binds the buttons, then reports a page view. Tapping the go button reports a click
 * and opens the schedule URL in a web container activity. For the "4o" origin it also sends a
 * local finish broadcast, and then this screen finishes. The close button only finishes. The
 * origin field is shared by readIntent, the is* checks and resolveType, so readIntent must run
 * before either tracking call.
 */
package com.torrator.qingyan.core.widget.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Analytics;
import app.util.ApiUrls;

import com.torrator.qingyan.core.widget.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

public class FestivalActivity extends Activity {
    public TextView gotoButton;
    public ImageView closeButton;
    /**
     * Starts as "" but becomes null when the extra is missing. Every is* check then returns false,
     * because TextUtils.equals handles null.
     */
    public String origin = "";

    /**
     * Does not start anything for a null, destroyed or finishing activity. Any exception from
     * starting is logged and swallowed, so callers never see it.
     */
    public static void startFestival(Activity activity, String from){
        if (activity == null) {
            Logger2.d("FestivalActivity", "failed to startFestivalActivity, origin context is null.");
            return;
        }
        try {
            if (activity.isDestroyed()
                    || activity.isFinishing()) {
                Logger2.d("FestivalActivity",
                        "failed to startFestivalActivity, origin activity is destroyed or finishing.");
                return;
            }

            Intent intent = new Intent(activity, FestivalActivity.class);
            intent.putExtra("param_from", from);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger2.e("FestivalActivity", "failed to startFestivalActivity .",e);
        }
    }

    /**
     * Maps origin to the tracking value. For example, "ai_drawing" gives "ai_draw" and "qingying"
     * gives "video". An unknown or null origin gives "", and callers then leave "extra" out.
     */
    public final String resolveType() {
        if (isFourO()) {
            return  "4o";
        }
        if (isQingying()) {
            return "video";
        }
        if (isAgent()) {
            return "agent";
        }
        if (isAiDraw()) {
            return "ai_draw";
        }
        return "";
    }

    public final void bindViews(){
        gotoButton = findViewById(R.id.tv_goto);
        closeButton = findViewById(R.id.iv_close);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap = new HashMap<>();
                String type = resolveType();
                // "extra" is added only for a known origin, so the event for an unknown one
                // carries just "ct".
                if (!TextUtils.isEmpty(type)) {
                    paramsMap.put("extra", type);
                }
                paramsMap.put("ct", "sf_activity_pop_up_click");
                Analytics.getInstance().trackClickWithParams("activity", paramsMap);
                String url = ApiUrls.getFestivitiesScheduleUrl();
                Intent intent = new Intent();
                // The target is named by class string inside this package. resolveActivity below
                // checks that it exists before starting it, and otherwise only the URL is logged.
                intent.setComponent(new ComponentName(getPackageName(),
                        "com.torrator.qingyan.FullScreenWebViewContainerActivity"));
                intent.putExtra("url", url);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);

                } else {
                    Logger2.d("FestivalActivity", " failed to goto FullScreenWebViewContainerActivity, url:"
                            + url);
                }
                // The "4o" origin additionally gets a local finish broadcast, sent after the web
                // page has been started.
                if (isFourO()) {
                    Intent msgIntent = new Intent("com.torrator.qingyan.call.ACTION_FINISH_4O");
                    LocalBroadcastManager.getInstance(FestivalActivity.this).sendBroadcast(msgIntent);
                }
                // Finishes whether or not the web page could be started.
                FestivalActivity.this.finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FestivalActivity.this.finish();
            }
        });
    }

    public final boolean isFourO(){
        return TextUtils.equals(origin, "4o");
    }

    public final boolean isAgent() {
        return TextUtils.equals(origin, "agent");
    }

    public final boolean isAiDraw() {
        return TextUtils.equals(origin, "ai_drawing");
    }

    public final boolean isQingying() {
        return TextUtils.equals(origin, "qingying");
    }

    public final void readIntent(){
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // getStringExtra returns null when "param_from" was not supplied.
        origin = intent.getStringExtra("param_from");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the window extend under the status and navigation bars. Together with the flags
        // below, this makes the page draw edge to edge with the navigation bar hidden.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        // 启用沉浸式状态栏
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // 设置状态栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // The layout must be set before bindViews, which looks up the buttons in it.
        setContentView(R.layout.view_featival_layout);
        // Must precede bindViews and resolveType, since both read origin.
        readIntent();

        bindViews();

        Map<String, String> paramsMap = new HashMap<>();
        String type = resolveType();
        if (!TextUtils.isEmpty(type)) {
            paramsMap.put("extra", type);
        }
        paramsMap.put("ct", "sf_activity_pop_up_view");
        // Reported once per onCreate, so a recreated activity reports again.
        Analytics.getInstance().trackPageView("activity", paramsMap);

    }
}
