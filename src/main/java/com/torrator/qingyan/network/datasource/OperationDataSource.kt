/*
 * Two thin wrappers that enqueue server calls for operation and client-config data, passing
 * keyword through unchanged and reporting through the callback.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.oaid.ClientConfigData
import com.torrator.qingyan.bean.oaid.OaidUpdateData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil

object OperationDataSource {
    /**
     * Despite the method name, the request made is getOperationData, and its result is typed as
     * OaidUpdateData.
     */
    fun getCertVersion(keyword: String, callback: AMRetrofitCallback<OaidUpdateData>) {
        RetrofitUtil.getInstance().retrofitService.getOperationData(keyword)
            .enqueue(callback)
    }

    fun getClientConfigData(keyword: String, callback: AMRetrofitCallback<ClientConfigData>) {
        RetrofitUtil.getInstance().retrofitService.getClientConfigData(keyword)
            .enqueue(callback)
    }

}
