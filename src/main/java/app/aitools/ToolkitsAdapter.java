/*
 * Fills an AdapterView with assistant tool cards through BaseAdapter, each card showing the
 * avatar, name and description of a DetailBean. In edit mode a tap pins or unpins the assistant on
 * the server through toggleTop, and a successful reply flips the bean's local pin flag and
 * refreshes the list. Outside edit mode a tap opens the assistant. pendingToggles links each tap
 * to its reply. Long presses vibrate and are forwarded to the AgentToolsAdapter.LongPressListener.
 */
package app.aitools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AgentToolsData.ToolkitsBean.DetailBean;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.home.ScreenUtils;
import app.util.Analytics;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.ToastUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolkitsAdapter extends BaseAdapter {
    private Activity activity;
    private List items;
    boolean editable;
    AgentToolsAdapter.LongPressListener longClickListener;
    /**
     * Beans tapped in edit mode whose toggle reply has not arrived yet. It is a set, so each bean
     * is held at most once.
     */
    private final Set<DetailBean> pendingToggles = Collections.synchronizedSet(new HashSet<DetailBean>());

    public ToolkitsAdapter(Activity activity, List items, boolean editable, AgentToolsAdapter.LongPressListener longClickListener) {
        this.activity = activity;
        this.items = items;
        this.editable = editable;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever items move.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ToolkitViewHolder holder = null;
        // A recycled row reuses the holder stored in its tag, which skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_tools_group_bottom_child, null);
            holder = new ToolkitViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.iv_group_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.iv_group_subtitle);
            holder.addImageView = convertView.findViewById(R.id.iv_add_img);
            holder.childImageView = (ImageView) convertView.findViewById(R.id.iv_group_child);
            holder.parentLayout = convertView.findViewById(R.id.rv_parent);

            convertView.setTag(holder);

        } else {
            holder = (ToolkitViewHolder) convertView.getTag();
        }

        final DetailBean child = (DetailBean) items.get(position);
        if (child != null&&child.getAssistant()!=null) {
            Glide.with(activity).load(child.getAssistant().getAvatar())
                    .transform(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(activity, 22.0F)))
                    .placeholder(R.drawable.shape_round_splash_default_bg)
                    .error(R.drawable.shape_round_splash_default_bg).into(holder.childImageView);
        }

        if (editable && child != null && child.getAssistant() != null) {
            holder.addImageView.setVisibility(View.VISIBLE);
            // The badge follows the local pin flag: the delete icon for a pinned assistant, the
            // add icon otherwise.
            if (child.getAssistant().isTop()) {
                holder.addImageView.setImageResource(R.drawable.icon_splash_conte_del);
            } else {
                holder.addImageView.setImageResource(R.drawable.icon_tools_gorup_child_add);
            }
        } else {
            holder.addImageView.setVisibility(View.GONE);
        }

        // A new callback is made on each getView call and holds this row's bean.
        AMRetrofitCallback callBack = new AMRetrofitCallback() {
            @Override
            public void success(Object result) {
                // remove both checks and clears the pending entry. If a bean is tapped twice
                // before any reply, both requests go the same direction because isTop has not
                // changed yet, and only the first success flips the flag.
                if (pendingToggles.remove(child)) {
                    child.getAssistant().setTop(!child.getAssistant().isTop());
                }
                notifyDataSetChanged();
            }

            @Override
            public void failed(int errorCode, String information) {
                // A failure only shows the server's message. The pin flag and badge stay as they
                // were.
                ToastUtils.showToastOnMain(activity, information);
            }
        };
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    // The bean is recorded before the request goes out so that the success
                    // callback can find it.
                    pendingToggles.add(child);
                    toggleTop(child, callBack);
                } else {
                    String id = child.getAssistant().getAssistant_id();
                    Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_toolbox_cl", id);

                    // The agent screen gets the assistant id, navigate_from "native" and an empty
                    // real_prompt. Any exception while building the JSON or launching is
                    // swallowed.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("assistant_id", id);
                        json.put("navigate_from", "native");
                        json.put("real_prompt", "");
                        AgentUtils.startAgentActivity(activity, id, json);
                    } catch (Exception ignored) {

                    }

                }
            }
        });

        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so no click follows. Without a listener
                // it returns false and the click handler still runs.
                if (null != longClickListener) {
                    AppUtils.vibrate(AppContext.getInstance().getContext());
                    longClickListener.onLongPress();
                    return true;
                }
                return false;
            }
        });
        if (child != null&&child.getAssistant()!=null) {
            holder.titleView.setText(child.getAssistant().getName());
            holder.subtitleView.setText(child.getAssistant().getDescription());
        }
        return convertView;

    }
    public static void toggleTop(DetailBean bean, AMRetrofitCallback callBack) {
        toggleTopAssistant(bean, callBack);
    }

    // Pins the assistant, or unpins it when it is already pinned.
    public static void toggleTopAssistant(DetailBean bean, AMRetrofitCallback callBack) {
        AppUtils.vibrate(AppContext.getInstance().getContext());

        JSONObject properties = new JSONObject();
        try {
            properties.put("assistant_id", bean.getAssistant().getAssistant_id());
            if (bean.getAssistant().isTop()) {
                Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_delete_cl", bean.getAssistant().getAssistant_id());
                AMServer.cancelTopAssitant(bean.getAssistant().getAssistant_id(), callBack);
            } else {
                Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_add_cl", bean.getAssistant().getAssistant_id());
                AMServer.topAssistant(bean.getAssistant().getAssistant_id(), callBack);
            }
        } catch (JSONException ignored) {

        }
    }

    /**
     * Cached view references kept in each row's tag.
     */
    private class ToolkitViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView addImageView;
        ImageView childImageView;
        RelativeLayout parentLayout;
    }
}
