/*
 * Shows a web page, whose URL arrives in the fragment arguments, inside a bottom panel of a
 * full-screen dialog, and lets the user resize that panel between 40% and 97% of the screen
 * height. Either the title bar or the web content can be dragged, and tapping outside the panel
 * dismisses it. The page talks to native code through a JavaScript bridge: callNative handles the
 * events it sends (PDF export, opening a web page, saving an image, opening the share panel), and
 * sendJsEvent posts replies back through evaluateJavascript. PDF export keeps the file details in
 * fields across an optional storage-permission round trip, then downloads the file, tells the page
 * and offers a share chooser. The lifecycle order matters: onCreate reads the arguments,
 * onCreateDialog builds or reuses the dialog, onStart attaches the drag listeners, and
 * onDestroyView drops the dialog.
 */
package com.torrator.qingyan.home;

import pub.devrel.easypermissions.AfterPermissionGranted;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.home.ScreenUtils;
import app.home.StringUtils;
import app.dialog.CustomDialog;
import app.util.ActionSheet;
import app.util.Analytics;
import app.util.ClickThrottle;
import app.util.DarkModeUtils;
import app.util.DownloadUtil;
import app.util.MainThreadRunner;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.webview.AMWebview;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.network.datasource.ShareParams;
import com.torrator.qingyan.setting.CWebviewActivity;

import logging.Logger2;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;


import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EasyPermissions.PermissionCallbacks so the storage request started by exportPdf
 * reports grant and denial back to onPermissionsGranted and onPermissionsDenied.
 */
public class AnimalDialogFragment extends DialogFragment implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "AnimalDialogFragment";
    // 弹窗高度占屏幕高度的比例
    private static float heightRatio = 0.4f;
    /**
     * newsData is the address loaded into the web view. layoutType selects the starting panel
     * height: 1 gives 97% of the screen, and any other value gives 40%.
     */
    private String newsData;
    private  int layoutType;

    private Dialog dialog;
    private AMWebview webView;
    private ImageView iconView;
    private View roleInfoLayout;
    private RelativeLayout titleLayout;
    private DismissListener dismissListener;
    // 动画过程中的当前高度
    private int currentHeight = -1;
    /**
     * Holds the explanation dialog shown while the system permission prompt is open;
     * dismissPermissionDialog closes it and clears the reference.
     */
    private PermissionsDescriptionDialogFragment permissionDialog;
    /**
     * Set by exportPdf and read later by saveAndSharePdf and shareExportedPdf, so the download can
     * still run after the permission callback returns asynchronously.
     */
    String fileUrl;
    String fileId;
    String fileName;
    private static final int REQUEST_CODE_DOWN_PDF = 1004;

    /**
     * True while animateViewHeight runs. It blocks a second animation from starting, and it makes
     * the title bar ignore move events until the animation ends.
     */
    private boolean animating = false;
    /**
     * Set only by the web view touch listener, once a move has been taken over as a panel drag; it
     * is cleared on down, release and dismiss.
     */
    private boolean dragging = false;

    /**
     * Lets the host react after the dialog closes; it is called from onDismiss, whatever caused
     * the close.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The two arguments are stored in the Bundle under fixed keys, which onCreate reads back, so
     * they survive recreation of the fragment.
     */
    public static AnimalDialogFragment newInstance(String newsData,int layoutType) {
        AnimalDialogFragment newsDialog = new AnimalDialogFragment();
        Bundle args = new Bundle();
        args.putString("key_news_data", newsData);
        args.putInt("key_news_data_two", layoutType);
        newsDialog.setArguments(args);
        return newsDialog;
    }

    /**
     * Arguments are read here, before onCreateDialog needs them. With a retained instance these
     * fields outlive the host activity, while the dialog itself is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsData = getArguments().getString("key_news_data");
        layoutType = getArguments().getInt("key_news_data_two");
        setCancelable(true);
        setRetainInstance(true); // 设置保留实例，Fragment 不会被销毁
    }

    /**
     * Builds the dialog only once per view lifetime. The theme and the immersive flags are applied
     * on every call, so a reused dialog picks up the current night mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is null on first creation and again after onDestroyView, so a new host
        // activity gets a new dialog bound to it.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_animaldialog_layout, null);
            iconView = view.findViewById(R.id.iv_file_icon);
            webView = view.findViewById(R.id.pdf_doc);
            webView.setWebTypeName("ppt");
            webView.setBackgroundColor(getResources().getColor(R.color.transparent));
            webView.webView.setBackgroundColor(getResources().getColor(R.color.transparent));
            titleLayout =view.findViewById(R.id.rl_tile);
            roleInfoLayout = view.findViewById(R.id.layout_aiu_role_info);
            // Loads newsData as the page address. The bridge object is registered right after this
            // call.
            webView.loadUrl(newsData);
            // 消费长按事件，不弹出复制等菜单
            webView.webView.setOnLongClickListener(view1 -> true);
            addJsBridge();

            // A full-size FrameLayout wraps the inflated panel, so the area above the panel
            // belongs to this frame and can catch taps that should close the dialog.
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // heightRatio is static, so the most recent onCreateDialog decides the value for every
            // instance, including the title bar's fallback height.
            if(layoutType == 1){
                heightRatio = 0.97f;
            }else {
                heightRatio = 0.4f;
            }
            // For example, a 2000 px screen gives 800 px at ratio 0.4 or 1940 px at 0.97; the
            // panel is pinned to the bottom of the frame at that height.
            int height = (int) (ScreenUtils.getScreenHeight(getActivity()) * heightRatio);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.gravity = Gravity.BOTTOM;
            frameLayout.addView(view, layoutParams);
            // Only ACTION_DOWN is examined. The raw screen coordinates are compared with the
            // on-screen bounds of roleInfoLayout, so both use the same coordinate space.
            frameLayout.setOnTouchListener((view1, motionEvent) -> {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    // 仅在按下动作时处理外部触摸
                    return false;
                }

                View outRect = roleInfoLayout;
                if (outRect == null) return false;

                // 获取布局位置和大小
                int[] location = new int[2];
                outRect.getLocationOnScreen(location);
                float x = motionEvent.getRawX();
                float y = motionEvent.getRawY();
                // For example, if the panel sits at top 1200 and is 800 px tall, a touch at raw y
                // 900 is above it and counts as outside; y 1500 is inside and is left alone.
                int left = location[0];
                int top = location[1];
                int right = left + outRect.getWidth();
                int bottom = top + outRect.getHeight();

                // 触摸点是否在布局外
                boolean outside = x < left || x > right || y < top || y > bottom;

                // Consuming the outside tap closes the dialog immediately; returning false for
                // inside taps leaves them to the panel's own views.
                if (outside) {
                    dismiss();
                    return true;
                }

                // 触摸点在布局内，不拦截事件
                return false;
            });

            dialog.setContentView(frameLayout);
            // Also lets the dialog cancel itself on touches outside its window. Because the window
            // is made screen-sized below, the frame listener above usually handles this case.
            dialog.setCanceledOnTouchOutside(true);

            // The window covers the full screen width and height with 50% dimming. The visible
            // sheet is the bottom-gravity panel inside it.
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtils.getScreenWidth(getActivity());
            params.height = ScreenUtils.getScreenHeight(getActivity());
            params.alpha = 1f;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            
            // Runs only when a new dialog has been built, after all views and listeners are in
            // place.
            initView(view);
        }

        updateTheme();
        // Reapplied on every call, because the system can clear these flags while the dialog is
        // hidden.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return dialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 宿主Activity销毁后，需基于新的Activity重新创建弹窗
        dialog = null;
    }

    /**
     * Chooses the dark or light panel background and title icon from the current night mode. It
     * needs roleInfoLayout and iconView, which onCreateDialog sets before calling it.
     */
    private void updateTheme() {
        if(DarkModeUtils.isNightModeActive(getContext())){
            roleInfoLayout.setBackgroundResource(R.drawable.shape_news_cirlce_dark);
            iconView.setImageResource(R.drawable.icon_dialog_title_dark);
        }else{
            roleInfoLayout.setBackgroundResource(R.drawable.shape_news_cirlce);
            iconView.setImageResource(R.drawable.icon_dialog_title);
        }

    }

    /**
     * Called for every kind of close, including dismiss() from the drag and outside-tap paths, so
     * the listener is notified exactly once per close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }


    private void initView(View view) {

    }

    /**
     * 触摸事件处理
     */
    private void setupTouchHandling() {
        // Called from onStart. DialogFragment creates the dialog before onStart, so the dialog and
        // its views exist; each call installs new listeners that replace the old ones.
        if (dialog == null) {
            return;
        }
        if (dialog.getWindow()== null) {
            return;
        }

        // 最小/最大可见高度
        final double screenHeight = ScreenUtils.getScreenHeight(getActivity());
        // Both bounds come from the screen height. On a 2000 px screen the panel moves between 800
        // and 1940 px, which match the two starting heights chosen from layoutType.
        final int minVisibleHeight = (int) (screenHeight * 0.40);
        final int  maxVisibleHeight = (int) (screenHeight * 0.97);
        // 对WebView的处理
        WebView webView = this.webView.getWebView();
        // Shares touches with the web page: scrolling stays with the WebView unless a vertical
        // move should resize the panel, and then this listener takes the rest of the gesture.
        View.OnTouchListener webViewTouchListener = new View.OnTouchListener() {
            private static final int MIN_FLING_VELOCITY = 800; // 最小滑动速度，单位像素每秒
            VelocityTracker velocityTracker;
            private float startY;
            private int startHeight;
            // Remembers which finger started the gesture, so the velocity on release is read for
            // that finger only.
            private int pointerId = MotionEvent.INVALID_POINTER_ID; // 当前手指ID

            {
                // Obtained once per listener. It is cleared on each down and after each handled
                // release rather than recycled.
                velocityTracker = VelocityTracker.obtain();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The window can be gone after dismissal, and later events are then ignored.
                if (dialog.getWindow() == null) return false;

                // 判断是否为全屏状态
                int currentHeight = roleInfoLayout != null ? roleInfoLayout.getHeight() : minVisibleHeight;
                // Heights within 1 px of the maximum count as full screen, to absorb int rounding
                // of screen times ratio.
                boolean isFullscreen = currentHeight >= maxVisibleHeight - 1;

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }

                // Every event is fed to the tracker, including ones the WebView keeps, so the
                // velocity on release covers the whole gesture.
                velocityTracker.addMovement(event);
                final int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (velocityTracker != null) {
                            velocityTracker.clear();
                        }
                        // Records the start position and height and returns false, so the WebView
                        // still receives the down event and can scroll normally.
                        startY = event.getRawY();
                        startHeight = currentHeight;
                        pointerId = event.getPointerId(0);
                        dragging = false;
                        return false; // 让 WebView 继续处理其他事件

                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getRawY();
                        // Positive when the finger has moved up, which grows the panel, and
                        // negative when it has moved down.
                        float moveDeltaY = startY - currentY; // 实际移动的距离

                        // 1. 初始判断：决定是否要接管事件
                        if (isFullscreen && !dragging) {
                            // 在全屏模式下，如果当前不在拖动状态，不处理move事件
                            return false;
                        }

                        // 2. 计算当前高度，判断方向
                        int height = roleInfoLayout != null ? roleInfoLayout.getHeight() : minVisibleHeight;
                        // Within 1 px of the minimum counts as minimum, for the same rounding
                        // reason as the full-screen check.
                        boolean atMinHeight = height <= minVisibleHeight + 1;
                        // This refers to the local WebView obtained above; scrollY 0 means the
                        // page cannot scroll further up.
                        boolean isWebViewAtTop = webView != null && webView.getScrollY() == 0;

                        // 3. 处理拖动逻辑
                        if (!dragging) {
                            // Small jitters below the system touch slop never start a drag. Past
                            // it, the panel takes over when it is at minimum height, or when the
                            // finger moves down while the page is already at its top.
                            if (Math.abs(moveDeltaY) > touchSlop) {
                                // 最小高度时，或网页已在顶部且向下滑动时才开始拖动
                                boolean canStartDrag = atMinHeight || (moveDeltaY < 0 && isWebViewAtTop);
                                if (canStartDrag) {
                                    dragging = true;
                                    if (v.getParent() != null) {
                                        // Stops parent views from stealing the rest of this
                                        // gesture once a drag has begun.
                                        v.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                // 移动距离太小，交给WebView
                                return false;
                            }
                        }

                        // 4. 处理移动并更新UI
                        int targetHeight = (int) (startHeight + moveDeltaY);
                        // For example, startHeight 800 with the finger moved up 300 px gives 1100;
                        // moving up 1500 px would clamp to the 1940 maximum on a 2000 px screen.
                        targetHeight = Math.max(minVisibleHeight, Math.min(targetHeight, maxVisibleHeight));

                        if (roleInfoLayout != null) {
                            ViewGroup.LayoutParams params = roleInfoLayout.getLayoutParams();
                            params.height = targetHeight;
                            roleInfoLayout.setLayoutParams(params);
                        }

                        // Consuming the move keeps the WebView from scrolling its content while
                        // the panel is being resized.
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releases of gestures that never became drags belong to the WebView and
                        // are not consumed.
                        if (!dragging) {
                            return false;
                        }
                        if (pointerId != MotionEvent.INVALID_POINTER_ID && velocityTracker != null) {
                            // Units of 1000 give pixels per second, which is the unit of
                            // MIN_FLING_VELOCITY; negative Y velocity means an upward swipe.
                            velocityTracker.computeCurrentVelocity(1000); // 计算速度
                            float velocityY = velocityTracker.getYVelocity(pointerId);

                            // 计算当前高度
                            int currentHeightOnRelease = roleInfoLayout != null ? roleInfoLayout.getHeight() : minVisibleHeight;
                            // A third of the starting height; for example, 800 gives 266 px of
                            // travel before a slow release switches state.
                            int moveThreshold = Math.max(1, startHeight / 3);

                            int finalHeight;

                            // A fast upward swipe, faster than 800 px per second, opens the panel
                            // fully. A fast downward one collapses it, or closes the dialog if the
                            // drag started from the minimum height.
                            if (velocityY < 0 && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
                                // 快速上拉，展开到最大高度
                                finalHeight = maxVisibleHeight;
                            } else if (velocityY > 0 && velocityY > MIN_FLING_VELOCITY) {
                                if (velocityY < 0) {
                                    finalHeight = maxVisibleHeight;
                                } else {
                                    finalHeight = minVisibleHeight;
                                    if (startHeight <= minVisibleHeight + 1) {
                                        // 已处于最小高度时快速下拉，直接关闭
                                        velocityTracker.clear();
                                        pointerId = MotionEvent.INVALID_POINTER_ID;
                                        dragging = false;
                                        dismiss();
                                        return true;
                                    }
                                }
                            } else {
                                // 基于移动距离的判断
                                float releaseY = event.getRawY();
                                // Without a fling, travel of at least the threshold decides the
                                // result: up opens fully, and down collapses or closes when the
                                // drag started at the minimum.
                                if (Math.abs(releaseY - startY) >= moveThreshold) {
                                    if (releaseY < startY) {
                                        finalHeight = maxVisibleHeight;
                                    } else {
                                        finalHeight = minVisibleHeight;
                                        if (startHeight <= minVisibleHeight + 1) {
                                            // 处于最小状态且向下滑动足够距离，直接关闭
                                            velocityTracker.clear();
                                            pointerId = MotionEvent.INVALID_POINTER_ID;
                                            dragging = false;
                                            dismiss();
                                            return true;
                                        }
                                    }
                                } else {
                                    // 移动距离不足，保持原高度，贴近边缘时吸附
                                    finalHeight = startHeight;
                                    // Short travel returns the panel to its start height: a start
                                    // near the maximum snaps to the exact maximum, and a start at
                                    // or below minimum plus 1 snaps to the exact minimum.
                                    if (startHeight > minVisibleHeight + 1) {
                                        if (startHeight >= maxVisibleHeight - 1) {
                                            finalHeight = maxVisibleHeight;
                                        }
                                    } else {
                                        finalHeight = minVisibleHeight;
                                    }
                                }
                            }

                            // 执行动画
                            if (finalHeight != currentHeightOnRelease && roleInfoLayout != null) {
                                // Animates only when the height must change. It is skipped if
                                // another height animation is still running.
                                animateViewHeight(roleInfoLayout, currentHeightOnRelease, finalHeight, 120);
                            }
                            // Reset so the next gesture does not inherit velocity samples from
                            // this one.
                            velocityTracker.clear();
                        }
                        // Runs for every release that was a drag, even when the velocity could not
                        // be read, so dragging never stays set.
                        pointerId = MotionEvent.INVALID_POINTER_ID;
                        dragging = false;
                        return true;
                }
                return false;
            }
        };

        // Attached to the inner WebView, not the AMWebview wrapper, because that is the view that
        // receives the touches.
        if (webView != null) {
            webView.setOnTouchListener(webViewTouchListener);
        }

        // 对标题区域的处理
        View.OnTouchListener titleTouchListener = new View.OnTouchListener() {
            // The title bar has no content of its own to scroll, so this listener consumes every
            // gesture and always treats vertical movement as a panel resize.
            private static final int MIN_FLING_VELOCITY = 800; // 最小滑动速度，单位像素每秒
            VelocityTracker velocityTracker;
            private float startY;
            private int startHeight;
            private int pointerId = MotionEvent.INVALID_POINTER_ID; // 当前手指ID

            {
                velocityTracker = VelocityTracker.obtain();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events that arrive after the window has gone are ignored.
                if(dialog.getWindow() ==null){
                    return false;
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }

                velocityTracker.addMovement(event);

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on down is what lets this view receive the following move
                        // and up events.
                        velocityTracker.clear();
                        startY = event.getRawY();
                        // 使用当前实际的高度
                        startHeight = roleInfoLayout != null
                                ? roleInfoLayout.getHeight()
                                : (int) (ScreenUtils.getScreenHeight(getActivity()) * heightRatio);
                        // The pointer id is recorded so velocity on release is measured for the
                        // same finger.
                        pointerId = event.getPointerId(0);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // 动画执行中不处理拖动
                        if (animating) {
                            // Moves are swallowed while a snap animation runs, so setting the
                            // height directly cannot fight the animator.
                            return true;
                        }

                        float currentY = event.getRawY();
                        float moveDeltaY = startY - currentY;

                        // 计算目标高度
                        int targetHeight = (int) (startHeight + moveDeltaY);
                        // Clamped to the same bounds as the web view drag; for example, on a 2000
                        // px screen, start 1940 with a 600 px downward move gives 1340.
                        targetHeight = Math.max(minVisibleHeight, Math.min(targetHeight, maxVisibleHeight));

                        // 直接设置高度，不使用动画
                        if (roleInfoLayout != null) {
                            ViewGroup.LayoutParams params = roleInfoLayout.getLayoutParams();
                            params.height = targetHeight;
                            roleInfoLayout.setLayoutParams(params);
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                            velocityTracker.computeCurrentVelocity(1000);
                            float velocityY = velocityTracker.getYVelocity(pointerId);

                            // 计算当前高度
                            int currentHeight = roleInfoLayout != null
                                    ? roleInfoLayout.getHeight()
                                    : minVisibleHeight;

                            // For example, a start height of 1940 needs about 646 px of travel to
                            // count as a move when the release is slow.
                            int finalMoveThreshold = Math.max(1, startHeight / 3);

                            // 计算位移
                            float finalMoveDeltaY = event.getRawY() - startY;

                            // 1. 先检查上滑手势 (负速度表示上滑)
                            if (velocityY < -MIN_FLING_VELOCITY) {
                                // 上滑到最大高度
                                if (roleInfoLayout != null) {
                                    // Fast upward swipe: the panel animates to full height.
                                    animateViewHeight(roleInfoLayout, currentHeight, maxVisibleHeight, 180);
                                }
                            }
                            // 2. 再检查下滑手势 (正速度表示下滑)
                            else if (velocityY > MIN_FLING_VELOCITY) {
                                // 收起后关闭Dialog
                                if (roleInfoLayout != null) {
                                    animateViewHeight(roleInfoLayout, currentHeight, minVisibleHeight, 120);
                                }
                                // Fast downward swipe: the panel starts collapsing and the dialog
                                // closes 50 ms later, whatever height it started from.
                                v.postDelayed(() -> dismiss(), 50);
                            }
                            // 3. 根据位移方向判断
                            else if (Math.abs(finalMoveDeltaY) >= finalMoveThreshold) {
                                // Here a positive delta means the finger moved down, the opposite
                                // sign to moveDeltaY, so positive collapses and negative expands.
                                if (finalMoveDeltaY > 0) {
                                    // 下滑到最小高度
                                    if (roleInfoLayout != null) {
                                        animateViewHeight(roleInfoLayout, currentHeight, minVisibleHeight, 180);
                                    }
                                } else if (roleInfoLayout != null) {
                                    // 上滑到最大高度
                                    animateViewHeight(roleInfoLayout, currentHeight, maxVisibleHeight, 180);
                                }
                            }
                            // 4. 都不满足则保持原高度，贴近边缘时吸附
                            else {
                                // Short travel: a start at or below minimum plus 1 stays at the
                                // minimum; a start at maximum minus 1 or above becomes the
                                // maximum; anything between returns to startHeight.
                                int finalHeight = minVisibleHeight;
                                if (startHeight > minVisibleHeight + 1) {
                                    finalHeight = maxVisibleHeight;
                                    if (startHeight < maxVisibleHeight - 1) {
                                        finalHeight = startHeight;
                                    }
                                }
                                if (roleInfoLayout != null) {
                                    animateViewHeight(roleInfoLayout, currentHeight, finalHeight, 180);
                                }
                            }

                            velocityTracker.clear();
                            pointerId = MotionEvent.INVALID_POINTER_ID;
                            return true;
                        }
                        // A release without a recorded down, for example when the gesture began
                        // elsewhere, is not consumed.
                        return false;
                }
                return false;
            }
        };

        if (titleLayout != null) {
            titleLayout.setOnTouchListener(titleTouchListener);
        }
    }

    /**
     * 使用属性动画平滑过渡view的高度
     */
    private void animateViewHeight(final View view, int from, int to, long duration) {
        // 如果正在执行动画，避免叠加动画
        if (animating) {
            return;
        }

        // The flag is set before start and cleared in onAnimationEnd; both drag listeners depend
        // on it, to skip overlapping animations and, on the title bar, to ignore moves.
        animating = true;

        // Interpolates whole pixel heights from the current height to the target, for example 1100
        // to 1940.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(100); // 使用固定时长
        // Each frame writes the interpolated value into the view's layout params, which triggers a
        // new layout at that height.
        valueAnimator.addUpdateListener(animation -> setAnimatedHeight(view, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Reads the animator's current int value and applies it as the view's height, also storing it
     * in currentHeight.
     */
    private void setAnimatedHeight(View view, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
        currentHeight = height;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Without a host activity the dialog cannot be shown, so it is dismissed before the normal
        // setup continues.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-run on every start, so the listeners always point at the views of the current dialog.
        setupTouchHandling();
    }

    private void addJsBridge() {
        // Exposes this fragment to page scripts under the name ChatglmOpenJSBridge; only methods
        // marked @JavascriptInterface, here callNative, can be called from the page.
        webView.getWebView().addJavascriptInterface(this, "ChatglmOpenJSBridge");
    }

    /**
     * WebView runs bridge calls on a background thread, so branches that touch the UI post their
     * work to the activity's UI thread. Events with no matching branch are only logged.
     */
    @JavascriptInterface
    public void callNative(String event, String param){
        // A call without an event name is logged as an error and otherwise ignored.
        if(TextUtils.isEmpty(event)){
            Logger2.error(TAG + " callNative called, event:" + event);
            return;
        }
        Logger2.info(TAG + "jsCallNative: " + event);
        if(!TextUtils.isEmpty(param)){
            Logger2.info(TAG + "jsCallNative param: " + param);
        }
        if (TextUtils.equals(event, "export_pdf")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exportPdf(param);
                }
            });
        }else if(event.equals("openWebviewWithTitle")){
            try {
                // getString throws if url or title is missing, which ends in the catch and opens
                // nothing; a missing canback defaults to false.
                JSONObject jsonObj = new JSONObject(param);
                String url = jsonObj.getString("url");
                String title = jsonObj.getString("title");
                boolean canBack = jsonObj.optBoolean("canback",false);
                getActivity().runOnUiThread(() ->
                        openWebview(url,title,canBack));
            } catch (JSONException e) {
                Logger2.exception(TAG, "parse openWebviewWithTitle params error", e);
            }

        }else if (TextUtils.equals(event, "save_image")) {
            // This branch is not posted to the UI thread; saveImage only parses the parameter and
            // starts the download.
            saveImage(param);
        } else if (TextUtils.equals(event, "open_share_panel")) {
            // The page can still call the bridge after the fragment is detached, so a missing
            // activity skips opening the share panel.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> openShareFragment(param));
        }
    }

    /**
     * Sends an event with an empty parameter string.
     */
    public void notifyJs(String event){
        sendJsEvent(event,"");
    }

    public void sendJsEvent(String event, String param) {
        // Posts to the main thread, because evaluateJavascript must be called from the UI thread
        // and callers such as download callbacks may be on other threads.
        new MainThreadRunner(new MainThreadRunner.Task() {
            @Override
            public void execute() {
                callJs(event, param);
            }
        }).post();
    }

    private void callJs(String event, String param) {
        evaluateJs(event, param);
    }

    private void evaluateJs(String event, String param) {
        // Empty event names are dropped silently, before any logging or tracking.
        if(TextUtils.isEmpty(event)){
            return;
        }
        Logger2.info(TAG + event + ": "  + param);
        Analytics.getInstance().trackEvent("pf", "jsb", event, "");
        try {
            // URL-encodes the parameter so quotes inside it cannot end the single-quoted JS
            // string; '+' becomes %20 so the page can decode spaces. If encoding fails, the raw
            // value is used.
            param = URLEncoder.encode(param, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            Logger2.error(TAG + " failed to evaluateJavascript, because occur e:" + e);
        }
        // For example, event export_pdf_finish with {"id":"7"} yields
        // ChatglmOpenNativeBridge.calljs('export_pdf_finish', '%7B%22id%22%3A%227%22%7D').
        String jsCallback = "javascript:ChatglmOpenNativeBridge.calljs('"+ event +"', '" + param + "')";
        Logger2.info(TAG + event + "callJs: " + jsCallback);
        // The page's return value is not used.
        webView.getWebView().evaluateJavascript(jsCallback, result -> ignoreResult(result));
    }

    // 忽略脚本执行结果
    private static void ignoreResult(String result) {
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }


    /**
     * Safe to call repeatedly: the reference is cleared after the first dismiss, so later calls do
     * nothing.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Invoked from the denial dialog's positive button; it closes the explanation dialog and opens
     * the app's system settings page.
     */
    private void openAppSettings(View v) {
        dismissPermissionDialog();
        ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.openAppSettings();
    }

    private void cancelPermission(View v) {
        dismissPermissionDialog();
    }




    /**
     * Parses the page's request, stores the file details in fields, and either saves at once or
     * starts a permission request whose grant leads to downPDFToStorage. Parse failures are logged
     * and nothing happens.
     */
    private void exportPdf(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            fileUrl = jsonObject.optString("fileUrl");
            fileId = jsonObject.optString("id");
            fileName = jsonObject.optString("fileName", "");
            if (fileName.isEmpty()) {
                // A missing or empty fileName becomes pdf_ followed by the current time in
                // milliseconds and .pdf.
                fileName = "pdf_" + System.currentTimeMillis() + ".pdf";
            }
            if (hasStoragePermission(getActivity())) {
                saveAndSharePdf();  // 已有存储权限
            } else {
                String[] PERMISSION_PUBLIC_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The explanation dialog is shown before the system prompt and stays up until a
                // grant, the annotated method, or a denial choice closes it.
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(AnimalDialogFragment.this, "媒体权限使用说明", "请授权相册权限，以便将图片保存至相册", "tag_write_storage_permission_info");
                // The request code 1004 matches the @AfterPermissionGranted annotation, so
                // EasyPermissions calls downPDFToStorage once all requested permissions are
                // granted.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(getActivity(), REQUEST_CODE_DOWN_PDF, PERMISSION_PUBLIC_STORAGE).setRationale("请授权相册权限，以便将图片保存至相册").setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog).build());
            }
        } catch (Exception e) {
            Logger2.error(TAG + " failed to save pdf, e:" + e.getMessage());
        }
    }

    /**
     * Checks read and write storage permission only below API 29; from API 29 on it always returns
     * true, so exportPdf skips the request entirely.
     */
    private boolean hasStoragePermission(Context context) {
        String[] PERMISSION_PUBLIC_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT < 29) {
            return EasyPermissions.hasPermissions(context, PERMISSION_PUBLIC_STORAGE);
        }else{
            return true;
        }

    }

    /**
     * Called by EasyPermissions after the grant. It checks permission again before saving, so it
     * does nothing if storage access is still missing.
     */
    @AfterPermissionGranted(REQUEST_CODE_DOWN_PDF)
    public void downPDFToStorage() {
        dismissPermissionDialog();
        if (hasStoragePermission(getActivity())) {
            saveAndSharePdf();
        }
    }
    /**
     * Relies on the fields set by exportPdf. The download callback passes an id and a file Uri to
     * shareExportedPdf.
     */
    private void saveAndSharePdf() {
        DownloadUtil.downloadPdf(fileUrl, fileName, fileId,
                (id, uri) -> shareExportedPdf(id, uri));
    }

    /**
     * 通知网页导出完成，并分享已导出的PDF文件
     * 
     * @param id 下载回调返回的标识
     * @param uri 文件的Uri，为null时不分享
     */
    private void shareExportedPdf(String id, Uri uri) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Reports the fileId field saved by exportPdf, not the id passed in by the callback,
            // so the page receives the id it sent.
            jsonObject.put("id", fileId);
            sendJsEvent("export_pdf_finish", jsonObject.toString());
            // The page is told the export finished even when no file Uri came back; only the share
            // step is skipped.
            if (uri == null) {
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type comes from the original file URL; the read grant lets the receiving
            // app open the content Uri.
            String mimeType = DownloadUtil.getMimeType(fileUrl);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is skipped if the fragment has lost its activity by the time the
            // download completes.
            if (getActivity() != null) {
                startActivity(Intent.createChooser(shareIntent, "分享PDF"));
            }
        } catch (Exception e) {
            Logger2.exception(TAG, "construct export pdf params error", e);
        }
    }

    /**
     * Only closes the explanation dialog; the saving itself is started by downPDFToStorage.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        dismissPermissionDialog();
    }

    /**
     * For the PDF request, shows a dialog whose negative button just closes the explanation, and
     * whose positive button also opens app settings.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_DOWN_PDF) {
            new CustomDialog(getActivity()).build().reset().setTitle("存储权限未开启").setMessage("请授权相册权限，以便将图片保存至相册").setNegativeButton("取消", R.color.phone_code_resend, v -> cancelPermission(v)).setPositiveButton("去打开", R.color.phone_code_resend, v -> openAppSettings(v)).show();
        }
    }

    /**
     * Opens CWebviewActivity with the url, title and back flag as extras; urls rejected by
     * StringUtils.isEmptyFlag are ignored.
     */
    private void openWebview(String url, String name, boolean isback) {
        if (StringUtils.isEmptyFlag(url)) {
            return;
        }
        // Calls that ClickThrottle reports as throttled are dropped, so rapid repeated bridge
        // calls open one page instead of several.
        if (ClickThrottle.isThrottled()) {
            return;
        }

        Intent intent = new Intent(getActivity(), CWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        intent.putExtra("isdelback", isback);
        startActivity(intent);
    }

    /**
     * Builds ShareParams from the page's JSON, with pds defaulting to empty, and opens the share
     * panel. Unknown media types return without showing anything, and errors are logged.
     */
    private void openShareFragment(String param) {
        try {
            org.json.JSONObject jo = new org.json.JSONObject(param);
            String mediaType = jo.optString("mediaType");
            String pds = jo.optString("pds", "");
            ShareParams mParams = new ShareParams();
            mParams.setPds(pds);
            // "ppt" sets status "20" along with title, text, moment content and an image address
            // read from the "url" key.
            if (TextUtils.equals("ppt", mediaType)) {
                String title = jo.optString("title");
                String text = jo.optString("text");
                String momentContent = jo.optString("momentContent");
                String imageUrl = jo.optString("url");
                mParams.setStatus("20");
                mParams.setText(text);
                mParams.setTitle(title);
                mParams.setImageUr(imageUrl);
                mParams.setMomentContent(momentContent);

            } else if (TextUtils.equals("img", mediaType) || TextUtils.equals("image", mediaType)) {
                // "img" and "image" set status "16" and read the picture address from the
                // "imageUrl" key instead.
                String imageUrl = jo.optString("imageUrl");
                mParams.setStatus("16");
                mParams.setImageUr(imageUrl);
            } else {
                return;
            }
            // This runs later on the UI thread, so the fragment may have been removed in the
            // meantime; showing the panel then is skipped.
            if (!this.isAdded() || getActivity() == null) {
                return;
            }
            // The share panel is shown in the activity's fragment manager, not this dialog's child
            // manager, so it is independent of this dialog.
            AgentManagerDialogFragment.showShareFragment(getActivity().getSupportFragmentManager(), mParams);
        } catch (Exception ignored) {
            Logger2.exception(TAG, "open share panel error", ignored);
        }
    }

    /**
     * Reads imageUrl from the page's JSON, downloads the picture, and offers it in a share
     * chooser; malformed JSON is logged and nothing is downloaded.
     */
    private void saveImage(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String url = json.optString("imageUrl");

            DownloadUtil.downloadImageQuietly(url, 
                new DownloadUtil.ImageCallback() {
                    @Override
                    public void onResult(String id, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The result can arrive after the fragment has lost its activity, and in
                        // that case the chooser is not shown.
                        if (getActivity() != null) {
                            startActivity(Intent.createChooser(shareIntent, "分享图片"));
                        }
                    }
                });
        } catch (JSONException e) {
            Logger2.exception(TAG, "parse save_image params error", e);
        }
    }
}
