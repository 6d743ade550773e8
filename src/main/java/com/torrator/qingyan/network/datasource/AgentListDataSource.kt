/*
 * Declares how agent lists are loaded for a query and page size, which defaults to 40, either
 * remotely or offline, with results delivered to the callback.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.agent.AgentListData
import com.torrator.qingyan.network.AMRetrofitCallback
import java.io.IOException

interface AgentListDataSource {

    fun getRemoteAgentListData(query: String, pageSize: Int = 40, callback: AMRetrofitCallback<AgentListData>)
    @Throws(IOException::class)
    fun getOfflineAgentListData(query: String, pageSize: Int = 40, callback: AMRetrofitCallback<AgentListData>)
}
