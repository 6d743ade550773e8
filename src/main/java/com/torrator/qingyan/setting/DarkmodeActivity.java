/*
 * Screen where the user picks one of three dark mode settings, shown as a hand-made radio group of
 * three image views, with mRadioSelected holding 0 for system, 1 for light and 2 for night. When
 * the screen opens, and when a change is cancelled, the selection is reloaded from the saved
 * setting. A new choice opens a restart prompt; confirming it saves the mode through DarkModeUtils
 * and restarts the app process. The check images follow mRadioSelected through onRadioSelected.
 */
package com.torrator.qingyan.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.dialog.CustomDialog;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;

import app.util.WindowUtils;
import app.util.AppConfig;
import app.util.DarkModeUtils;

public class DarkmodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the checked row: 0 is system, 1 is light and 2 is night; onClick, darkModeChanged
     * and onRadioSelected all use this same numbering.
     */
    private int mRadioSelected = 0;
    private ImageView mDarkSystem;
    private ImageView mDarkLight;
    private ImageView mDarkNight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_darkmode);
        WindowUtils.setStatusBarColor(this, R.color.background);
        mDarkSystem = findViewById(R.id.iv_dark_system);
        mDarkLight = findViewById(R.id.iv_dark_light);
        mDarkNight = findViewById(R.id.iv_dark_night);
        findViewById(R.id.ll_dark_system).setOnClickListener(this);
        findViewById(R.id.ll_dark_light).setOnClickListener(this);
        findViewById(R.id.ll_dark_night).setOnClickListener(this);
        findViewById(R.id.iv_setting_back_dark).setOnClickListener(this);
        resetRadioMode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row's whole layout is the click target; the image views only show the check state.
        if (id == R.id.ll_dark_system || id == R.id.ll_dark_light || id == R.id.ll_dark_night) {
            int nextMode = 0;
            if (id == R.id.ll_dark_light) {
                nextMode = 1;
            } else if (id == R.id.ll_dark_night) {
                nextMode = 2;
            }
            // Tapping the row that is already checked opens no prompt and only refreshes the
            // images.
            if (mRadioSelected != nextMode) {
                // The new value is stored before the prompt so the radios already show it while
                // the prompt is open; Cancel undoes it by reloading the saved setting.
                mRadioSelected = nextMode;
                new CustomDialog(this)
                        .build()
                        .reset()
                        .setTitle("智启")
                        .setMessage("新的设置需要重启APP才能生效")
                        .setNegativeButton(
                                "取消",
                                R.color.gray,
                                view -> {
                                    resetRadioMode();
                                })
                        .setPositiveButton(
                                "确定",
                                R.color.phone_code_resend,
                                view -> {
                                    darkModeChanged();
                                })
                        .show();
            }
            // Runs right after the prompt is shown, not after the user answers, so the tapped row
            // appears checked at once.
            onRadioSelected();
        } else if (id == R.id.iv_setting_back_dark) {
            finish();
        }
    }

    /**
     * 深色模式切换
     */
    public void darkModeChanged() {
        // Saves the chosen mode. A value outside 0 to 2 saves nothing, but the code below still
        // reports and restarts.
        if (mRadioSelected == 0) {
            DarkModeUtils.setSystemMode(this);
        } else if (mRadioSelected == 1) {
            DarkModeUtils.setLightMode(this);
        } else if (mRadioSelected == 2) {
            DarkModeUtils.setDarkMode(this);
        }
        DarkModeUtils.reportDarkModeStatus(getApplicationContext(), "setting");
        // 重启生效
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs 100 ms after the confirm click, posted on the main looper
                                // so the current click handling finishes first; the process
                                // restart is what lets the new mode take effect, as the prompt
                                // tells the user.
                                ProcessPhoenix.triggerRebirth(getApplicationContext());
                            }
                        },
                        100);
    }

    /**
     * 更新RadioButton状态
     *
     */
    public void onRadioSelected() {
        mDarkSystem.setImageResource(
                mRadioSelected == 0 ? R.drawable.ic_radio_check : R.drawable.ic_radio_uncheck);
        mDarkLight.setImageResource(
                mRadioSelected == 1 ? R.drawable.ic_radio_check : R.drawable.ic_radio_uncheck);
        mDarkNight.setImageResource(
                mRadioSelected == 2 ? R.drawable.ic_radio_check : R.drawable.ic_radio_uncheck);
    }

    /**
     * 根据已保存的设置恢复RadioButton状态
     */
    public void resetRadioMode() {
        int mode = AppConfig.getInstance().getDarkModeSetting(this);
        // Maps the stored value: -1 becomes system (0), 2 becomes night, and every other value,
        // including 0 and 1, becomes light (1).
        if (mode == -1) {
            mRadioSelected = 0;
        } else if (mode == 2) {
            mRadioSelected = 2;
        } else {
            mRadioSelected = 1;
        }
        onRadioSelected();
    }
}
