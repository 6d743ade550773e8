/*
 * Builds request bodies and Retrofit calls for chat history: renaming, searching, listing and
 * deleting conversations, plus bot and video history and history tags. Each method either
 * serializes its arguments into a JSONObject and wraps the text as an application/json
 * RequestBody, or passes its arguments straight to the shared service from RetrofitUtil. Methods
 * that return a Call send nothing; the caller must execute or enqueue it. Methods that take an
 * AMRetrofitCallback enqueue at once, so the result comes back later through that callback. The
 * two ByMock loaders make no request and parse classpath resources instead.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.history.AgentHistoryTagData
import com.torrator.qingyan.bean.history.BotData
import com.torrator.qingyan.bean.history.BotList
import com.torrator.qingyan.bean.history.SearchHistoryData
import com.torrator.qingyan.bean.history.XiaoZhiList
import com.torrator.qingyan.bean.video.qingying.QingyingListData
import com.torrator.qingyan.network.AMResponseData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.io.IOException

object HistoryRecordDataSource {

    /**
     * Resource names read through this object's class loader by loadBotListDataByMock and
     * loadXiaoZhiListDataByMock. The files must be packaged where that loader can find them.
     */
    private const val HISTORY_RECORD_BOT_LIST_DATA_MOCK = "history_record_bot_list.json"

    private const val HISTORY_RECORD_XIAOZHI_LIST_DATA_MOCK = "history_record_xiaozhi_list.json"

    /**
     * Returns an unstarted Call whose body holds only conversation_id and title. Nothing goes out
     * until the caller executes or enqueues it.
     */
    @Throws(JSONException::class)
    fun renameConversation(title: String, conversationId: String): Call<AMResponseData<Any>> {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("conversation_id", conversationId)
        requestBodyJson.put("title", title)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        return RetrofitUtil.getInstance().getRetrofitService().renameConversation(requestBody)
    }

    /**
     * no_highlight is always false, so only paging and the query change between calls. For
     * example, (1, 20, "math") sends page_num 1, page_size 20, query "math" and no_highlight
     * false. The returned Call is not started.
     */
    @Throws(JSONException::class)
    fun searchHistory(pageNum: Int, pageSize: Int, query: String): Call<AMResponseData<SearchHistoryData>> {
        val requestBodyJson = JSONObject()
        requestBodyJson.put("page_num", pageNum)
        requestBodyJson.put("page_size", pageSize)
        requestBodyJson.put("query", query)
        requestBodyJson.put("no_highlight", false)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
       return RetrofitUtil.getInstance().getRetrofitService().searchHistory(requestBody)
    }

    /**
     * The ids are copied into the conversation_ids array in list order. An empty list sends an
     * empty array, and duplicates are sent as given. The returned Call is not started.
     */
    @Throws(JSONException::class)
    fun deleteHistoryRecords(conversations: List<String>): Call<AMResponseData<Any?>> {
        val requestBodyJson = JSONObject()
        val conversationsArray = JSONArray()
        for (i in conversations.indices) {
            val conversationId = conversations[i]
            conversationsArray.put(conversationId)
        }
        requestBodyJson.put("conversation_ids", conversationsArray)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        return RetrofitUtil.getInstance().getRetrofitService().deleteHistoryRecords(requestBody)
    }

    /**
     * Builds the same body as the Call-returning overload, but enqueues it immediately and reports
     * the outcome through callback.
     */
    fun deleteHistoryRecords(conversations: List<String>, callback: AMRetrofitCallback<Any>) {
        val requestBodyJson = JSONObject()
        val conversationsArray = JSONArray()
        for (conversationId in conversations) {
            conversationsArray.put(conversationId)
        }
        requestBodyJson.put("conversation_ids", conversationsArray)
        val requestData = requestBodyJson.toString()
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        RetrofitUtil.getInstance().getRetrofitService().deleteHistoryRecords(requestBody)
            . enqueue(callback)
    }

    /**
     * Page number and size go to getHistoryRecordList as request parameters; no body is built.
     */
    fun loadBotListData(pageNum: Int, pageSize: Int, callback: AMRetrofitCallback<BotList>) {
        RetrofitUtil.getInstance().getRetrofitService().getHistoryRecordList(pageNum, pageSize).enqueue(callback)
    }

    /**
     * Reads the resource through the class loader, parses it with BotListDataJsonParser and passes
     * the result to callback.success on the calling thread, with no request made.
     */
    @Throws(IOException::class)
    fun loadBotListDataByMock(pageNum: Int, pageSize: Int, callback: AMRetrofitCallback<BotList>) {
        val `is` = HistoryRecordDataSource::class.java.classLoader.getResource(HISTORY_RECORD_BOT_LIST_DATA_MOCK).openStream()
       callback.success(BotListDataJsonParser.parseBotListData(`is`!!))
    }

    fun loadXiaoZhiListData(pageNum: Int, pageSize: Int, callback: AMRetrofitCallback<XiaoZhiList>) {
        RetrofitUtil.getInstance().getRetrofitService().getXiaoZhiHistoryRecordList(pageNum, pageSize).enqueue(callback)
    }

    /**
     * Works like loadBotListDataByMock, but reads the other resource and parses it with
     * parseXiaozhiListData.
     */
    @Throws(IOException::class)
    fun loadXiaoZhiListDataByMock(pageNum: Int, pageSize: Int, callback: AMRetrofitCallback<XiaoZhiList>) {
        val `is` = HistoryRecordDataSource::class.java.classLoader.getResource(HISTORY_RECORD_XIAOZHI_LIST_DATA_MOCK).openStream()
       callback.success(BotListDataJsonParser.parseXiaozhiListData(`is`!!))
    }

    /**
     * chat_source defaults to "all" when callers leave it out; all four values go to
     * getAllHistoryList as given.
     */
    fun getAllHistoryListData(
        pageNum: Int, pageSize: Int,
        bot: String, chat_source: String = "all", callback: AMRetrofitCallback<BotData>
    ) {
        RetrofitUtil.getInstance().getRetrofitService()
            .getAllHistoryList(pageNum, pageSize, bot, chat_source)
            .enqueue(callback)
    }

    fun getAllVideoHistoryList(
        pageNum: Int, pageSize: Int, callback: AMRetrofitCallback<QingyingListData>) {
        RetrofitUtil.getInstance().getRetrofitService()
            .getAllVideoHistoryList(pageNum, pageSize)
            .enqueue(callback)
    }

    fun getHistoryTagList(
        assistant_id: String,  callback: AMRetrofitCallback<AgentHistoryTagData>) {
        RetrofitUtil.getInstance().getRetrofitService()
            .getHistoryTagList(assistant_id)
            .enqueue(callback)
    }

    /**
     * Unlike the other delete methods, requestData must already be the complete JSON text. It is
     * wrapped as application/json without any check or change.
     */
    fun delHistoryListData(requestData: String, callback: AMRetrofitCallback<Any>?) {
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            requestData
        )
        RetrofitUtil.getInstance().getRetrofitService()
            .delHistoryRecordList(requestBody)
            .enqueue(callback)
    }

    /**
     * Only the id is passed to delQingyingHistoryRecordList; no JSON body is built.
     */
    fun delVideoHistoryListData(id: String, callback: AMRetrofitCallback<Any>?) {
        RetrofitUtil.getInstance().getRetrofitService()
            .delQingyingHistoryRecordList(id)
            .enqueue(callback)
    }

}
