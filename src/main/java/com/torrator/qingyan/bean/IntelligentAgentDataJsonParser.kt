/*
 * Turns a JSON string into an IntelligentAgent with Gson, registering IntelligentAgentDeserializer
 * so that it decides how the type is mapped.
 */
package com.torrator.qingyan.bean

import com.google.gson.GsonBuilder
import com.torrator.qingyan.bean.agent.IntelligentAgent
import com.torrator.qingyan.bean.agent.IntelligentAgentDeserializer

object IntelligentAgentDataJsonParser {
    fun parseIntelligentAgentData(jsonString: String): IntelligentAgent {
        // A new Gson instance is built on every call.
        val gson = GsonBuilder()
            .registerTypeAdapter(IntelligentAgent::class.java, IntelligentAgentDeserializer())
            .create()

        return gson.fromJson(jsonString, IntelligentAgent::class.java)
    }
}
