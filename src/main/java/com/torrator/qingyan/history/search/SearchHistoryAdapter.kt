/*
 * Shows search history rows in a RecyclerView, mixing result rows with a single kind of loading
 * row, and uses SearchHistoryDiffCallback to work out list updates. Result rows are built as
 * SearchHistoryResultHolder, which reports only an adapter position on tap or long press. The
 * adapter then resolves that position against currentList before calling its constructor
 * callbacks. Taps go to onItemClick with the item data. Long presses open a popup menu whose
 * delete action passes the conversation id and position to deleteItemCallback.
 */
package com.torrator.qingyan.history.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSearchHistoryResultBinding
import app.popup.AgentPopupMenus
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.history.SearchHistoryItemData
import com.torrator.qingyan.history.viewholder.LoadingViewHolder
import logging.Logger2

internal class SearchHistoryAdapter(
    private val deleteItemCallback: (String, Int) -> Unit,
    private val onItemClick: (SearchHistoryItemData, Int) -> Unit
) : ListAdapter<SearchHistoryItem, RecyclerView.ViewHolder>(SearchHistoryDiffCallback()) {

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_LOADING = 1
        private const val TAG = "SearchHistoryAdapter"
    }

    /**
     * The row is looked up in currentList only when delete is chosen, not when the menu opens. A
     * loading row or an index outside the list therefore does nothing.
     */
    private fun showItemMenu(index: Int, itemView: ViewGroup) {
        AgentPopupMenus.showSearchResultMenu(
            itemView.context,
            itemView,
            object : AgentPopupMenus.MenuListener {
                override fun onDeleteHistory() {
                    val item = currentList.getOrNull(index)
                    if (item is SearchHistoryItem.SearchResultItem) {
                        deleteItemCallback(item.data.conversationId, index)
                    }
                }
            }
        )
    }

    /**
     * The when is exhaustive over the sealed SearchHistoryItem, so a new subtype needs its own
     * view type here and a branch in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is SearchHistoryItem.SearchResultItem -> TYPE_NORMAL
            SearchHistoryItem.SearchLoadingItem -> TYPE_LOADING
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is SearchHistoryResultHolder -> {
                // The cast holds because only TYPE_NORMAL rows get a SearchHistoryResultHolder,
                // and those rows are always SearchResultItem.
                holder.bind(item as SearchHistoryItem.SearchResultItem)
                return
            }

            is LoadingViewHolder -> {
                // The loading animation is started again on every bind of the loading row.
                holder.startLoadingAnimation()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_LOADING -> {
                LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false))
            }

            else -> {
                // Any view type other than TYPE_LOADING builds a result row.
                val binding = ItemSearchHistoryResultBinding.inflate(inflater, parent, false)
                // The item is resolved at click time. A position of -1 from a detached row makes
                // getOrNull return null, so that click is only logged.
                SearchHistoryResultHolder(
                    binding = binding,
                    onItemLongClick = {
                        showItemMenu(it, binding.root)
                    },
                    onItemClick = {
                        val item = currentList.getOrNull(it)
                        if (item is SearchHistoryItem.SearchResultItem) {
                            onItemClick(item.data, it)
                        } else {
                            Logger2.d(TAG, "clicked no normal item")
                        }
                    }
                )
            }
        }
    }
}
