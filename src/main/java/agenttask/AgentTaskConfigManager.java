package agenttask;

import com.torrator.qingyan.bean.agent.AgentTaskConfig;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServerKt;

/**
 * Holds the agent subscription settings (times, repeat rules, ...) once they have been fetched
 * from the server. getConfig() is null until the first successful fetch.
 */
public class AgentTaskConfigManager {
    public static final AgentTaskConfigManager INSTANCE = new AgentTaskConfigManager();

    private AgentTaskConfig config;

    private AgentTaskConfigManager() {
    }

    public AgentTaskConfig getConfig() {
        return config;
    }

    public void fetchConfig(AgentTaskConfigCallback callback) {
        AMServerKt.getAgentTaskConfig().enqueue(new AMRetrofitCallback<AgentTaskConfig>() {
            @Override
            public void success(AgentTaskConfig result) {
                if (result == null) {
                    callback.onFailed();
                    return;
                }
                config = result;
                callback.onConfigLoaded(result);
            }

            @Override
            public void failed(int errorcode, String errordetail) {
                callback.onFailed();
            }
        });
    }
}
