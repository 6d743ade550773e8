package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.torrator.qingyan.R;

/**
 * Holds the views of layout_llj_input, a merge layout that LLJInputView inflates into itself, so
 * the parent passed to inflate is the root.
 */
public final class LljInputBinding implements ViewBinding {
    public final View rootView;
    public final EditText etInput;
    public final ImageView ivCall;
    public final ImageView ivKeyboard;
    public final ImageView ivSend;
    public final LottieAnimationView ivSieve;
    public final ImageView ivVoice;
    public final TextView tvPressInputArea;
    public final View viewMask;

    public LljInputBinding(View rootView, EditText etInput, ImageView ivCall, ImageView ivKeyboard, ImageView ivSend,
                           LottieAnimationView ivSieve, ImageView ivVoice, TextView tvPressInputArea, View viewMask) {
        this.rootView = rootView;
        this.etInput = etInput;
        this.ivCall = ivCall;
        this.ivKeyboard = ivKeyboard;
        this.ivSend = ivSend;
        this.ivSieve = ivSieve;
        this.ivVoice = ivVoice;
        this.tvPressInputArea = tvPressInputArea;
        this.viewMask = viewMask;
    }

    public static LljInputBinding inflate(LayoutInflater layoutInflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(R.layout.layout_llj_input, parent);
        return bind(parent);
    }

    public static LljInputBinding bind(View view) {
        int id = R.id.etInput;
        EditText etInput = ViewBindings.findChildViewById(view, id);
        if (etInput != null) {
            id = R.id.ivCall;
            ImageView ivCall = ViewBindings.findChildViewById(view, id);
            if (ivCall != null) {
                id = R.id.ivKeyboard;
                ImageView ivKeyboard = ViewBindings.findChildViewById(view, id);
                if (ivKeyboard != null) {
                    id = R.id.ivSend;
                    ImageView ivSend = ViewBindings.findChildViewById(view, id);
                    if (ivSend != null) {
                        id = R.id.ivSieve;
                        LottieAnimationView ivSieve = ViewBindings.findChildViewById(view, id);
                        if (ivSieve != null) {
                            id = R.id.ivVoice;
                            ImageView ivVoice = ViewBindings.findChildViewById(view, id);
                            if (ivVoice != null) {
                                id = R.id.tvPressInputArea;
                                TextView tvPressInputArea = ViewBindings.findChildViewById(view, id);
                                if (tvPressInputArea != null) {
                                    id = R.id.viewMask;
                                    View viewMask = ViewBindings.findChildViewById(view, id);
                                    if (viewMask != null) {
                                        return new LljInputBinding(view, etInput, ivCall, ivKeyboard, ivSend, ivSieve, ivVoice,
                                                tvPressInputArea, viewMask);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
