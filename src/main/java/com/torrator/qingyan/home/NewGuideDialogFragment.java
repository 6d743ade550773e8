/*
 * Shows a centred, full-screen guide dialog with no dim, playing a looping Lottie animation loaded
 * asynchronously from an asset file. Tapping the animation or outside the dialog dismisses it. The
 * fragment is retained across configuration changes, so onDestroyView clears the cached dialog and
 * the next onCreateDialog builds a new one for the new activity. onStart then resizes the window
 * to full width and content height. An optional news payload is parsed from the arguments, though
 * newInstance supplies none.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.NewsData;

import app.util.JsonUtils;

import app.home.ScreenUtils;
import app.home.StringUtils;

/**
 * 新手引导弹窗
 */
public class NewGuideDialogFragment extends DialogFragment {

    public interface DismissListener {

    }

    public Dialog dialog;
    public NewsData newsData;

    public static NewGuideDialogFragment newInstance() {
        NewGuideDialogFragment fragment = new NewGuideDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments(); // 获取传过来的参数
        String newsDataStr = args.getString("key_news_data");
        // newsData is parsed only when the string passes the StringUtils check; otherwise it stays
        // null.
        if (!StringUtils.isEmptyFlag(newsDataStr)) {
            newsData = JsonUtils.fromJson(newsDataStr, NewsData.class);
        }

        /*4、添加默认设置。*/
        setCancelable(true);
        // Retained, so this instance and its fields outlive a configuration change; that is why
        // onDestroyView clears dialog.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built once per activity. onDestroyView clears the cache, so recreation builds a new one.
        if (dialog == null) {
            /*1、建立Dialog之前设置风格。*/
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            /*2、加载弹窗布局。*/
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_newguide_layout, null);
            final LottieAnimationView guideView = dialogView.findViewById(R.id.iv_guide_lottie);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            /*3、建立Dialog之后设置属性。*/
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Sized to the full screen with dimAmount 0, so the activity behind is not darkened;
            // the height is replaced in onStart.
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
            layoutParams.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 1.0f);
            layoutParams.alpha = 1f;
            layoutParams.dimAmount = 0f;
            window.setAttributes(layoutParams);

            /*5、设置数据。*/
            LottieCompositionFactory.fromAsset(getContext(), "zp_main_guide.json").addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    // The image folder is set before the composition so the bitmaps the animation
                    // references load from assets/images; it then loops until dismissed.
                    guideView.setImageAssetsFolder("images/");
                    guideView.setComposition(result);//设置动画
                    guideView.loop(true);
                    guideView.playAnimation();
                }
            });
        }
        // Reapplied on every call so the navigation bar stays hidden even when the cached dialog
        // is returned.
        dialog.getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return dialog;
    }

    public void setOnDismissListener(DismissListener listener) {
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the dialog tied to the destroyed activity; without this, the retained fragment
        // would hand back a dialog built for an activity that no longer exists.
        dialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after onCreateDialog, so this MATCH_PARENT width and WRAP_CONTENT height
            // override the full-screen sizing set there.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }
}
