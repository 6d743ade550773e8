/*
 * Binds the view_file_operate_layout content, which is inflated directly into a required parent,
 * so the binding's root is that parent. The bound children are five icon images, five texts, six
 * LinearLayouts including a second-row layout, and two placeholder views; their names cover cloud
 * knowledge, file upload, file wx upload, phone album and take photo. inflate adds the content to
 * the parent and calls bind on the parent. bind resolves all eighteen children by id in a fixed
 * chain and throws, naming the first missing id, so a returned binding has every child set.
 */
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
 * The field order here differs from the constructor's parameter order, which groups icons, then
 * layouts, then placeholders, then texts; a new child must go into the constructor in that grouped
 * order to match the call in bind.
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
     * placeholder and secondPlaceholder come from the ids placeholder and placeholder2 and are
     * held as plain Views, so bind does not check their type.
     */
    public final View placeholder;
    /**
     * Holds the view that bind was called on; after inflate, this is the caller's parent
     * ViewGroup, not a view created from the layout.
     */
    public final View root;
    public final LinearLayout rowSecondLayout;
    public final View secondPlaceholder;
    public final ImageView takePhotoIcon;
    public final TextView takePhotoText;

    /**
     * Takes nineteen arguments in this order: the root, five ImageViews, six LinearLayouts, two
     * Views and five TextViews. Several arguments share a type, so swapping two of the same type
     * compiles but binds the wrong view.
     */
    public ViewFileOperateLayoutBinding(View root, ImageView cloudKnowledgeIcon, ImageView fileUploadIcon, ImageView fileWxUploadIcon, ImageView phoneAlbumIcon, ImageView takePhotoIcon, LinearLayout albumLayout, LinearLayout cloudKnowledgeLayout, LinearLayout fileLayout, LinearLayout fileWxLayout, LinearLayout photoLayout, LinearLayout rowSecondLayout, View placeholder, View secondPlaceholder, TextView cloudKnowledgeText, TextView fileUploadText, TextView fileWxUploadText, TextView phoneAlbumText, TextView takePhotoText) {
        this.root = root;
        this.cloudKnowledgeIcon = cloudKnowledgeIcon;
        this.fileUploadIcon = fileUploadIcon;
        this.fileWxUploadIcon = fileWxUploadIcon;
        this.phoneAlbumIcon = phoneAlbumIcon;
        this.takePhotoIcon = takePhotoIcon;
        this.albumLayout = albumLayout;
        this.cloudKnowledgeLayout = cloudKnowledgeLayout;
        this.fileLayout = fileLayout;
        this.fileWxLayout = fileWxLayout;
        this.photoLayout = photoLayout;
        this.rowSecondLayout = rowSecondLayout;
        this.placeholder = placeholder;
        this.secondPlaceholder = secondPlaceholder;
        this.cloudKnowledgeText = cloudKnowledgeText;
        this.fileUploadText = fileUploadText;
        this.fileWxUploadText = fileWxUploadText;
        this.phoneAlbumText = phoneAlbumText;
        this.takePhotoText = takePhotoText;
    }

    /**
     * Walks eighteen nested lookups, reassigning id before each one, so when the chain stops the
     * exception names the exact missing id. For example, if all five icons and llAlbum are found
     * but llCloudKnowledge is absent, the message carries the resource name of llCloudKnowledge
     * and the remaining eleven lookups are skipped.
     */
    public static ViewFileOperateLayoutBinding bind(View view) {
        int id = R.id.iv_cloud_knowledge_btn;
        ImageView cloudKnowledgeIcon = (ImageView) ViewBindings.findChildViewById(view, id);
        if (cloudKnowledgeIcon != null) {
            id = R.id.iv_file_upload_btn;
            ImageView fileUploadIcon = (ImageView) ViewBindings.findChildViewById(view, id);
            if (fileUploadIcon != null) {
                id = R.id.iv_file_wx_upload_btn;
                ImageView fileWxUploadIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                if (fileWxUploadIcon != null) {
                    id = R.id.iv_phone_album;
                    ImageView phoneAlbumIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (phoneAlbumIcon != null) {
                        id = R.id.iv_take_photo;
                        ImageView takePhotoIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (takePhotoIcon != null) {
                            // Layout lookups start here, after all five icons; a wrong view type
                            // under any of these ids fails the cast with ClassCastException rather
                            // than the missing-view exception.
                            id = R.id.llAlbum;
                            LinearLayout albumLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (albumLayout != null) {
                                id = R.id.llCloudKnowledge;
                                LinearLayout cloudKnowledgeLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (cloudKnowledgeLayout != null) {
                                    id = R.id.llFile;
                                    LinearLayout fileLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (fileLayout != null) {
                                        id = R.id.llFileWx;
                                        LinearLayout fileWxLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (fileWxLayout != null) {
                                            id = R.id.llPhoto;
                                            LinearLayout photoLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (photoLayout != null) {
                                                id = R.id.ll_row_second;
                                                LinearLayout rowSecondLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (rowSecondLayout != null) {
                                                    // Placeholders are looked up without a cast, so only
                                                    // their presence is checked.
                                                    id = R.id.placeholder;
                                                    View placeholder = ViewBindings.findChildViewById(view, id);
                                                    if (placeholder != null) {
                                                        id = R.id.placeholder2;
                                                        View secondPlaceholder = ViewBindings.findChildViewById(view, id);
                                                        if (secondPlaceholder != null) {
                                                            // Texts come last, so a missing text is reported
                                                            // only after every icon, layout and placeholder has
                                                            // been found.
                                                            id = R.id.tv_cloud_knowledge_btn;
                                                            TextView cloudKnowledgeText = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (cloudKnowledgeText != null) {
                                                                id = R.id.tv_file_upload_btn;
                                                                TextView fileUploadText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (fileUploadText != null) {
                                                                    id = R.id.tv_file_wx_upload_btn;
                                                                    TextView fileWxUploadText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (fileWxUploadText != null) {
                                                                        id = R.id.tv_phone_album;
                                                                        TextView phoneAlbumText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (phoneAlbumText != null) {
                                                                            id = R.id.tv_take_photo;
                                                                            TextView takePhotoText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                            if (takePhotoText != null) {
                                                                                // view itself becomes root without a cast, so bind
                                                                                // accepts any View, including a parent ViewGroup
                                                                                // that holds this content.
                                                                                return new ViewFileOperateLayoutBinding(view, cloudKnowledgeIcon, fileUploadIcon, fileWxUploadIcon, phoneAlbumIcon, takePhotoIcon, albumLayout, cloudKnowledgeLayout, fileLayout, fileWxLayout, photoLayout, rowSecondLayout, placeholder, secondPlaceholder, cloudKnowledgeText, fileUploadText, fileWxUploadText, phoneAlbumText, takePhotoText);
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
        // Reached only from a failed lookup; getResourceName turns the recorded id into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * There is no detached variant: the content is always added to viewGroup, and a null viewGroup
     * throws NullPointerException with the message parent before anything is inflated.
     */
    public static ViewFileOperateLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(R.layout.view_file_operate_layout, viewGroup);
        // bind runs on the parent because the content was added into it and the lookups search its
        // descendants; the two-argument inflate with a non-null root also returns that same
        // parent.
        return bind(viewGroup);
    }

    @Override
    public View getRoot() {
        return this.root;
    }
}
