/*
 * Searches history records by keyword and publishes the outcomes through shared flows. Input sent
 * to updateQuery is debounced in the init pipeline, while searchHistory runs the same first-page
 * search at once. Both paths reset paging and refill one shared result list. loadMoreSearchHistory
 * appends later pages to that list, guarded by hasMore and isLoadingMore, and shows a temporary
 * loading item while a page loads. Deleting a record and saving recent keywords locally do not
 * touch the search state.
 */
package com.torrator.qingyan.history.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.torrator.qingyan.bean.history.SearchHistoryData
import com.torrator.qingyan.network.AMServerException
import com.torrator.qingyan.network.awaitWithAMCallback
import com.torrator.qingyan.network.datasource.HistoryRecordDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import app.util.AppConfig
import app.util.JsonUtils
import app.util.ToastUtils

/**
 * <p>Title:com.torrator.qingyan.history.search.SearchHistoryViewModel</p>
 * <p>Description: 搜索页面的ViewModel</p>
 *
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SearchHistoryViewModel : ViewModel() {
    companion object {
        private const val TAG = "SearchHistoryViewModel"
        /**
         * Page size sent with every search request; whether more pages exist comes from the
         * server's pagination flag, not from comparing result counts with this size.
         */
        private const val SEARCH_PAGE_SIZE = 20
        /**
         * Upper bound for saved keywords in saveSearchRecord; each save adds one entry and trims
         * at most one.
         */
        private const val MAX_HISTORY_RECORD_NUM = 10
    }

    /**
     * Set before the load-more coroutine starts and cleared at its end, so overlapping page loads
     * are refused.
     */
    private var isLoadingMore = false

    // 用于防抖处理的搜索关键词流
    private val _query = MutableSharedFlow<String>(extraBufferCapacity = 1)

    // 搜索历史记录的状态流
    private val _searchStateFlow = MutableSharedFlow<SearchHistoryState>()
    val searchStateFlow: SharedFlow<SearchHistoryState> = _searchStateFlow

    private val _loadMoreStateFlow = MutableSharedFlow<LoadMoreState>()
    val loadMoreStateFlow: SharedFlow<LoadMoreState> = _loadMoreStateFlow

    // 当前搜索关键词对应的具体搜索结果列表
    private val currentKeywordSearchResultList = ArrayList<SearchHistoryItem>()

    // 删除记录的状态流
    private val _deleteStateFlow = MutableSharedFlow<DeleteHistoryState>()
    val deleteStateFlow: SharedFlow<DeleteHistoryState> = _deleteStateFlow

    // 是否有更多数据
    private var hasMore = true

    // 当前页数
    private var currentPageNum = 1

    init {

        // 监听query变化，使用debounce进行防抖，然后进行搜索
        // 在IO线程处理数据获取，在Main线程处理UI更新

        viewModelScope.launch {
            // A value is searched only after 300 ms with no new input, and only if it differs from
            // the last searched value; for example, typing "a" then "ab" quickly searches only
            // "ab". mapLatest cancels an unfinished search when a newer keyword arrives, so stale
            // results are never collected.
            _query.debounce(300L)
                .distinctUntilChanged()
                .mapLatest { s ->
                    currentPageNum = 1 // 重置页数
                    // The reset runs before the empty check, so clearing the input also empties
                    // the shared list.
                    currentKeywordSearchResultList.clear() // 清空当前结果列表
                    if (s.isEmpty()) {
                        // 如果输入空，直接返回一个带有空结果的 SearchResult
                        return@mapLatest SearchResult(null, s)
                    }
                    _searchStateFlow.emit(SearchHistoryState.SearchHistoryStart)

                    // 在 IO 调度器中执行耗时操作
                    val searchHistoryData = withContext(Dispatchers.IO) {
                        search(currentPageNum, s)
                    }
                    // 此时 flow.mapLatest 返回的是已经计算好的数据
                    SearchResult(searchHistoryData, s)
                }
                .collect { result ->
                    // 此代码块默认运行在 Main 线程，可以直接安全地更新 UI
                    val data = result.data
                    // Checked before data because an empty keyword also carries null data, which
                    // would otherwise be reported as a failure.
                    if (result.keyWord.isEmpty()){
                        _searchStateFlow.emit(SearchHistoryState.SearchEmpty)
                    }else if (data == null) {
                        _searchStateFlow.emit(SearchHistoryState.SearchHistoryFailed)
                    } else {
                        hasMore = data.pagination?.hasNext == true
                        data.results?.forEach {
                            currentKeywordSearchResultList.add(
                                SearchHistoryItem.SearchResultItem(
                                    it,
                                    result.keyWord
                                )
                            )
                        }
                        // Emits the live shared list rather than a snapshot.
                        _searchStateFlow.emit(SearchHistoryState.SearchHistorySuccess(currentKeywordSearchResultList))
                    }
                }
        }
    }

    /**
     * Removes one record on the server and reports the given index back on success so the UI can
     * drop that row; the shared result list here is not changed. Any exception, server-side or
     * not, ends in the failed state.
     */
    fun deleteHistoryRecord(recordId: String, index: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                _deleteStateFlow.emit(DeleteHistoryState.DeleteHistoryStart)
                try {
                    val request = HistoryRecordDataSource.deleteHistoryRecords(listOf(recordId))
                    request.awaitWithAMCallback()
                    _deleteStateFlow.emit(DeleteHistoryState.DeleteHistorySuccess(index))
                } catch (e: AMServerException) {
                    Logger2.e(TAG, "deleteHistoryRecords failed", e)
                    _deleteStateFlow.emit(DeleteHistoryState.DeleteHistoryFailed)
                } catch (e: Exception) {
                    Logger2.e(TAG, "deleteHistoryRecords failed", e)
                    _deleteStateFlow.emit(DeleteHistoryState.DeleteHistoryFailed)
                }
            }
        }
    }

    /**
     * Requests the next page for input as given, and tags the appended items with it; input is not
     * compared with the keyword of the current list.
     */
    fun loadMoreSearchHistory(input: String) {
        if (!hasMore) {
            return
        }
        if (isLoadingMore) {
            return
        }
        // Set synchronously, before launching, so a second call made right after this one returns
        // early.
        isLoadingMore = true
        viewModelScope.launch {
            // The loading item is appended and emitted before the request so the list shows a
            // footer while the page loads.
            currentKeywordSearchResultList.add(SearchHistoryItem.SearchLoadingItem) // 添加加载更多状态，用于控制底部loading项的显示隐藏
            _loadMoreStateFlow.emit(LoadMoreState(currentKeywordSearchResultList))
            run {
                // For example, after page 1 this requests page 2. currentPageNum only becomes 2
                // when that page arrives, so a failed load asks for page 2 again on the next call.
                val nextPageNum = currentPageNum + 1 // 页数加 1
                val searchHistoryData = withContext(Dispatchers.IO) {
                    search(nextPageNum, input)
                }
                // Removed on both success and failure, before the list is emitted again.
                currentKeywordSearchResultList.remove(SearchHistoryItem.SearchLoadingItem) // 移除loading项
                if (searchHistoryData != null) {
                    // 更新是否有更多数据
                    currentPageNum = nextPageNum
                    hasMore = searchHistoryData.pagination?.hasNext == true

                    // 将新数据添加到当前列表
                    searchHistoryData.results?.forEach {
                        currentKeywordSearchResultList.add(
                            SearchHistoryItem.SearchResultItem(
                                it,
                                input
                            )
                        )
                    }
                    _loadMoreStateFlow.emit(LoadMoreState(currentKeywordSearchResultList))
                } else {
                    // 加载失败时，just return，loading状态会自动隐藏，这里给用户toast 提示
                    _loadMoreStateFlow.emit(LoadMoreState(currentKeywordSearchResultList))
                    ToastUtils.showToastAsync("加载失败，请检查网络设置或稍后重试 ")
                }
                isLoadingMore = false
            }
        }

    }

    /**
     * Keeps the saved keywords as a JSON string list, newest first. For example, saving "a" into
     * ["b","a"] gives ["a","b"]. Saving a new keyword into a full list of 10 puts it in front and
     * drops the last entry. A null stored value or unparsable JSON raises inside the try; the
     * error is only logged and nothing is written.
     */
    fun saveSearchRecord(input: String) {
        val historySearchRecordStr = AppConfig.getInstance().getHistorySearchRecord()
        try {
            if (historySearchRecordStr!!.isEmpty()) {
                // 空字符串时，直接把当前搜索记录放入列表
                AppConfig.getInstance().setHistorySearchRecord(JsonUtils.toJson(listOf(input)))
            } else {
                val recordList =
                    JsonUtils.fromJson<MutableList<String>>(historySearchRecordStr, object :
                        TypeToken<List<String>>() {}.type)
                // Moving an existing keyword to the front keeps the size unchanged, so no trimming
                // is needed on this path.
                if (recordList.contains(input)) {
                    // 如果列表中包含当前搜索记录，则删除该记录，重新放入列表首部
                    recordList.removeAt(recordList.indexOf(input))
                    recordList.add(0, input)
                } else {
                    recordList.add(0, input)
                    if (recordList.size > MAX_HISTORY_RECORD_NUM) {
                        recordList.removeAt(recordList.size - 1)
                    }
                }
                AppConfig.getInstance().setHistorySearchRecord(JsonUtils.toJson(recordList))
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "parse history search record failed", e)
        }
    }


    // 搜索获取SearchHistoryData数据，处理错误时返回null，统一失败处理
    private suspend fun search(
        currentPageNum: Int,
        query: String,
    ): SearchHistoryData? {
        // Any failure is logged and turned into null, so callers treat null as the single failure
        // signal. Server exceptions are logged with their error code and message.
        try {
            val request =
                HistoryRecordDataSource.searchHistory(currentPageNum, SEARCH_PAGE_SIZE, query)
            return request.awaitWithAMCallback()
        } catch (e: AMServerException) {
            Logger2.e(
                TAG,
                "search failed errorCode: ${e.errorCode}, errorMsg: ${e.msg}",
                e
            )
            return null
        } catch (e: Exception) {
            Logger2.e(TAG, "search failed", e)
            return null
        }

    }


    /**
     * Runs a first-page search immediately, without debouncing or duplicate filtering. Unlike the
     * query pipeline, an empty input is sent to the server rather than mapped to the empty state.
     */
    fun searchHistory(input: String) {
        viewModelScope.launch {
            run {
                _searchStateFlow.emit(SearchHistoryState.SearchHistoryStart)
                currentPageNum = 1 // 重置页数
                currentKeywordSearchResultList.clear() // 清空当前结果列表
                val searchHistoryData = withContext(Dispatchers.IO) {
                    search(currentPageNum, input)
                }
                if (searchHistoryData == null) {
                    _searchStateFlow.emit(SearchHistoryState.SearchHistoryFailed)
                } else {
                    // 处理成功数据
                    hasMore = searchHistoryData.pagination?.hasNext == true
                    searchHistoryData.results?.forEach {
                        currentKeywordSearchResultList.add(
                            SearchHistoryItem.SearchResultItem(
                                it,
                                input
                            )
                        )
                    }
                    _searchStateFlow.emit(SearchHistoryState.SearchHistorySuccess(currentKeywordSearchResultList))
                }
            }

        }
    }

    /**
     * tryEmit does not suspend, so this can be called directly from UI callbacks.
     */
    fun updateQuery(input: String) {
        // 外部输入变化时只需更新 queryFlow，防抖和搜索逻辑会在 init 中统一处理
        _query.tryEmit(input)
    }

}
