/*
 * Lists the parameters of one scene as tappable rows; a tap opens an option popup through
 * AiPanelHelper, and the chosen option's label is appended to that row's title. Rows appear only
 * after setScene supplies a scene. The selection map, from parameter key to chosen value, is the
 * caller's instance and is also handed to the popup, which can write into it. Each popup gets its
 * own PanelCallback that restores the row on close, sends an analytics click on each option
 * choice, and relays close, show and option events to the outer listener set with setListener.
 */
package app.aitools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.HomeBottomData.SceneData.ParamsBean;
import com.torrator.qingyan.bean.HomeBottomData.SceneData.ParamsBean.OptionsBean;

import app.util.Analytics;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.home.AiPanelHelper;
import app.home.AiPanelHelper.PanelCallback;
import app.home.HomeBottomPopup;

public class AiRequestSelectAdapter extends RecyclerView.Adapter<AiRequestSelectAdapter.SelectViewHolder> {

    public Activity activity;
    public List<ParamsBean> items = new ArrayList<>();

    /**
     * The same map object the constructor receives, so values written by the popup are visible
     * here and to the caller.
     */
    public HashMap<String, String> selection = new HashMap<>();

    private PanelCallback listener;

    private HomeBottomData.SceneData scene;

    private boolean expanded;

    /**
     * Read by bindItem for the title suffix; this class only ever resets it to null, in setScene.
     */
    public OptionsBean selectedOption;

    public AiRequestSelectAdapter(Activity activity, HashMap<String, String> selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @NonNull
    @Override
    public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_airequest_select, parent, false);
        return new SelectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public void bindItem(SelectViewHolder holder, int position) {
        ParamsBean item = items.get(position);
        if (item == null) {
            return;
        }
        // A row gets the suffix only when its key has a non-empty value in selection and
        // selectedOption is non-null; the same selectedOption label is then used for every row
        // that qualifies.
        if (!TextUtils.isEmpty(selection.get(item.getKey()))
                && selectedOption != null) {
            holder.titleView.setText(item.getTitle() + "  " + selectedOption.getLabel());
        } else {
            holder.titleView.setText(item.getTitle());
        }
        // A new listener is set on each bind, capturing this holder and item, so a recycled row
        // opens the popup for the parameter it now shows.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(holder, item, v);
        });
    }

    private void onItemClick(SelectViewHolder holder, ParamsBean item, View v) {
        // The arrow points up and the row is disabled while the popup is open, so another tap on
        // the row cannot open a second popup.
        holder.checkView.setImageResource(R.drawable.icon_aidraw_up);
        holder.itemView.setEnabled(false);
        AiPanelHelper.showOptionPopup(activity, v, selection, item, new PanelCallback() {
            @Override
            public void onClose() {
                // Re-enabling waits 200 ms after the close, so the row ignores taps during that
                // window; the arrow resets at once.
                new Handler(Looper.getMainLooper()).postDelayed(() -> holder.itemView.setEnabled(true), 200);
                expanded = false;
                holder.checkView.setImageResource(R.drawable.icon_aidraw_down);
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onShow(PopupWindow popup) {
                if (listener != null) {
                    listener.onShow(popup);
                }
            }

            @Override
            public void onOptionSelected(OptionsBean option) {
                holder.checkView.setImageResource(R.drawable.icon_aidraw_down);
                // The title is set directly on the holder instead of through a rebind. For
                // example, title "Tone" with label "Formal" shows "Tone  Formal", with two spaces.
                holder.titleView.setText(item.getTitle() + "  " + option.getLabel());
                // Click event for the "home" page, with the chosen option's label as the extra
                // field.
                Map<String, String> params = new HashMap<>();
                params.put("ct", "bottomnav_write_click");
                params.put("ctid", "写作");
                params.put("extra", option.getLabel());
                Analytics.getInstance().trackClickWithParams("home", params);
                if (listener != null) {
                    // Passes the scene stored by setScene, so the outer listener gets the same
                    // object on every option choice.
                    listener.onSceneChanged(scene);
                }

            }

            @Override
            public void onSceneChanged(HomeBottomData.SceneData scene) {
                // A scene change reported to this inner callback is applied by
                // HomeBottomPopup.bindSceneData and is not relayed to the outer listener.
                HomeBottomPopup.bindSceneData(this, scene);
            }
        });
    }

    public void setListener(PanelCallback listener) {
        this.listener = listener;
    }

    public void setScene(HomeBottomData.SceneData scene) {
        // A null scene, or one with no params, is ignored; the previous rows and selectedOption
        // stay as they were.
        if (scene == null || CollectionUtils.isEmpty(scene.getParams())) {
            return;
        }
        this.scene = scene;
        this.selectedOption = null;
        items.clear();
        items.addAll(scene.getParams());
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    public static class SelectViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView checkView;

        public SelectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_airequest_content);
            checkView = itemView.findViewById(R.id.iv_airequest_check);
        }
    }

}
