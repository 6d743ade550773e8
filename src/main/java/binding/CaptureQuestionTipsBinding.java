/*
 * Wraps a layout whose root view is itself the web view, so no child lookup is needed. Both
 * inflate overloads hand the inflated root to bind. bind casts it and stores the same object as
 * both root and webview.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.core.webview.AMWebview;

public final class CaptureQuestionTipsBinding implements ViewBinding {
    @NonNull
    public final AMWebview root;

    @NonNull
    public final AMWebview webview;

    public CaptureQuestionTipsBinding(@NonNull AMWebview root, @NonNull AMWebview webview) {
        this.root = root;
        this.webview = webview;
    }

    @Override
    @NonNull
    public AMWebview getRoot() {
        return root;
    }

    @NonNull
    public static CaptureQuestionTipsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CaptureQuestionTipsBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_capture_question_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptureQuestionTipsBinding bind(@NonNull View rootView) {
        // Checks explicitly, so a null root fails with a clear message instead of reaching the
        // casts.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root must be an AMWebview; any other type throws ClassCastException here.
        AMWebview webview = (AMWebview) rootView;

        return new CaptureQuestionTipsBinding((AMWebview) rootView, webview);
    }
}
