/*
 * Receives the home popup menu's events for one assistant row and carries them out through
 * MainAgentAdapter. A pin either refreshes the row or animates it out and moves it to position 2.
 * A remove reports the assistant id and animates the row away. A dismiss clears the selection that
 * the long press set. The holder, data and item are the ones bound when the menu opened, and
 * actions with nothing to do are passed to MenuListenerNoop.
 */
package io;

import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.bean.chatdata.MainAgentData;

import app.popup.AgentPopupMenus;
import app.popup.MenuListenerNoop;

public class AssistantCallback implements AgentPopupMenus.MenuListener {

    public final MainAgentAdapter agentAdapter;
    public final MainAgentAdapter.MainAgentViewHolder holder;
    public final MainAgentData data;
    public final MainItemAgentData.AssistantItem item;
    /**
     * Binding position captured when the row was last bound, not when a menu event arrives.
     */
    public final int position;

    public AssistantCallback(MainAgentAdapter agentAdapter,
                             MainAgentAdapter.MainAgentViewHolder holder,
                             MainAgentData data,
                             MainItemAgentData.AssistantItem item,
                             int position) {
        this.agentAdapter = agentAdapter;
        this.holder = holder;
        this.data = data;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onPinSuccess() {

        // Read now rather than taken from position, so a row that shifted since binding is handled
        // at its current index.
        int currentPosition = holder.getBindingAdapterPosition();

        if (currentPosition == 2) {
            // 2 是第一项 → 只刷新，不移动
            data.getAssistantItem().setCategory("topped_plus");
            MainAgentAdapter.getAdapter(agentAdapter)
                    .notifyItemChanged(currentPosition);

        } else {
            // 2 以后 → 播放消失动画 → 移动到第 3 位
            agentAdapter.animateOut(
                    holder,
                    new ResetPositionRunnable(
                            this,
                            currentPosition
                    )
            );
        }
    }

    @Override
    public void onUnpinSuccess() {
        if (MainAgentAdapter.getItemClickListener(agentAdapter) != null) {
            MainAgentAdapter.getItemClickListener(agentAdapter).onEditCancel();
        }
    }

    @Override
    public void onTopToggle() {
        // Only sets the flag on the data; no notify call follows, so the row is not rebound here.
        data.getAssistantItem().setTop(true);
    }

    @Override
    public void onDeleteHistory() {
        MenuListenerNoop.ignoreDeleteHistory(this);
    }

    @Override
    public void onRename() {
        MenuListenerNoop.ignoreRename(this);
    }

    @Override
    public void onSwitchChuangyi() {
        MenuListenerNoop.ignoreSwitchChuangyi(this);
    }

    @Override
    public void onSwitchPpt() {
        MenuListenerNoop.ignoreSwitchPpt(this);
    }

    @Override
    public void onBatchOperate() {
        MenuListenerNoop.ignoreBatchOperate(this);
    }

    @Override
    public void onRemove() {
        if (MainAgentAdapter.getItemClickListener(agentAdapter) != null) {
            // The id is reported before the row's exit animation starts.
            MainAgentAdapter.getItemClickListener(agentAdapter).onAssistantIdSelected(item.getAssistantId());
        }
        MainAgentAdapter.dismissHolder(agentAdapter, holder, position);
    }

    @Override
    public void onDismiss() {
        holder.rootLayout.setSelected(false);
    }
}
