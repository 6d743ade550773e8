/*
 * Lets the user edit a nickname and pick one of three sex values (1, 2 or 0), then sends both to
 * the server through AMServer. onCreate sets up the window, inflates the binding, applies the
 * blur, builds the views, attaches listeners and finally loads the current user info, in that
 * order. The loaded info is kept in userInfo, and updateSaveButton compares the trimmed input and
 * the sex field against it to enable or disable the save text. Saving posts a JSON body, toggles
 * the loading overlay around the request, and finishes the activity when the request succeeds.
 */
package com.torrator.qingyan.homepager;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.Unit;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.LLJUserInfo;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.binding.ModifyInfoBinding;

import app.home.BlurUtils;
import app.home.DeviceUtils;
import app.home.NetworkUtils;
import app.home.ScreenUtils;

import app.util.Analytics;
import app.util.AppContext;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class LLJModifyInfoActivity extends BaseActivity {

    /**
     * Sex code as set by the three selection handlers: 1 for boy, 2 for girl, 0 for secrecy; it
     * stays 1 until the server info arrives.
     */
    public int sex = 1;
    /**
     * Mirrors the input's focus and is written only by onNicknameFocusChanged; onClearClicked
     * reads it to decide what the end icon does.
     */
    public boolean nicknameFocused;
    public ModifyInfoBinding viewBinding;
    public ObjectAnimator loadingAnimator;
    /**
     * Null until getLLJUserInfo succeeds; while it is null, any non-empty nickname enables save
     * and a successful save never sets RESULT_OK.
     */
    public LLJUserInfo userInfo;

    /**
     * The return type matches the function parameter of throttleClick; clearing focus first
     * switches the end icon back to its edit state before the request starts.
     */
    private Unit onSaveClicked(View v) {
        Analytics.getInstance().trackClick("celebrity", "rename_accomplish_click");
        viewBinding.etInput.clearFocus();
        submitNickname();
        return null;
    }

    /**
     * Re-renders only when the choice changes, so tapping the option that is already selected just
     * clears the input's focus.
     */
    private void onBoySelected(View v) {
        Analytics.getInstance().trackClick("celebrity", "rename_sex_click");
        viewBinding.etInput.clearFocus();
        if (sex != 1) {
            sex = 1;
            updateSexSelection();
        }
    }

    private void onGirlSelected(View v) {
        Analytics.getInstance().trackClick("celebrity", "rename_sex_click");
        viewBinding.etInput.clearFocus();
        if(sex != 2) {
            sex = 2;
            updateSexSelection();
        }
    }


    private void onSecrecySelected(View v) {
        Analytics.getInstance().trackClick("celebrity", "rename_sex_click");
        viewBinding.etInput.clearFocus();
        if(sex != 0) {
            sex = 0;
            updateSexSelection();
        }
    }


    /**
     * The end icon does two jobs: while focused it empties the text, which makes updateSaveButton
     * disable save; otherwise it moves focus into the input.
     */
    private Unit onClearClicked(View v) {
        if (nicknameFocused) {
            viewBinding.etInput.setText("");
        } else {
            viewBinding.etInput.requestFocus();
        }
        return null;
    }


    /**
     * Swaps the end icon and records the focus, so the icon always shows what onClearClicked will
     * do next.
     */
    private void onNicknameFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            viewBinding.ivInputEndIcon.setImageResource(R.drawable.icon_clear);
            nicknameFocused = true;
        } else {
            viewBinding.ivInputEndIcon.setImageResource(R.drawable.icon_edit_black);
            nicknameFocused = false;
        }
    }

    /**
     * On Android 12 (S) and later, except where the two DeviceUtils checks match, the window blurs
     * whatever is behind it at radius 80 and the fallback view is hidden. Otherwise a bundled
     * picture is blurred at radius 20 with BlurUtils and shown in ivBg. Must run after
     * setContentView, because it uses viewBinding.
     */
    public final void setupBlur() {
        Window window = getWindow();
        if (window == null) {
            Logger2.warn("LLJModifyInfoActivity", "failed to setupBlur, window is null.");
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !DeviceUtils.isHuawei() && !DeviceUtils.isOppoSpecialModel()){
            viewBinding.viewBlurBg.setVisibility(View.GONE);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.setBlurBehindRadius(80); // 模糊半径，数值越大越模糊
            window.setAttributes(wl);
            // 启用窗口背后模糊
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }else{
            viewBinding.viewBlurBg.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_llj);
            Bitmap blurredBitmap =  BlurUtils.blurBitmap(this, bitmap, 20);
            viewBinding.ivBg.setImageBitmap(blurredBitmap);
        }

    }

    /**
     * Runs before the binding is inflated and touches only the window: content is drawn under
     * transparent status and navigation bars, which is why initView pushes viewTop down by the
     * status bar height.
     */
    public final void setupFullscreen() {
        Window window = getWindow();
        if (window == null) {
            Logger2.warn("LLJModifyInfoActivity", "failed to setupFullscreen, window is null.");
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * The body is {"nickname": trimmed input, "sex": sex}. The loading overlay is shown before the
     * request and hidden in both callbacks, so it never stays up after a reply.
     */
    public final void submitNickname() {
        if(!NetworkUtils.isNetworkConnected(LLJModifyInfoActivity.this)) {
            ToastUtils.showToastAsync("网络错误，请检查网络设置");
            return;
        }
        showLoading(true);
        JSONObject jsonObject = new JSONObject();
        // Trimmed once here and captured by the callback, so success compares exactly the value
        // that was sent.
        String nickname = viewBinding.etInput.getText().toString().trim();
        try {
            jsonObject.put("nickname", nickname);
            jsonObject.put("sex", sex);
        } catch (JSONException e) {
            Logger2.error("LLJModifyInfoActivity", "updateLLJUserInfo error construct json", e);
        }
        AMServer.updateLLJUserInfo(jsonObject.toString(), new AMRetrofitCallback() {

            @Override
            public void failed(int errorCode, String errorMsg) {
                showLoading(false);
                // A code of -999 gets no toast, but every failure is still logged.
                if(errorCode != -999) {
                    ToastUtils.showToastAsync(errorMsg);
                }
                Logger2.warn("LLJModifyInfoActivity", "updateLLJUserInfo error errorCode: " + errorCode + "errorMsg: " + errorMsg);
            }

            @Override
            public void success(Object data) {
                showLoading(false);
                ToastUtils.showToastAsync("修改成功");
                // RESULT_OK is set only when the name changed. For example, if "Amy" was loaded
                // and "Amy" is sent with only the sex changed, the activity finishes without a
                // result.
                if(userInfo != null && !nickname.equals(userInfo.getNickname())) {
                    setResult(RESULT_OK);
                }
                finish();
            }

        });
    }

    /**
     * With true, the rotating icon is shown, the infinite animation starts and the mask covers the
     * form; with false, both are hidden and the animation is cancelled.
     */
    public final void showLoading(Boolean show) {
        if(show) {
            viewBinding.ivLoading.setVisibility(View.VISIBLE);
            loadingAnimator.start();
            viewBinding.viewMask.setVisibility(View.VISIBLE);
        }else {
            viewBinding.ivLoading.setVisibility(View.GONE);
            viewBinding.viewMask.setVisibility(View.GONE);
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
        }
    }

    /**
     * Save is enabled unless the trimmed text is empty or both the name and the sex match
     * userInfo. For example, if "Amy"/2 was loaded, typing " Amy " with sex 2 trims to an equal
     * name and leaves save disabled, while tapping secrecy (0) enables it.
     */
    public final void updateSaveButton() {
        String nickname = viewBinding.etInput.getText().toString().trim();
        if(nickname.isEmpty()) {
            viewBinding.tvFinish.setTextColor(getColor(R.color.white_alpha30));
            viewBinding.tvFinish.setEnabled(false);
        }else {
            if(userInfo != null) {
                boolean isNameSame = userInfo.getNickname().equals(nickname);
                boolean isSexSame = sex == userInfo.getSex();
                if (isNameSame && isSexSame) {
                    viewBinding.tvFinish.setTextColor(getColor(R.color.white_alpha30));
                    viewBinding.tvFinish.setEnabled(false);
                } else {
                    viewBinding.tvFinish.setTextColor(getColor(R.color.white));
                    viewBinding.tvFinish.setEnabled(true);
                }
            } else {
                viewBinding.tvFinish.setTextColor(getColor(R.color.white));
                viewBinding.tvFinish.setEnabled(true);
            }
        }
    }

    /**
     * Sets the selected background, the black icon and engine_text colour on the chosen option,
     * and the white icon and 60% white text on the other two.
     */
    public final void updateSexSelection() {

        if(sex == 1) {
            viewBinding.viewBoyBg.setSelected(true);
            viewBinding.viewGirlBg.setSelected(false);
            viewBinding.viewSecrecyBg.setSelected(false);
            viewBinding.boyIv.setImageResource(R.drawable.icon_boy_black);
            viewBinding.girlIv.setImageResource(R.drawable.icon_girl_white);
            viewBinding.secrecyIv.setImageResource(R.drawable.icon_secrecy_white);
            viewBinding.boyText.setTextColor(getColor(R.color.engine_text));
            viewBinding.girlText.setTextColor(getColor(R.color.white_alpha60));
            viewBinding.secrecyText.setTextColor(getColor(R.color.white_alpha60));
        } else if(sex == 2) {
            viewBinding.viewBoyBg.setSelected(false);
            viewBinding.viewGirlBg.setSelected(true);
            viewBinding.viewSecrecyBg.setSelected(false);
            viewBinding.boyIv.setImageResource(R.drawable.icon_boy_white);
            viewBinding.girlIv.setImageResource(R.drawable.icon_girl_black);
            viewBinding.secrecyIv.setImageResource(R.drawable.icon_secrecy_white);
            viewBinding.boyText.setTextColor(getColor(R.color.white_alpha60));
            viewBinding.girlText.setTextColor(getColor(R.color.engine_text));
            viewBinding.secrecyText.setTextColor(getColor(R.color.white_alpha60));
        } else {
            viewBinding.viewBoyBg.setSelected(false);
            viewBinding.viewGirlBg.setSelected(false);
            viewBinding.viewSecrecyBg.setSelected(true);
            viewBinding.boyIv.setImageResource(R.drawable.icon_boy_white);
            viewBinding.girlIv.setImageResource(R.drawable.icon_girl_white);
            viewBinding.secrecyIv.setImageResource(R.drawable.icon_secrecy_black);
            viewBinding.boyText.setTextColor(getColor(R.color.white_alpha60));
            viewBinding.girlText.setTextColor(getColor(R.color.white_alpha60));
            viewBinding.secrecyText.setTextColor(getColor(R.color.engine_text));
        }
        // Ends by re-checking save, so every sex change re-evaluates whether anything differs from
        // userInfo.
        updateSaveButton();
    }


    /**
     * On success, userInfo is stored first, then setText fires the watcher, which checks save
     * against the old sex; updateSexSelection then checks it again with the loaded sex. A failure
     * is only logged, leaving the defaults in place and userInfo null.
     */
    public final void initData() {

        AMServer.getLLJUserInfo(new AMRetrofitCallback() {

            public void onUserInfoLoaded(LLJUserInfo userInfo) {
                LLJModifyInfoActivity.this.userInfo = userInfo;
                viewBinding.etInput.setText(userInfo.getNickname());
                // Places the caret after the last character of the loaded nickname.
                viewBinding.etInput.setSelection(userInfo.getNickname().length());
                sex = userInfo.getSex();
                updateSexSelection();
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                Logger2.warn("LLJModifyInfoActivity", "getLLJUserInfo error errorCode: " + errorCode + "errorMsg: " + errorMsg);
            }

            @Override
            public void success(Object data) {
                onUserInfoLoaded((LLJUserInfo) data);
            }

        });

    }

    public final void initListener() {

        viewBinding.ivBack.setOnClickListener(v -> {
            Analytics.getInstance().trackClick("celebrity", "rename_close_click");
            finish();
        });

        // Save and the end icon ignore repeat taps within 1000 ms; the back and sex buttons use
        // plain listeners.
        ViewExtensionsKt.throttleClick(viewBinding.tvFinish, 1000L, this::onSaveClicked);
        viewBinding.viewBoyBg.setOnClickListener(this::onBoySelected);
        viewBinding.viewGirlBg.setOnClickListener(this::onGirlSelected);
        viewBinding.viewSecrecyBg.setOnClickListener(this::onSecrecySelected);
        ViewExtensionsKt.throttleClick(viewBinding.ivInputEndIcon, 1000L, this::onClearClicked);


        // Only afterTextChanged is used, so every edit, including the setText in initData,
        // re-checks the save button.
        viewBinding.etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
            }

        });

    }

    public final void initView() {
        // Enlarges the tap areas of the back button and the save text by 10 dp.
        ViewExtensionsKt.expandTouchArea(viewBinding.ivBack, ScreenUtils.dp2px(AppContext.getInstance().getContext(), 10f));
        ViewExtensionsKt.expandTouchArea(viewBinding.tvFinish, ScreenUtils.dp2px(AppContext.getInstance().getContext(), 10f));

        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams params =  (ConstraintLayout.LayoutParams) viewBinding.viewTop.getLayoutParams();
        // Offsets the top bar by the status bar height, because setupFullscreen lets content start
        // at the very top of the screen.
        params.setMargins(0, statusBarHeight, 0, 0);
        View contentView = findViewById(android.R.id.content);
        // Detects the soft keyboard by comparing the content height with the bottom of the visible
        // frame; after the first detection the listener removes itself, so later layouts do not
        // move the tips again.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getHeight();
                int keypadHeight = screenHeight - r.bottom;
                // For example, height 2000 and r.bottom 1200 give a keypad of 800, which is more
                // than 300 (15%). With 50 dp equal to 150 px, the tips margin becomes 150 + (1200
                // - 150) / 2 = 675.
                if (keypadHeight > screenHeight * 0.15) {// 输入法弹出了
                    int topMargin = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 50f);
                    int finalMargin = topMargin + (r.bottom - topMargin ) / 2 ;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewBinding.tvTips.getLayoutParams();
                    layoutParams.setMargins(0, finalMargin, 0, 0);
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // First render uses the default sex 1, before any server data arrives.
        updateSexSelection();

        viewBinding.etInput.setOnFocusChangeListener((v, hasFocus) -> onNicknameFocusChanged(v, hasFocus));

        // The focus listener is attached just above, so this call sets the clear icon and makes
        // nicknameFocused true.
        viewBinding.etInput.requestFocus();

        // One full turn per second, repeating until showLoading(false) or onDestroy cancels it.
        loadingAnimator = ObjectAnimator.ofFloat(viewBinding.ivLoading, "rotation", 0f, 360f);
        loadingAnimator.setDuration(1000);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Starts with the overlay and the loading icon hidden.
        showLoading(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        viewBinding = ModifyInfoBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());
        setupBlur();
        initView();
        initListener();
        initData();
    }


    @Override
    public void onDestroy() {
        // Stops the infinite rotation when the activity is destroyed.
        if(loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        super.onDestroy();
    }

}
