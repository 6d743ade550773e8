/*
 * Tells DiffUtil how to match and compare search history rows. The loading row matches any other
 * loading row, result rows match by conversation id, and a loading row never matches a result row.
 */
package com.torrator.qingyan.history.search

import androidx.recyclerview.widget.DiffUtil

class SearchHistoryDiffCallback :
    DiffUtil.ItemCallback<SearchHistoryItem>() {

    override fun areItemsTheSame(
        oldItem: SearchHistoryItem,
        newItem: SearchHistoryItem
    ): Boolean {
        return when {
            // SearchLoadingItem is a single object, so two loading rows are always the same item.
            oldItem is SearchHistoryItem.SearchLoadingItem && newItem is SearchHistoryItem.SearchLoadingItem -> true

            oldItem is SearchHistoryItem.SearchResultItem && newItem is SearchHistoryItem.SearchResultItem -> {
                oldItem.data.conversationId == newItem.data.conversationId
            }

            else -> false
        }
    }

    /**
     * For result rows only data is compared, so a change to keyWord alone does not rebind the row.
     */
    override fun areContentsTheSame(
        oldItem: SearchHistoryItem,
        newItem: SearchHistoryItem
    ): Boolean {
        return if (oldItem is SearchHistoryItem.SearchResultItem && newItem is SearchHistoryItem.SearchResultItem) {
            oldItem.data == newItem.data
        } else {
            oldItem == newItem
        }
    }
}
