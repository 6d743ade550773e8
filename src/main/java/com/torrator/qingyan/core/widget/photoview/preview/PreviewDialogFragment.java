/*
 * A full-screen dialog that previews a list of image URLs in a ViewPager. It shows a dot or
 * page-number indicator, a top panel and a bottom bar of actions: save, HD download, poster,
 * recreate, share, buy VIP, AI edit and generate video. Callers pass a PreviewConfig through
 * showWithView or showWithListener, which store it in the PreviewViewModel and call showDialog.
 * onCreateView inflates and binds the reusable root, then onActivityCreated styles the window,
 * wires listeners and calls initPreview to build the indicator and pager. PreviewAnimHelper
 * reports enter and exit progress through listeners held on the view model. The dismissState,
 * dismissRequested, dismissAnimated and dismissed fields decide whether the exit-animation path or
 * the direct path closes the dialog and calls the action listener's onDismiss. The HD download
 * chains a HudImageCallback-backed Single, a file download and a gallery save, and downloadingHd
 * blocks repeat taps.
 */
package com.torrator.qingyan.core.widget.photoview.preview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;

import com.torrator.qingyan.bean.aiimage.HDDownloadInfo;
import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.DownloadUtil;
import app.util.OpenVideoEvent;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.home.NetworkUtils;
import app.home.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import imageaction.ImageActionListener;
import listener.PreviewStatusListener;
import logging.Logger2;

/**
 * 预览图片弹窗
 */
public class PreviewDialogFragment extends DialogFragment {

    // 容纳media的view，构成弹窗的根view
    public FrameLayout rootView;
    // 预览图片
    public NoTouchExceptionViewPager viewPager;
    // 上方控件的容器
    public FrameLayout topPanel;
    // 点指示器的容器
    public LinearLayout dotIndicator;
    // 选中的点
    public ImageView selectedDot;
    // 页码指示器
    public TextView pageIndicator;
    // 保存自定义view的容器
    public FrameLayout customPanel;
    /**
     * Runs the enter and exit animations and tracks the current page. It is created in initPreview
     * from currentIndex, so it is null before then, and dismissPreview checks for that.
     */
    public PreviewAnimHelper pagerHelper;
    // 当前页的索引
    public int currentIndex = 0;

    // 底部控制面板
    public LinearLayout functionArea;
    // 海报layout
    public ConstraintLayout posterLayout;
    // 重新绘制layout
    public ConstraintLayout recreateLayout;
    // 下载按钮
    public ImageView downloadIcon;
    // 超清下载按钮
    public ConstraintLayout downloadHdLayout;
    // 购买vip按钮
    public ImageView buyVipIcon;
    // 分享按钮
    public ImageView shareIcon;
    /**
     * Shown instead of the remaining-times text when the VIP type is 2 or when loadHdDownloadTimes
     * reports zero left.
     */
    public ImageView vipIcon;
    /**
     * Shows the remaining HD download count from loadHdDownloadTimes and is hidden when that count
     * is 0. For VIP type other than 2 it gets a gradient background in onCreateView.
     */
    public TextView downloadTimesText;
    /**
     * Switched between the downloading and download_hd strings by setDownloadingState.
     */
    public TextView hdDownloadText;
    /**
     * Visible only while setDownloadingState(true) is in effect, in place of hdDownloadIcon.
     */
    public ProgressBar downloadProgressBar;
    /**
     * Swapped with downloadProgressBar: visible when idle, gone while downloading.
     */
    public ImageView hdDownloadIcon;
    /**
     * Its click calls dismissPreview(true, true), the direct close that also notifies the action
     * listener.
     */
    public ImageView closeIcon;

    /**
     * Shown or hidden in onCreateView from functionConfig.showGenerateVideo, and throttled on
     * click in setupListeners.
     */
    public ConstraintLayout generateVideoLayout;

    /**
     * Shown or hidden in onCreateView from functionConfig.showAiEdit, and throttled on click in
     * setupListeners.
     */
    public ConstraintLayout aiEditLayout;

    /// 当前超清下载次数
    public int hdDownloadTimes = 0;
    // 防止重复点击
    public boolean downloadingHd;
    // 查看是否需要请求更多
    public boolean hasRequestedMore = false;
    /**
     * Holds the PreviewConfig, the source view, the preloaded drawable and the enter, exit and
     * long-click listeners that other components call back. It is created once in the constructor
     * and released in onDismiss.
     */
    public PreviewViewModel viewModel;

    public boolean statusBarVisible = true;
    // 隐藏和显示弹窗的状态
    public Boolean dismissState;
    /**
     * Set true by onDismiss and reset to false by onCreateView on a fresh show. dismissPreview
     * ignores calls while it is true.
     */
    public boolean dismissed;
    /**
     * True only when dismissPreview closes the dialog directly instead of through the exit
     * animation. onDismiss calls the action listener only in that case, and onExit returns early
     * when it is set.
     */
    public boolean dismissRequested;
    /**
     * Holds dismissPreview's fromUser argument, and both onDismiss and onExit require it before
     * calling the action listener's onDismiss. Its true default means an exit animation started
     * elsewhere still notifies the listener.
     */
    public boolean dismissAnimated = true;
    /**
     * Set just before showNow and cleared in onDismiss. While it is set, showDialog reinitialises
     * the existing view instead of showing the fragment again.
     */
    public boolean showPending;
    /**
     * Subscription of the running HD download chain. onDetach disposes it, which cancels the
     * request and suppresses the success and error handlers.
     */
    public Disposable downloadDisposable;

    /**
     * The explanation dialog shown before a storage permission request. It is closed and nulled
     * when the permission result arrives.
     */
    public PermissionsDescriptionDialogFragment permissionDialog;

    /**
     * Replaced by a new PreviewPagerAdapter each time setupViewPager runs.
     */
    public PreviewPagerAdapter adapter;

    /**
     * Kept so a later setupViewPager can remove the old listener before adding a new one. Without
     * that, every reinitialisation would add one more listener and repeat each callback.
     */
    private ViewPager.OnPageChangeListener pagerPageListener;

    /**
     * Not cancelable, so the dialog does not close itself on back or outside taps. The back key is
     * handled by the key listener set in onResume. Each fragment gets its own PreviewViewModel.
     */
    public PreviewDialogFragment() {
        this.setCancelable(false);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        this.viewModel = new PreviewViewModel();
    }

    // 设置页面指示器的样式
    public final void setupDotIndicator() {
        // A null URL list counts as size 0, so no dots are built.
        List<String> imageList = viewModel.config.imageUrls;
        int size = imageList == null ? 0 : imageList.size();
        // Dots are built only for indicatorType 0 with between 2 and maxDotCount images. In every
        // other case with more than one image the page text is refreshed instead. Example: 12
        // images with a maxDotCount of 9 skip the dots and call updatePageText.
        if (size < 2 || size > viewModel.config.maxDotCount || viewModel.config.indicatorType != 0) {
            if (size > 1) {
                updatePageText();
            }
            return;
        }
        // Cleared first so a repeated call does not append a second row of dots.
        dotIndicator.removeAllViews();
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The selected dot is tinted only when its configured colour differs from opaque white.
        // SRC_OVER draws the colour over the drawable.
        if (viewModel.config.selectedDotColor != 0xffffffff) {
            Drawable current = selectedDot.getDrawable();
            GradientDrawable dot;
            if (current instanceof GradientDrawable) {
                dot = (GradientDrawable) current;
            } else {
                // Falls back to the selected_dot resource when the ImageView holds a drawable that
                // is not a GradientDrawable.
                dot = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.selected_dot);
            }
            Objects.requireNonNull(dot).setColorFilter(viewModel.config.selectedDotColor, PorterDuff.Mode.SRC_OVER);
            selectedDot.setImageDrawable(dot);
        }

        // The 8 dp gap is used as the right margin between dots and again by moveSelectedDot to
        // place the selected dot.
        int margin = ScreenUtils.dp2px(context, 8);
        ImageView dot;
        for (int i = 0; i < size; i++) {
            dot = new AppCompatImageView(context);
            // Each dot gets its own drawable instance. When normalDotColor equals 0xffaaaaaa the
            // drawable is left untinted.
            final GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context,
                    R.drawable.no_selected_dot);
            if (viewModel.config.normalDotColor != 0xffaaaaaa) {
                Objects.requireNonNull(gradientDrawable).setColorFilter(viewModel.config.normalDotColor, PorterDuff.Mode.SRC_OVER);
            }
            dot.setImageDrawable(gradientDrawable);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The last dot has no right margin, so the row ends at its final dot.
            if (i == size - 1) {
                params.rightMargin = 0;
            } else {
                params.rightMargin = margin;
            }
            dot.setLayoutParams(params);

            dotIndicator.addView(dot);
        }
        // Posted so it runs after layout, when the dots have real x positions and widths to place
        // the selected dot against.
        dotIndicator.post(() -> moveSelectedDot(margin));
    }

    // 初始化viewpager
    public final void setupViewPager() {
        // Scrolling stays off until the enter animation's onEnd turns it on.
        viewPager.setScrollEnabled(false);
        // Alternates between view_pager_id and view_pager_id_next on every call, so a rebuilt
        // pager never keeps its previous id.
        if (viewPager.getId() == R.id.view_pager_id) {
            viewPager.setId(R.id.view_pager_id_next);
        } else {
            viewPager.setId(R.id.view_pager_id);
        }

        // A fresh adapter is bound to the current pagerHelper and view model, so setupViewPager
        // must run after initPreview has created the helper.
        adapter = new PreviewPagerAdapter(pagerHelper, viewModel, this);
        if (pagerPageListener != null) {
            viewPager.removeOnPageChangeListener(pagerPageListener);
        }
        pagerPageListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll callbacks are forwarded unchanged to the optional page-change listener in
                // the config.
                if (viewModel.config.pageChangeListener != null) {
                    viewModel.config.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (viewModel.config.pageChangeListener != null) {
                    viewModel.config.pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // When offline, the method returns here. The previous page is not reset and
                // no listener is told, but currentIndex follows the shown page.
                if (!NetworkUtils.isNetworkConnected(AppContext.getInstance().getContext())) {
                    ToastUtils.showToastAsync("网络错误，请检查网络设置");
                    currentIndex = position;
                    pagerHelper.setCurrentIndex(position);
                    return;
                }
                // 滑动前先重置前一个图片
                View preview = viewPager.findViewWithTag(currentIndex);
                // Pages are tagged with their index, so looking up the old currentIndex finds the
                // page being left, whose zoom is reset before the index moves.
                if (preview != null) {
                    PhotoView previewImageView = preview.findViewById(R.id.photoView);
                    if (previewImageView != null) {
                        previewImageView.resetZoom();
                    }
                }

                // 滑动到下一张图片，移动点指示器
                if (dotIndicator.getVisibility() == View.VISIBLE) {
                    View child1 = dotIndicator.getChildAt(0);
                    View child2 = dotIndicator.getChildAt(1);
                    if (child1 != null && child2 != null) {
                        // The pitch is measured from the first two dots' x positions. Example:
                        // dots at x 0 and 30 px put the selected dot at translationX 90 for
                        // position 3.
                        float distance = child2.getX() - child1.getX();
                        selectedDot.setTranslationX(position * distance);
                    }
                }
                // Updated before the page text and the config listener run, so both see the new
                // page.
                currentIndex = position;
                pagerHelper.setCurrentIndex(position);
                //更新TextView样式
                if (pageIndicator.getVisibility() == View.VISIBLE) {
                    updatePageText();
                }
                if (viewModel.config.pageChangeListener != null) {
                    viewModel.config.pageChangeListener.onPageSelected(position);
                }

                // The trigger is three pages before the end: with 10 URLs it fires at position 7.
                if (viewModel.config.loadMoreEnabled &&
                        position == viewModel.config.imageUrls.size() - 3 && !hasRequestedMore) {
                    // 暂未处理加载更多
                }
                // Any completed page change while online shows the top panel again.
                setTopPanelVisible(true);
            }
        };
        viewPager.addOnPageChangeListener(pagerPageListener);

        viewPager.setAdapter(adapter);
        // The pager opens on currentIndex, which initPreview set from the config's initialIndex.
        viewPager.setCurrentItem(currentIndex);
        if (viewModel.config.loadMoreEnabled
                && currentIndex >= viewModel.config.imageUrls.size() - 3
                && !hasRequestedMore) {
            // 暂未处理加载更多
        }
    }

    // 移动选中的点
    private void moveSelectedDot(int margin) {
        // Needs at least one laid-out dot. It is only posted by setupDotIndicator after two or
        // more dots have been added.
        View child1 = dotIndicator.getChildAt(0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedDot.getLayoutParams();
        // The selected dot's base position is the first dot's x, and whole pitches are added on
        // top of that as translation.
        layoutParams.leftMargin = (int) child1.getX();
        selectedDot.setLayoutParams(layoutParams);
        // The offset is index × (margin + dot width). Example: a 24 px margin, 18 px dots and
        // index 2 give 84 px. onPageSelected measures the same pitch from the dot positions
        // instead.
        float x = currentIndex * margin + child1.getWidth() * currentIndex;
        selectedDot.setTranslationX(x);
    }

    public final void prepareShow() {
    }

    /**
     * 刷新页码指示器
     */
    public final void updatePageText() {
        // Skipped when ActivityChecker reports the activity released, because getString below
        // needs an attached fragment.
        if (ActivityChecker.isReleased(getActivity())) {
            return;
        }
        //更新TextView样式
        List<String> imageList = viewModel.config.imageUrls;
        int imageSize = imageList == null ? 0 : imageList.size();
        // The page number is one-based: index 0 of 5 images is formatted with 1 and 5.
        pageIndicator.setText(getString(R.string.page_indicator, currentIndex + 1, imageSize));
    }

    public void setTopPanelVisible(boolean show) {
        if (show) {
            topPanel.setVisibility(View.VISIBLE);
        } else {
            topPanel.setVisibility(View.GONE);
        }
    }

    public void hideBuyVipIcon() {
        buyVipIcon.setVisibility(View.GONE);
    }

    /**
     * 关闭预览页面
     */
    public void dismissPreview(boolean fromUser, boolean withAnimation) {
        // Ignored while a close is already under way (dismissState set), after onDismiss, or
        // before the lifecycle reaches CREATED.
        if (dismissState != null || dismissed || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        dismissState = true;
        // fromUser decides whether the action listener's onDismiss is called later, in onDismiss
        // or in onExit.
        dismissAnimated = fromUser;
        dismissRequested = false;
        // With no helper, or when withAnimation is true, the dialog is dismissed directly, and
        // onDismiss plays its own fade-and-shrink. Otherwise the exit animation runs and its
        // onExit closes the dialog. When startExitAnim returns false the dialog is again dismissed
        // directly.
        if (pagerHelper == null || withAnimation) {
            dismissRequested = true;
            dismissAllowingStateLoss();
        } else if (!pagerHelper.startExitAnim()) {
            dismissRequested = true;
            dismissAllowingStateLoss();
        }
    }

    /**
     * 设置下载状态
     */
    public final void setDownloadingState(boolean isDownloading) {
        // Returns without a context because getString needs one, for example when a download ends
        // after detach.
        if (getContext() == null) {
            return;
        }

        if (isDownloading) {
            hdDownloadText.setText(getString(R.string.downloading));
            downloadProgressBar.setVisibility(View.VISIBLE);
            hdDownloadIcon.setVisibility(View.GONE);
            // Half alpha only marks the button as busy. The downloadingHd flag is what actually
            // blocks repeat taps.
            downloadHdLayout.setAlpha(0.5f);
        } else {
            hdDownloadText.setText(getString(R.string.download_hd));
            downloadProgressBar.setVisibility(View.GONE);
            hdDownloadIcon.setVisibility(View.VISIBLE);
            downloadHdLayout.setAlpha(1f);
        }
    }

    /**
     * 关闭权限提示弹窗
     */
    public final void dismissPermissionDialog() {
        // Nulling the reference lets the next permission request show a fresh dialog.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * 开始下载4k图片
     */
    public final void startHdDownload() {
        // This is the repeat-tap guard. It is cleared by onDownloadSuccess, onDownloadError and
        // onDetach.
        if (downloadingHd) {
            ToastUtils.showToastAsync("超清下载过程中，超清下载不可再次点击");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(
                AppContext.getInstance().getContext())) {
            ToastUtils.showToastAsync("网络错误，请检查网络设置");
            return;
        }

        // With an empty URL list nothing starts, and the flag and busy state are only set once a
        // request is actually made.
        if (!CollectionUtils.isEmpty(viewModel.config.imageUrls)) {
            setDownloadingState(true);
            downloadingHd = true;
            // The request body holds the current image URL, the conversation and history ids from
            // chatInfo, and scale 4. JSON errors are swallowed, so the body keeps whatever keys
            // were already added.
            JSONObject imgParams = new JSONObject();
            try {
                imgParams.put("image_url", viewModel.config.imageUrls.get(currentIndex));
                imgParams.put("conversation_id",
                        viewModel.config.chatInfo.getConversationId());
                imgParams.put("history_id",
                        viewModel.config.chatInfo.getHistoryId());
                imgParams.put("scale", 4);
            } catch (Exception ignored) {

            }
            // HudImageCallback emits the HD URL, DownloadUtil turns it into a File and String
            // pair, and downloadFile saves that to the gallery. The 30 second timeout covers the
            // whole upstream chain and sends a TimeoutException to onDownloadError. Work starts on
            // the io scheduler and results are handled on the main thread.
            downloadDisposable =
                    createHudImageSingle(imgParams)
                            .flatMap(url -> DownloadUtil.createOriginImageSingle(url))
                            .flatMap(downloadInfo -> downloadFile(downloadInfo))
                            .timeout(30, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(uri -> onDownloadSuccess(uri), throwable -> onDownloadError(throwable));
        }
    }

    /**
     * A sticky main-thread EventBus subscriber, registered in onResume and removed in onPause.
     * Because it is sticky, the last posted event is delivered again on each register. Only the
     * name open_vip_sucess hides the buy-VIP icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOpenVipEvent(final OpenVideoEvent openVideoEvent) {
        if (TextUtils.isEmpty(openVideoEvent.getName())) {
            return;
        }
        if (openVideoEvent.getName().equals("open_vip_sucess")) {
            //开通vip成功
            buyVipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 创建源图保存至相册的Single
     */
    public static SingleSource<Uri> downloadFile(Pair<File, String> downloadInfo) {
        // Uses the application context from AppContext, not the fragment's context, and passes the
        // pair's String and File in that order.
        return DownloadUtil.saveImageToGalleryRx(AppContext.getInstance().getContext(), downloadInfo.second, downloadInfo.first);
    }

    /**
     * 绑定视图元素
     */
    public final void bindViews() {
        // Needs rootView to be inflated first. onCreateView calls it only when the root is first
        // created, because the root is reused afterwards.
        viewPager = rootView.findViewById(R.id.viewpager);
        topPanel = rootView.findViewById(R.id.topPanel);
        dotIndicator = rootView.findViewById(R.id.ll_dot_indicator_photo_preview);
        selectedDot = rootView.findViewById(R.id.iv_select_dot_photo_preview);
        pageIndicator = rootView.findViewById(R.id.tv_text_indicator_photo_preview);
        customPanel = rootView.findViewById(R.id.fl_custom);

        downloadIcon = rootView.findViewById(R.id.iv_download);
        functionArea = rootView.findViewById(R.id.ll_function_area);
        posterLayout = rootView.findViewById(R.id.ll_paper);
        recreateLayout = rootView.findViewById(R.id.ll_recreate);
        generateVideoLayout = rootView.findViewById(R.id.clGenerateVideo);
        aiEditLayout  =  rootView.findViewById(R.id.clAIEdit);
        downloadHdLayout = rootView.findViewById(R.id.clDownloadHD);
        buyVipIcon = rootView.findViewById(R.id.ivBuyVip);
        shareIcon = rootView.findViewById(R.id.iv_share);
        vipIcon = rootView.findViewById(R.id.ivVip);
        downloadTimesText = rootView.findViewById(R.id.tvDownloadTimes);
        hdDownloadText = rootView.findViewById(R.id.tvHdDownload);
        downloadProgressBar = rootView.findViewById(R.id.progressBar);
        hdDownloadIcon = rootView.findViewById(R.id.iv4k);
        closeIcon = rootView.findViewById(R.id.ivClose);
    }

    /**
     * 获取超清下载次数
     */
    public final void loadHdDownloadTimes() {
        // Called from initPreview and after each HD attempt by HudImageCallback when the VIP type
        // is not 2.
        AMServer.getHdDownloadTimes(new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                onTimesLoaded((HDDownloadInfo) result);
            }

            public void onTimesLoaded(HDDownloadInfo info) {
                // The response can arrive after the fragment has detached, and this check keeps it
                // from touching views or calling getString then.
                if (PreviewDialogFragment.this.getContext() == null) {
                    return;
                }
                hdDownloadTimes = info.getOverCount();
                // Zero remaining hides the count and shows the VIP icon. Example: an overCount of
                // 3 shows the times string formatted with 3 and hides the icon.
                if (hdDownloadTimes == 0) {
                    downloadTimesText.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    downloadTimesText.setText(PreviewDialogFragment.this.getString(R.string.times, hdDownloadTimes));
                    downloadTimesText.setVisibility(View.VISIBLE);
                    vipIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                // A failure is only logged, so the previously shown count and hdDownloadTimes are
                // left unchanged.
                Logger2.d("PreviewDialogFragment", "getHdDownloadTimes failed errorCode:" + errorCode + "errorMsg:" + errorMsg);
            }
        });
    }

    /**
     * 处理下载完成事件
     */
    private void onDownloadSuccess(Uri uri) {
        // Clears the guard and restores the HD button so another download can start.
        ToastUtils.showToastOnMain(getActivity(), "下载成功，已保存至本地相册");
        downloadingHd = false;
        setDownloadingState(false);
    }

    /**
     * 处理下载错误事件
     */
    private void onDownloadError(Throwable throwable) {
        // A TimeoutException comes from the chain's 30 second timeout. An HdDownloadException
        // carries the server message for code 10001. Anything else gets the generic retry toast.
        if (throwable instanceof TimeoutException) {
            ToastUtils.showToastAsync("网络请求超时");
        } else if (throwable instanceof HdDownloadException) {
            ToastUtils.showToastAsync(throwable.getMessage());
        } else {
            ToastUtils.showToastOnMain(getActivity(), "下载失败，请重试");
        }
        downloadingHd = false;
        setDownloadingState(false);
    }

    public final Single<String> createHudImageSingle(JSONObject imgParams) {
        // Every subscription sends a new getHudImg request, and HudImageCallback completes the
        // emitter.
        return Single.create(emitter -> {
            this.requestHudImage(imgParams, emitter);
        });
    }

    private void requestHudImage(JSONObject imgParams, SingleEmitter<String> emitter) {
        AMServer.getHudImg(imgParams, new HudImageCallback(this, emitter));
    }

    public final void initPreview() {
        // The order matters. pagerHelper must exist before setupViewPager hands it to the adapter,
        // and currentIndex must be set before the helper is built from it.
        currentIndex = viewModel.config.initialIndex;
        pagerHelper = new PreviewAnimHelper(this, currentIndex);
        // 重置下载状态
        setDownloadingState(false);

        // All indicators start hidden, and refreshIndicatorVisibility then shows the dots or the
        // page text according to the config.
        dotIndicator.setVisibility(View.GONE);
        selectedDot.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        topPanel.setVisibility(View.VISIBLE);

        // 页面指示器样式更新
        refreshIndicatorVisibility();
        // 设置指示器
        setupDotIndicator();
        // 设置viewpager
        setupViewPager();

        // 获取超清下载次数
        if (viewModel.config.functionConfig.showDownloadHd() && AppConfig.getInstance().getVipType() != 2) {
            // The count is fetched only when HD download is enabled and the VIP type is not 2, the
            // same condition under which onCreateView shows the count text.
            loadHdDownloadTimes();
        }
    }

    /**
     * 判断Activity窗口是否为全屏
     */
    public boolean isFullscreen() {
        // Reads FLAG_FULLSCREEN from the host activity's window. With no activity or window it
        // reports true.
        Activity act = getActivity();
        if (act != null && act.getWindow() != null) {
            return (act.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        return true;
    }

    /**
     * 判断Activity是否设置了浅色状态栏
     */
    public final boolean isImmersiveFlagSetOnDecor() {
        // Reports whether the activity decor has SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. With no
        // activity, window or decor it reports false.
        Activity act = getActivity();
        if (act != null && act.getWindow() != null) {
            View decor = act.getWindow().getDecorView();
            if (decor == null) return false;
            return (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // On restore only super runs, skipping window setup, listeners and initPreview.
        // onCreateView has already requested a dismiss in that case.
        if (savedInstanceState != null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // The preview also covers the display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Set before super so the preview also draws into the display cutout area.
                window.getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
            // super receives null, so no saved dialog state is restored.
            super.onActivityCreated(null);
            // Read before the dialog's window is changed. The host activity's own setting decides
            // the emulated fullscreen below.
            boolean prevFullscreenFlag = isFullscreen();
            // The background and both system bars are transparent. With dimAmount 0,
            // FLAG_DIM_BEHIND adds no visible dimming.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
            window.setNavigationBarColor(0x00000000);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0f;
            params.flags |= android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // 当前flag如果为空，则根据window之前的属性模拟全屏属性
            if (viewModel.config.fullscreen == null) {
                if (prevFullscreenFlag) {
                    params.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    params.flags |= android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                }
            }
            // The window fills the whole screen in both directions.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            // These layout flags let content draw behind the status and navigation bars. The
            // status bar itself is hidden only when emulating a fullscreen host.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            if (viewModel.config.fullscreen == null && prevFullscreenFlag) {
                uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            View decor = window.getDecorView();
            decor.setSystemUiVisibility(uiFlags);
            // Zero padding lets the content reach the screen edges.
            decor.setPadding(0, 0, 0, 0);

            // Listeners are wired before initPreview builds the helper and the pager. showDialog
            // runs the same two calls in the opposite order when it reuses a live view.
            setupListeners();
            initPreview();
        } else {
            // Without a dialog window, only super runs and the preview is not initialised.
            super.onActivityCreated(null);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and reused across view recreation. onDestroyView detaches it
        // from its old parent so it can be returned again.
        if (rootView == null) {
            // Inflated with no parent, which is why the InflateParams lint check is suppressed.
            rootView = (FrameLayout) inflater.inflate(R.layout.view_preview_root, null);
            bindViews();
        }

        // Each optional action's visibility is refreshed on every onCreateView from
        // functionConfig.
        if (viewModel.config.functionConfig.showPoster()) {
            posterLayout.setVisibility(View.VISIBLE);
        } else {
            posterLayout.setVisibility(View.GONE);
        }

        // Buy VIP needs both the config flag and a VIP type other than 2.
        if (viewModel.config.functionConfig.showBuyVip()) {
            if (AppConfig.getInstance().getVipType() != 2) {
                buyVipIcon.setVisibility(View.VISIBLE);
            } else {
                buyVipIcon.setVisibility(View.GONE);
            }
        } else {
            buyVipIcon.setVisibility(View.GONE);
        }

        if (viewModel.config.functionConfig.showRecreate()) {
            recreateLayout.setVisibility(View.VISIBLE);
        } else {
            recreateLayout.setVisibility(View.GONE);
        }

        if (viewModel.config.functionConfig.showShare()) {
            shareIcon.setVisibility(View.VISIBLE);
        } else {
            shareIcon.setVisibility(View.GONE);
        }

        if (viewModel.config.functionConfig.showAiEdit()) {
            aiEditLayout.setVisibility(View.VISIBLE);
        } else {
            aiEditLayout.setVisibility(View.GONE);
        }

        if (viewModel.config.functionConfig.showGenerateVideo()) {
            generateVideoLayout.setVisibility(View.VISIBLE);
        } else {
            generateVideoLayout.setVisibility(View.GONE);
        }

        // For VIP type 2 the VIP icon replaces the count. Otherwise the count text gets a
        // left-to-right four-colour gradient background.
        if (viewModel.config.functionConfig.showDownloadHd()) {
            downloadHdLayout.setVisibility(View.VISIBLE);
            if (AppConfig.getInstance().getVipType() == 2) {
                vipIcon.setVisibility(View.VISIBLE);
                downloadTimesText.setVisibility(View.GONE);
            } else {
                vipIcon.setVisibility(View.GONE);
                int[] colors = new int[]{
                        getResources().getColor(R.color.vip_btn_bg_gradient1),
                        getResources().getColor(R.color.vip_btn_bg_gradient2),
                        getResources().getColor(R.color.vip_btn_bg_gradient3),
                        getResources().getColor(R.color.vip_btn_bg_gradient4),
                };
                int cornerNormal = ScreenUtils.dp2px(vipIcon.getContext(), 4.0F);
                int cornerSmall = ScreenUtils.dp2px(vipIcon.getContext(), 1.0F);
                GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                // The radii are x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left: 4 dp on every corner except a 1 dp bottom-left.
                background.setCornerRadii(new float[]{cornerNormal, cornerNormal, cornerNormal, cornerNormal,
                        cornerNormal, cornerNormal, cornerSmall, cornerSmall});
                downloadTimesText.setBackground(background);
            }
        } else {
            downloadHdLayout.setVisibility(View.GONE);
        }
        // A fresh show resets dismissed. A restored instance, or one whose view was destroyed
        // without a close (dismissState false from onDestroyView), is dismissed at once. With
        // dismissState true a close is already running and nothing is done.
        if(dismissState == null && savedInstanceState == null){
            dismissed = false;
        }else if(savedInstanceState != null || !dismissState){
            dismissAllowingStateLoss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Custom views are cleared and the reusable root is removed from its parent so a later
        // onCreateView can attach it again.
        customPanel.removeAllViews();
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Marks that the view went away without a close. onCreateView then dismisses, and onExit
        // returns early.
        if (dismissState == null) {
            dismissState = false;
        }
    }

    @Override
    public void onDetach() {
        // Detaching cancels any running HD download with a toast and clears the guard, so the
        // subscriber's handlers are not delivered afterwards.
        downloadingHd = false;
        if (downloadDisposable != null
                && !downloadDisposable.isDisposed()) {
            ToastUtils.showToastAsync("4k图片下载已取消");
            downloadDisposable.dispose();
        }
        super.onDetach();
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Resets the close state: dismissState goes back to null, a pending show is cleared and
        // dismissed is set.
        dismissState = null;
        showPending = false;
        dismissed = true;

        ImageActionListener listener = viewModel.config.actionListener;
        // Only a direct close from dismissPreview with fromUser true calls the listener here. A
        // close through the exit animation calls it from onExit instead.
        if (listener != null && dismissRequested && dismissAnimated) {
            listener.onDismiss();
        }
        // The view model is released before the closing animation starts.
        viewModel.release();
        // A 300 ms accelerating fade and shrink toward the centre of the decor view.
        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setInterpolator(new AccelerateInterpolator());
        Animation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new AccelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(scale);
        animationSet.setDuration(300);

        // Assumes the dialog and its window still exist when onDismiss runs.
        getDialog().getWindow().getDecorView().startAnimation(animationSet);

        // super.onDismiss is delayed by the animation's duration so the window stays until the
        // animation ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreviewDialogFragment.super.onDismiss(dialog);
            }
        }, animationSet.getDuration());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register in onResume, so the VIP subscriber is only active while
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the explanation dialog, then lets EasyPermissions dispatch the result to this
        // fragment.
        dismissPermissionDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume, matching the unregister in onPause.
        EventBus.getDefault().register(this);

        // 处理返回按钮的关闭事件
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog is not cancelable, so this listener handles back. It acts on key-up only,
            // consumes the key and calls dismiss directly, bypassing dismissPreview and its exit
            // animation.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 加载预览图片
     */
    public final void bindPreviewImage(ImageView imageView) {
        // Nothing is loaded without an imageLoader. A null list or an out-of-range initialIndex
        // still calls the loader, with a null URL.
        if (viewModel.config.imageLoader == null) {
            return;
        }
        int currIndex = viewModel.config.initialIndex;
        List<String> list = viewModel.config.imageUrls;
        if (list != null && currIndex < list.size() && currIndex >= 0) {
            viewModel.config.imageLoader.loadImage(currIndex,
                    viewModel.config.imageUrls.get(currIndex), imageView);
        } else {
            viewModel.config.imageLoader.loadImage(currIndex,
                    null, imageView);
        }
    }

    /**
     * 长按图片的处理
     *
     * @return 始终返回false，不做处理
     */
    private boolean handleLongClick(int position, ImageView item) {
        return false;
    }

    private void onImageDrawableLoaded(Drawable drawable) {
        // The preloaded drawable is stored on the view model and forwarded to a registered load
        // listener.
        viewModel.previewDrawable = drawable;
        if (viewModel.drawableLoadListener != null) {
            viewModel.drawableLoadListener.onDrawableLoaded(drawable);
        }

    }

    /**
     * 切换上方控件的显示状态
     */
    public void toggleTopPanel() {
        if (topPanel.getVisibility() == View.VISIBLE) {
            topPanel.setVisibility(View.GONE);
        } else {
            topPanel.setVisibility(View.VISIBLE);
        }
    }

    public void applySystemUi(boolean forceUserIntent) {
        // Does nothing when the config sets no fullscreen value, or when the activity already
        // matches that value.
        if (viewModel.config.fullscreen == null) {
            return;
        }
        if (isFullscreen() == viewModel.config.fullscreen) {
            return;
        }
        Dialog host = getDialog();
        if (host == null) return;
        Window window = host.getWindow();
        if (window == null) return;
        // forceUserIntent applies the configured value, and otherwise the activity's current state
        // is followed. Example: config true and a non-fullscreen activity with forceUserIntent
        // false clears FLAG_FULLSCREEN and adds FLAG_FORCE_NOT_FULLSCREEN. Entering fullscreen
        // also sets SYSTEM_UI_FLAG_FULLSCREEN on the decor.
        if (forceUserIntent) {
            // 根据配置调整状态
            if (viewModel.config.fullscreen) {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else {
            // 跟随Activity的属性调整
            if (isFullscreen()) {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }

    }

    /**
     * 设置浅色状态栏
     */
    public final void setImmersiveFlag() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) return;
        View decor = window.getDecorView();
        // Adds the light status bar flag to the dialog decor while keeping the flags already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 设置用户交互监听
     */
    public final void setupListeners() {
        // The enter and exit listeners are stored on the view model for PreviewAnimHelper to call.
        viewModel.enterListener = new PreviewAnimHelper.EnterListener() {
            @Override
            public void onRunning() {
                // Copies a light status bar from the activity onto the dialog only when fullscreen
                // is explicitly true.
                if (Boolean.TRUE.equals(viewModel.config.fullscreen)
                        && isImmersiveFlagSetOnDecor()) {
                    setImmersiveFlag();
                }

                // applyUiOnEnterStart chooses whether system UI is applied while the enter
                // animation runs or when it ends. Exactly one of onRunning and onEnd applies it.
                if (viewModel.config.applyUiOnEnterStart) {
                    applySystemUi(true);
                }
            }

            @Override
            public void onEnd() {
                if (!viewModel.config.applyUiOnEnterStart) {
                    applySystemUi(true);
                }
                refreshIndicatorVisibility();
                // Paging and the bottom bar become available only once the enter animation has
                // finished.
                viewPager.setScrollEnabled(true);
                functionArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                viewPager.setScrollEnabled(false);
            }
        };
        viewModel.exitListener = new PreviewAnimHelper.ExitListener() {

            @Override
            public void onRunning() {
                // The bottom bar is hidden as soon as the exit animation runs, and again in
                // onExit.
                functionArea.setVisibility(View.GONE); //隐藏底部按钮
                if (isImmersiveFlagSetOnDecor()) {
                    setImmersiveFlag();
                }
                // Same pairing as on enter: applyUiOnExitStart chooses between onRunning and
                // onExit, and applySystemUi(false) follows the activity's state.
                if (viewModel.config.applyUiOnExitStart) {
                    applySystemUi(false);
                }

            }

            @Override
            public void onExit() {
                // 底部功能区消失
                if (!viewModel.config.applyUiOnExitStart) {
                    applySystemUi(false);
                }
                viewPager.setScrollEnabled(true);
                functionArea.setVisibility(View.GONE);
                // Returns when a direct dismiss is already in progress or the view was destroyed.
                // This path does not set dismissRequested.
                if (dismissState != null && (!dismissState || dismissRequested)) {
                    return;
                }
                // 隐藏，并且执行回调
                dismissState = true;
                ImageActionListener listener = viewModel.config.actionListener;
                dismissAllowingStateLoss();
                // dismissAnimated is false only after dismissPreview(false, …), which keeps the
                // listener silent for that close.
                if (listener != null && dismissAnimated) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onStart() {
                refreshIndicatorVisibility();
                viewPager.setScrollEnabled(false);
            }
        };

        // 长按处理
        viewModel.longClickListener = (position, imageView) -> handleLongClick(position, imageView);

        // 下载监听
        downloadIcon.setOnClickListener(this::onDownloadClicked);

        // 海报
        posterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is tracked with the current image URL before anything else happens.
                Map<String, String> ctInfo = new HashMap<>();
                ctInfo.put("ct", "preview_image_poster");
                ctInfo.put("ctvl",
                        viewModel.config.imageUrls
                                .get(currentIndex));
                Analytics.getInstance()
                        .trackClickWithParams("detail", ctInfo);

                boolean infoExists = false;
                if (viewModel != null
                        && viewModel.config != null
                        && !CollectionUtils.isEmpty(viewModel.config.imageUrls)) {
                    infoExists = true;
                }
                if (!infoExists) {
                    return;
                }

                // Opens ImageEditPageActivity by class name, passing a URL built from webBaseUrl,
                // the path imageAddText and three query values. It also sets the hideBack extra to
                // true.
                String assistantId = viewModel.config.chatInfo.getAssistantId();

                Intent intent = new Intent();
                intent.setClassName(getActivity().getPackageName(),
                        "com.torrator.qingyan.ImageEditPageActivity");
                // Uri.encode escapes each query value. Example: a prompt containing a space is
                // sent with %20 in its place.
                String url = AppConfig.getInstance().webBaseUrl
                        + "imageAddText"
                        + "?prompt=" + Uri.encode(viewModel.config.prompt)
                        + "&imgUrl=" + Uri.encode(viewModel.config.imageUrls
                        .get(currentIndex))
                        + "&assistantId=" + Uri.encode(assistantId);
                intent.putExtra("url", url);
                intent.putExtra("hideBack", true);
                getActivity().startActivity(intent);
            }
        });

        // 分享点击事件
        ViewExtensionsKt.throttleClick(shareIcon, 1000L, v -> onShareClicked(v));

        // Uses dismissPreview(true, true), the direct close with fromUser true, so onDismiss calls
        // the action listener.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPreview(true, true);
            }
        });

        // These handlers return Unit, as null, to match the Kotlin function type that
        // throttleClick takes, and 1000 ms is passed as its interval.
        ViewExtensionsKt.throttleClick(recreateLayout, 1000L, v -> onRecreateClicked(v));

        // 购买vip
        ViewExtensionsKt.throttleClick(buyVipIcon, 1000L, v -> onBuyVipClicked(v));

        // 下载超清
        ViewExtensionsKt.throttleClick(downloadHdLayout, 1000L, v -> onDownload4kClicked(v));

        // AI编辑
        ViewExtensionsKt.throttleClick(aiEditLayout, 1000L, v -> onAiEditClicked(v));

        // 生成视频
        ViewExtensionsKt.throttleClick(generateVideoLayout, 1000L, v -> onGenerateVideoClicked(v));

    }

    /**
     * 刷新页面指示器
     */
    public final void refreshIndicatorVisibility() {
        List<String> imageList = viewModel.config.imageUrls;
        int imageSize = imageList == null ? 0 : imageList.size();
        // indicatorType 2 hides everything. Type 0 shows dots for 2 to maxDotCount images. Type 1
        // shows page text for more than one image. Example: type 0 with 1 image, or with more than
        // maxDotCount, hides all three. Any other type leaves visibility unchanged.
        if (2 == viewModel.config.indicatorType) {
            dotIndicator.setVisibility(View.GONE);
            selectedDot.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        } else if (viewModel.config.indicatorType == 0) {
            if (imageSize > 1 && imageSize <= viewModel.config.maxDotCount) {
                dotIndicator.setVisibility(View.VISIBLE);
                selectedDot.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.GONE);
            } else {
                dotIndicator.setVisibility(View.GONE);
                selectedDot.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
            }
        } else if (1 == viewModel.config.indicatorType) {
            //默认显示index/size格式
            if (imageSize > 1) {
                dotIndicator.setVisibility(View.GONE);
                selectedDot.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.VISIBLE);
            } else {
                dotIndicator.setVisibility(View.GONE);
                selectedDot.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 下载按钮点击事件
     */
    private void onDownloadClicked(View v) {
        // Tracks the current URL and index, plus the image id when imageIds is long enough to have
        // one at currentIndex.
        Map<String, String> ctInfo = new HashMap<>();
        ctInfo.put("ct", "preview_image_download");
        ctInfo.put("ctvl", viewModel.config.imageUrls
                .get(currentIndex));
        ctInfo.put("ctnm", "" + currentIndex);
        if (viewModel.config.imageIds.size()
                > currentIndex) {
            ctInfo.put("ctid", viewModel.config.imageIds
                    .get(currentIndex));
        }
        Analytics.getInstance()
                .trackClickWithParams("detail", ctInfo);

        // Offline, only a toast is shown and no permission is requested.
        if (!NetworkUtils.isNetworkConnected(
                AppContext.getInstance().getContext())) {
            ToastUtils.showToastAsync("网络错误，请检查网络设置");
            return;
        }

        // 是否拥有写入内部存储权限
        if (hasStoragePermission(getActivity())) {
            // 执行下载动作
            boolean infoExists = false;
            // With permission, the current image is saved quietly, and the outcome is reported
            // through onImageSaved.
            if (viewModel != null) {
                PreviewConfig previewConfig = viewModel.config;
                if (previewConfig != null && !CollectionUtils.isEmpty(previewConfig.imageUrls)) {
                    infoExists = true;
                }
            }
            if (infoExists) {
                DownloadUtil.downloadImageQuietly(viewModel.config.imageUrls.get(currentIndex),
                        (status, uri) -> onImageSaved(status, uri));
            }
        } else {
            // 检查权限
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The explanation dialog appears only when EasyPermissions reports no permission
            // denied so far. The request with code 1000 is made in either case.
            if (!EasyPermissions.somePermissionDenied(this, permissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(
                        this,
                        "存储权限使用说明",
                        "请授权相册权限，以便将图片保存至相册",
                        "tag_write_storage_permission_info");
            }
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1000, permissions)
                    .setRationale("请授权相册权限，以便将图片保存至相册")
                    .setTheme(R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
    }

    /**
     * 分享点击事件
     */
    private Unit onShareClicked(View v) {
        // Offline, the share listener is not called.
        if (!NetworkUtils.isNetworkConnected(
                AppContext.getInstance().getContext())) {
            ToastUtils.showToastAsync("网络错误，请检查网络设置");
            return null;
        }

        // 通知分享的图片
        ImageActionListener listener = viewModel.config.actionListener;
        // The listener receives the current URL only when currentIndex lies inside the URL list.
        if (listener != null && viewModel.config.imageUrls != null && currentIndex < viewModel.config.imageUrls.size()
                && currentIndex >= 0) {
            if (!CollectionUtils.isEmpty(viewModel.config.imageUrls)) {
                listener.onShareClick(viewModel.config.imageUrls.get(currentIndex));
            }
        }
        return null;
    }

    /**
     * 重绘点击事件
     */
    private Unit onRecreateClicked(View v) {
        Analytics.getInstance().trackClick("aidrawing", "image_recreation_click");
        // 通知重绘
        ImageActionListener listener = viewModel.config.actionListener;

        if (listener != null) {
            // Reads the prompts list, not the URLs, at currentIndex. On success the preview closes
            // with fromUser false, so the action listener's onDismiss does not fire for this
            // close.
            if (viewModel.config.prompts != null && currentIndex < viewModel.config.prompts.size() && currentIndex >= 0) {
                listener.onRecreateClick(viewModel.config.prompts.get(currentIndex));
                dismissPreview(false, false);
                return null;
            }
            // Reached when the prompts list is null or has no entry at currentIndex, and the
            // preview then stays open.
            Logger2.d("PreviewDialogFragment", "promptList is null or index out of range");
        }

        return null;
    }

    /**
     * 点击购买会员按钮
     */
    private Unit onBuyVipClicked(View v) {
        ImageActionListener listener = viewModel.config.actionListener;
        if (listener != null) {
            listener.onBuyVipClick();
        }
        return null;
    }


    /**
     * 处理超清下载事件
     */
    private Unit onDownload4kClicked(View v) {
        Map<String, String> ctInfo = new HashMap<>();
        ctInfo.put("ct", "image_4k_download_click");
        ctInfo.put("ctnm", "" + currentIndex);
        if (viewModel.config.imageIds.size()
                > currentIndex) {
            ctInfo.put("ctid", viewModel.config.imageIds
                    .get(currentIndex));
        }
        Analytics.getInstance()
                .trackClickWithParams("aidrawing", ctInfo);

        // The size check uses the current page's PhotoView, found by its index tag. Example: an
        // original long side of 2000 px shows the size toast and stops, while 1500 px passes.
        View view = viewPager.findViewWithTag(currentIndex);
        if (view != null) {
            PhotoView previewImageView = view.findViewById(R.id.photoView);
            if (previewImageView != null && previewImageView.getOriginBitmapLongSide() > 1500) {
                ToastUtils.showToastAsync("图片尺寸过大，不支持4K下载~");
                return null;
            }
        }

        // VIP type 2 downloads without a count. Other users need hdDownloadTimes above 0 from
        // loadHdDownloadTimes, or the buy-VIP callback runs instead.
        if (hasStoragePermission(getActivity())) {
            if (AppConfig.getInstance().getVipType() == 2) {
                startHdDownload();
            } else if (hdDownloadTimes > 0) {
                startHdDownload();
            } else {
                ImageActionListener listener = viewModel.config.actionListener;
                if (listener != null) {
                    listener.onBuyVipClick();
                }
            }
        } else {
            // 检查权限
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Same permission flow as the normal download: the explanation dialog appears only if
            // nothing was denied yet, then the request is made with code 1000.
            if (!EasyPermissions.somePermissionDenied(this, permissions)) {
                permissionDialog = PermissionsDescriptionDialogFragment.showInParent(
                        this,
                        "存储权限使用说明",
                        "请授权相册权限，以便将图片保存至相册",
                        "tag_write_storage_permission_info");
            }
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1000, permissions)
                    .setRationale("请授权相册权限，以便将图片保存至相册")
                    .setTheme(R.style.PermissionRationTheme_AlertDialog)
                    .build());
        }
        return null;
    }

    /**
     * 是否拥有写入权限
     */
    public final boolean hasStoragePermission(Context context) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below Android 10 (Q) the read and write storage permissions are checked. From Q on it
        // returns true without checking.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return EasyPermissions.hasPermissions(context, permissions);
        } else {
            return true;
        }
    }


    public static void onImageSaved(String status, Uri uri) {
        // Success is judged only by the Uri: a null or empty one means failure, and status is not
        // consulted.
        if (uri == null || uri.toString().isEmpty()) {
            ToastUtils.showToastAsync("下载失败，请重试");
        } else {
            ToastUtils.showToastAsync("下载成功，已保存至本地相册");
        }
    }

    /**
     * AI编辑点击
     */
    private Unit onAiEditClicked(View v) {
        Analytics.getInstance().trackClick("aidrawing", "image_edit_click");
        // Study mode blocks the action after the click has been tracked.
        if (AppConfig.getInstance().isStudyMode()) {
            ToastUtils.showToastAsync("学习模式暂不支持该功能");
            return null;
        }
        // 通知AI编辑的图片
        ImageActionListener listener = viewModel.config.actionListener;
        // The listener receives the current URL only when currentIndex lies inside the URL list.
        if (listener != null && viewModel.config.imageUrls != null && currentIndex < viewModel.config.imageUrls.size() && currentIndex >= 0) {
            if (!CollectionUtils.isEmpty(viewModel.config.imageUrls)) {
                listener.onClickAIEdit(viewModel.config.imageUrls.get(currentIndex));
            }
        }
        return null;
    }


    /**
     * 生成视频点击
     */
    private Unit onGenerateVideoClicked(View v) {
        Analytics.getInstance().trackClick("aidrawing", "image_video_click");
        if (AppConfig.getInstance().isStudyMode()) {
            ToastUtils.showToastAsync("学习模式暂不支持该功能");
            return null;
        }
        // 通知生成视频的图片
        ImageActionListener listener = viewModel.config.actionListener;
        if (listener != null && viewModel.config.imageUrls != null && currentIndex < viewModel.config.imageUrls.size() && currentIndex >= 0) {
            if (!CollectionUtils.isEmpty(viewModel.config.imageUrls)) {
                // The second argument is passed as null.
                listener.onClickGenerateVideo(viewModel.config.imageUrls.get(currentIndex), null);
            }
        }
        return null;
    }


    /**
     * @param configuration 配置信息
     */
    public void showWithView(Context context,
                             FragmentManager fragmentManager,
                             PreviewConfig configuration,
                             View animateView) {
        // Stores the config and the view the enter animation starts from, then shows the dialog.
        viewModel.setConfig(configuration);
        this.viewModel.sourceView = animateView;
        showDialog(context, fragmentManager);
    }

    /**
     * @param configuration 配置信息
     */
    public void showWithListener(Context context,
                                 FragmentManager fragmentManager,
                                 PreviewConfig configuration,
                                 PreviewStatusListener statusListener) {
        // Same as showWithView, but sourceView is cleared.
        viewModel.setConfig(configuration);
        this.viewModel.sourceView = null;
        showDialog(context, fragmentManager);
    }

    public final void showDialog(Context context, FragmentManager fragmentManager) {
        // A screen-sized PreloadImageView starts loading the initial image before the dialog
        // exists, and onImageDrawableLoaded stores the result on the view model.
        PreloadImageView imageView = new PreloadImageView(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));
        imageView.setDrawableLoadListener(this::onImageDrawableLoaded);
        bindPreviewImage(imageView);

        // Clears any close state left over from a previous show.
        dismissState = null;
        // Records whether the dialog is currently absent or not showing.
        viewModel.dialogHidden = getDialog() == null || !getDialog().isShowing();
        // A fragment whose state is already saved is dismissed. The later isStateSaved check then
        // keeps it from being shown.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else if (isAdded() || showPending) {
            // Only a DESTROYED lifecycle fails this check, and then the fragment is dismissed.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
                dismissAllowingStateLoss();
            } else if (rootView != null){
                initPreview();
                setupListeners();
                return;
            }
        }
        if (fragmentManager == null) {
            return;
        }
        // Returns when the manager's state is saved, because showNow cannot commit then.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        prepareShow();
        if (!isStateSaved()) {
            // Set before showNow, so a later showDialog before onDismiss takes the reuse path.
            showPending = true;
            // showNow commits the transaction immediately under the tag PreviewDialogFragment.
            showNow(fragmentManager, "PreviewDialogFragment");
        }
    }

}
