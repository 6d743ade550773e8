/*
 * Shows voice timbre items in a RecyclerView. updateList copies the given list and submits it to
 * an AsyncListDiffer, which diffs it against the shown list by voice id and by playing state,
 * title and status, then notifies the adapter. Binding and both click handlers read items from the
 * differ's current list, the same list getItemCount uses. An item whose voice id is the literal
 * "model_voice_id" is drawn as a placeholder with a progress bar and ignores row taps. Other row
 * taps are throttled to one accepted tap per second across the whole adapter.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.ToastUtils;

import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.image.LottieAnimationCircleView;

import java.util.ArrayList;
import java.util.List;

public class TimbreListAdapter extends RecyclerView.Adapter {

    /**
     * Checked on every click; while it is null, taps do nothing.
     */
    public OnTimbreClickListener listener;
    /**
     * Given this adapter, the differ sends its change notifications straight to it.
     */
    public AsyncListDiffer<TimbreItem> differ = new AsyncListDiffer<>(this, new TimbreDiffCallback());
    /**
     * Shared by all rows, so an accepted tap on one row blocks taps on every row for a second.
     * Starting at 0 lets the first tap pass.
     */
    public long lastClickTime = 0;

    @NonNull
    @Override
    public TimbreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timbre_layout, parent, false);
        return new TimbreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so every holder here was made by onCreateViewHolder and the
        // cast holds.
        bindItem((TimbreViewHolder) holder, position);
    }

    public void bindItem(TimbreViewHolder holder, int position) {
        holder.bind(differ.getCurrentList().get(position));
    }

    /**
     * A fresh list is always returned, even for empty input, so later edits the caller makes to
     * its own list never reach the differ.
     */
    public final List<TimbreItem> buildMergedList(@NonNull List<TimbreItem> items) {
        List<TimbreItem> mergedList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(items)) {
            mergedList.addAll(items);
        }
        return mergedList;
    }

    public void setOnItemClickListener(OnTimbreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void updateList(List<TimbreItem> newList) {
        if (newList == null) {
            newList = new ArrayList<>();
        }
        // A null argument is submitted as an empty list, which clears all rows.
        differ.submitList(buildMergedList(newList));
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the single view type.
        return R.layout.item_timbre_layout;
    }

    public static class TimbreDiffCallback extends DiffUtil.ItemCallback<TimbreItem> {
        @Override
        public boolean areItemsTheSame(@NonNull TimbreItem oldItem, @NonNull TimbreItem newItem) {
            return idEquals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull TimbreItem oldItem, @NonNull TimbreItem newItem) {
            return contentEquals(oldItem, newItem);
        }

        public boolean idEquals(TimbreItem oldItem, TimbreItem newItem) {
            // Rows are matched by voice id alone; two items with equal ids count as the same row.
            return TextUtils.equals(oldItem.getModel_voice_id(), newItem.getModel_voice_id());
        }

        public boolean contentEquals(TimbreItem oldItem, TimbreItem newItem) {
            // A row is rebound only when the playing flag, title or status differs; other fields
            // are not compared.
            return oldItem.isPlaying() == newItem.isPlaying()
                    && TextUtils.equals(oldItem.getAudio_title(), newItem.getAudio_title())
                    && TextUtils.equals(oldItem.getStatus(), newItem.getStatus());
        }
    }

    public interface OnTimbreClickListener {
        void onItemClick(@Nullable TimbreItem item);

        void onMoreClick(@Nullable TimbreItem item, View moreIcon);
    }

    public class TimbreViewHolder extends RecyclerView.ViewHolder {
        public LottieAnimationCircleView logoView;
        public ProgressBar progressBar;
        public TextView nameView;
        public View moreLayout;
        public ImageView moreIcon;
        public ImageView statusIcon;

        public TimbreViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_voice_type_logo);
            progressBar = itemView.findViewById(R.id.timbre_progress_bar);
            nameView = itemView.findViewById(R.id.tv_voice_type_name);
            moreLayout = itemView.findViewById(R.id.layout_timbre_more);
            moreIcon = itemView.findViewById(R.id.iv_timbre_more);
            statusIcon = itemView.findViewById(R.id.iv_voice_type_status);
            // Clipping makes the logo draw only inside the oval set by the provider below.
            logoView.setClipToOutline(true);
            logoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The shorter side sets a centred circle; a 120x80 view gets an oval from x 20
                    // to 100 and y 0 to 80.
                    int squareSize = Math.min(view.getWidth(), view.getHeight());
                    int radius = squareSize / 2;
                    int centerX = (view.getWidth() - squareSize) / 2;
                    int centerY = (view.getHeight() - squareSize) / 2;
                    outline.setOval(centerX, centerY, centerX + squareSize, centerY + squareSize);
                }
            });
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // The position can be NO_POSITION when the row no longer maps to an adapter
                    // item.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.log("TimbreListAdapter  failed to onClick, position is illegal. position:" + position );
                        return;
                    }
                    // The differ may have published a shorter list since layout, so the position
                    // is checked against its current size.
                    if (position >= differ.getCurrentList().size()) {
                        Logger2.log("TimbreListAdapter  failed to onClick, position is illegal. position:" + position );
                        return;
                    }
                    TimbreItem item = differ.getCurrentList().get(position);
                    listener.onMoreClick(item, moreIcon);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Logger2.log("TimbreListAdapter  failed to onClick, position is illegal. position:" + position );
                        return;
                    }
                    if (position >= differ.getCurrentList().size()) {
                        Logger2.log("TimbreListAdapter  failed to onClick, position is illegal. position:" + position );
                        return;
                    }
                    TimbreItem item = differ.getCurrentList().get(position);
                    // The placeholder is skipped before the throttle, so tapping it never resets
                    // lastClickTime.
                    if (TextUtils.equals(item.getModel_voice_id(), "model_voice_id")) {
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // ignore clicks less than a second apart
                    if (now - lastClickTime < 1000L) {
                        // A rejected tap shows a toast and leaves lastClickTime unchanged, so the
                        // window runs from the last accepted tap. After an accepted tap at 1000
                        // ms, one at 1500 is dropped and one at 2000 passes.
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "操作过于频繁");
                        return;
                    }
                    lastClickTime = now;
                    item = differ.getCurrentList().get(position);
                    listener.onItemClick(item);
                }
            });
        }

        public void bind(TimbreItem item) {
            // A null item leaves the holder showing whatever it showed before.
            if (item == null) {
                return;
            }

            nameView.setText(item.getAudio_title());

            if (item.isSelected()) {
                statusIcon.setImageResource(R.drawable.icon_voice_type_status_selected);
            } else {
                statusIcon.setImageResource(R.drawable.icon_voice_type_status_normal);
            }
            // The placeholder has no selection state, so its status icon is hidden.
            statusIcon.setVisibility(TextUtils.equals(item.getModel_voice_id(), "model_voice_id") ? View.GONE : View.VISIBLE);

            // The bar is hidden first so a recycled holder does not keep a placeholder's bar; only
            // the placeholder branch shows it again.
            progressBar.setVisibility(View.GONE);

            // Playing is checked before the placeholder test. Every branch cancels and clears the
            // current animation first, so a recycled logo never keeps playing; the playing branch
            // then loops its animation without end.
            if (item.isPlaying()) {
                logoView.cancelAnimation();
                logoView.clearAnimation();
                logoView.setImageAssetsFolder("./");
                logoView.setAnimation("zp_tts_voice_type_play.json");
                logoView.setRepeatMode(ValueAnimator.RESTART);
                logoView.setRepeatCount(ValueAnimator.INFINITE);
                logoView.playAnimation();
            } else if (TextUtils.equals(item.getModel_voice_id(), "model_voice_id")) {
                logoView.cancelAnimation();
                logoView.clearAnimation();
                logoView.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.ic_timbre_adding_status));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                logoView.cancelAnimation();
                logoView.clearAnimation();
                logoView.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.icon_voice_type_logo_normal));
            }

            // The more button appears only for person-type items.
            moreLayout.setVisibility(item.isPersonType() ? View.VISIBLE : View.GONE);
        }
    }
}
