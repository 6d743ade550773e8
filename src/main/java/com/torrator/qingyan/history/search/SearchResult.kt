/*
 * Pairs optional search-history data with the keyword that produced it, and gives value equality
 * over both fields.
 */
package com.torrator.qingyan.history.search

import com.torrator.qingyan.bean.history.SearchHistoryData

class SearchResult(val data: SearchHistoryData?, val keyWord: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResult) return false
        if (data != other.data) return false
        if (keyWord != other.keyWord) return false

        return true
    }

    /**
     * A null data contributes 0, so two results with null data and the same keyword hash alike.
     */
    override fun hashCode(): Int {
        val result = data?.hashCode() ?: 0
        return 31 * result + keyWord.hashCode()
    }

    override fun toString(): String {
        return "SearchResult(data=$data, keyWord=$keyWord)"
    }


}
