/*
 * Shows toolkit groups in an expandable list. Each group is a title row with exactly one child,
 * and that child is a two-column grid of the group's tools. The child view builds a new
 * ToolkitsAdapter for the group's detail list, passing in the current edit mode and long-press
 * listener. As a result, enterEditMode and exitEditMode take effect when the groups are redrawn.
 * The latest grid and child adapter are kept in fields and always refer to whichever child was
 * built last.
 */
package app.aitools;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AgentToolsData;
import com.torrator.qingyan.core.widget.drag.ExpandableHeightGridView;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolkitsExpandableAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {
    public Activity activity;
    public LayoutInflater inflater;
    //定义分组数据及子条目数据
    public List items;
    /**
     * Copied into each child adapter when it is built, so only grids created after a change see
     * the new value.
     */
    public boolean editMode;
    /**
     * Overwritten by every getChildView call, so it holds the adapter of the last child built, not
     * of any particular group.
     */
    public ToolkitsAdapter childAdapter;

    public AgentToolsAdapter.LongPressListener longPressListener;

    public  ExpandableHeightGridView gridView;

    public ToolkitsExpandableAdapter(Activity activity, List items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    public void exitEditMode() {
        this.editMode = false;
        this.notifyDataSetChanged();
    }

    public void enterEditMode() {
        this.editMode = true;
        this.notifyDataSetChanged();
    }

    public void setLongPressListener(AgentToolsAdapter.LongPressListener listener) {
        this.longPressListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole detail list whatever childPosition is, since each group has a
        // single child.
        return ((AgentToolsData.ToolkitsBean) items.get(groupPosition)).getDetail();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // convertView is ignored and a new view is inflated on every call, so each redraw rebuilds
        // the grid and its adapter from current state. With a null parent, the layout root's own
        // layout params are not applied.
        View view = inflater.inflate(R.layout.item_tools_group_bottom, null);
        gridView = view.findViewById(R.id.gv_tools_group);
        gridView.setExpanded(true);
        gridView.setNumColumns(2);
        gridView.setGravity(Gravity.CENTER);
        // 设置Adapter
        if(!CollectionUtils.isEmpty(((AgentToolsData.ToolkitsBean) items.get(groupPosition)).getDetail())){
            childAdapter = new ToolkitsAdapter(activity, ((AgentToolsData.ToolkitsBean) items.get(groupPosition)).getDetail(), editMode, longPressListener);
        }else {
            childAdapter = new ToolkitsAdapter(activity, new ArrayList(), editMode, longPressListener);
        }
        gridView.setAdapter(childAdapter);
        // 设置Item的点击事件
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group: the grid that holds all of that group's tools.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A recycled title row brings its holder back through the view tag, so the lookup runs
        // only on a fresh inflate.
        if (convertView == null) {
            //获取父Item的布局
            convertView = inflater.inflate(R.layout.item_tools_goup_title, null);

            //初始化Group布局中的组件
            holder = new GroupViewHolder();

            holder.titleView = convertView.findViewById(R.id.tv_item_name);
            //绑定到convertView
            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        //为Group布局中的组件赋值
        if (items.get(groupPosition) != null) {
            holder.titleView.setText(((AgentToolsData.ToolkitsBean) items.get(groupPosition)).getLabel());
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list does not select child rows itself, so touches are left to the inner grid.
        return false;
    }

    public class GroupViewHolder{
        public TextView titleView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
