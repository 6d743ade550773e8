/*
 * Fills a two-column grid of assistant cards from a list of AgentToolsData.PrimaryBean entries and
 * has two modes: in normal mode a tap opens the assistant, and in edit mode a tap asks the server
 * to add the assistant to the top set or remove it. getView sizes each cell from the screen width,
 * loads the background with Glide, and wires the click and long-press listeners. Edit mode only
 * changes what those listeners and the corner icon do, and enterEditMode or exitEditMode redraw
 * every cell. An edit-mode tap records the bean in pendingToggles before sending, and a success
 * answer flips the local top flag only while that record is still present.
 */
package app.aitools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AgentToolsData;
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

import org.json.JSONObject;

/**
 * 智能体工具 Adapter
 */
public class AgentToolsAdapter extends BaseAdapter {
    /**
     * Raw list. getView casts each element to AgentToolsData.PrimaryBean, so an element of any
     * other type fails with ClassCastException when its cell is drawn.
     */
    public List items;
    /**
     * The click listeners read this when the tap happens, but icons are set only in getView.
     * Changing it without notifyDataSetChanged leaves the old icons on screen until the next
     * redraw.
     */
    public boolean editMode = false;

    public Activity activity;

    /**
     * Optional. When it is null, a long press still vibrates but is not consumed, so the normal
     * click also fires on release.
     */
    public LongPressListener longPressListener;
    /**
     * Beans with a requested top change that has not yet been answered. Because it is a set, two
     * taps on the same bean before the first answer leave one entry. Only the first successful
     * answer then flips the flag, and the second just redraws.
     */
    private final Set<AgentToolsData.PrimaryBean> pendingToggles = Collections.synchronizedSet(new HashSet<AgentToolsData.PrimaryBean>());

    public AgentToolsAdapter(Activity context, List items) {
        this.activity = context;
        this.items = items;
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
        // Ids are plain positions, so they change whenever the list is reordered.
        return position;
    }

    public class ToolViewHolder {
        public ImageView deleteImage;
        public ImageView backgroundImage;
        public TextView titleView;
        public TextView subtitleView;
        public CardView cardView;
    }

    /**
     * Only forwards to sendTopRequest. Any flag flip happens in the callback the caller passes, so
     * this method never changes the bean itself.
     */
    public static void toggleTop(AgentToolsData.PrimaryBean bean, AMRetrofitCallback callback) {
        sendTopRequest(bean, callback);
    }

    public void exitEditMode() {
        this.editMode = false;
        // Redraws every cell so the corner icons appear or disappear at once.
        this.notifyDataSetChanged();
    }

    public void enterEditMode() {
        this.editMode = true;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolViewHolder holder = null;
        // The cast runs before the null check below, so a null entry is allowed but a wrong type
        // is not.
        AgentToolsData.PrimaryBean bean = (AgentToolsData.PrimaryBean) items.get(position);
        // A recycled cell brings its holder back through the view tag, so findViewById runs only
        // after a fresh inflate.
        if (convertView == null) {
            holder = new ToolViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_ai_tools, parent, false);
            holder.deleteImage = convertView.findViewById(R.id.delete_img);
            holder.backgroundImage = convertView.findViewById(R.id.iv_aitools_background);
            holder.titleView = convertView.findViewById(R.id.tv_aitools_title);
            holder.subtitleView = convertView.findViewById(R.id.tv_aitools_subtitle);
            holder.cardView = convertView.findViewById(R.id.cv_aitools_parent);
            convertView.setTag(holder);
        } else {
            holder = (ToolViewHolder) convertView.getTag();
        }
        // 两列排布，减去边距后的单项宽度
        int widthSize = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 50.0F)) / 2;
        // A freshly inflated cell has no layout params yet and gets square params. A cell that
        // already has params keeps that object and gets a height of five sixths of the width. For
        // example, a 1080 px screen with 150 px of margins gives (1080 - 150) / 2 = 465 px wide
        // and 465 * 5 / 6 = 387 px tall.
        if (convertView.getLayoutParams() == null) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(widthSize, widthSize));

        } else {
            convertView.getLayoutParams().width = widthSize;
            convertView.getLayoutParams().height = widthSize * 5 / 6;
        }
        // The card always gets the 5/6 height, whatever height the outer cell was given.
        holder.cardView.getLayoutParams().width = widthSize;
        holder.cardView.getLayoutParams().height = widthSize * 5 / 6;

        // Entries with a null bean or assistant are skipped entirely. Nothing is loaded or bound
        // for them, so a recycled view is left as it was.
        if (bean != null && bean.getAssistant() != null) {
            Glide.with(this.activity)
                    .load(bean.getBackground())
                    .placeholder(R.drawable.shape_splash_default_bg)
                    .into(holder.backgroundImage);
            // A new callback is built for each bind and captures this bean. On success it flips
            // isTop only if the bean was still pending, then redraws so the corner icon follows
            // the new state. On failure it shows the server message.
            AMRetrofitCallback callback = new AMRetrofitCallback() {

                @Override
                public void failed(int code, String msg) {
                    ToastUtils.showToastOnMain(getActivity(), msg);
                }

                @Override
                public void success(Object result) {
                    if (pendingToggles.remove(bean)) {
                        bean.getAssistant().setTop(!bean.getAssistant().isTop());
                    }
                    notifyDataSetChanged();
                }
            };
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode is checked when the tap happens, not when the cell was bound, so a
                    // cell drawn before entering edit mode still toggles.
                    if (isEditMode()) {
                        // The bean is marked before sending so that the success callback
                        // recognises the answer as belonging to a tap.
                        pendingToggles.add(bean);
                        toggleTop(bean, callback);
                        return;
                    }
                    // Outside edit mode the tap logs the assistant id. It then opens the assistant
                    // with a JSON payload holding the id, a native origin and an empty prompt. Any
                    // exception from building the payload or launching is dropped, so a failed
                    // launch shows nothing.
                    String assistantId = bean.getAssistant().getAssistant_id();
                    Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_toolbox_cl", assistantId);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("assistant_id", assistantId);
                        jsonObject.put("navigate_from", "native");
                        jsonObject.put("real_prompt", "");
                        AgentUtils.startAgentActivity(getActivity(), assistantId, jsonObject);
                    } catch (Exception e) {
                    }


                }
            });
            // In edit mode the corner icon means delete for a top assistant and add otherwise.
            // Outside edit mode the icon is hidden.
            if (isEditMode()) {
                holder.deleteImage.setVisibility(View.VISIBLE);
                if (bean.getAssistant().isTop()) {
                    holder.deleteImage.setImageResource(R.drawable.icon_splash_conte_del);
                } else {
                    holder.deleteImage.setImageResource(R.drawable.icon_aitools_add);
                }
            } else {
                holder.deleteImage.setVisibility(View.GONE);
            }
            if (bean.getAssistant().isTop()) {
                holder.deleteImage.setImageResource(R.drawable.icon_splash_conte_del);
            } else {
                holder.deleteImage.setImageResource(R.drawable.icon_aitools_add);
            }
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Vibrates on every long press, even when no listener is set.
                    AppUtils.vibrate(AppContext.getInstance().getContext());
                    if (getLongPressListener() != null) {
                        getLongPressListener().onLongPress();
                    }
                    // A long press with a listener is consumed, so the click listener does not
                    // also fire when the finger lifts.
                    return getLongPressListener() != null;
                }
            });

        }


        return convertView;
    }

    /**
     * Picks the request from the bean's current flag: a non-top assistant sends topAssistant with
     * an add event, and a top one sends cancelTopAssitant with a delete event. The flag itself is
     * not changed here. An exception such as a null assistant is swallowed, the callback never
     * runs, and the bean stays in the caller's pending set.
     */
    public static void sendTopRequest(AgentToolsData.PrimaryBean bean, AMRetrofitCallback callback) {
        AppUtils.vibrate(AppContext.getInstance().getContext());
        try {
            JSONObject jsonObject = new JSONObject();
            if (!bean.getAssistant().isTop()) {
                Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_add_cl", bean.getAssistant().getAssistant_id());
                AMServer.topAssistant(bean.getAssistant().getAssistant_id(), callback);
            } else {
                Analytics.getInstance().trackClickWithValue("initpage", "app_aiagent_delete_cl", bean.getAssistant().getAssistant_id());
                AMServer.cancelTopAssitant(bean.getAssistant().getAssistant_id(), callback);
            }

        } catch (Exception exception) {

        }
    }

    /**
     * Also used as the long-press hook by RecentToolsAdapter and ToolkitsExpandableAdapter.
     */
    public interface LongPressListener {
        void onLongPress();
    }

    public void setLongPressListener(LongPressListener listener) {
        this.longPressListener = listener;
    }

    public LongPressListener getLongPressListener() {
        return this.longPressListener;
    }

    public Activity getActivity() {
        return activity;
    }
}
