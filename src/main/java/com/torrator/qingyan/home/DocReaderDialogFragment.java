/*
 * Shows a document preview in a bottom dialog whose web view loads a hosted PDF preview page, with
 * the document reference URL-encoded into the query. A highlight payload and target page are added
 * when a highlight is given. The factory methods pack the arguments into a Bundle, onCreate copies
 * them into fields, and onCreateDialog builds the dialog from those fields once per host activity.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.webview.AMWebview;

import app.home.FileIconHelper;
import app.home.ScreenUtils;
import logging.Logger2;
import app.util.Analytics;
import app.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DocReaderDialogFragment extends DialogFragment {

    public Dialog dialog;
    public TextView fileNameText;
    public String newsData;
    public String highlightData;
    public String fileName;   // 文件名称，用于显示用
    public String fileType;   // 文件类型，用于显示用

    /**
     * No-op hook, called at the end of each dialog build.
     */
    public final void initView(View view) {
    }

    public DocReaderDialogFragment() {

    }

    /**
     * Delegates with page 0 and no highlight, so only the three base keys are stored.
     */
    public static DocReaderDialogFragment newInstance(String newsData, String fileName, String fileType) {
        return newInstanceWithHighlight(newsData, fileName, fileType, 0, null);
    }

    /**
     * The page is stored only together with a non-empty highlight. A page passed without a
     * highlight is dropped and never reaches the preview URL.
     */
    public static DocReaderDialogFragment newInstanceWithHighlight(String newsData, String fileName, String fileType, int page, String highlightData) {
        DocReaderDialogFragment fragment = new DocReaderDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_news_data", newsData);
        bundle.putString("key_file_preview_file_name", fileName);
        bundle.putString("key_file_preview_file_type", fileType);
        if (!TextUtils.isEmpty(highlightData)) {
            // 需要跳转到指定页并高亮显示内容
            bundle.putString("key_file_preview_data_highlight", highlightData);
            bundle.putInt("key_file_preview_page", page);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The fragment must be created through a factory, since the arguments are read without a null
     * check. Missing name, type and highlight values fall back to an empty string. The instance is
     * retained across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsData = getArguments().getString("key_news_data");
        highlightData = getArguments().getString("key_file_preview_data_highlight", "");
        fileName = getArguments().getString("key_file_preview_file_name", "");
        fileType = getArguments().getString("key_file_preview_file_type", "");
        setCancelable(true);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is rebuilt when the hosting activity changes, and the page-view event is
        // logged only on first creation.
        boolean firstCreation = dialog == null;
        if (firstCreation || dialog.getOwnerActivity() != getActivity()) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            if (firstCreation) {
                Map<String, String> arg = new HashMap<>();
                arg.put("ct", "preview_file");
                arg.put("ctvl", newsData);
                Analytics.getInstance().trackPageView("detail", arg);
            }
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_docreader_layout, null);
            ImageView closeBtn = view.findViewById(R.id.iv_close);
            AMWebview amWebview = view.findViewById(R.id.pdf_doc);
            fileNameText = view.findViewById(R.id.iv_file_name);
            fileNameText.setText(fileName);
            ImageView fileIcon = view.findViewById(R.id.iv_file_icon);
            FileIconHelper.INSTANCE.setFileTypeIcon(fileIcon, fileType);
            amWebview.setWebTypeName("doc");
            // The page opens at 100% scale with a wide viewport and overview mode off. Pinch zoom
            // works, but the on-screen zoom buttons are hidden.
            amWebview.getWebView().setInitialScale(100);
            WebSettings settings = amWebview.getWebView().getSettings();
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setLoadWithOverviewMode(false);
            // Only the document reference is URL-encoded. The highlight is appended as given, so
            // page 3 with highlight "x" adds "&data=x&page=3".
            String docUrl = "https://sfile.preview.example/front-h5/pdfPreview.html?file=" + HttpUtils.urlEncode(newsData);
            if (!TextUtils.isEmpty(highlightData)) {
                int page =  getArguments().getInt("key_file_preview_page", 0);
                docUrl += "&data=" + highlightData + "&page=" + page;
            }
            Logger2.debug("-->预览文件地址：" + docUrl);
            amWebview.loadUrl(docUrl);
            // The close button logs a click before dismissing.
            closeBtn.setOnClickListener(v -> {

                Map<String, String> args = new HashMap<>();
                args.put("ct", "preview_file_close");
                Analytics.getInstance().trackClickWithParams("detail", args);
                getDialog().dismiss();
            });
            dialog.setContentView(view);
            // Outside touches do not close this dialog; only the close button and back press do.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtils.getScreenWidth(getActivity());
            params.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.88f);
            //设置背景的透明度
            params.alpha = 1f;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            initView(view);
        }
        // The navigation bar is hidden on every call, including when the existing dialog is
        // reused.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setOnDismissListener(DocReaderListener dismissListener) {
    }

    public interface DocReaderListener {
    }
}
