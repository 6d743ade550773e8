/*
 * Lists the options for one parameter and shows a check mark on the option whose value is stored
 * under that parameter's key in a shared selection map. setOptions supplies the key and the
 * options. A tap writes the option's value into the map and then reports the option through the
 * PanelCallback. The map is the caller's own instance, so the caller sees the new choice before
 * the callback runs.
 */
package app.aitools;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.home.AiPanelHelper.PanelCallback;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder>{

    public Activity activity;

    public List<HomeBottomData.SceneData.ParamsBean.OptionsBean> items = new ArrayList<>();

    public HashMap<String, String> selection = new HashMap<>();

    /**
     * Key of the current parameter. It is null until setOptions succeeds, and until then lookups
     * in selection use a null key.
     */
    public String key;

    public PanelCallback listener;

    public OptionAdapter(Activity activity, HashMap<String, String> selection) {
        this.activity = activity;
        this.selection = selection;
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView labelView;
        public ImageView checkView;
        public TextView dividerView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_option_content);
            checkView = itemView.findViewById(R.id.iv_option_checked);
            dividerView = itemView.findViewById(R.id.tv_option_divider);
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_airequest_option, parent, false);
        return new OptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public void bindItem(OptionViewHolder holder, int position) {
        HomeBottomData.SceneData.ParamsBean.OptionsBean item = items.get(position);
        if (item == null) {
            return;
        }
        holder.labelView.setText(item.getLabel());
        // Every option whose value equals the stored value gets the mark. When nothing is stored,
        // TextUtils.equals matches only options whose value is null.
        if (TextUtils.equals(item.getValue(), selection.get(key))) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        // The last row hides its divider and the others show it; both cases are set because
        // holders are reused.
        if (position == items.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(v -> {
            onOptionClick(item, v);
        });

    }

    private void onOptionClick(HomeBottomData.SceneData.ParamsBean.OptionsBean item, View v) {
        // The map is updated before the listener runs, so the listener reads the new choice. Rows
        // are not rebound here, so the check marks change only on the next bind.
        selection.put(key, item.getValue());
        if (listener != null) {
            listener.onOptionSelected(item);
        }
    }

    public void setListener(PanelCallback listener) {
        this.listener = listener;
    }

    public void setOptions(HomeBottomData.SceneData.ParamsBean param) {
        // A null parameter, or one with no options, is ignored; the previous key and options stay.
        if (param == null || CollectionUtils.isEmpty(param.getOptions())) {
            return;
        }
        key = param.getKey();
        items.clear();
        items.addAll(param.getOptions());
        notifyDataSetChanged();
    }

}
