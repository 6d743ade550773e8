/*
 * Draws one horizontal row of writing-scene chips and keeps at most one of them selected, tracked
 * by index. Tapping an unselected chip logs a click, selects it and reports its scene to the
 * PanelCallback. Tapping the selected chip clears the selection and reports null. Every bind
 * styles each chip from selectedIndex, so an outer adapter can clear this row through
 * setSelectedIndex.
 */
package app.aitools;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;

import app.home.AiPanelHelper;
import app.util.Analytics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 写作分类Adapter
 */
public class AiTypeSelectAdapter extends RecyclerView.Adapter {
   public List items;
    public Activity activity;
    /**
     * Position of the highlighted chip, or -1 for none.
     */
    public int selectedIndex;
    public AiPanelHelper.PanelCallback listener;
    public static class AiTypeViewHolder extends RecyclerView.ViewHolder{
         public  TextView labelView;
         public LinearLayout container;
        public AiTypeViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_aitype_content);
            container = itemView.findViewById(R.id.tv_aitype_content_parent);
        }
    }

    @Override
    public AiTypeViewHolder onCreateViewHolder( ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aitype_select, parent, false);
            return new AiTypeViewHolder(view);
    }

    /**
     * The list is kept by reference, so the caller must not change it without notifying this
     * adapter.
     */
    public AiTypeSelectAdapter(List items,Activity activity,int selectedIndex){
        this.items = items;
        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        bindItem((AiTypeViewHolder) holder, position);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setListener(AiPanelHelper.PanelCallback listener){
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(AiTypeViewHolder holder, int position){
        // The raw list is cast on each bind, so every element must be a HomeBottomData.SceneData.
        HomeBottomData.SceneData item = (HomeBottomData.SceneData) items.get(position);
        holder.labelView.setText(item.getScene());
        if (selectedIndex == position){
            holder.labelView.setBackgroundResource(R.drawable.shape_aidraw_select);
            holder.labelView.setTextColor(Color.parseColor("#2454FF"));

        }else{
            holder.labelView.setBackgroundResource(R.drawable.shape_aidraw_unselect);
            holder.labelView.setTextColor(Color.parseColor("#1A2029"));

        }
        // The listener is replaced on each bind. It reads the holder's position when the tap
        // happens, while item is the scene captured at bind time.
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a newly chosen chip sends the click event, with the scene text as its
                // value.
                if (selectedIndex != holder.getBindingAdapterPosition()){
                    Map<String,String> map = new HashMap<>();
                    map.put("ct","bottomnav_write_click");
                    map.put("ctid","写作");
                    map.put("ctvl",item.getScene());
                    Analytics.getInstance().trackClickWithParams("home",map);

                    selectedIndex = holder.getBindingAdapterPosition();
                    if (getListener() != null){
                        getListener().onSceneChanged(item);
                    }

                }else {
                    // Tapping the selected chip again deselects it and reports null, so listeners
                    // must accept a null scene.
                    selectedIndex = -1;
                    if (getListener() != null){

                        getListener().onSceneChanged(null);
                    }
                }
                // A full redraw restyles both the old and the new chip.
                notifyDataSetChanged();
            }
        });
    }

    public AiPanelHelper.PanelCallback getListener() {
        return listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
