package agenttask;

import com.torrator.qingyan.bean.agent.AgentTaskConfig;

public interface AgentTaskConfigCallback {
    void onConfigLoaded(AgentTaskConfig config);

    void onFailed();
}
