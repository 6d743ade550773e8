/*
 * Shows a list of news items in a bottom dialog, with the news passed in as a JSON string.
 * newInstance puts the string in the arguments, and onCreate parses it into newsData.
 * onCreateDialog builds the dialog once, sizes its window and calls initView, which attaches a
 * NewsAdapter to the recycler view when the list has entries. onStart then resets the window to
 * full width and content height. onDestroyView clears the cached dialog so the next onCreateDialog
 * builds a new one.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.aitools.NewsAdapter;
import app.home.ScreenUtils;
import app.home.StringUtils;
import app.util.Analytics;
import app.util.CollectionUtils;
import app.util.JsonUtils;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.NewsData;
import com.torrator.qingyan.view.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllNewsDialogFragment extends DialogFragment {


    private static final String KEY_NEWS_DATA = "key_news_data";
    public Dialog dialog;
    public MaxHeightRecyclerView recyclerView;
    public NewsData newsData;

    /**
     * The string is parsed as NewsData JSON in onCreate, not here.
     */
    public static AllNewsDialogFragment newInstance(String newsData) {
        AllNewsDialogFragment fragment = new AllNewsDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NEWS_DATA, newsData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A layout manager and adapter are attached only when newsData is non-null and its list is
     * non-empty. Otherwise the recycler view gets neither and shows nothing.
     */
    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_new_data);
        if (newsData != null && !CollectionUtils.isEmpty(newsData.getNewsList())) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The cast requires getNewsList to return an ArrayList; any other List type throws
            // ClassCastException here.
            NewsAdapter newsAdapter = new NewsAdapter(
                    (ArrayList) newsData.getNewsList(), getActivity());
            recyclerView.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Dismisses when no activity is attached, but still calls super afterwards.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes getArguments is non-null, which holds when the fragment is created through
        // newInstance.
        String newsDataString = getArguments().getString(KEY_NEWS_DATA);
        // Parsing is skipped when isEmptyFlag reports the string empty. newsData then stays null
        // and initView shows no list.
        if (!StringUtils.isEmptyFlag(newsDataString)) {
            this.newsData = JsonUtils.fromJson(newsDataString, NewsData.class);
        }
        setCancelable(true);
        // Retaining the instance keeps the parsed news across configuration changes; the dialog is
        // rebuilt for the new activity.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView =
                    getActivity().getLayoutInflater().inflate(R.layout.fragment_newsdata_layout, null);
            ImageView closeLayout = contentView.findViewById(R.id.iv_close);
            // Records the close click with analytics before dismissing. A touch outside the dialog
            // or a back press dismisses without sending this event.
            closeLayout.setOnClickListener(view -> {
                Map param = new HashMap();
                param.put("ct", "news_referpage_close");
                param.put("pdt", "news");
                Analytics.getInstance().trackClickWithParams("detail", param);
                getDialog().dismiss();
            });
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = ScreenUtils.getScreenWidth(getActivity());
            // Sets the height to 88% of the screen height, for example 1760 on a 2000 px screen;
            // onStart later replaces both the width and the height.
            wlp.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.88F);
            wlp.alpha = 1.0F;
            wlp.dimAmount = 0.5F;

            window.setAttributes(wlp);
            initView(contentView);
        }
        // Applied on every call, including when the cached dialog is reused.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes onCreateDialog build a new dialog for the next view.
        dialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so these values replace the screen-width width and
        // the 88% height set there; the window then takes the height of its content.
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
    }

    public interface OnDismissListener {
    }
}
