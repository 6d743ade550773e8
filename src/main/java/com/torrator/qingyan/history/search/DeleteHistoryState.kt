/*
 * Lists the states a search history delete can be in: started, succeeded with the row index, or
 * failed.
 */
package com.torrator.qingyan.history.search

sealed class DeleteHistoryState {
    data object DeleteHistoryStart : DeleteHistoryState()
    data class DeleteHistorySuccess(val index: Int) : DeleteHistoryState()
    data object DeleteHistoryFailed : DeleteHistoryState()
}
