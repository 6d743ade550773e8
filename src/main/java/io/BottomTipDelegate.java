package io;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.bean.HomeBottomData;

import app.util.Analytics;

import java.util.HashMap;
import java.util.Map;

import vh.BaseChatItemProvider;

/**
 * One quick-entry chip of the bottom tip row. A tap on a "4o" chip hands its title to on4oClick,
 * any other chip goes to onBottomItemClick.
 */
public class BottomTipDelegate extends BaseChatItemProvider<HomeBottomData.BottomData, BottomTipDelegate.TipViewHolder> {
    public final FragmentActivity activity;
    public final String assistantId;
    public ChatLeftAdapter.ChatLeftListener listener;

    public BottomTipDelegate(FragmentActivity activity, String assistantId) {
        this.activity = activity;
        this.assistantId = assistantId;
    }

    public void setListener(ChatLeftAdapter.ChatLeftListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(parent.getContext());
        chip.setGravity(Gravity.CENTER);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setTextColor(Color.parseColor("#1A2029"));
        chip.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F1F2F3"));
        background.setCornerRadius(16 * density);
        chip.setBackground(background);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (8 * density);
        chip.setLayoutParams(params);
        return new TipViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull TipViewHolder holder, HomeBottomData.BottomData data) {
        holder.title.setText(data.getTitle());
        holder.title.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("ct", "bottom_tip_click");
            params.put("ctvl", data.getTitle());
            params.put("extra", assistantId);
            Analytics.getInstance().trackClickWithParams("home", params);
            if (listener == null) {
                return;
            }
            if ("4o".equals(data.getModule())) {
                listener.on4oClick(data.getTitle());
            } else {
                listener.onBottomItemClick(data);
            }
        });
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public TipViewHolder(@NonNull TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
