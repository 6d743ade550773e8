/*
 * Runs after a pinned row's exit animation and moves the row from its position at pin time to
 * position 2, the first assistant row, through MainAgentAdapter.reorderItem.
 */
package io;

public class ResetPositionRunnable implements Runnable {

    public final int fromPosition;
    public final AssistantCallback callback;

    public ResetPositionRunnable(AssistantCallback callback, int fromPosition) {
        this.callback = callback;
        this.fromPosition = fromPosition;
    }

    @Override
    public void run() {
        MainAgentAdapter agentAdapter = callback.agentAdapter;
        MainAgentAdapter.reorderItem(
                agentAdapter,
                MainAgentAdapter.getAdapter(agentAdapter),
                fromPosition,
                2
        );
    }
}
