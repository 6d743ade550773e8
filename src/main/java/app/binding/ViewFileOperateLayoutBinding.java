package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;

/**
 * Binds the file operation panel inside a caller-supplied parent. That parent is the root and is
 * kept in a field named root, not rootView.
 */
public final class ViewFileOperateLayoutBinding implements ViewBinding {
    public final LinearLayout albumLayout;
    public final LinearLayout cloudKnowledgeLayout;
    public final ImageView cloudKnowledgeIcon;
    public final TextView cloudKnowledgeText;
    public final LinearLayout fileLayout;
    public final ImageView fileUploadIcon;
    public final TextView fileUploadText;
    public final LinearLayout fileWxLayout;
    public final ImageView fileWxUploadIcon;
    public final TextView fileWxUploadText;
    public final ImageView phoneAlbumIcon;
    public final TextView phoneAlbumText;
    public final LinearLayout photoLayout;
    /**
     * placeholder and secondPlaceholder come from ids placeholder and placeholder2. They are plain
     * Views, so their types are never checked.
     */
    public final View placeholder;
    public final View root;
    public final LinearLayout rowSecondLayout;
    public final View secondPlaceholder;
    public final ImageView takePhotoIcon;
    public final TextView takePhotoText;

    /**
     * Arguments are grouped by type, not by field order: root, five icons, six layouts, two
     * placeholders and five texts, 19 in all. A new view must be inserted at the matching spot
     * both here and in bind, or same-typed fields silently swap.
     */
    public ViewFileOperateLayoutBinding(View view, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, View view2, View view3, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        this.root = view;
        this.cloudKnowledgeIcon = imageView;
        this.fileUploadIcon = imageView2;
        this.fileWxUploadIcon = imageView3;
        this.phoneAlbumIcon = imageView4;
        this.takePhotoIcon = imageView5;
        // The layout fields map from ids: albumLayout from llAlbum, photoLayout from llPhoto, and
        // rowSecondLayout from ll_row_second.
        this.albumLayout = linearLayout;
        this.cloudKnowledgeLayout = linearLayout2;
        this.fileLayout = linearLayout3;
        this.fileWxLayout = linearLayout4;
        this.photoLayout = linearLayout5;
        this.rowSecondLayout = linearLayout6;
        this.placeholder = view2;
        this.secondPlaceholder = view3;
        this.cloudKnowledgeText = textView;
        this.fileUploadText = textView2;
        this.fileWxUploadText = textView3;
        this.phoneAlbumText = textView4;
        this.takePhotoText = textView5;
    }

    /**
     * There are 18 required lookups, in the same order as the constructor arguments. The first
     * absent one ends the chain, and its id is named in the exception. Because the searched view
     * is the parent, views already in it that carry these ids are matched as well.
     */
    public static ViewFileOperateLayoutBinding bind(View view) {
        int id = R.id.iv_cloud_knowledge_btn;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.iv_file_upload_btn;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView2 != null) {
                id = R.id.iv_file_wx_upload_btn;
                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView3 != null) {
                    id = R.id.iv_phone_album;
                    ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (imageView4 != null) {
                        id = R.id.iv_take_photo;
                        ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (imageView5 != null) {
                            id = R.id.llAlbum;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (linearLayout != null) {
                                id = R.id.llCloudKnowledge;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (linearLayout2 != null) {
                                    id = R.id.llFile;
                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (linearLayout3 != null) {
                                        id = R.id.llFileWx;
                                        LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (linearLayout4 != null) {
                                            id = R.id.llPhoto;
                                            LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (linearLayout5 != null) {
                                                id = R.id.ll_row_second;
                                                LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (linearLayout6 != null) {
                                                    id = R.id.placeholder;
                                                    // No cast is applied to either placeholder, so any
                                                    // view type is accepted.
                                                    View placeholderView = ViewBindings.findChildViewById(view, id);
                                                    if (placeholderView != null) {
                                                        id = R.id.placeholder2;
                                                        View placeholderView2 = ViewBindings.findChildViewById(view, id);
                                                        if (placeholderView2 != null) {
                                                            id = R.id.tv_cloud_knowledge_btn;
                                                            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (textView != null) {
                                                                id = R.id.tv_file_upload_btn;
                                                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (textView2 != null) {
                                                                    id = R.id.tv_file_wx_upload_btn;
                                                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (textView3 != null) {
                                                                        id = R.id.tv_phone_album;
                                                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (textView4 != null) {
                                                                            id = R.id.tv_take_photo;
                                                                            TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                            if (textView5 != null) {
                                                                                // view is passed uncast, so root keeps whatever type
                                                                                // the parent has.
                                                                                return new ViewFileOperateLayoutBinding(view, imageView, imageView2, imageView3, imageView4, imageView5, linearLayout, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6, placeholderView, placeholderView2, textView, textView2, textView3, textView4, textView5);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // If only tv_take_photo is missing, all 17 earlier lookups still run before this throws
        // and names tv_take_photo.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * A non-null parent is required. The two-argument inflate adds the layout's views to
     * viewGroup, and bind then searches viewGroup itself.
     */
    public static ViewFileOperateLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(R.layout.view_file_operate_layout, viewGroup);
        return bind(viewGroup);
    }

    @Override
    public View getRoot() {
        return this.root;
    }
}
