/*
 * Models one row of the search history list: either a result carrying its data and search keyword,
 * or the loading row.
 */
package com.torrator.qingyan.history.search

import com.torrator.qingyan.bean.history.SearchHistoryItemData

sealed class SearchHistoryItem {
    data class SearchResultItem(
        val data: SearchHistoryItemData,
        val keyWord: String
    ) : SearchHistoryItem()

    data object SearchLoadingItem : SearchHistoryItem()
}
