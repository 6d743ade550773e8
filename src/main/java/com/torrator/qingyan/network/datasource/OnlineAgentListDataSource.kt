/*
 * Fetches the agent list from the server through the shared Retrofit service, and supports only
 * the remote path.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.agent.AgentListData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil

object OnlineAgentListDataSource : AgentListDataSource {
    override fun getOfflineAgentListData(
        keyword: String,
        page: Int,
        callback: AMRetrofitCallback<AgentListData>
    ) {
        // This source always throws here, so callers must use getRemoteAgentListData with it.
        throw Exception("online data source doesn't have local data")
    }

    override fun getRemoteAgentListData(
        keyword: String,
        page: Int,
        callback: AMRetrofitCallback<AgentListData>
    ) {
        // keyword and page go straight into the request, and the enqueued call reports its
        // response asynchronously through the callback.
        RetrofitUtil.getInstance().retrofitService.getAssistAtList(keyword, page)
            .enqueue(callback)
    }
}
