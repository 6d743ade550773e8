/*
 * Shows a bottom-anchored, full-screen dialog of share and management actions for one item, whose
 * behaviour is chosen throughout by the string agentStatus. Creation reads the arguments in
 * onCreate, builds the Dialog and its views in onCreateDialog, then either requests an
 * AssistantShareData from AssistantDataSource or builds one locally. populatePanels then fills two
 * horizontal action rows from PanelConfigRepository. A tap on an action is routed by its config
 * key to a routine that shares through ShareUtil, the system chooser or the clipboard, or that
 * hands the work to a caller-supplied ShareActionListener. For status "19" a card view is drawn
 * into a bitmap file, and that file is shared or saved instead of a remote image.
 */
package com.torrator.qingyan.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.share.AgentSharePanelConfig;
import com.torrator.qingyan.bean.share.AssistantShareData;
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.AssistantDataSource;
import com.torrator.qingyan.network.datasource.ShareParams;

import app.qrcode.QrCodeUtils;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.DownloadUtil;
import app.util.FileUtil;
import app.util.ModelIdMatcher;
import app.util.ShareUtil;
import app.util.ToastUtils;
import app.home.UrlUtils;
import app.aitools.AgentSharePanelAdapter;
import logging.Logger2;
import app.home.NetworkUtils;
import app.home.RoundedBorderTransformation;
import app.home.ScreenUtils;
import app.dialog.LoadingDialogManager;
import app.chat.util.LeftMarginDecoration;
import app.assistant.PanelConfigRepository;
import app.util3.BitmapUtils;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields carry the values read in onCreate, the views found in initView and the loaded shareData.
 * Most methods read these fields rather than taking parameters, so they assume onCreateDialog has
 * already run.
 */
public class AgentManagerDialogFragment extends DialogFragment {
    public static final int ZERO = 0;
    /**
     * Used both as the log tag and as the fragment tag passed to findFragmentByTag and showNow.
     * Changing it means an instance already shown under the old tag is no longer found and
     * replaced.
     */
    private static final String TAG = "IntelligentAgentShareDialogFragment";
    /**
     * Written to the window's alpha attribute; 1f keeps the dialog window fully opaque.
     */
    private static final float SHOW_SCALE = 1f;
    /**
     * Bundle keys written by the newInstance factories and read back in onCreate; a writer and its
     * reader must use the same key.
     */
    private static final String AGENT_STATUS = "agent_status";
    private static final String AGENT_ID = "assistant_id";
    private static final String PDS = "pds";
    private static final String IMAGE_URL = "image_url";
    private static final String SHARE_PARAMS = "share_params";

    public RecyclerView twoPanelRecycler;
    public RecyclerView panelRecycler;
    public ImageView iv_card;
    public TextView titleView;
    public View layoutCard;
    public NestedScrollView nestedScrollView;
    public LinearLayout scrollViewChild;
    public ImageView cancelBtn;
    public View topArea;
    /**
     * Status code that selects the loading path, the panel configs, the share text and the
     * analytics event name. Every comparison uses TextUtils.equals, so a null status matches no
     * status branch. fetchCardShare overwrites it with "5".
     */
    public String agentStatus;
    public String agentId;
    public String pds;
    public String videoUrl;
    public String imageUrl;
    public String coverUrl;

    public String agentName;
    public AgentSharePanelAdapter panelAdapter;
    public AgentSharePanelAdapter twoPanelAdapter;
    public Dialog shareDialog;
    /**
     * Stays null until a load succeeds; a failed request leaves it null, and then most share
     * actions stop at their null check with an error toast.
     */
    public AssistantShareData shareData;
    /**
     * Optional callback set through setOnAgentManagerListener; most uses null-check it before
     * calling.
     */
    public ShareActionListener shareListener;
    public Space anchorSpace;
    public View layoutPanel;
    /**
     * Non-null only when the fragment was built by newInstance(ShareParams); onCreate then takes
     * id, status, pds and URLs from it instead of the separate keys.
     */
    public ShareParams shareParams;
    public PermissionsDescriptionDialogFragment permissionDialog;
    /**
     * Toast text shared by every action that first checks network connectivity.
     */
    public final String networkErrorMsg = "网络不佳,请稍后重试";
    public final String shareFailedMsg = "分享失败,请重试";
    public LinearLayout mScreenshotLayout;
    public ImageView mScreenshotAvater;
    public TextView mScreenshotNickname;
    public ImageView mScreenshotImage;
    public ImageView mScreenshotQR;
    public Uri mScreenshotUri;// 截屏图片地址
    public TextView mScreenshotTip;


    /**
     * TextUtils.isEmpty is true for null as well as "", so a null imageUrl is stored as "".
     */
    public static AgentManagerDialogFragment newInstance(String agentId, String agentStatus, String pds, String imageUrl) {
        AgentManagerDialogFragment agentShareDialogFragment = new AgentManagerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AGENT_ID, agentId);
        bundle.putString(AGENT_STATUS, agentStatus);
        bundle.putString(PDS, pds);
        bundle.putString(IMAGE_URL, TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
        agentShareDialogFragment.setArguments(bundle);
        return agentShareDialogFragment;
    }

    /**
     * Shorthand for the four-argument factory with no image.
     */
    public static AgentManagerDialogFragment newInstance(String agentId, String agentStatus, String pds) {
        return newInstance(agentId, agentStatus, pds, "");
    }

    public static AgentManagerDialogFragment showShareFragment(Fragment parent, String agentId, String agentStatus, String pds) {
        return showShareFragment(parent, agentId, agentStatus, pds, "");
    }

    /**
     * Returns null without showing anything when the parent fragment or its context is missing.
     * The child fragment manager ties the dialog to the parent fragment rather than to the
     * activity.
     */
    public static AgentManagerDialogFragment showShareFragment(Fragment parent, String agentId, String agentStatus, String pds, String imageUrl) {
        if (parent == null) {
            return null;
        }

        Context context = parent.getContext();
        if (context == null) {
            return null;
        }

        FragmentManager fm = parent.getChildFragmentManager();
        return showShareFragment(fm, agentId, agentStatus, pds, imageUrl);
    }

    public static AgentManagerDialogFragment showShareFragment(FragmentManager fm, String agentId, String agentStatus, String pds) {
        return showShareFragment(fm, agentId, agentStatus, pds, "");
    }

    /**
     * The page view is tracked before the null and saved-state checks, so it is recorded even when
     * this call shows nothing and returns null.
     */
    public static AgentManagerDialogFragment showShareFragment(FragmentManager fm, String agentId, String agentStatus, String pds, String imageUrl) {
        //上报 埋点
        Map<String, String> map = new HashMap<>();
        map.put("ct", "glms_menu_pop");
        map.put("pds", pds);
        map.put("asid", agentId);
        Analytics.getInstance().trackPageView("glms", map);


        if (fm == null) {
            return null;
        }

        // showNow commits synchronously, and FragmentManager throws once state has been saved, so
        // the call returns null in that window instead.
        if (fm.isStateSaved()) {
            return null;
        }

        // Whatever fragment holds TAG is cast to this class, so the tag must not be reused by
        // another fragment type in the same manager.
        AgentManagerDialogFragment shareDialogFragment = (AgentManagerDialogFragment) fm.findFragmentByTag(TAG);
        if (shareDialogFragment != null) {
            shareDialogFragment.dismiss();

            // Dismissing and then removing with commitNow takes the old instance out before the
            // new one is added, so at most one instance is in the manager under TAG.
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                transaction.remove(shareDialogFragment).commitNow();
            }
        }

        // showNow runs onCreateDialog before returning, so the loading request has already been
        // started when the caller receives the instance.
        shareDialogFragment = AgentManagerDialogFragment.newInstance(agentId, agentStatus, pds, imageUrl);
        shareDialogFragment.showNow(fm, TAG);
        return shareDialogFragment;
    }


    /**
     * Only the serialized ShareParams goes into the bundle; onCreate reads null for the other keys
     * and then overwrites them from the params.
     */
    public static AgentManagerDialogFragment newInstance(ShareParams shareParams) {
        AgentManagerDialogFragment agentShareDialogFragment = new AgentManagerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SHARE_PARAMS, shareParams);
        agentShareDialogFragment.setArguments(bundle);
        return agentShareDialogFragment;
    }

    /**
     * Returns null before any tracking when shareParams is null. pds and asid enter the analytics
     * map only when non-empty, unlike the string overload, which always puts them.
     */
    public static AgentManagerDialogFragment showShareFragment(FragmentManager fm, ShareParams shareParams) {
        if (shareParams == null) {
            return null;
        }
        //上报 埋点
        Map<String, String> map = new HashMap<>();
        map.put("ct", "glms_menu_pop");
        if (!TextUtils.isEmpty(shareParams.getPds())) {
            map.put("pds", shareParams.getPds());
        }
        if (!TextUtils.isEmpty(shareParams.getAssistantId())) {
            map.put("asid", shareParams.getAssistantId());
        }
        Analytics.getInstance().trackPageView("glms", map);

        if (fm == null) {
            return null;
        }

        if (fm.isStateSaved()) {
            return null;
        }

        AgentManagerDialogFragment shareDialogFragment = (AgentManagerDialogFragment) fm.findFragmentByTag(TAG);
        if (shareDialogFragment != null) {
            shareDialogFragment.dismiss();

            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction != null) {
                transaction.remove(shareDialogFragment).commitNow();
            }
        }

        shareDialogFragment = AgentManagerDialogFragment.newInstance(shareParams);
        shareDialogFragment.showNow(fm, TAG);
        return shareDialogFragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With no host activity the dialog is dismissed at once, but super is still called so the
     * lifecycle continues normally.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Without arguments every field keeps its default null, and later branches then see no status.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        agentId = arguments.getString(AGENT_ID);
        agentStatus = arguments.getString(AGENT_STATUS);

        pds = arguments.getString(PDS);
        imageUrl = arguments.getString(IMAGE_URL);

        // When ShareParams is present its getters replace all five values, nulls included, so the
        // params take precedence over the separate keys.
        shareParams = (ShareParams) arguments.getSerializable(SHARE_PARAMS);
        if (shareParams != null) {
            agentId = shareParams.getAssistantId();
            agentStatus = shareParams.getStatus();
            pds = shareParams.getPds();
            imageUrl = shareParams.getImageUr();
            coverUrl = shareParams.getCoverUrl();
            videoUrl = shareParams.getVideoUrl();
            // isScreenshotStatus reads the agentStatus assigned just above, so the screenshot Uri
            // is copied only when the params carry status "19".
            if (isScreenshotStatus()) {
                mScreenshotUri = shareParams.getScreenshotUri();
            }
        }


        setCancelable(true);

        // The instance survives configuration changes. Together with the owner check in
        // onCreateDialog, the same Dialog is reused while its activity lives and rebuilt for a new one.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the full-screen layout and system UI flags each time the fragment resumes,
        // after the dialog window has been shown.
        applyFullScreen();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views inflated through this inflater take their attributes from DarkDialogTheme layered
        // over the activity theme.
        LayoutInflater themedInflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.DarkDialogTheme));
        return super.onCreateView(themedInflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the dialog once per host activity. Later calls for the same activity return the cached
     * dialog with its current state.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Comparing the owner with the current activity makes a retained fragment build a fresh
        // Dialog after its activity has been recreated, while a repeat call for the same activity
        // returns the existing Dialog without rebuilding.
        if (shareDialog == null || shareDialog.getOwnerActivity() != getActivity()) {
            shareDialog = new Dialog(getActivity(), R.style.NoFloatingBottomDialog);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_intelligentagent_share_panel, null);
            shareDialog.setContentView(view);
            shareDialog.setCanceledOnTouchOutside(true);
            Window window = shareDialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = Gravity.BOTTOM;
            attrs.width = ScreenUtils.getScreenWidth(getActivity());
            attrs.alpha = SHOW_SCALE;
            // Dim behind the window is 0.8 for statuses "5" and "6" and 0.5 for all others.
            if (TextUtils.equals(agentStatus, "6") || TextUtils.equals(agentStatus, "5")) {
                attrs.dimAmount = 0.8f;
            } else {
                attrs.dimAmount = 0.5f;
            }
            // When the shared loading dialog is already showing, this overrides either value above
            // and sets the dim to zero.
            if (LoadingDialogManager.getInstance().isShowing()) {
                //隐藏弹窗的背板
                attrs.dimAmount = 0;
            }
            window.setAttributes(attrs);
            // initView must run first, because bindClickListeners and setupShareByStatus use the
            // views it assigns, such as cancelBtn, titleView and nestedScrollView.
            initView(view);
            bindClickListeners();
            setupShareByStatus();

            // The personal page view is tracked only when a new Dialog is built, not when a cached
            // one is returned.
            if (isPersonalStatus()) {
                trackPersonalAction("pv", "personal_share_pv");
            }
        }
        return shareDialog;
    }

    /**
     * The order of the checks decides the path. Status "9" reaches fetchQingyingShare because no
     * earlier branch matches it. Statuses "4", "12" and "13", unknown codes and null fall through
     * to the last branch and call fetchAssistantShare. "6", "10", "11", "21" and "19" load the
     * card image, while "16" calls loadShareData(false), which hides the scroll view and shows the
     * panels at once.
     */
    public final void setupShareByStatus() {
        if (TextUtils.equals(agentStatus, "5")) {
            fetchCardShare();
        } else if (TextUtils.equals(agentStatus, "3")) {
            fetchAssistantShare();
        } else if (TextUtils.equals(agentStatus, "6")) {
            loadShareData(true);
        } else if (isPersonalStatus()) {
            loadShareData(true);
        } else if (TextUtils.equals(agentStatus, "7")) {
            fetchAlbumShare();
        } else if (TextUtils.equals(agentStatus, "8")) {
            fetchVideoShare();
        } else if (isQingyingStatus()) {
            fetchQingyingShare();
        } else if (TextUtils.equals(agentStatus, "10")) {
            loadShareData(true);
        } else if (TextUtils.equals(agentStatus, "11")) {
            loadShareData(true);
        } else if (TextUtils.equals(agentStatus, "16")) {
            loadShareData(false);
        } else if (TextUtils.equals(agentStatus, "17")) {

            // For status "17" the imageUrl argument is used as the title text and inside the share
            // sentence, not as an image address.
            String title = imageUrl;
            shareData = new AssistantShareData(title, null, title, "", "", "我在智启发现了" + imageUrl + "来看看吧！", "", "");
            populatePanels();
        } else if (TextUtils.equals(agentStatus, "20")) {
            // Without ShareParams, status "20" builds no shareData and never calls populatePanels,
            // so the action panels are never filled in.
            if (shareParams != null) {
                String title = imageUrl;
                shareData = new AssistantShareData(title, null, title, "", title, shareParams.getText(), shareParams.getTitle(), shareParams.getMomentContent());
                populatePanels();
            }
        } else if (isScreenshotStatus()) {
            loadShareData(true);
        } else {
            // Statuses "14" and "15" only change the title text; they load the same data as the
            // default branch.
            if (TextUtils.equals(agentStatus, "15") || TextUtils.equals(agentStatus, "14")) {
                titleView.setText("管理");
            }
            fetchAssistantShare();
        }
    }


    /**
     * Only the actions "cl" (click) and "pv" (page view) are reported; any other action string
     * tracks nothing.
     */
    public final void trackPersonalAction(String action, String ct) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", ct);
        if (TextUtils.equals(action, "cl")) {
            Analytics.getInstance().trackClickWithParams("personal", map);
        }
        if (TextUtils.equals(action, "pv")) {
            Analytics.getInstance().trackPageView("personal", map);
        }
    }

    /**
     * Builds shareData locally instead of requesting it. For status "19" the data is empty,
     * because the screenshot layout is the card, and the panels are shown at once. For the other
     * statuses the imageUrl is wrapped in an otherwise empty AssistantShareData.
     */
    public final void loadShareData(boolean shouldLoadImage) {
        if (isScreenshotStatus()) {
            nestedScrollView.setVisibility(View.VISIBLE);
            shareData = new AssistantShareData("", null, "", "", "", "", "", "");
            populatePanels();
        } else {
            // An empty imageUrl returns before populatePanels, so the action panels stay unfilled
            // for that dialog.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            // The flag decides whether the card image is loaded into iv_card, with panels after
            // the load, or the scroll area is hidden and panels appear immediately.
            shareData = new AssistantShareData("", null, "", "", imageUrl, "", "", "");
            if (shouldLoadImage) {
                nestedScrollView.setVisibility(View.VISIBLE);
                loadCardImage(imageUrl, true);
            } else {
                nestedScrollView.setVisibility(View.GONE);
                populatePanels();
            }
        }

    }

    /**
     * Returns without loading when the fragment has no activity or is detached. requiredFront only
     * controls whether the loading dialog is shown first; both outcomes of the load populate the
     * panels and dismiss the loading dialog.
     */
    public final void loadCardImage(String imageUrl, boolean requiredFront) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (requiredFront) {
            String loadingMessage = "分享中...";
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), loadingMessage);
        }
        Glide.with(getActivity()).
                load(imageUrl)
                .error(R.drawable.ic_network_error)
                .into(new CustomTarget<Drawable>() {
                    // A failed load still fills the panels and shows the error drawable on the
                    // card, so the actions stay usable without the image.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        populatePanels();
                        iv_card.setImageDrawable(errorDrawable);
                        LoadingDialogManager.getInstance().dismiss();
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        showCardImage(resource, transition);
                    }

                    // Sets the drawable before populatePanels, so the layout listener added there
                    // measures the card with its image in place.
                    private void showCardImage(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        iv_card.setImageDrawable(resource);
                        populatePanels();
                        LoadingDialogManager.getInstance().dismiss();
                    }

                    // Nothing is cleared here; the last drawable stays on iv_card.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * A null or empty agentId is sent as "". On failure the panels are still shown with shareData
     * null, so later share actions report an error toast.
     */
    public final void fetchVideoShare() {

        String requestAgentId = TextUtils.isEmpty(agentId) ? "" : agentId;
        AssistantDataSource.INSTANCE.getVideoShare(requestAgentId, new AMRetrofitCallback<AssistantShareData>() {
            @Override
            public void failed(int errorCode, @Nullable String msg) {
                Logger2.logError("IntelligentAgentShareDialogFragment failed to fetchVideoShare. errorCode:" + errorCode + ", errorMsg:" + msg);
                populatePanels();
            }

            @Override
            public void success(@Nullable AssistantShareData t) {
                handleData(t);
            }

            // Replaces the response's video URL with the videoUrl taken from ShareParams before
            // the panels are built.
            private void handleData(AssistantShareData t) {
                shareData = t;
                if (shareData != null) {
                    shareData.setVideo_url(videoUrl);
                }
                populatePanels();
            }
        });
    }

    /**
     * Loads the share data for status "9". Success and failure both end in populatePanels; only
     * success sets shareData.
     */
    public final void fetchQingyingShare() {
        AssistantDataSource.INSTANCE.getQingyingAgentShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
            @Override
            public void failed(int errorCode, @Nullable String msg) {
                Logger2.logError("IntelligentAgentShareDialogFragment failed to fetch assistant share info. msg:" + msg);
                // 在此处处理API请求失败的情况
                populatePanels();
            }

            @Override
            public void success(@Nullable AssistantShareData t) {
                handleData(t);
            }

            private void handleData(AssistantShareData t) {
                shareData = t;
                // 在此处处理API请求成功的情况
                populatePanels();
            }
        });
    }

    /**
     * Loads the share data for status "7"; like the other fetches, both outcomes call
     * populatePanels.
     */
    public final void fetchAlbumShare() {
        String agentId = this.agentId;
        AssistantDataSource.INSTANCE.getAlbumShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
            @Override
            public void failed(int errorCode, @Nullable String msg) {
                Logger2.logError("IntelligentAgentShareDialogFragment failed to fetchAlbumShare. errorCode:" + errorCode + ", errorMsg:" + msg);
                // 在此处处理API请求失败的情况
                populatePanels();
            }

            @Override
            public void success(@Nullable AssistantShareData t) {
                handleData(t);
            }

            private void handleData(AssistantShareData t) {
                shareData = t;
                // 在此处处理API请求成功的情况
                populatePanels();
            }
        });
    }

    /**
     * Default loader, used for status "3", for "14" and "15", and for every status that
     * setupShareByStatus does not match.
     */
    public final void fetchAssistantShare() {
        AssistantDataSource.INSTANCE.getAssistantShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
            @Override
            public void failed(int errorCode, @Nullable String msg) {
                Logger2.logError("IntelligentAgentShareDialogFragment failed to fetch assistant share info. msg:" + msg);
                // 在此处处理API请求失败的情况
                populatePanels();
            }

            @Override
            public void success(@Nullable AssistantShareData t) {
                handleData(t);
            }

            private void handleData(AssistantShareData t) {
                shareData = t;
                // 在此处处理API请求成功的情况
                populatePanels();
            }
        });
    }

    /**
     * Also reached from generateCard, which is how an open dialog switches into card mode. The
     * loading dialog is shown before the request and dismissed in both callbacks.
     */
    public final void fetchCardShare() {
        String loadingMessage = "分享中...";
        LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), loadingMessage);

        AssistantDataSource.INSTANCE.getAssistantCardShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
            @Override
            public void success(@Nullable AssistantShareData t) {
                handleData(t);
            }

            private void handleData(AssistantShareData t) {
                // Forcing status "5" makes the panel configs, the share branches and the analytics
                // that follow treat the dialog as a card, whatever status it was opened with.
                agentStatus = "5";
                adjustWindowLayout();
                shareData = t;
                // loadCardImage runs with requiredFront false, so no second loading dialog
                // appears, and it calls populatePanels again to rebuild both rows for status "5".
                String cover_url = shareData != null ? shareData.getCover_url() : null;
                loadCardImage(cover_url, false);
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void failed(int errorCode, @Nullable String msg) {
                Logger2.logError("IntelligentAgentShareDialogFragment failed to fetch assistant share info. msg:" + msg);
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showToastAsync("分享失败,请重试");
            }
        });
    }

    /**
     * Returns when the dialog or its window does not exist yet or any more. Otherwise it reapplies
     * the bottom gravity and the screen width, then the full-screen settings.
     */
    public final void adjustWindowLayout() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = ScreenUtils.getScreenWidth(getActivity());
        window.setAttributes(attrs);
        applyFullScreen();
    }

    /**
     * Works on the cached shareDialog rather than getDialog, so it does nothing until
     * onCreateDialog has run.
     */
    public final void applyFullScreen() {
        if (shareDialog == null) {
            return;
        }
        Window window = shareDialog.getWindow();
        if (window == null) {
            return;
        }
        // -1 is WindowManager.LayoutParams.MATCH_PARENT, so the window fills the screen in both
        // directions. The flags below hide the status and navigation bars in sticky immersive
        // mode.
        window.setLayout(-1, -1);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Rebuilds both action rows from the configs for the current agentStatus, creating new
     * adapters each time, so it can safely be called again after the status changes. The first row
     * (panelRecycler) takes the channel keys listed below plus an added "more" entry; the second
     * row takes the rest. The click listeners route both rows into dispatchShareKey.
     */
    public final void populatePanels() {
        layoutPanel.setVisibility(View.VISIBLE);
        final List<AgentSharePanelConfig> agentPanelConfig = PanelConfigRepository.INSTANCE.getPanelConfigs(agentStatus);
        List<AgentSharePanelConfig> oneConfigs = new ArrayList<>();
        List<AgentSharePanelConfig> twoConfigs = new ArrayList<>();

        // Example: configs [chat, copyLink, weibo] split into first [chat, weibo] and second
        // [copyLink].
        for (AgentSharePanelConfig config : agentPanelConfig) {
            String key = config.getKey();
            if (TextUtils.equals("WXOnline", key)
                    || TextUtils.equals("WXOnline_image", key)
                    || TextUtils.equals("chat", key)
                    || TextUtils.equals("chat_image", key)
                    || TextUtils.equals("xhs", key)
                    || TextUtils.equals("weibo", key)) {
                oneConfigs.add(config);
            } else {
                twoConfigs.add(config);
            }

        }

        // A second row of zero or one items is not shown. A single item moves to the front of the
        // first row, so the example becomes [copyLink, chat, weibo] and the second row is hidden.
        if (twoConfigs.size() == 1 || twoConfigs.isEmpty()) {
            if (!twoConfigs.isEmpty()) {
                oneConfigs.add(0, twoConfigs.get(0));
            }

            twoPanelRecycler.setVisibility(View.GONE);
        } else {
            twoPanelRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            twoPanelRecycler.setLayoutManager(layoutManager);
            twoPanelAdapter = new AgentSharePanelAdapter();
            twoPanelRecycler.setAdapter(twoPanelAdapter);
            twoPanelAdapter.updateList(twoConfigs);
            twoPanelAdapter.setOnItemClickListener(this::onTwoPanelItemClick);
        }
        // "more" is appended only to a non-empty first row. An empty first row is hidden but still
        // gets an adapter with an empty list.
        if (!CollectionUtils.isEmpty(oneConfigs)) {
            oneConfigs.add(new AgentSharePanelConfig("more", "更多", R.drawable.icon_share_more));
        } else {
            panelRecycler.setVisibility(View.GONE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        panelRecycler.setLayoutManager(layoutManager);
        panelAdapter = new AgentSharePanelAdapter();
        panelRecycler.setAdapter(panelAdapter);
        panelAdapter.updateList(oneConfigs);
        // The listener runs once after the next layout pass and then removes itself, so each
        // populatePanels call adds exactly one pending listener.
        nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局渲染完成后会调用此方法
                // 获取contentLayout的高度
                int contentLayoutHeight = scrollViewChild.getMeasuredHeight();
                int scrollViewHeight = nestedScrollView.getMeasuredHeight();
                // The 100 is in raw pixels. If the content is no taller than the scroll view plus
                // 100 px, the anchor space is shown with card margins of 0 and 80 dp; otherwise
                // the anchor is hidden and the margins become 45 and 60 dp.
                if (contentLayoutHeight <= scrollViewHeight + 100) {
                    anchorSpace.setVisibility(View.VISIBLE);
                    nestedScrollView.setFillViewport(true);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutCard.getLayoutParams();
                    layoutParams.topMargin = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 0.0f);
                    layoutParams.bottomMargin = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 80.0f);
                    layoutCard.setLayoutParams(layoutParams); // 应用修改后的 LayoutParams
                } else {
                    anchorSpace.setVisibility(View.GONE);
                    nestedScrollView.setFillViewport(true);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutCard.getLayoutParams();
                    layoutParams.topMargin = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 45.0f);
                    layoutParams.bottomMargin = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 60.0f);
                    layoutCard.setLayoutParams(layoutParams); // 应用修改后的 LayoutParams
                }
                // 移除监听器，避免重复调用
                nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Set after updateList; clicks on the first row reach onPanelItemClick.
        panelAdapter.setOnItemClickListener(this::onPanelItemClick);
    }


    /**
     * A null config is ignored; both rows end in dispatchShareKey, so the key alone decides the
     * action.
     */
    private void onPanelItemClick(AgentSharePanelConfig agentSharePanelConfig) {
        if (agentSharePanelConfig == null) {
            return;
        }
        dispatchShareKey(agentSharePanelConfig);
    }

    private void onTwoPanelItemClick(AgentSharePanelConfig agentSharePanelConfig) {
        if (agentSharePanelConfig == null) {
            return;
        }
        dispatchShareKey(agentSharePanelConfig);
    }

    /**
     * Unknown keys do nothing. "WXOnline" and "chat" share a web link through shareToWeChatMoments
     * and shareToWeChatFriend, while "WXOnline_image" and "chat_image" share an image through
     * shareToMoments and shareToWechatFriend; the method names differ by one capital letter.
     */
    public final void dispatchShareKey(AgentSharePanelConfig agentSharePanelConfig) {
        String key = agentSharePanelConfig.getKey();
        if (TextUtils.equals(key, "WXOnline")) {
            shareToWeChatMoments(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "WXOnline_image")) {
            shareToMoments(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "chat")) {
            shareToWeChatFriend(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "chat_image")) {
            shareToWechatFriend(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "card")) {
            generateCard(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "copyLink")) {
            copyLink(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "addHome")) {
            addToDesktop(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "edit")) {
            editAgent(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "delete")) {
            deleteAgent(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "saveImage")) {
            saveImage(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "addToHomePage")) {
            addToHomePage();
        } else if (TextUtils.equals(key, "deleteFromHomePage")) {
            removeFromHomePage();
        } else if (TextUtils.equals(key, "xhs")) {
            shareToXiaohongshu(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "weibo")) {
            shareToWeibo(agentSharePanelConfig);
        } else if (TextUtils.equals(key, "more")) {
            shareMore(agentSharePanelConfig);
        }
    }

    /**
     * Uses the system share sheet, except for screenshot and image statuses, which attach a file
     * or a downloaded image. The network and shareData checks come after tracking, so the click is
     * counted even when sharing stops there.
     */
    public final void shareMore(AgentSharePanelConfig agentSharePanelConfig) {
        if (isPersonalStatus()) {
            trackPersonalAction("cl", "personal_share_more");
        } else {
            trackShare("更多");
        }

        // The failure text depends on the status: poster "7", then video "8", otherwise the
        // generic agent message.
        if (getActivity() == null || !NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        String errorMsg = isPosterStatus() ? "分享画册失败" : (isVideoStatus() ? "分享视频失败" : "分享智能体失败");
        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            return;
        }

        // A relative short URL is prefixed with shortLinkHost, an absolute one is kept, and an
        // empty one leaves fullShareUrl null, so the link is omitted from the text. Example:
        // "/s/abc" becomes shortLinkHost + "/s/abc".
        String originLinkAddr = shareData.getShortUrl();
        String fullShareUrl = null;
        if (!TextUtils.isEmpty(originLinkAddr)) {
            if (!originLinkAddr.startsWith("http")) {
                fullShareUrl = String.format("%s%s", AppConfig.getInstance().shortLinkHost, originLinkAddr);
            } else {
                fullShareUrl = originLinkAddr;
            }
        }

        // Branch order matters: status "8" is checked before the agent-card set, and statuses with
        // no branch, including "19", use the last template built from webHost.
        String shareContent;
        if (isVideoStatus()) {
            shareContent = "我在智启用智能体「清影AI视频」生成了一段视频，快来体验一下吧！" + (fullShareUrl != null ? fullShareUrl : "");
        } else if (isAgentCardStatus() || isCardStatus()) {
            String prefix = "我在智启发现一个智能体[%s]，试试和他对话吧！%s";
            String assistantName = shareData.getAgentName();
            shareContent = String.format(prefix, assistantName, fullShareUrl != null ? fullShareUrl : "");
        } else if (isTextShareStatus()) {
            shareContent = shareData.getDescription();
        } else if (isTextStatus()) {
            shareContent = shareData.getTitle() + (fullShareUrl != null ? fullShareUrl : "");
        } else if (isPersonalStatus()) {
            shareContent = shareParams != null ? shareParams.getMoreText() : "";
        } else {
            // The path suffix is chosen by an AppConfig flag and appended to webHost, not to
            // shortLinkHost.
            String shareURL = AppConfig.getInstance().useAlternateSharePath() ? "/share/rFo9Qzpj" : "/share/XFQqh8SA";
            String prefix = "我在智启发现了「%s」来看看吧！%s";
            String description = shareData.getDescription();
            shareContent = String.format(prefix, description, AppConfig.getInstance().webHost + shareURL);
        }
        // Every branch, including the personal text from ShareParams, ends with the disclaimer
        // suffix.
        shareContent += ShareUtil.disclaimerSuffix;
        // 处理截屏
        if (isScreenshotStatus()) {
            if (getActivity() == null || isDetached()) {
                return;
            }
            // A copy of shareContent goes into the lambda because shareContent is reassigned above
            // and so is not effectively final. Passing true captures the layout now, with the QR
            // code still visible.
            final String content = shareContent;
            takeScreenshot(true, file -> shareFileWithText(content, file));
            return;
        }

        // Image statuses "6", "16" and "21" download the cover first and share it with the text;
        // the loading dialog is closed in shareImageWithText.
        if (isLongImageStatus() || isImageStatus() || isPersonalStatus()) {
            String imageUrl = shareData.getCover_url();
            String loadingMessage = "分享中...";
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), loadingMessage);
            final String content = shareContent;
            // Of the two callback values, only filePath is used; it is parsed as a Uri in
            // shareImageWithText.
            DownloadUtil.downloadAndSaveImage(imageUrl, (filePath, fileUri) -> {
                shareImageWithText(content, filePath, fileUri);
            });
            return;
        }

        // The subject and text both carry the same content, since receiving apps may read either.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareContent);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        startActivity(Intent.createChooser(shareIntent, "分享至"));
        // onShareSuccess fires right after the chooser is launched, not after the user picks a
        // target.
        if (shareListener != null) {
            shareListener.onShareSuccess();
        }
        dismiss();
    }

    /**
     * A null file from the capture shows a failure toast and leaves the dialog open. Otherwise the
     * dialog is dismissed even when no activity was available to launch the chooser.
     */
    private void shareFileWithText(String content, File imageFile) {
        if (imageFile == null) {
            ToastUtils.showToastAsync("分享失败");
            return;
        }

        // The authority is the package name plus ".fileprovider", which must match a provider
        // declared by the app. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the file.
        if (getActivity() != null) {
            // 使用 FileProvider 获取 Uri
            Uri photoUri = FileProvider.getUriForFile(
                    getActivity(),
                    getActivity().getPackageName() + ".fileprovider",
                    imageFile
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(shareIntent, "分享图片"));
        }
        dismiss();
    }

    /**
     * The loading dialog is dismissed first, so it closes even when the fragment has gone and the
     * method returns early.
     */
    private void shareImageWithText(String shareContent, String filePath, Uri fileUri) {
        LoadingDialogManager.getInstance().dismiss();  // 关闭加载蒙层
        if (getActivity() == null || isDetached()) {
            return;
        }
        // The downloaded file path string is parsed directly as the stream Uri.
        Uri photoUri = Uri.parse(filePath);

        // 创建分享 Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareContent);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

        // 启动分享
        if (getActivity() != null)
            startActivity(Intent.createChooser(shareIntent, "分享图片"));
        if (shareListener != null) {
            shareListener.onShareSuccess();
        }
        dismiss();
    }

    /**
     * Shares through ShareUtil's note and video helpers. Status "8" is handled only when a video
     * URL is present; with no URL, or with a status that has no branch here, nothing is shared.
     */
    public final void shareToXiaohongshu(AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("小红书");

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        String errorMsg = isPosterStatus() ? "分享画册失败" : (isVideoStatus() ? "分享视频失败" : "分享智能体失败");
        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            return;
        }

        String originLinkAddr = shareData.getShortUrl();
        if (!TextUtils.isEmpty(originLinkAddr) && !originLinkAddr.startsWith("http")) {
            String.format("%s%s", AppConfig.getInstance().shortLinkHost, originLinkAddr);
        }

        // Passing false defers the capture until the QR code is hidden and the layout has been
        // redone (see takeScreenshot).
        if (isScreenshotStatus()) {
            takeScreenshot(false, file -> {
                shareImageToXiaohongshu(file);
            });
            return;
        }

        // Status "9" is reached through isAgentCardStatus here, which refetches the card data on
        // every tap rather than using shareData.
        if (isVideoStatus() && !TextUtils.isEmpty(shareData.getVideo_url())) {
            // 分享视频
            String description = "我在智启用智能体「清影AI视频」生成了一段视频，快来体验一下吧！#智启 ";
            description = description + ShareUtil.disclaimerSuffix;
            ShareUtil.getInstance(getContext()).shareXhsVideo("我在智启免费生成了视频，快来体验！",
                    description, shareData.getVideo_url(), shareData.getCover_url(), shareCallback);
        } else if (isAgentCardStatus()) {
            // 分享单一智能体
            String loadingMessage = "分享中...";
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), loadingMessage);
            // On failure only the loading dialog is dismissed; no toast is shown.
            AssistantDataSource.INSTANCE.getAssistantCardShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
                @Override
                public void failed(int errorCode, @Nullable String msg) {
                    LoadingDialogManager.getInstance().dismiss();
                }

                @Override
                public void success(@Nullable AssistantShareData t) {
                    handleData(t);
                }

                private void handleData(AssistantShareData t) {
                    LoadingDialogManager.getInstance().dismiss();
                    if (t != null) {
                        String imageUrl = t.getCover_url();
                        ArrayList<String> imageUrls = new ArrayList<>();
                        imageUrls.add(imageUrl);
                        String description = "我在智启发现一个智能体「" + t.getAgentName() + "」，试试和TA对话吧！#智启 ";
                        ShareUtil.getInstance(getContext()).shareXhsNote("", description, imageUrls, shareCallback);
                    }
                }
            });
        } else if (isCardStatus()) {
            // 分享卡片
            if (shareData != null) {
                // Every image branch wraps the single cover URL in a one-element list, since the
                // note helper takes a list of images.
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                String description = "我在智启发现一个智能体「" + shareData.getAgentName() + "」，试试和TA对话吧！#智启 ";
                ShareUtil.getInstance(getContext()).shareXhsNote("", description, imageUrls, shareCallback);
            }
        } else if (isImageStatus()) {
            // 分享单图
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                String description = "我从智启分享一张图片给你，快来看看！ #智启 ";
                description = description + ShareUtil.disclaimerSuffix;
                ShareUtil.getInstance(getContext()).shareXhsNote("", description, imageUrls, shareCallback);
            }
        } else if (isLongImageStatus() || isPersonalStatus()) {
            // 分享长图
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                String description = shareParams != null ? shareParams.getXiaohsText() : "";
                ShareUtil.getInstance(getContext()).shareXhsNote("", description, imageUrls, shareCallback);
            }
        } else if (isPosterStatus()) {
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                String description = "我在智启发现了「" + shareData.getDescription() + "」来看看吧！#智启 ";
                description = description + ShareUtil.disclaimerSuffix;
                ShareUtil.getInstance(getContext()).shareXhsNote("", description, imageUrls, shareCallback);
            }
        }


        // Reached by every branch except the screenshot one, before any asynchronous share has
        // finished.
        if (shareListener != null) {
            shareListener.onShareSuccess();
        }
    }

    /**
     * The absolute local file path is passed in the image list that other branches fill with
     * remote URLs.
     */
    private void shareImageToXiaohongshu(File file) {
        if (file == null) {
            ToastUtils.showToastOnMain(getContext(), "分享失败");
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(file.getAbsolutePath());
            String description = shareParams != null ? shareParams.getXiaohsText() : "";
            ShareUtil.getInstance(getContext()).shareXhsNote("", description, imageUrls, shareCallback);
        }
    }

    /**
     * Branches by status, using the short-URL rule of shareMore. Only the listener's
     * onShareSuccess dismisses the dialog; errors and cancels leave it open. Statuses with no
     * branch, such as "3", do nothing after the checks.
     */
    public final void shareToWeibo(AgentSharePanelConfig agentSharePanelConfig) {
        if (isPersonalStatus()) {
            trackPersonalAction("cl", "personal_share_weibo");
        } else {
            trackShare("微博");
        }

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        String errorMsg = isPosterStatus() ? "分享画册失败" : (isVideoStatus() ? "分享视频失败" : "分享智能体失败");
        // Unlike the other channels, this also requires an activity, because ShareUtil is given
        // the activity.
        if (shareData == null || getActivity() == null) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            return;
        }

        // fullShareUrl is null when the short URL is empty; the branches below concatenate it as
        // it is.
        String originLinkAddr = shareData.getShortUrl();
        String fullShareUrl = null;
        if (!TextUtils.isEmpty(originLinkAddr)) {
            if (!originLinkAddr.startsWith("http")) {
                fullShareUrl = String.format("%s%s", AppConfig.getInstance().shortLinkHost, originLinkAddr);
            } else {
                fullShareUrl = originLinkAddr;
            }
        }

        // The screenshot path uses deferred capture through prepareWeiboShare.
        if (isScreenshotStatus()) {
            prepareWeiboShare();
            return;
        }
        // 分享视频
        if (isVideoStatus()) {
            // Nothing is shared when the video has no cover URL, and the video branch returns
            // either way.
            if (!TextUtils.isEmpty(shareData.getCover_url())) {
                String description = "我在智启用智能体「清影AI视频」生成了一段视频，快来体验一下吧！";
                // UrlUtils.appendParam adds a shareFrom parameter to the link before the tags and
                // the disclaimer are appended.
                description = description + UrlUtils.appendParam(fullShareUrl, "shareFrom", "Weibo")+ "#智启#@智启" + ShareUtil.disclaimerSuffix;
                ArrayList<String> imageUrls = new ArrayList<>();
                if (!TextUtils.isEmpty(shareData.getCover_url()))
                    imageUrls.add(shareData.getCover_url());
                // Each listener below notifies shareListener and dismisses only in onShareSuccess.
                ShareUtil.getInstance(getActivity()).shareWeiboImages(getActivity(), description, imageUrls,
                        new ShareUtil.ShareListener() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                            }

                            @Override
                            public void onShareSuccess() {
                                if (shareListener != null) {
                                    shareListener.onShareSuccess();
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onReady() {
                            }
                        });
            }

            return;
        }

        // 分享单一智能体
        if (isAgentCardStatus()) {
            // fullShareUrl is reassigned above, so it is not effectively final; the anonymous
            // callback needs this final copy.
            String urlFinal = fullShareUrl;
            String loadingMessage = "分享中...";
            LoadingDialogManager.getInstance().showWithMessage(getActivity().getFragmentManager(), loadingMessage);
            // Like the note branch, this refetches the card data rather than using shareData; a
            // null response or a failed request shows the share-failed toast.
            AssistantDataSource.INSTANCE.getAssistantCardShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
                @Override
                public void failed(int errorCode, @Nullable String msg) {
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtils.showToastAsync(shareFailedMsg);
                }

                @Override
                public void success(@Nullable AssistantShareData t) {
                    handleData(t);
                }

                private void handleData(AssistantShareData t) {
                    LoadingDialogManager.getInstance().dismiss();
                    if (t != null) {
                        String imageUrl = t.getCover_url();
                        ArrayList<String> imageUrls = new ArrayList<>();
                        imageUrls.add(imageUrl);
                        String description = "我在智启发现一个智能体[" + t.getAgentName() + "]，试试和他对话吧！" + urlFinal + "#智启#@智启";
                        String agentId = t.getAgentId();
                        // For ids that ModelIdMatcher.isCabiModel accepts, the whole description
                        // is replaced by a fixed text with no link.
                        if (ModelIdMatcher.isCabiModel(agentId)) {
                            description = "我在智启发现了「梦幻杰」，推荐你也来聊聊！@智启 #智启# #梦幻杰#";
                        }
                        ShareUtil.getInstance(getActivity()).shareWeiboImages(getActivity(), description, imageUrls,
                                new ShareUtil.ShareListener() {
                                    @Override
                                    public void onError(String errCode, String errMsg) {
                                    }

                                    @Override
                                    public void onShareSuccess() {
                                        if (shareListener != null) {
                                            shareListener.onShareSuccess();
                                        }
                                        dismiss();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onReady() {
                                    }
                                });
                    } else {
                        ToastUtils.showToastAsync(shareFailedMsg);
                    }
                }
            });

            return;
        }

        // 分享卡片
        if (isCardStatus()) {
            // shareData was already checked for null above, so this branch always shares and
            // returns when the status is "5".
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                String description = "我在智启发现一个智能体[" + shareData.getAgentName() + "]，试试和他对话吧！" + (fullShareUrl != null ? fullShareUrl : "") + "#智启@智启";
                String agentId = shareData.getAgentId();
                if (ModelIdMatcher.isCabiModel(agentId)) {
                    description = "我在智启发现了「梦幻杰」，推荐你也来聊聊！@智启 #智启# #梦幻杰#";
                }
                ShareUtil.getInstance(getActivity()).shareWeiboImages(getActivity(), description, imageUrls,
                        new ShareUtil.ShareListener() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                            }

                            @Override
                            public void onShareSuccess() {
                                if (shareListener != null) {
                                    shareListener.onShareSuccess();
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onReady() {
                            }
                        });
                return;
            }
        }

        // 分享单图
        if (isImageStatus()) {
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                // The image text links to webHost plus the configured path, not to the item's
                // short URL.
                String urlShare = AppConfig.getInstance().useAlternateSharePath() ? "/share/rFo9Qzpj" : "/share/XFQqh8SA";
                String description = "我从智启分享一张图片给你，快来看看！" + AppConfig.getInstance().webHost + urlShare + " #智启  @智启";
                description = description + ShareUtil.disclaimerSuffix;
                ShareUtil.getInstance(getActivity()).shareWeiboImages(getActivity(), description, imageUrls,
                        new ShareUtil.ShareListener() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                            }

                            @Override
                            public void onShareSuccess() {
                                if (shareListener != null) {
                                    shareListener.onShareSuccess();
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onReady() {
                            }
                        });
                return;
            }
        }

        // 分享长图
        if (isLongImageStatus() || isPersonalStatus()) {
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                // Statuses "6" and "21" take their text from ShareParams, so without params the
                // description is "".
                String description = shareParams != null ? shareParams.getWeiboText() : "";
                ShareUtil.getInstance(getActivity()).shareWeiboImages(getActivity(), description, imageUrls,
                        new ShareUtil.ShareListener() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                            }

                            @Override
                            public void onShareSuccess() {
                                if (shareListener != null) {
                                    shareListener.onShareSuccess();
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onReady() {
                            }
                        });
                return;
            }
        }

        // 分享画册
        if (isPosterStatus()) {
            if (shareData != null) {
                String imageUrl = shareData.getCover_url();
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                String urlShare = AppConfig.getInstance().useAlternateSharePath() ? "/share/rFo9Qzpj" : "/share/XFQqh8SA";
                String description = "我在智启发现了「" + shareData.getDescription() + "」来看看吧！" + AppConfig.getInstance().webHost + urlShare + " #智启  @智启";
                ShareUtil.getInstance(getActivity()).shareWeiboImages(getActivity(), description, imageUrls,
                        new ShareUtil.ShareListener() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                            }

                            @Override
                            public void onShareSuccess() {
                                if (shareListener != null) {
                                    shareListener.onShareSuccess();
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onReady() {
                            }
                        });
                return;
            }
        }
    }

    /**
     * Deferred capture, so the QR code is hidden and the tip text rewritten before the image is
     * taken.
     */
    public final void prepareWeiboShare() {
        takeScreenshot(false, file -> shareImageToWeibo(file));
    }

    /**
     * A null file shows a failure toast and leaves the dialog open.
     */
    private void shareImageToWeibo(File file) {
        if (file == null) {
            ToastUtils.showToastAsync("分享失败");
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(file.getAbsolutePath());
            String description = shareParams != null ? shareParams.getWeiboText() : "";
            // shareWeiboUris is used here because the list holds a local file path rather than a
            // URL.
            ShareUtil.getInstance(getActivity()).shareWeiboUris(getActivity(), description, imageUrls,
                    new ShareUtil.ShareListener() {
                        @Override
                        public void onError(String errCode, String errMsg) {
                        }

                        @Override
                        public void onShareSuccess() {
                            if (shareListener != null) {
                                shareListener.onShareSuccess();
                            }
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onReady() {
                        }
                    });
        }
    }

    /**
     * Shares a web page card that must have a short URL; an empty short URL shows an error and
     * logs instead. The result goes through shareCallback, which dismisses only on success.
     */
    public final void shareToWeChatMoments(
            AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("朋友圈");

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        String errorMsg = isPosterStatus() ? "分享画册失败" : (isVideoStatus() ? "分享视频失败" : "分享智能体失败");
        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            return;
        }

        // Checked before the prefixing below, so a missing link stops the share instead of sending
        // only the host.
        String url = shareData.getShortUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            Logger2.logError("IntelligentAgentShareDialogFragment failed to shareToMoments, e: shortUrl is empty.");
            return;
        }

        // Title defaults to the share title; poster "7" uses the description, and video "8" and
        // text "20" use the title field.
        String title = shareData.getShareTitle();
        if (isPosterStatus()) {
            title = shareData.getDescription();
        } else if (isVideoStatus()) {
            title = shareData.getTitle();
        } else if (isTextStatus()) {
            title = shareData.getTitle();
        }

        // Text status "20" uses the title as the description, and video "8" uses the description
        // field.
        String description = shareData.getShareDesc();
        if (isTextStatus()) {
            description = shareData.getTitle();
        }
        if (isVideoStatus()) {
            description = shareData.getDescription();
        }

        if (!url.startsWith("http")) {
            url = AppConfig.getInstance().shortLinkHost + url;
        }

        // The share logo is the default thumbnail; poster "7" and video "8" use the cover image
        // instead.
        String cover_url = shareData.getShareLogo();
        if (isPosterStatus() || isVideoStatus()) {
            cover_url = shareData.getCover_url();
        }

        Log.d(TAG, "shareToMoments: title " + title);
        Log.d(TAG, "shareToMoments: text " + description);

        // The fifth argument is true here, where shareToWeChatFriend passes false for the same
        // helper.
        ShareUtil.getInstance(getActivity()).shareWebpageWithListener(getActivity(), url, title, description, cover_url, true, shareCallback);

    }

    /**
     * Same link checks as shareToWeChatMoments, but the title, description and thumbnail rules
     * differ by status. A "miniprogram" media type switches to the mini program helper.
     */
    public final void shareToWeChatFriend(
            AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("微信好友");

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        String errorMsg = isPosterStatus() ? "分享画册失败" : (isVideoStatus() ? "分享视频失败" : "分享智能体失败");
        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            return;
        }

        String url = shareData.getShortUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            Logger2.logError("IntelligentAgentShareDialogFragment failed to shareToWeChat, e: shortUrl is empty.");
            return;
        }

        // Poster "7" replaces only the description; video "8" and text "20" replace both title and
        // description.
        String title = shareData.getShareTitle();
        String description = shareData.getShareDesc();
        if (isPosterStatus()) {
            description = shareData.getDescription();
        } else if (isVideoStatus()) {
            title = shareData.getTitle();
            description = shareData.getDescription();
        } else if (isTextStatus()) {
            title = shareData.getTitle();
            description = shareData.getDescription();
        }

        if (!url.startsWith("http")) {
            url = AppConfig.getInstance().shortLinkHost + url;
        }

        String cover_url = shareData.getShareLogo();
        if (isVideoStatus()) {
            cover_url = shareData.getCover_url();
        }


        // The path from shareData is passed only to the mini program helper.
        String mediaType = shareData.getMediaType();
        String assistantPath = shareData.getPath();
        // The cover image wins when present; otherwise the logo or video cover chosen above is
        // used. Example: an empty cover_url passes the share logo.
        if ("miniprogram".equals(mediaType)) {
            String miniProgramCover_url = shareData.getCover_url();
            ShareUtil.getInstance(getActivity()).shareMiniProgramWithDefaultIcon(getActivity(), url, assistantPath,
                    title, description, TextUtils.isEmpty(miniProgramCover_url) ? cover_url : miniProgramCover_url, shareCallback);
        } else {
            ShareUtil.getInstance(getActivity()).shareWebpageWithListener(
                    getActivity(), url, title, description, cover_url, false, shareCallback);
        }
    }


    /**
     * No network check, since only the clipboard is touched. The dialog is dismissed only after a
     * successful copy.
     */
    public final void copyLink(AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("复制链接");

        String errorMsg = isPosterStatus() ? "复制链接失败" : "复制失败";
        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            return;
        }

        // An empty short URL shows the failure toast and logs instead of copying.
        String url = shareData.getShortUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastOnMain(getContext(), errorMsg);
            Logger2.logError("IntelligentAgentShareDialogFragment failed to copyToClipboard, e: shortUrl is empty.");
            return;
        }

        // Example: a relative "/s/abc" is copied as shortLinkHost + "/s/abc"; an "http..." URL is
        // copied unchanged.
        if (!url.startsWith("http")) {
            url = AppConfig.getInstance().shortLinkHost + url;
        }

        // getActivity is used without a null check here, unlike the network-guarded actions.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", url);
        clipboard.setPrimaryClip(clip);
        String successMsg = isPosterStatus() ? "复制链接成功" : "复制成功";
        ToastUtils.showToastOnMain(getContext(), successMsg);
        dismiss();
    }

    /**
     * Status "19" saves the captured layout, since captureScreenshot writes the file into the
     * public camera folder. Other statuses download the cover image, first asking for storage
     * permission where hasStoragePermission requires it.
     */
    public final void saveImage(AgentSharePanelConfig agentSharePanelConfig) {
        if (isPersonalStatus()) {
            trackPersonalAction("cl", "personal_saveimg_cl");
        } else {
            trackShare("保存图片");
        }

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), "生成失败");
            return;
        }

        // 处理截屏
        if (isScreenshotStatus()) {
            // Passing true captures at once with the QR code visible; onScreenshotSaved only
            // reports the result.
            takeScreenshot(true, file -> onScreenshotSaved(file));
            return;
        }

        String imageUrl = shareData.getCover_url();
        // Without permission nothing is saved in this call; the explanation dialog and the system
        // request are shown instead.
        if (hasStoragePermission(getActivity())) {
            saveImageToAlbum(imageUrl);
        } else {
            String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The explanation dialog is shown only when none of the permissions has been denied
            // before; the system request is made in both cases.
            if (!EasyPermissions.somePermissionDenied(this, perms)) {
                permissionDialog =
                        PermissionsDescriptionDialogFragment.showInParent(
                                this,
                                "存储权限使用说明",
                                "请授权相册权限，以便将图片保存至相册",
                                "tag_write_storage_permission_info");
            }
            // Request code 1000; the result comes back through onRequestPermissionsResult, which
            // closes the explanation dialog and forwards to EasyPermissions.
            PermissionRequest request =
                    new PermissionRequest.Builder(this, 1000, perms)
                            .setRationale("请授权相册权限，以便将图片保存至相册")
                            .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
                            .build();
            EasyPermissions.requestPermissions(request);
        }
    }

    /**
     * From API 29 on it returns true without checking, so saving goes ahead directly; below that
     * both storage permissions must be granted.
     */
    public final boolean hasStoragePermission(Context context) {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT < 29) {
            return EasyPermissions.hasPermissions(context, perms);
        }
        return true;
    }

    /**
     * Success requires a non-null Uri with a non-empty string form; on success the dialog is
     * dismissed before the listener is told.
     */
    private void saveImageToAlbum(String imageUrl) {
        DownloadUtil.downloadImageQuietly(imageUrl, new DownloadUtil.ImageCallback() {
            @Override
            public void onResult(String message, Uri data) {
                if (data != null && !data.toString().isEmpty()) {
                    ToastUtils.showToastAsync("下载成功，已保存至本地相册");
                    dismiss();
                    if (shareListener != null) {
                        shareListener.onImageSaveToPhoto(agentId);
                    }
                } else {
                    ToastUtils.showToastAsync("下载失败，请重试");

                }
            }
        });
    }

    /**
     * Editing is left wholly to the listener, and the dialog is not dismissed here.
     */
    public final void editAgent(AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("编辑");

        if (shareListener == null) {
            return;
        }
        shareListener.onEditAgent(agentId);
    }

    /**
     * Passes "" as the name when shareData has not loaded; the dialog stays open.
     */
    public final void deleteAgent(AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("删除");

        if (shareListener == null) {
            return;
        }
        String assistantName = shareData != null ? shareData.getAgentName() : "";
        shareListener.onDeleteAgent(agentId, assistantName);
    }

    /**
     * The dialog is dismissed before any check, so a failure is reported only by toast.
     */
    public final void addToDesktop(AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("添加到桌面");

        dismiss();

        if (shareListener == null) {
            ToastUtils.showToastOnMain(getContext(), "添加桌面快捷方式失败");
            return;
        }

        String logoShare = "";
        if (shareData != null) {
            logoShare = shareData.getShareLogo();
        }

        String assistantName = "";
        if (shareData != null) {
            assistantName = shareData.getAgentName();
        }

        // All three values must be non-empty; a shareData still null leaves the logo and name
        // empty and fails here.
        if (TextUtils.isEmpty(agentId) || TextUtils.isEmpty(logoShare) ||
                TextUtils.isEmpty(assistantName)) {
            ToastUtils.showToastOnMain(getContext(), "添加桌面快捷方式失败");
            return;
        }
        shareListener.onCreateShortcut(agentId, logoShare, assistantName);
    }

    /**
     * Requires a network connection and a listener, though the listener is not used afterwards;
     * then refetches as a card.
     */
    public final void generateCard(AgentSharePanelConfig agentSharePanelConfig) {
        trackShare("生成名片");

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        if (shareListener == null) {
            ToastUtils.showToastOnMain(getContext(), "生成失败");
            return;
        }

        // On success fetchCardShare switches agentStatus to "5" and rebuilds the panels in place.
        fetchCardShare();
    }

    /**
     * Success toasts and notifies the listener; failure shows the server's message and logs it.
     */
    public final void addToHomePage() {
        trackShare("添加到首页");

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        AMServer.topAssistant(agentId, new AMRetrofitCallback() {
            @Override
            public void success(@Nullable Object result) {
                ToastUtils.showToastAsync("已添加到首页");
                shareListener.onAddToHomePageSuc(agentId);
            }

            @Override
            public void failed(int code, @Nullable String msg) {
                ToastUtils.showToastAsync(msg);
                Logger2.logErrorWithTag(TAG, " failed addAgentToHomepage. msg:" + msg);
            }
        });

    }

    /**
     * Not tracked, unlike addToHomePage; failure is only logged, with no toast.
     */
    public final void removeFromHomePage() {
        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }
        AMServer.cancelTopAssitant(agentId, new AMRetrofitCallback() {
            @Override
            public void success(@Nullable Object result) {
                ToastUtils.showToastAsync("已从首页移除");
                shareListener.onRemovedFromHomePageSuc(agentId);
            }

            @Override
            public void failed(int code, @Nullable String msg) {
                Logger2.logErrorWithTag(TAG, " failed removeAgentFromHomepage. msg:" + msg);
            }
        });

    }

    /**
     * Example: status "8" with path "p" and a non-empty pds reports ct, ctvl, pds, asid and extra
     * "p" under the "video" event.
     */
    public final void trackShare(String currentCt) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "share_channel");
        if (!TextUtils.isEmpty(currentCt)) {
            map.put("ctvl", currentCt);
        }
        if (!TextUtils.isEmpty(this.pds)) {
            map.put("pds", pds);
        }
        if (!TextUtils.isEmpty(this.agentId)) {
            map.put("asid", agentId);
        }
        // Statuses "6" and "5" get fixed extra labels; the others use shareData's path when one is
        // present.
        if (TextUtils.equals(this.agentStatus, "6")) {
            map.put("extra", "生成长图");
        } else if (TextUtils.equals(this.agentStatus, "5")) {
            map.put("extra", "生成名片");
        } else if (shareData != null && !TextUtils.isEmpty(shareData.getPath())) {
            map.put("extra", shareData.getPath());
        }

        // Status "16" and the screenshot status report under "chat", video under "video", and
        // everything else under "glms".
        if (TextUtils.equals(this.agentStatus, "16") || isScreenshotStatus()) {
            Analytics.getInstance().trackClickWithParams("chat", map);
        } else if (isVideoStatus()) {
            Analytics.getInstance().trackClickWithParams("video", map);
        } else {
            Analytics.getInstance().trackClickWithParams("glms", map);
        }
    }

    /**
     * Implemented by the caller and attached after creation. onImageToChat and onImageToMoments
     * are called before the share itself, and onShareSuccess may come before an asynchronous share
     * has finished.
     */
    public interface ShareActionListener {
        void onEditAgent(String agentId);

        void onDeleteAgent(String agentId, String agentName);

        void onCreateShortcut(String agentId, String logoUrl, String agentName);

        void onShareSuccess();

        void onImageToChat(String agentId);

        void onImageToMoments(String agentId);

        void onImageSaveToPhoto(String agentId);

        void onAddToHomePageSuc(String agentId);

        void onRemovedFromHomePageSuc(String agentId);
    }

    /**
     * Call on the instance returned by showShareFragment; the field is kept across configuration
     * changes because the fragment is retained.
     */
    public void setOnAgentManagerListener(ShareActionListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The cancel button reports a status-specific cancel event before dismissing.
     */
    public final void bindClickListeners() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消 事件
                if (TextUtils.equals(agentStatus, "16")) {
                    Analytics.getInstance().trackClick("chat", "share_cancel");
                } else if (isVideoStatus()) {
                    Analytics.getInstance().trackClick("video", "share_cancel");
                } else {
                    Analytics.getInstance().trackClick("glms", "share_cancel");
                }
                dismiss();
            }
        });
        // The top area dismisses without reporting a cancel event.
        topArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Status "9" also satisfies isQingyingStatus; where both predicates apply, the order of the
     * checks picks the branch.
     */
    public final boolean isAgentCardStatus() {
        return TextUtils.equals(agentStatus, "4") || TextUtils.equals(agentStatus, "9")
                || TextUtils.equals(agentStatus, "13")
                || TextUtils.equals(agentStatus, "12");
    }

    public final boolean isVideoStatus() {
        return TextUtils.equals(agentStatus, "8");
    }

    public final boolean isPersonalStatus() {
        return TextUtils.equals(agentStatus, "21");
    }

    public final boolean isTextShareStatus() {
        return TextUtils.equals(agentStatus, "17");
    }

    /**
     * See isAgentCardStatus for the overlap on "9".
     */
    public final boolean isQingyingStatus() {
        return TextUtils.equals(agentStatus, "9");
    }

    public final boolean isTextStatus() {
        return TextUtils.equals(agentStatus, "20");
    }

    public final boolean isImageStatus() {
        return TextUtils.equals(agentStatus, "16");
    }

    public final boolean isPosterStatus() {
        return TextUtils.equals(agentStatus, "7");
    }

    public final boolean isScreenshotStatus() {
        return TextUtils.equals(agentStatus, "19");
    }

    public final boolean isCardStatus() {
        return TextUtils.equals(agentStatus, "5");
    }

    public final boolean isLongImageStatus() {
        return TextUtils.equals(agentStatus, "6");
    }

    /**
     * Looks up every view used elsewhere and, for status "19", fills the screenshot card. It runs
     * once per new Dialog from onCreateDialog.
     */
    public final void initView(View view) {
        layoutCard = view.findViewById(R.id.layout_card);
        iv_card = view.findViewById(R.id.iv_card);
        topArea = view.findViewById(R.id.topArea);


        panelRecycler = view.findViewById(R.id.rv_agent_share_panel);
        // Both rows add a 10 dp left margin per item through LeftMarginDecoration.
        panelRecycler.addItemDecoration(new LeftMarginDecoration(
                ScreenUtils.dp2px(AppContext.getInstance().getContext(), 10.0f)));

        twoPanelRecycler = view.findViewById(R.id.rv_agent_share_two_panel);
        twoPanelRecycler.addItemDecoration(new LeftMarginDecoration(
                ScreenUtils.dp2px(AppContext.getInstance().getContext(), 10.0f)));

        titleView = view.findViewById(R.id.tv_title);
        cancelBtn = view.findViewById(R.id.iv_cancel);

        nestedScrollView = view.findViewById(R.id.nested_scroll_view);

        scrollViewChild = view.findViewById(R.id.layout_scroll_child);
        anchorSpace = view.findViewById(R.id.view_anchor2);
        layoutPanel = view.findViewById(R.id.layout_panel);

        // A tap on the blank scroll content dismisses the dialog.
        scrollViewChild.setOnClickListener(this::onBackgroundClick);
        // The empty listener makes the card clickable, so taps on it are consumed and do not reach
        // the dismissing listener of its parent.
        layoutCard.setOnClickListener((view1) -> {
        });

        mScreenshotLayout = view.findViewById(R.id.ll_screenshot);
        mScreenshotAvater = view.findViewById(R.id.siv_screenshot_avater);
        mScreenshotNickname = view.findViewById(R.id.tv_screenshot_nickname);
        mScreenshotImage = view.findViewById(R.id.iv_screenshot);
        mScreenshotQR = view.findViewById(R.id.iv_screenshot_qr);
        mScreenshotTip = view.findViewById(R.id.iv_screenshot_tip);


        // The screenshot card replaces iv_card. The agent name arrives asynchronously, so the tip
        // text stays as laid out until the request returns.
        if (isScreenshotStatus()) {
            iv_card.setVisibility(View.GONE);
            mScreenshotLayout.setVisibility(View.VISIBLE);

            // 获取智能体名字
            AssistantDataSource.INSTANCE.getAssistantCardShare(agentId, new AMRetrofitCallback<AssistantShareData>() {
                // A failed name request is only logged, leaving agentName null.
                @Override
                public void failed(int code, @Nullable String msg) {
                    Logger2.logInfo("-- 获取 AgentName 失败：" + msg);
                }

                @Override
                public void success(@Nullable AssistantShareData data) {
                    handleData(data);
                }

                private void handleData(@Nullable AssistantShareData data) {
                    if (data == null) {
                        return;
                    }
                    agentName = data.getAgentName();
                    mScreenshotTip.setText("「" + agentName + "」为你解答");
                }
            });

            // The screenshot is drawn with 16 dp rounded corners and a 1 dp border in the
            // line_share_stroke colour.
            int radius = ScreenUtils.dp2px(mScreenshotImage.getContext(), 16);
            int radiusWidth = ScreenUtils.dp2px(mScreenshotImage.getContext(), 1);
            Glide.with(mScreenshotImage).load(mScreenshotUri)
                    .transform(new RoundedCorners(radius)
                            , new RoundedBorderTransformation(radius,
                                    radiusWidth, mScreenshotImage.getResources().getColor(R.color.line_share_stroke)))
                    .into(mScreenshotImage);

            // Without ShareParams the QR view keeps its layout default. With params, an empty code
            // or a failed bitmap hides it.
            if (shareParams != null) {
                String qrCode = shareParams.getQrCode();

                if (!TextUtils.isEmpty(qrCode)) {
                    // 600 is the size passed to the QR generator.
                    Bitmap qrBitmap = QrCodeUtils.createQrCode(qrCode, 600);

                    if (qrBitmap != null) {
                        Glide.with(mScreenshotQR).load(qrBitmap).transform(new RoundedCorners(ScreenUtils.dp2px(mScreenshotImage.getContext(), 6))).into(mScreenshotQR);
                    } else {
                        mScreenshotQR.setVisibility(View.GONE);
                    }
                } else {
                    mScreenshotQR.setVisibility(View.GONE);
                    Logger2.logInfo("--- screenshot qrCode= null");
                }
            }

            // Nickname and avatar come from AppConfig, not from the share data.
            mScreenshotNickname.setText(AppConfig.getInstance().getNickname() + " 分享了一张截图");

            Glide.with(mScreenshotAvater).load(AppConfig.getInstance().getAvatarUrl())
                    .transform(new CircleCrop()).
                    into(mScreenshotAvater);
        }
    }

    /**
     * Closes the explanation dialog before EasyPermissions dispatches the result to this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismissPermissionDialog();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Clears the field so a second call does nothing.
     */
    public final void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void onBackgroundClick(View view) {
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Image share to the moments target. The listener's onImageToMoments runs after the network
     * check but before the shareData check, so it is called even when the share then fails.
     */
    public final void shareToMoments(
            AgentSharePanelConfig agentSharePanelConfig) {
        if (isPersonalStatus()) {
            trackPersonalAction("cl", "personal_share_circle");
        } else {
            trackShare("朋友圈");
        }

        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        // Called before the shareData check below.
        if (shareListener != null) {
            shareListener.onImageToMoments(agentId);
        }
        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        if (shareData == null) {
            ToastUtils.showToastOnMain(getContext(), "分享到朋友圈失败");
            return;
        }

        // The screenshot path captures immediately and shares the local file; other statuses share
        // the remote cover URL.
        if (isScreenshotStatus()) {
            takeScreenshot(true, file -> {
                shareImageToMoments(file);
            });
        } else {
            String imageUrl = shareData.getCover_url();
            ShareUtil.getInstance(getContext()).shareWeixinImageUrl(getActivity(), imageUrl, true, shareCallback);
        }
    }

    /**
     * Null comes from a failed capture or save; the dialog stays open.
     */
    private void shareImageToMoments(File file) {
        if (file == null) {
            ToastUtils.showToastOnMain(getContext(), "分享到朋友圈失败");
            return;
        }
        ShareUtil.getInstance(getContext()).shareWeixinImage(getActivity(), null, file.getAbsolutePath(), true, shareCallback);
    }

    /**
     * Image share to a friend. The screenshot branch skips both the onImageToChat callback and the
     * shareData check; the other branch calls the listener before checking shareData.
     */
    public final void shareToWechatFriend(
            AgentSharePanelConfig agentSharePanelConfig) {
        if (isPersonalStatus()) {
            trackPersonalAction("cl", "personal_share_wechat");
        } else {
            trackShare("微信好友");
        }
        if (getContext() == null || !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToastAsync(networkErrorMsg);
            return;
        }

        // 处理截屏
        if (isScreenshotStatus()) {
            // Immediate capture, with the QR code left visible.
            takeScreenshot(true, file -> {
                shareImageToFriend(file);
            });
        } else {
            // Called even when shareData is null and the share then stops.
            if (shareListener != null) {
                shareListener.onImageToChat(agentId);
            }
            if (shareData == null) {
                ToastUtils.showToastOnMain(getContext(), "分享到好友失败");
                return;
            }
            String imageUrl = shareData.getCover_url();
            ShareUtil.getInstance(getContext()).shareWeixinImageUrl(getActivity(), imageUrl, false, shareCallback);
        }
    }

    private void shareImageToFriend(File file) {
        if (file == null) {
            ToastUtils.showToastOnMain(getContext(), "分享到好友失败");
            return;
        }
        ShareUtil.getInstance(getContext()).shareWeixinImage(getActivity(), null, file.getAbsolutePath(), false, shareCallback);
    }

    /**
     * With immediate true the current layout is captured at once. Otherwise the tip is rewritten
     * and the QR hidden, and the capture waits for the parent's next layout, so the saved image
     * shows the new text without the code.
     */
    public final void takeScreenshot(final boolean immediate, final FileCallback callback) {
        if (immediate) {
            callback.accept(captureScreenshot());
        } else {
            // 屏幕截图需要等 UI 布局完成并布置好在进行截图
            mScreenshotTip.setText("打开智启，搜「" + agentName + "」为你解答");
            // Hiding the QR changes the parent's layout, which triggers the listener added below.
            mScreenshotQR.setVisibility(View.GONE);

            // 添加布局变化监听器
            View parentView = ((ViewGroup) mScreenshotQR.getParent());
            // The listener removes itself on the first call, so one request leads to at most one
            // capture.
            parentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // 只处理一次布局变化
                    v.removeOnLayoutChangeListener(this);
                    Logger2.logInfo("--- screenshot. GONE ，removeOnLayoutChangeListener");

                    // 截屏
                    if (mScreenshotQR.getVisibility() == View.GONE) {
                        // Captures only while the QR is still hidden; if it is visible again, the
                        // callback is never called.
                        File file = captureScreenshot();
                        callback.accept(file);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the view cannot be drawn, there is no context, or the save fails. Every
     * successful capture also leaves the file in the public camera folder.
     */
    public final File captureScreenshot() {
        Bitmap bitmap = BitmapUtils.captureView(mScreenshotLayout);
        // 保存图片并获取文件路径，以此路径为基础，进行二次分享
        if (bitmap != null && getContext() != null) {
            // The saved file serves both the save action and the file-based shares.
            File photoFile = FileUtil.saveBitmapToPublicCameraDir(getContext(), bitmap);
            if (photoFile == null) {
                return null;
            }
            return photoFile;
        }
        return null;
    }

    /**
     * Receives null when the capture fails; every handler above checks for null before using the
     * file.
     */
    public interface FileCallback {
        void accept(@Nullable File file);
    }

    /**
     * Saving already happened in captureScreenshot; this only reports the result and dismisses on
     * success.
     */
    private void onScreenshotSaved(File file) {
        if (file == null) {
            ToastUtils.showToastAsync("保存失败，请重试");
            return;
        }

        ToastUtils.showToastAsync("保存成功，已保存至本地相册");
        dismiss();
    }


    /**
     * Shared by the ShareUtil calls that pass shareCallback. Only success dismisses; errors and
     * cancels leave the dialog open and do not notify shareListener.
     */
    public ShareUtil.ShareListener shareCallback = new ShareUtil.ShareListener() {
        @Override
        public void onError(String errCode, String errMsg) {

        }

        @Override
        public void onShareSuccess() {
            dismiss();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onReady() {
        }
    };
}
