/*
 * Binds the view_ai_edit layout, which is inflated straight into a required parent, so the
 * binding's root is that parent rather than a view of its own. bind then finds a
 * CustomGraffitiViewV2 under graffitiView and a PhotoViewV2 under photoView inside it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;
import com.torrator.qingyan.aiimage.CustomGraffitiViewV2;
import com.torrator.qingyan.core.widget.photoview.custom.PhotoViewV2;

public final class ViewAiEditBinding implements ViewBinding {
    public final CustomGraffitiViewV2 graffiti;
    public final PhotoViewV2 photo;
    public final View rootView;

    public ViewAiEditBinding(View rootView, CustomGraffitiViewV2 graffiti, PhotoViewV2 photo) {
        this.rootView = rootView;
        this.graffiti = graffiti;
        this.photo = photo;
    }

    public static ViewAiEditBinding bind(View view) {
        int id = R.id.graffitiView;
        CustomGraffitiViewV2 graffiti = (CustomGraffitiViewV2) ViewBindings.findChildViewById(view, id);
        if (graffiti != null) {
            id = R.id.photoView;
            PhotoViewV2 photo = (PhotoViewV2) ViewBindings.findChildViewById(view, id);
            if (photo != null) {
                return new ViewAiEditBinding(view, graffiti, photo);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * A null parent throws NullPointerException with the message parent, since the layout is
     * always added to it. The two-argument inflate attaches the content to viewGroup, and bind
     * then searches viewGroup itself.
     */
    public static ViewAiEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        layoutInflater.inflate(R.layout.view_ai_edit, viewGroup);
        return bind(viewGroup);
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
