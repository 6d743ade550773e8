/*
 * Shows a code snippet in a full-width dialog anchored to the bottom of the screen, with a
 * category label, the code rendered as Markdown, a copy button and a close icon. newInstance puts
 * the text and category into the fragment arguments. onCreate copies them into fields, and
 * onCreateDialog builds the dialog from those fields and caches it in the dialog field. Because
 * the instance is retained across activity recreation, onDestroyView clears that cache, so the
 * next onCreateDialog inflates the layout again. onStart resizes the window each time the fragment
 * starts.
 */
package com.torrator.qingyan.home.chatnative.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torrator.qingyan.R;

import app.util.ToastUtils;

import app.markdown.MarkdownHelper;

import app.home.ClipboardUtils;
import app.home.ScreenUtils;

public class CodeReaderDialogFragment extends DialogFragment {

    public String codeText;
    public String category;

    public Dialog dialog;

    /**
     * Registering this no-op handler makes the content area clickable. Taps inside it are then
     * consumed there and do not fall through to the rl_parent handler, which dismisses the dialog.
     */
    public static void onContentClick(View view) {

    }

    /**
     * Copies the full codeText, not the rendered Markdown, and shows a toast on the main thread.
     */
    private void onCopyClick(View view) {
        ClipboardUtils.copyToClipboard(getActivity(), codeText);
        ToastUtils.showToastOnMain(getActivity(), "复制成功");
    }

    private void onCloseClick(View view) {
        getDialog().dismiss();
    }

    /**
     * The text and category travel through the arguments Bundle, so they are restored when the
     * fragment is recreated. onCreate reads them back under the same two keys.
     */
    public static CodeReaderDialogFragment newInstance(String txt, String category, FragmentActivity activity) {
        CodeReaderDialogFragment fragment = new CodeReaderDialogFragment();

        Bundle args = new Bundle();
        args.putString("key_news_data", txt);
        args.putString("key_news_data2", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // If the fragment has no host activity, it dismisses itself before the framework continues
        // its setup.
        if(getActivity( ) == null) {
            dismiss( );
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void setOnDismissListener(DismissListener dismissListener) {
    }

    public interface DismissListener {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; with no arguments getArguments() is null and this
        // line throws.
        codeText = getArguments().getString("key_news_data");
        category = getArguments().getString("key_news_data2");
        this.setCancelable(true);
        // The instance is retained, so fields survive activity recreation. The cached dialog is
        // released in onDestroyView so a new one is built for the new activity.
        this.setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built once per view lifecycle and later calls reuse it. Everything in
        // this block, including inflation and listeners, runs only that first time.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_codereader_layout, null);
            TextView tvCategory = dialogView.findViewById(R.id.tv_code_category);
            tvCategory.setText(category);
            ImageView imgClose = dialogView.findViewById(R.id.iv_close);
            TextView txtContent = dialogView.findViewById(R.id.tv_code_text);
            // Prefixes a Markdown code fence whose info string is the category. For example,
            // category "java" and code "int a;" become "```java\nint a;", so the helper renders
            // the text as a code block labelled with that language.
            MarkdownHelper.getInstance().renderText(txtContent, "```" + category + "\n" + codeText);
            View copyButton = dialogView.findViewById(R.id.tv_code_copy);

            // Tapping the outer container dismisses the dialog.
            dialogView.findViewById(R.id.rl_parent).setOnClickListener(v -> CodeReaderDialogFragment.this.dismiss());
            dialogView.findViewById(R.id.rl_content).setOnClickListener(v -> CodeReaderDialogFragment.onContentClick(v));
            copyButton.setOnClickListener(v -> CodeReaderDialogFragment.this.onCopyClick(v));
            imgClose.setOnClickListener(v -> CodeReaderDialogFragment.this.onCloseClick(v));

            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // This pixel width is replaced by MATCH_PARENT in onStart.
            lp.width = ScreenUtils.getScreenWidth(getActivity());
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            dialogWindow.setAttributes(lp);

            initView(dialogView);
        }
        // Runs on every call, including when the cached dialog is reused, so the navigation bar is
        // hidden again each time. With IMMERSIVE_STICKY, a swipe shows the bar only temporarily.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;
    }

    public final void initView(View dialogView) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. DialogFragment shows the dialog inside
            // super.onStart, so these values are applied after the dialog is visible and override
            // the width set in onCreateDialog.
            lp.width = -1;
            lp.height = -2;
            dialog.getWindow().setAttributes(lp);
        }
    }

}
