/*
 * Receives the result of a behavior-tracking report request and only writes a debug log line, with
 * error code and message on failure.
 */
package com.torrator.qingyan

import com.torrator.qingyan.network.AMRetrofitCallback
import logging.Logger2

/**
 * 行为跟踪上报结果监听
 */
class TrackBehaviorReportCallback : AMRetrofitCallback<Any>() {

    override fun failed(errorCode: Int, errorMsg: String?) {
        Logger2.d("jdoe", "failed to trackBehaviorReport, errorCode:${errorCode}, errorMsg:$errorMsg")
    }

    override fun success(data: Any?) {
        Logger2.d("jdoe", "successful to trackBehaviorReport")
    }
}
