/*
 * Models the stages of a search-history query as a sealed set of states: started, empty, succeeded
 * with a list of items, or failed.
 */
package com.torrator.qingyan.history.search

sealed class SearchHistoryState {
    /**
     * 开始搜索
     */
    data object SearchHistoryStart : SearchHistoryState()

    /**
     * 搜索结果为空
     */
    data object SearchEmpty : SearchHistoryState()

    /**
     * 搜索成功
     */
    data class SearchHistorySuccess(val searchResult: List<SearchHistoryItem>) :
        SearchHistoryState()

    /**
     * 搜索失败
     */
    data object SearchHistoryFailed : SearchHistoryState()

}
