/*
 * Shows a non-cancelable dialog asking the user to accept updated terms. An optional message
 * passed through the arguments is put in front of a fixed update text, and two key phrases in that
 * text become blue links to the agreement and privacy pages in OriginWebViewActivity. newInstance
 * stores the message, onCreate reads it back, and onViewCreated builds the text and wires the
 * buttons. Exiting closes the app; entering calls the callback from setCallback, if one is set,
 * then dismisses. Unlike PrivacyDialog, neither button writes to AppConfig.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.AMApplication;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;

public class PrivacyUpdateDialog extends DialogFragment {

    private String TAG = "PrivacyUpdateDialog";
    private View mRootView;
    private Callback callback;
    /**
     * Arguments key under which newInstance stores the optional message.
     */
    private static String KEY_TEXT = "key_text";
    /**
     * Stays empty when no message was given, so the dialog shows only the fixed update text.
     */
    private String mMsg = "";

    public PrivacyUpdateDialog() {
    }

    /**
     * Puts the message into the fragment arguments, so it is read back from there in onCreate;
     * null or empty text is left out of the bundle.
     */
    public static PrivacyUpdateDialog newInstance(String text) {
        PrivacyUpdateDialog fragment = new PrivacyUpdateDialog();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(text)) {
            bundle.putString(KEY_TEXT, text);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to an empty message when newInstance left the key out.
            this.mMsg = getArguments().getString(KEY_TEXT, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Blocks the back key and outside taps, so only the two buttons close the dialog.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView privacyTips = mRootView.findViewById(R.id.tv_privacy_tips);

        // The message comes first, so the key offsets that indexOf returns include its length:
        // with a 20-character message, a key at 5 in the fixed text is found at 25.
        String text = mMsg + getResources().getString(R.string.privacy_tips_update);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both keys must appear in the combined text, since a missing key gives -1 and setSpan
        // rejects it. A key that also appears inside the message is linked there, at its first
        // occurrence.
        int keyPosition1 = text.indexOf(key1);
        int keyPosition2 = text.indexOf(key2);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue, null)), keyPosition1, keyPosition1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue, null)), keyPosition2, keyPosition2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlTerm = getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url);
                Intent intent = new Intent(mRootView.getContext(), OriginWebViewActivity.class);
                intent.putExtra("url", urlTerm);
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, keyPosition1, keyPosition1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlPrivacy = getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url);
                Intent intent = new Intent(mRootView.getContext(), OriginWebViewActivity.class);
                intent.putExtra("url", urlPrivacy);
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, keyPosition2, keyPosition2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTips.setText(spannable);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        // Width is 80% of the display width, so a 1080-pixel-wide screen gives 864.
        p.width = (int) (metrics.widthPixels * 0.80);
        getDialog().getWindow().setAttributes(p);

        TextView btnExit = mRootView.findViewById(R.id.btn_exit);
        TextView btnEnter = mRootView.findViewById(R.id.btn_enter);
        // Dismisses, then exits the app without touching any stored privacy state.
        btnExit.setOnClickListener(v -> {
            getDialog().dismiss();
            AMApplication.getInstance().exitApp();
        });
        btnEnter.setOnClickListener(v -> {
            // callback stays null unless setCallback was called; when set, it runs before the
            // dismiss.
            if (this.callback != null) {
                this.callback.onEnter();
            }
            getDialog().dismiss();
        });
    }

    public interface Callback {
        void onEnter();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
