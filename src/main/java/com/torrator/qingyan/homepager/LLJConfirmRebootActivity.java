/*
 * Shows a full-screen, blurred confirmation screen with cancel and reboot buttons and returns the
 * choice to the caller as the activity result. onCreate first makes the window edge-to-edge, then
 * inflates the binding, then picks a blur method, so the binding must exist before setupBlur runs.
 * Confirm sets RESULT_OK before finishing; cancel finishes without setting a result, so the caller
 * gets RESULT_CANCELED.
 */
package com.torrator.qingyan.homepager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kotlin.Unit;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;

import app.binding.ConfirmRebootBinding;

import app.util.Analytics;
import app.util.ViewExtensionsKt;

import app.home.DeviceUtils;
import app.home.BlurUtils;

import logging.Logger2;
public class LLJConfirmRebootActivity extends BaseActivity {
    public ConfirmRebootBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        binding = ConfirmRebootBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupBlur();
        initListener();
    }

    public final void setupFullscreen() {
        Window window = getWindow();
        if (window == null) {
            Logger2.warn("LLJConfirmRebootActivity", "failed to setupFullscreen, window is null.");
        }

        // 全屏设置
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        
        // 隐藏导航栏, 内容延伸到状态栏下方
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        // 设置状态栏和导航栏透明
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
    }

    public final void setupBlur() {
        Window window = this.getWindow();
        if (window == null) {
            Logger2.warn("LLJConfirmRebootActivity", "failed to setupBlur, window is null.");
            return;
        }

        // On API 31 and above, unless DeviceUtils flags the device, the system blurs the content
        // behind the window with radius 80 and the in-layout blur view is hidden. Otherwise the
        // pic_llj drawable is decoded and blurred in software with radius 20 into ivBg.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 31 && !DeviceUtils.isHuawei() && !DeviceUtils.isOppoSpecialModel()) {
            binding.viewBlurBg.setVisibility(View.GONE);
            // 使用系统的窗口背景模糊
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.setBlurBehindRadius(80);
            window.setAttributes(windowLayoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } else {
            binding.viewBlurBg.setVisibility(View.VISIBLE);
            Bitmap sourceBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_llj);
            Bitmap blurBitmap = BlurUtils.blurBitmap(this, sourceBitmap, 20.0F);
            binding.ivBg.setImageBitmap(blurBitmap);
        }
    }

    public final void initListener() {
        binding.btCancel.setOnClickListener(this::onRestartCancelClick);
        // Reboot clicks go through throttleClick with a 1000 ms interval.
        ViewExtensionsKt.throttleClick(binding.btReboot, 1000L, this::onRestartConfirmClick);
    }

    private void onRestartCancelClick(View v) {
        Analytics.getInstance().trackClick("celebrity", "restart_cancel_click");
        finish();
    }

    /**
     * Tracks the click, then reports RESULT_OK to the caller before closing.
     */
    private Unit onRestartConfirmClick(View v) {
        Analytics.getInstance().trackClick("celebrity", "restart_success_click");
        setResult(RESULT_OK);
        finish();
        return null;
    }
}
