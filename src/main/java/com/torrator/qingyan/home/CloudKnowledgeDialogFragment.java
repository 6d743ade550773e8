/*
 * Shows a bottom-sheet dialog that lists the user's cloud knowledge files page by page, above a
 * storage-usage bar with a membership upgrade entry, and hands the chosen file to an
 * OnSubmitListener. onCreateDialog inflates the layout and calls initView, which wires the list,
 * the buttons and scroll-driven paging, then shows the loading dialog and fetches the first page
 * through loadKnowledgeList. Each response goes through handleData into updateStorageInfo and then
 * into either the empty/error view or the adapter's list. The fields page, total and loading are
 * shared between the scroll listener and the network callbacks, so a new page is not requested
 * from scrolling while one is pending. While the fragment is resumed it listens on EventBus for a
 * membership-success event and refreshes the storage bar.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.CloudKnowledgeData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.pay.ActivateMemberActivity;

import app.aitools.CloudFilesAdapter;
import app.home.ImagePathUtil;
import app.home.ScreenUtils;
import app.dialog.LoadingDialogManager;
import app.util.AppConfig;
import app.util.Analytics;
import app.util.CollectionUtils;
import app.util.OpenVideoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudKnowledgeDialogFragment extends DialogFragment {

    public Dialog dialog;
    public RecyclerView recyclerView;
    public OnSubmitListener submitListener;
    public ImageView closeIcon;
    public TextView submitButton;

    /**
     * This is the 1-based page sent to getKnowledgeList. The scroll listener increments it before
     * fetching, and handleData checks page == 1 to decide between replacing the list and appending
     * to it. It is reset to 1 only when the dialog is rebuilt.
     */
    public int page = 1;
    /**
     * Each request asks for 20 files.
     */
    public int pageSize = 20;

    public RelativeLayout emptyLayout;
    public ImageView historyEmptyIcon;
    public TextView historyEmptyText;
    public LinearLayout refreshLayout;

    public RelativeLayout progressLayout;

    public TextView storageTitle;
    public TextView storageSizeText;
    public RoundCornerProgressBar storageProgressBar;

    public ImageView vipStateIcon;
    public ImageView vipFalseStateIcon;
    public ImageView backgroundImage;
    /**
     * This is the server-reported file count from the latest non-empty response. Scroll paging
     * stops once the adapter's item count reaches it.
     */
    public int total;

    public CloudFilesAdapter adapter;
    /**
     * The scroll listener sets this before requesting the next page. Both callbacks clear it, so
     * the next crossing of the threshold can load again.
     */
    public boolean loading;

    public CloudKnowledgeDialogFragment() {

    }

    public static CloudKnowledgeDialogFragment newInstance() {
        CloudKnowledgeDialogFragment fragment = new CloudKnowledgeDialogFragment();
        return fragment;
    }

    /**
     * The method returns without touching any view when the data or its storage info is missing,
     * or when the fragment has no context, is not added, or is detached. Member type 2 gets the
     * member title, badge, progress background and backdrop. Any other value gets the non-member
     * set and the visible upgrade icon.
     */
    public final void updateStorageInfo(CloudKnowledgeData knowledgeData) {
        if (knowledgeData == null || knowledgeData.getStorage_info() == null) {
            return;
        }
        if (getContext() == null) return;
        if (!isAdded()) return;
        if (isDetached()) return;
        if (AppConfig.getInstance().getMemberType() == 2) {
            storageTitle.setText("尊享空间，已使用:");
            vipStateIcon.setVisibility(View.VISIBLE);
            vipFalseStateIcon.setVisibility(View.GONE);
            progressLayout.setBackgroundResource(R.drawable.shape_cloud_vip_progress_bg);
            backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cloud_vip_true_bg));
        } else {
            storageTitle.setText("非会员已使用：");
            //非会员去升级
            vipStateIcon.setVisibility(View.INVISIBLE);
            vipFalseStateIcon.setVisibility(View.VISIBLE);
            progressLayout.setBackgroundResource(R.drawable.shape_cloud_progress_bg);
            backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cloud_vip_false_bg));
        }

        //用了多少 / 总共多少
        storageSizeText.setText(ImagePathUtil.format(knowledgeData.getStorage_info().getUse()) +
                "/" + ImagePathUtil.format(knowledgeData.getStorage_info().getTotal()));

        // The listeners are reassigned on every call, so repeated updates leave exactly one
        // handler on each view.
        progressLayout.setOnClickListener(v -> onUpgradeClick(v));
        vipFalseStateIcon.setOnClickListener(v -> onUpgradeIconClick(v));

        // Bar colours by case: a member below 95% gets #FFD271 on #80FFD271, and a non-member
        // below 95% gets #FCFFFFFF on #4dFFFFFF. At 95% or more, both get -65536 on #80FFA9A9.
        int defaultColor = Color.parseColor("#FCFFFFFF");
        if (AppConfig.getInstance().getMemberType() == 2) {
            defaultColor = Color.parseColor("#FFD271");
        }
        int progressBgColor = Color.parseColor("#4dFFFFFF");

        //计算进度百分比
        double percent = (double) knowledgeData.getStorage_info().getUse() / knowledgeData.getStorage_info().getTotal() * 100.0;
        if (percent >= 95) {
            defaultColor = -65536;
            progressBgColor = Color.parseColor("#80FFA9A9");
        }
        if (AppConfig.getInstance().getMemberType() == 2 && percent < 95) {
            progressBgColor = Color.parseColor("#80FFD271");
        }
        storageProgressBar.setProgressBackgroundColor(progressBgColor);
        storageProgressBar.setProgressColor(defaultColor);

        // The cast truncates, so 95.7% is drawn as 95.
        storageProgressBar.setProgress((int) percent);
        if (getActivity() != null) {
            storageProgressBar.setRadius(ScreenUtils.dp2px(getActivity(), 10.0F));
        }
    }

    /**
     * Opens the membership activation screen with the source tag "vip_app_cloud_space". It then
     * logs one click under "cloud" and one under "VIP", whose "extra" is "1" for member type 2 and
     * "0" for any other type.
     */
    private void onUpgradeClick(View view) {
        ActivateMemberActivity.launch(getActivity(), "vip_app_cloud_space");
        HashMap<String, String> arg = new HashMap();
        arg.put("ct", "chatuse_cloud_storage_member_click");
        Analytics.getInstance().trackClickWithParams("cloud", arg);
        Map<String, String> arg2 = new HashMap();
        arg2.put("ct", "vip_cloud_click");
        if (AppConfig.getInstance().getMemberType() == 2) {
            arg2.put("extra", "1");
        } else {
            arg2.put("extra", "0");
        }
        Analytics.getInstance().trackClickWithParams("VIP", arg2);
    }

    /**
     * Bound to the non-member upgrade icon, this performs the same launch and logs the same two
     * events as onUpgradeClick.
     */
    private void onUpgradeIconClick(View view) {
        ActivateMemberActivity.launch(getActivity(), "vip_app_cloud_space");
        HashMap<String, String> arg = new HashMap();
        arg.put("ct", "chatuse_cloud_storage_member_click");
        Analytics.getInstance().trackClickWithParams("cloud", arg);
        Map<String, String> arg2 = new HashMap();
        arg2.put("ct", "vip_cloud_click");
        if (AppConfig.getInstance().getMemberType() == 2) {
            arg2.put("extra", "1");
        } else {
            arg2.put("extra", "0");
        }
        Analytics.getInstance().trackClickWithParams("VIP", arg2);
    }

    /**
     * The submit button is always hidden here. A network error hides the storage bar and shows the
     * refresh row, whose click reruns loadKnowledgeList. An empty result keeps the storage bar
     * visible and hides the refresh row.
     */
    public final void showEmptyOrErrorState(boolean isNetworkError) {
        emptyLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);

        if (isNetworkError) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (isNetworkError) {
            historyEmptyIcon.setImageResource(R.drawable.ic_network_error);
            historyEmptyText.setText("网络不给力，请稍后尝试");
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            historyEmptyIcon.setImageResource(R.drawable.ic_cloud_empty);
            historyEmptyText.setText("暂无知识库文件");
            refreshLayout.setVisibility(View.GONE);
        }


    }

    /**
     * The selection is stored as the submit button's tag, and the submit click reads it back, so
     * the tag always holds the latest tapped file.
     */
    private void onFileSelected(CloudKnowledgeData.FilesBean filesBean) {
        submitButton.setEnabled(true);
        submitButton.setTag(filesBean);
    }

    /**
     * Views are bound and listeners set before the adapter is attached. The loading dialog and the
     * first fetch come last, using whatever page currently holds, which is 1 when called from a
     * rebuild in onCreateDialog.
     */
    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_cloud_data);
        closeIcon = view.findViewById(R.id.iv_close);
        storageTitle = view.findViewById(R.id.tv_cloud_title);
        storageSizeText = view.findViewById(R.id.tv_cloud_size);
        storageProgressBar = view.findViewById(R.id.pb_cloud_progress);

        vipStateIcon = view.findViewById(R.id.iv_cloud_state);
        emptyLayout = view.findViewById(R.id.rl_cluoud_empty);
        historyEmptyIcon = view.findViewById(R.id.iv_history_empty);
        historyEmptyText = view.findViewById(R.id.tv_history_empty);
        refreshLayout = view.findViewById(R.id.ll_history_refresh);
        backgroundImage = view.findViewById(R.id.iv_cloud_bg);
        vipFalseStateIcon = view.findViewById(R.id.iv_cloud_state_false);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadKnowledgeList();
            }
        });
        submitButton = view.findViewById(R.id.tv_cloud_submit);
        progressLayout = view.findViewById(R.id.rl_cloud_progress);
        // Submitting passes the tagged file to the listener, dismisses the dialog, then logs the
        // member type and the file's type.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudKnowledgeData.FilesBean filesBean = (CloudKnowledgeData.FilesBean) submitButton.getTag();
                if (submitListener != null) {
                    submitListener.onSubmit(filesBean);
                }
                dismiss();
                HashMap<String, String> arg = new HashMap();
                arg.put("ct", "chatuse_cloud_storage_use");
                arg.put("ctvl", "" + AppConfig.getInstance().getMemberType());
                arg.put("extra", filesBean.getType());
                Analytics.getInstance().trackClickWithParams("cloud", arg);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Before requesting more, a placeholder row of item type 2 is appended at the end, and
        // handleData removes the last row on later pages. For example, with 20 rows and a total of
        // 45, a last visible position of 17 meets 20 - 3 = 17, so page becomes 2 and the
        // placeholder takes position 20.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Fires once the last fully visible row reaches third from the end or beyond
                    // and more files remain on the server.
                    if (lastVisibleItem >= adapter.getItemCount() - 3 && !loading && adapter.getItemCount() < total) {
                        loading = true;
                        page++;
                        if (adapter != null) {
                            //追加加载中的占位项
                            CloudKnowledgeData.FilesBean loadMode = new CloudKnowledgeData.FilesBean();
                            loadMode.setItemType(2);
                            int loadPosition = adapter.getItemCount();
                            adapter.getFiles().add(loadPosition, loadMode);
                            adapter.notifyItemInserted(loadPosition);
                            loadKnowledgeList();
                        }
                    }
                }
            }
        });
        //给RecyclerView设置Adapter
        adapter = new CloudFilesAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(filesBean -> {
            onFileSelected(filesBean);
        });
        // The loading dialog goes on the activity's framework fragment manager. Both callbacks of
        // loadKnowledgeList dismiss it.
        LoadingDialogManager.getInstance().show(getActivity().getFragmentManager());
        loadKnowledgeList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The fragment dismisses itself when it has no host activity, but super is still called in
        // either case.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches may close the dialog; onCreateDialog also enables
        // outside-touch cancel.
        setCancelable(true);
        // The retained instance keeps dialog, adapter and page across configuration changes, and
        // onCreateDialog rebuilds the dialog when the activity has changed.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per activity. The page-view event and the immersive flags below
        // run on every call.
        if (dialog == null || dialog.getOwnerActivity() != getActivity()) {
            // Resetting the page here makes the freshly built list start again from the first
            // page.
            page = 1;
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cloudknowledge_layout, null);
            ImageView closeBtn = view.findViewById(R.id.iv_close);
            closeBtn.setOnClickListener(v -> {
                getDialog().dismiss();
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtils.getScreenWidth(getActivity());
            // The dialog spans the full screen width and 88% of its height, so a 2000 px tall
            // screen gives 1760 px.
            params.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.88f);
            //设置背景的透明度
            params.alpha = 1f;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            initView(view);
        }
        HashMap<String, String> arg = new HashMap();
        arg.put("ct", "chatuse_cloud_storage_pop");
        arg.put("ctvl", "" + AppConfig.getInstance().getMemberType());
        Analytics.getInstance().trackPageView("cloud", arg);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Because the subscription is sticky, a success event posted before registration in onResume
     * is still delivered on the main thread. It re-fetches the current page only to refresh the
     * storage bar. The list is left as it is, and failures are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOpenVipEvent(OpenVideoEvent openVideoEvent) {
        String type = openVideoEvent.getName();
        if (TextUtils.isEmpty(type)) return;
        //成功回调
        if (type.equals("open_vip_sucess")) {
            AMServer.getKnowledgeList(page, pageSize, new AMRetrofitCallback() {
                @Override
                public void success(Object result) {
                    handleData((CloudKnowledgeData) result);
                }

                @Override
                public void failed(int code, String errMsg) {
                }

                private void handleData(CloudKnowledgeData data) {
                    updateStorageInfo(data);
                }
            });

        }
    }

    /**
     * The fragment registers in onResume and unregisters here, so events arrive only while it is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Requests the file list for the current page. handleData and the failure callback both clear
     * loading and dismiss the loading dialog before updating views.
     */
    public final void loadKnowledgeList() {
        AMServer.getKnowledgeList(page, pageSize, new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                handleData((CloudKnowledgeData) result);
            }

            @Override
            public void failed(int code, String errMsg) {
                loading = false;
                LoadingDialogManager.getInstance().dismiss();
                showEmptyOrErrorState(true);
            }

            private void handleData(CloudKnowledgeData data) {
                loading = false;
                LoadingDialogManager.getInstance().dismiss();
                // A null response passes through updateStorageInfo unchanged, because it returns
                // early, and then takes the empty-state branch.
                updateStorageInfo(data);
                if (data == null || CollectionUtils.isEmpty(data.getFiles())) {
                    showEmptyOrErrorState(false);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    //将emptyLayout设置为隐藏
                    emptyLayout.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                    total = data.getTotal();
                    // The first page replaces the whole list.
                    if (CloudKnowledgeDialogFragment.this.page == 1) {
                        adapter.getFiles().clear();
                        adapter.getFiles().addAll(data.getFiles());
                        adapter.notifyDataSetChanged();
                    } else {
                        //remove loading item
                        ArrayList<CloudKnowledgeData.FilesBean> files = adapter.getFiles();
                        if (!CollectionUtils.isEmpty(files)) {
                            int size = files.size();
                            files.remove(size - 1);
                        }
                        files.addAll(data.getFiles());
                        //已全部加载，追加结尾项
                        if (files.size() == data.getTotal()) {
                            CloudKnowledgeData.FilesBean lastItem = new CloudKnowledgeData.FilesBean();
                            lastItem.setItemType(1);
                            files.add(lastItem);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Stores the single listener that receives the selected file on submit; a later call replaces
     * it.
     */
    public void setOnDismissListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public interface OnSubmitListener {
        void onSubmit(CloudKnowledgeData.FilesBean filesBean);
    }
}
