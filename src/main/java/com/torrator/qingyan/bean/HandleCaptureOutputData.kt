/*
 * Plain data holder for result URLs, ids and an optional page id.
 */
package com.torrator.qingyan.bean

data class HandleCaptureOutputData(val urls: List<String> = emptyList(), val ids: List<String> = emptyList(),val pageId:String? = null)
