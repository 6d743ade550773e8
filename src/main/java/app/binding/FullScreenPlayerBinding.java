/*
 * Binds the full-screen video layout: a FrameLayout root holding a media3 PlayerView, a loading
 * row, a progress bar, and retry and return text views. inflate inflates detached, adds the root
 * to the parent if asked, and then calls bind. bind finds the five children by id in a fixed order
 * and fails with a NullPointerException that names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FullScreenPlayerBinding implements ViewBinding {
    public final FrameLayout rootView;

    public final LinearLayout llLoading;
    public final PlayerView playerView;
    public final ProgressBar progressBar;
    public final TextView tvRetry;
    public final TextView tvReturn;

    public FullScreenPlayerBinding(FrameLayout rootView, LinearLayout llLoading,
            PlayerView playerView, ProgressBar progressBar, TextView tvRetry,
            TextView tvReturn) {
        this.rootView = rootView;
        this.llLoading = llLoading;
        this.playerView = playerView;
        this.progressBar = progressBar;
        this.tvRetry = tvRetry;
        this.tvReturn = tvReturn;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FullScreenPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FullScreenPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Setting attachToParent to true needs a non-null parent. Otherwise parent may be null,
        // and the caller attaches getRoot() itself.
        View root = inflater.inflate(R.layout.activity_full_screen_play_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FullScreenPlayerBinding bind(View rootView) {
        // Each lookup breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.llLoading;
            LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
            if (llLoading == null) {
                break missingId;
            }

            // The layout id is player_view while the field is playerView, so searching the layout
            // for the field name will not find it.
            id = R.id.player_view;
            PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvRetry;
            TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
            if (tvRetry == null) {
                break missingId;
            }

            id = R.id.tvReturn;
            TextView tvReturn = ViewBindings.findChildViewById(rootView, id);
            if (tvReturn == null) {
                break missingId;
            }

            // The root is cast last, so a missing child is reported before a wrong root type,
            // which throws ClassCastException instead.
            return new FullScreenPlayerBinding((FrameLayout) rootView, llLoading, playerView,
                    progressBar, tvRetry, tvReturn);
        }
        // This line is reached only through break, with id still holding the failed lookup. For
        // example, it holds R.id.tvRetry if the first three views were found and tvRetry was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
