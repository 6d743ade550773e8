/*
 * BaseActivity gives every screen that extends it shared behavior. onCreate requests an
 * orientation, puts the activity on AMApplication's stack, which onDestroy pops, and observes
 * WXApiHolder auth events only for users who are not logged in. onResume registers a local
 * broadcast receiver and an MQTT LiveData observer, and onStop removes both. Deep-link extras
 * supply a back URL that drives both a floating back button and shouldInterceptBack. Local
 * broadcasts feed a queue of top notification popups, shown one at a time.
 */
package com.torrator.qingyan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.torrator.qingyan.bean.NotificationData;
import com.torrator.qingyan.login.DirectLoginUtil;
import com.torrator.qingyan.network.mqtt.MqttManager;
import com.torrator.qingyan.setting.UserAcountActivity;
import com.torrator.qingyan.wxapi.WXApiHolder;

import app.auth.AlipayManager;
import app.bridge.NativeCallUtil;
import app.dialog.CustomDialog;
import app.home.DeviceUtils;
import app.home.ScreenUtils;
import app.popup.TopNotificationDialog;
import app.util.ActivityChecker;
import app.util.AppConfig;
import app.util.BackUrlUtils;
import app.util.CollectionUtils;
import app.util.NotificationHelper;
import app.util.WeiboManager;

import floatwindow.FloatWindowBuilder;
import gravity.FloatGravity;
import logging.Logger2;


import java.util.List;

public class BaseActivity extends AppCompatActivity implements WbShareCallback {
  private String TAG = "";
  /**
   * Read only in showFloatBackBtn, where it selects the dark layout of the floating back button.
   */
  protected Boolean currentPageIsForceDark = false;
  /**
   * Non-null only after parseAndShowFloatBackBtn accepts a valid URL. While it is set,
   * shouldInterceptBack consumes back presses. onStop clears it, but only if the floating button
   * was shown.
   */
  protected String backUrl = null;
  protected String backBtnName = null;

  /**
   * True only while super.onStart is running; recreate reads it to decide whether to skip.
   */
  private boolean isStarting = false;

  /**
   * Phones are locked to portrait. Tablets, as judged by DeviceUtils.isPad, may rotate to any
   * orientation the user's rotation settings allow.
   */
  public void applyOrientation() {
    boolean shouldLandscape = DeviceUtils.isPad(this);
    if (!shouldLandscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The orientation is requested before the superclass creates the activity.
    applyOrientation();
    super.onCreate(savedInstanceState);
    AMApplication.getInstance().pushActivity(this);
    // Logged-in users return early and get no WXApiHolder observer; for everyone else
    // registerWxLogin ties it to this activity's lifecycle.
    if (AppConfig.getInstance().isLoggedIn()) {
      return;
    }
    Log.d(TAG, "");
    registerWxLogin();
  }

  @Override
  public void onDestroy() {
    AMApplication.getInstance().popActivity(this);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered on every resume and paired with the unregister call in onStop.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_local_broadcast"); // 注册你感兴趣的消息
    LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);

    // The observer is attached only when both the manager and its LiveData exist, with this
    // activity as lifecycle owner.
    if (MqttManager.getInstance() != null && MqttManager.getInstance().liveData() != null) {
      MqttManager.getInstance().liveData().observe(this, mqttObserver);
    }

    // On each resume, AlipayManager.launchMode picks a status check: 2 checks reward status, 1
    // checks sign status, and any other value checks nothing.
    if (AlipayManager.launchMode == 2) {
      NativeCallUtil.checkRewardStatus(BaseActivity.this);
    } else if (AlipayManager.launchMode == 1) {
      NativeCallUtil.checkSignStatus(BaseActivity.this);
    }
  }

  @Override
  public void onStart() {
    isStarting = true;
    // The finally block clears the flag even if super.onStart throws, so it cannot stay set after
    // a failed start.
    try {
      super.onStart();
    } finally {
      isStarting = false;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    if (MqttManager.getInstance() != null && MqttManager.getInstance().liveData() != null) {
      MqttManager.getInstance().liveData().removeObserver(mqttObserver);
    }
    // If the floating button was shown, stopping dismisses it and forgets the back target, so
    // shouldInterceptBack returns false until another intent is parsed.
    if (showBackFloatWindow) {
      FloatWindowBuilder.dismiss(BACK_WINDOW_TAG, true);
      showBackFloatWindow = false;
      backUrl = null;
      backBtnName = null;
    }
  }

  public void showFloatBackBtn(String backBtnName) {
    int layout =
        currentPageIsForceDark
            ? com.torrator.qingyan.common.R.layout.view_float_return_btn_dark
            : com.torrator.qingyan.common.R.layout.view_float_return_btn;
    // The button is placed at 70% of screen height, so on a 2000 px tall screen it starts at y =
    // 1400, on the left edge and draggable.
    int backBtnOffsetY = (int) (0.7f * ScreenUtils.getScreenHeight(this));

    // The tag lets onStop dismiss this exact window through BACK_WINDOW_TAG.
    FloatWindowBuilder.with(this)
        .setLayout(layout, view -> bindFloatBackView(backBtnName, view))
        .setLocation(0, backBtnOffsetY)
        .setGravity(FloatGravity.LEFT)
        .setDragEnable(true)
        .setTag(BACK_WINDOW_TAG)
        .show();
    showBackFloatWindow = true;
  }

  private void bindFloatBackView(String text, View view) {
    TextView tvBack = view.findViewById(com.torrator.qingyan.common.R.id.tv_back);
    tvBack.setText(text);
    // A tap anywhere on the floating view, not only on the label, opens backUrl.
    view.setOnClickListener(this::onBackClicked);
  }

  private void onBackClicked(View view) {
    BackUrlUtils.openBackUrl(backUrl, this);
  }

  /**
   * Reads the button name and URL from the jmlink_back_* extras. An invalid URL clears backUrl and
   * shows nothing. A valid one stays in backUrl, and the button appears only if pickBackButtonName
   * returns a non-empty name. A null intent leaves earlier values unchanged.
   */
  public void parseAndShowFloatBackBtn(Intent intent) {
    if (intent == null) {
      return;
    }
    backBtnName = intent.getStringExtra("jmlink_back_btn_name");
    backUrl = intent.getStringExtra("jmlink_back_url");
    if (!BackUrlUtils.isValidBackUrl(backUrl)) {
      backUrl = null;
      return;
    }
    String pickedBtnName = BackUrlUtils.pickBackButtonName(backUrl, backBtnName);
    if (!pickedBtnName.isEmpty()) {
      showFloatBackBtn(backBtnName);
    }
  }

  private static final String BACK_WINDOW_TAG = "float_window_return";
  private Boolean showBackFloatWindow = false;
  /**
   * Handles action_local_broadcast by taking the NotificationData serialized under message_data
   * and passing its task list to showTopPopup; a missing payload is ignored.
   */
  private final BroadcastReceiver localReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // 判断 Intent Action 并处理
          if ("action_local_broadcast".equals(intent.getAction())) {
            NotificationData data =
                (NotificationData) intent.getSerializableExtra("message_data");
            Logger2.debug(TAG, getClass().getName() + data);
            if (data != null) {
              List<NotificationData.TaskItem> list = data.getList();
              showTopPopup(BaseActivity.this, list);
            }
          }
        }
      };
  /**
   * Kept in a field so onLoginSuccess can remove this same instance; each event is cast to
   * AuthCodeEvent and forwarded to handleWxLogin.
   */
  private final Observer wxObserver =
      value -> {
        onWxLoginEvent(this, (WXApiHolder.AuthCodeEvent) value);
      };
  /**
   * Same pattern for MQTT events: onResume adds this instance and onStop removes it.
   */
  private final Observer mqttObserver =
      value -> onMqttEvent(this, (MqttManager.MqttEvent) value);

  private TopNotificationDialog currentTopPopupWindow;
  /**
   * Makes showTopPopup show one popup at a time; the dismiss listener resets it.
   */
  private boolean isTopPopupShowing;

  /**
   * The WbShareCallback results are accepted, but cancel, completion and error all do nothing.
   */
  @Override
  public void onCancel() {}

  @Override
  public void onComplete() {}

  @Override
  public void onError(UiError error) {}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are routed only when WeiboManager.wbApi exists. SHARE_REQUEST_CODE goes to the share
    // handler with this activity as callback. Other codes reach the authorize callback only while
    // isWeiboLogin is set.
    if (WeiboManager.wbApi != null) {
      if (requestCode == WeiboManager.SHARE_REQUEST_CODE) {
        // 分享回调
        WeiboManager.wbApi.doResultIntent(data, this);
      } else {
        // 微博登录回调
        if (AppConfig.getInstance().isWeiboLogin) {
          WeiboManager.wbApi.authorizeCallback(this, requestCode, resultCode, data);
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Returns true at once when notifications are enabled. Otherwise it shows the dialog on every
   * call and returns false, leaving the next step to the button listeners.
   */
  public boolean checkNotificationPermissionEveryOne(
      @Nullable String title,
      String message,
      View.OnClickListener negativeListener,
      View.OnClickListener positiveListener) {
    if (NotificationHelper.isNotificationEnabled(this)) {
      return true;
    } else {
      new CustomDialog(this)
          .build()
          .setTitle(title)
          .setMessage(message)
          .setNegativeButton("", R.color.phone_code_resend, negativeListener)
          .setPositiveButton("", R.color.phone_code_resend, positiveListener)
          .show();
      return false;
    }
  }

  /**
   * Shows the dialog only when notifications are off and AppConfig says the tip for bizType has
   * not been shown. This method does not record the tip as shown, and it returns nothing.
   */
  public void checkNotificationPermission(
      String bizType,
      @Nullable String title,
      String message,
      View.OnClickListener negativeListener,
      View.OnClickListener positiveListener) {
    // 弹出弹窗提示用户手动开启
    if (!NotificationHelper.isNotificationEnabled(this)
        && !AppConfig.getInstance().isNotificationTipShown(bizType)) {
      new CustomDialog(this)
          .build()
          .setTitle(title)
          .setMessage(message)
          .setNegativeButton("", R.color.phone_code_resend, negativeListener)
          .setPositiveButton("", R.color.phone_code_resend, positiveListener)
          .show();
    }
  }

  /**
   * Lays content out edge to edge with transparent bars and a hidden navigation bar, then pads
   * contentView at the top by the status bar height through applyWindowInsets. A null window makes
   * the call a no-op.
   */
  public void setupBaseFullscreen(@NonNull View contentView) {
    Window window = getWindow();
    if (window == null) return;
    // 根据页面背景亮度决定状态栏图标颜色（简易启发式）
    boolean isLight = isBackgroundLight(contentView);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Android 11+ 推荐使用 WindowInsetsController
      window.setDecorFitsSystemWindows(false);
      WindowInsetsController controller = window.getInsetsController();
      if (controller != null) {
        // 当系统栏被用户滑出时自动回隐
        controller.hide(WindowInsets.Type.navigationBars());
        controller.setSystemBarsBehavior(
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // 只处理状态栏的图标颜色
        if (isLight) {
          // Setting both value and mask to the light-status-bar bit gives dark icons for a light
          // background.
          controller.setSystemBarsAppearance(
              WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
              WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
          // A value of 0 under that mask clears the bit, giving light icons on a dark background.
          controller.setSystemBarsAppearance(
              0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
      }
    } else {
      // Android 10 及以下：依然使用 SystemUiVisibility（已弃用但兼容）
      int flags =
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      if (isLight) {
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      }
      window.getDecorView().setSystemUiVisibility(flags);
    }
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);
    // requestApplyInsets triggers a new insets pass, so the listener runs even if insets were
    // already dispatched.
    ViewCompat.setOnApplyWindowInsetsListener(contentView, BaseActivity::applyWindowInsets);
    ViewCompat.requestApplyInsets(contentView);
  }

  /**
   * Replaces only the top padding with the status bar inset and keeps the other three sides. The
   * insets are returned unconsumed, so child views still receive them.
   */
  public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
    int typeMask = WindowInsetsCompat.Type.statusBars();
    Insets statusBars = insets.getInsets(typeMask);
    // 只处理顶部内边距
    v.setPadding(v.getPaddingLeft(), statusBars.top, v.getPaddingRight(), v.getPaddingBottom());
    return insets;
  }

  /**
   * On tablets, a recreate request that arrives while onStart is running is dropped; every other
   * request recreates normally.
   */
  @Override
  public void recreate() {
    boolean isPad = DeviceUtils.isPad(this);
    if (isPad && isStarting) {
      Logger2.debug(TAG, "");
      return;
    }
    super.recreate();
  }

  public void registerWxLogin() {
    WXApiHolder.eventBus.observe(this, wxObserver);
  }

  /**
   * Removes the WXApiHolder observer so later auth codes no longer trigger login; any exception
   * from the removal is only printed.
   */
  public void onLoginSuccess() {
    try {
      WXApiHolder.eventBus.removeObserver(wxObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void wxObserver(WXApiHolder.AuthCodeEvent event) {
    Log.d(TAG, "wxObserver: 收到登录成功广播");
    if (this instanceof UserAcountActivity) {
      ((UserAcountActivity) this).bindWechat(event.code, this);
    } else {
      DirectLoginUtil.loginByWechatCode(event.code, this);
    }
  }

  private static void onWxLoginEvent(
      BaseActivity baseActivity, WXApiHolder.AuthCodeEvent authCodeEvent) {
    baseActivity.handleWxLogin(authCodeEvent);
  }

  /**
   * In UserAcountActivity the auth code binds to the current account; on any other screen it is
   * used to log in.
   */
  private void handleWxLogin(WXApiHolder.AuthCodeEvent event) {
    if (this instanceof UserAcountActivity) {
      ((UserAcountActivity) this).bindWechat(event.code, this);
    } else {
      DirectLoginUtil.loginByWechatCode(event.code, this);
    }
  }

  private static void onMqttEvent(BaseActivity baseActivity, MqttManager.MqttEvent mqttEvent) {
    baseActivity.handleMqttEvent(mqttEvent);
  }

  /**
   * MQTT payloads are only logged here.
   */
  private void handleMqttEvent(MqttManager.MqttEvent event) {
    Logger2.debug(TAG, event.payload + "");
  }

  /**
   * If a back URL was accepted, the back press opens it and the method returns true; with no back
   * URL it returns false.
   */
  public boolean shouldInterceptBack() {
    if (backUrl != null) {
      BackUrlUtils.openBackUrl(backUrl, this);
      return true;
    }
    return false;
  }

  /**
   * A ColorDrawable background is judged by its color directly. Any other drawable is sampled
   * through a one-pixel rendering.
   */
  public final boolean isBackgroundLight(@NonNull View contentView) {
    Drawable drawable = contentView.getBackground();

    if (drawable instanceof ColorDrawable) {
      int color = ((ColorDrawable) drawable).getColor();
      return isColorLight(color);
    }

    // 处理其他类型 Drawable（如图片背景）
    if (drawable != null) {
      // Drawing the drawable into a 1x1 bitmap shrinks it to a single pixel whose color stands for
      // the whole background.
      Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, 1, 1);
      drawable.draw(canvas);

      int centerColor = bitmap.getPixel(0, 0);
      bitmap.recycle(); // 及时释放
      return isColorLight(centerColor);
    }

    // 默认按浅色处理（尽量返回深色图标）
    return true;
  }

  /**
   * Weights the 0–255 channels by 0.299, 0.587 and 0.114, and a darkness below 0.5 counts as
   * light; alpha is ignored. For example, pure red gives 76.2, so darkness is 1 - 76.2/255 ≈ 0.70
   * and the color counts as dark. White gives 0 and counts as light.
   */
  public final boolean isColorLight(int color) {
    final double darkness =
        1
            - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))
                / 255;
    return darkness < 0.5;
  }

  /**
   * Shows the first item as a TopNotificationDialog. On dismissal that item is removed from the
   * same list and the next one is shown, so the list is used up in place as a queue. A call on a
   * released activity, while a popup is showing or with an empty list returns early, and the new
   * items are not shown.
   */
  public final void showTopPopup(Activity activity, List<NotificationData.TaskItem> items) {
    if (ActivityChecker.isReleased(activity)) {
      return;
    }
    if (isTopPopupShowing) return;
    if (CollectionUtils.isEmpty(items)) {
      return;
    }
    NotificationData.TaskItem item = items.get(0);

    currentTopPopupWindow = new TopNotificationDialog(activity, item);
    if (!currentTopPopupWindow.isShowing()) {
      isTopPopupShowing = true;
      currentTopPopupWindow.show();
    }
    currentTopPopupWindow.setOnDismissListener(
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // 关闭后依次展示队列中的下一条
            isTopPopupShowing = false;
            if (!CollectionUtils.isEmpty(items)) {
              // The caller's list is changed, so it must be mutable. For example, three items show
              // in turn, and each dismissal shortens the list by one until it is empty.
              items.remove(0);
              if (!CollectionUtils.isEmpty(items)) {
                showTopPopup(BaseActivity.this, items);
              }
            }
          }
        });
  }
}
