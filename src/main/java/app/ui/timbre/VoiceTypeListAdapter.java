/*
 * Shows a list of voice types, each row with its name, a selected or normal status icon, and a
 * round logo that loops an animation while that voice is playing. The rows live in an
 * AsyncListDiffer: updateList copies the input and submits it, the differ works out changes with
 * VoiceTypeDiffCallback, and every read for count, binding and clicks goes through
 * differ.getCurrentList(). A tap hands the tapped VoiceType to the registered listener; the
 * adapter never changes selection or playing state itself, so callers submit a new list to show
 * such changes.
 */
package app.ui.timbre;

import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.bean.tts.VoiceType;
import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.image.LottieAnimationCircleView;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
public class VoiceTypeListAdapter extends RecyclerView.Adapter {

    /**
     * Owns the displayed list. If the same VoiceType instances are mutated and resubmitted, old
     * and new compare as equal and rows are not rebound, so changed state must arrive as new
     * objects.
     */
    public AsyncListDiffer differ = new AsyncListDiffer(this, new VoiceTypeDiffCallback());
    public OnItemClickListener listener;

    /**
     * null is treated as an empty list, which clears all rows.
     */
    public void updateList(List<VoiceType> collection) {
        if (null == collection) {
            collection = new ArrayList<>();
        }
        differ.submitList(buildMergedList(collection));
    }

    /**
     * Returns a fresh list so the differ never holds the caller's list, and later changes to the
     * caller's list do not affect the diff.
     */
    public final List<VoiceType> buildMergedList(List<VoiceType> modelList) {
        List<VoiceType> differList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(modelList)) {
            differList.addAll(modelList);
        }
        return differList;
    }

    public void bindItem(VoiceTypeViewHolder holder, int position) {
        holder.bind((VoiceType) differ.getCurrentList().get(position));
    }

    @Override
    public VoiceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_type_layout, parent, false);
        return new VoiceTypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * Every row uses the same layout, so its id doubles as the single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_voice_type_layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VoiceTypeViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Rows are matched by show name, so a renamed voice shows as a removal plus an insertion,
     * while a change only in selected or playing rebinds the existing row.
     */
    public static class VoiceTypeDiffCallback extends DiffUtil.ItemCallback<VoiceType> {
        @Override
        public boolean areItemsTheSame(@NonNull VoiceType oldItem, @NonNull VoiceType newItem) {
            return hasSameName(oldItem, newItem);
        }

        public boolean hasSameName(@NonNull VoiceType oldItem, @NonNull VoiceType newItem) {
            return TextUtils.equals(oldItem.getShowName(), newItem.getShowName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull VoiceType oldItem, @NonNull VoiceType newItem) {
            return hasSameState(oldItem, newItem);
        }

        public boolean hasSameState(@NonNull VoiceType oldItem, @NonNull VoiceType newItem) {
            return oldItem.isSelected() == newItem.isSelected() && oldItem.isPlaying() == newItem.isPlaying();
        }
    }

    public class VoiceTypeViewHolder extends RecyclerView.ViewHolder {

        public LottieAnimationCircleView logoView;
        public TextView nameView;
        public ImageView statusView;

        public VoiceTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_voice_type_logo);
            nameView = itemView.findViewById(R.id.tv_voice_type_name);
            statusView = itemView.findViewById(R.id.iv_voice_type_status);
            logoView.setClipToOutline(true);
            logoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Centers the largest circle that fits: for a 120x80 view the diameter is 80
                    // and the oval spans x 20 to 100 and y 0 to 80.
                    int diameter = Math.min(view.getWidth(), view.getHeight());
                    int radius = diameter / 2;
                    outline.setOval((view.getWidth() - diameter) / 2, (view.getHeight() - diameter) / 2, (view.getWidth() - diameter) / 2 + diameter, (view.getHeight() - diameter) / 2 + diameter);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == listener) {
                        return;
                    }
                    // Position is read at click time because rows can move after binding;
                    // NO_POSITION occurs while the item is being removed or layout is pending, and
                    // the size check guards a list that has since shrunk.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.warn("VoiceTypeListAdapter  failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    if (position >= differ.getCurrentList().size()) {
                        Logger2.warn("VoiceTypeListAdapter  failed to onClick, position is illegal. position:" + position);
                        return;
                    }
                    final VoiceType data = (VoiceType) differ.getCurrentList().get(position);
                    listener.onItemClick(data);
                }
            });
        }

        public void bind(VoiceType data) {
            if (null == data) {
                return;
            }
            nameView.setText(data.getShowName());
            if (data.isSelected()) {
                statusView.setImageResource(R.drawable.icon_voice_type_status_selected);
            } else {
                statusView.setImageResource(R.drawable.icon_voice_type_status_normal);
            }
            // Rows are recycled, so both branches set the logo fully instead of relying on what
            // the holder showed for an earlier voice.
            if (data.isPlaying()) {
                logoView.clearAnimation();
                // Image assets for the animation are looked up from the assets root, and the
                // animation JSON is loaded from assets by name.
                logoView.setImageAssetsFolder("./");
                logoView.setAnimation("zp_tts_voice_type_play.json");
                logoView.setRepeatMode(ValueAnimator.RESTART);
                // The animation loops until it is cleared in the not-playing branch.
                logoView.setRepeatCount(ValueAnimator.INFINITE);
                logoView.playAnimation();
            } else {
                logoView.clearAnimation();
                logoView.setImageResource(R.drawable.icon_voice_type_logo_normal);
            }
        }
    }

    /**
     * Receives the VoiceType at the tapped row as held in the differ's current list.
     */
    public interface OnItemClickListener {
        void onItemClick(VoiceType data);
    }

}
