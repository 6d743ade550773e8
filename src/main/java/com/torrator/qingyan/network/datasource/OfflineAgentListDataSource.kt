/*
 * Serves the agent list from a bundled JSON resource rather than the network, and hands the parsed
 * result straight to the callback.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.agent.AgentListData
import com.torrator.qingyan.network.AMRetrofitCallback

import java.io.IOException

object OfflineAgentListDataSource : AgentListDataSource {
    @Throws(IOException::class)
    override fun getOfflineAgentListData(
        keyword: String,
        page: Int,
        callback: AMRetrofitCallback<AgentListData>
    ) {
        // The resource is resolved through the class loader, so the file named by
        // AGENT_LIST_DATA_MOCK must sit at the classpath root.
        val inputStream = OfflineAgentListDataSource::class.java.classLoader
            .getResource(AGENT_LIST_DATA_MOCK).openStream()
        // Parsing and the success callback run synchronously on the calling thread, and keyword
        // and page are not used.
        callback.success(AtAgentListDataJsonParser.parseAtAgentListData(inputStream!!))
    }

    override fun getRemoteAgentListData(
        keyword: String,
        page: Int,
        callback: AMRetrofitCallback<AgentListData>
    ) {
        // This source always throws here, so callers must use getOfflineAgentListData with it.
        throw Exception("Offline data source doesn't have remote data")
    }

    private const val AGENT_LIST_DATA_MOCK = "agent_list.json"
}
