package io;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.bean.chatdata.MainMoreData;

import vh.BaseChatItemProvider;

/**
 * The "more agents" row at the end of the home agent list; a tap reports onMoreClick.
 */
public class MainMoreDelegate extends BaseChatItemProvider<MainMoreData, MainMoreDelegate.MoreViewHolder> {
    public final FragmentActivity activity;
    public OnMoreClickListener listener;

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    public MainMoreDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MoreViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        TextView more = new TextView(parent.getContext());
        more.setText("更多智能体");
        more.setGravity(Gravity.CENTER);
        more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        more.setTextColor(Color.parseColor("#2454FF"));
        more.setMinHeight((int) (48 * density));
        more.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MoreViewHolder(more);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreViewHolder holder, MainMoreData data) {
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick();
            }
        });
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {
        public MoreViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
