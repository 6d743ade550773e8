/*
 * Deserializes UTF-8 JSON streams into BotList or XiaoZhiList, using a new Gson instance for each
 * call. Callers must pick the method that matches the stream's content.
 */
package com.torrator.qingyan.network.datasource

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.torrator.qingyan.bean.history.BotList
import com.torrator.qingyan.bean.history.XiaoZhiList
import java.io.InputStream
import java.io.InputStreamReader

object BotListDataJsonParser {

    fun parseBotListData(stream: InputStream): BotList {
        return Gson().fromJson(
            JsonReader(InputStreamReader(stream, Charsets.UTF_8)),
            BotList::class.java
        )
    }

    /**
     * Uses the same reading path as parseBotListData, and the stream is not closed here either.
     */
    fun parseXiaozhiListData(stream: InputStream): XiaoZhiList {
        return Gson().fromJson(
            JsonReader(InputStreamReader(stream, Charsets.UTF_8)),
            XiaoZhiList::class.java
        )
    }

}
