/*
 * Deserializes a UTF-8 JSON stream into AgentListData, using a new Gson instance for each call.
 * The stream is read here but not closed.
 */
package com.torrator.qingyan.network.datasource

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.torrator.qingyan.bean.agent.AgentListData
import java.io.InputStream
import java.io.InputStreamReader

object AtAgentListDataJsonParser {

    fun parseAtAgentListData(stream: InputStream): AgentListData {
        return Gson().fromJson(
            JsonReader(InputStreamReader(stream, Charsets.UTF_8)),
            AgentListData::class.java
        )
    }

}
