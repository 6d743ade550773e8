package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;

/**
 * Holds the views of view_community_input_bar, a merge layout that AgentCommunityInputView
 * inflates into itself, so the parent passed to inflate is the root.
 */
public final class InputViewBinding implements ViewBinding {
    public final View rootView;
    public final EditText etInput;
    public final ImageView ivSelectPhoto;
    public final ImageView ivUnfold;
    public final ImageView ivDel;
    public final ImageView ivUploadDel;
    public final ImageView ivUploadImage;
    public final TextView tvSendBtn;
    public final RelativeLayout rlUploadError;
    public final FrameLayout uploadImageLayout;
    public final ProgressBar uploadLoading;

    private InputViewBinding(View rootView, EditText etInput, ImageView ivSelectPhoto, ImageView ivUnfold,
                             ImageView ivDel, ImageView ivUploadDel, ImageView ivUploadImage, TextView tvSendBtn,
                             RelativeLayout rlUploadError, FrameLayout uploadImageLayout, ProgressBar uploadLoading) {
        this.rootView = rootView;
        this.etInput = etInput;
        this.ivSelectPhoto = ivSelectPhoto;
        this.ivUnfold = ivUnfold;
        this.ivDel = ivDel;
        this.ivUploadDel = ivUploadDel;
        this.ivUploadImage = ivUploadImage;
        this.tvSendBtn = tvSendBtn;
        this.rlUploadError = rlUploadError;
        this.uploadImageLayout = uploadImageLayout;
        this.uploadLoading = uploadLoading;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static InputViewBinding inflate(LayoutInflater layoutInflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(R.layout.view_community_input_bar, parent);
        return bind(parent);
    }

    public static InputViewBinding bind(View view) {
        int[] ids = {R.id.et_input, R.id.iv_select_photo, R.id.iv_unfold, R.id.iv_del, R.id.iv_upload_del,
                R.id.iv_upload_image, R.id.tv_send_btn, R.id.rl_upload_error, R.id.upload_image_layout,
                R.id.upload_loading};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                String missingId = view.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new InputViewBinding(view, (EditText) views[0], (ImageView) views[1], (ImageView) views[2],
                (ImageView) views[3], (ImageView) views[4], (ImageView) views[5], (TextView) views[6],
                (RelativeLayout) views[7], (FrameLayout) views[8], (ProgressBar) views[9]);
    }
}
