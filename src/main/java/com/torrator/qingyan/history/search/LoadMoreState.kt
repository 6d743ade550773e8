/*
 * Holds the search history rows produced by one load-more step.
 */
package com.torrator.qingyan.history.search

data class LoadMoreState(val searchResult: List<SearchHistoryItem>)
