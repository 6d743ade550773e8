/*
 * Builds the agent subscription requests: create, update, read and delete put their arguments into
 * a JSON object and send it as an application/json body, while the getters and queryAgentTask pass
 * straight through to the service from RetrofitUtil.getService(). Each function only builds and
 * returns a Retrofit Call of AMResponseData, and nothing runs until the caller enqueues or
 * executes it, for example through awaitWithAMCallback, which unwraps the data or throws
 * AMServerException.
 */
package com.torrator.qingyan.network

import com.torrator.qingyan.bean.agent.AIImageData
import com.torrator.qingyan.bean.agent.AgentSubscribeResponse
import com.torrator.qingyan.bean.agent.AgentTaskConfig
import com.torrator.qingyan.bean.agent.LLJCallBgmItem
import com.torrator.qingyan.bean.agent.LLJGreetingData

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call

import org.json.JSONObject

/**
 * 创建智能体订阅
 */
fun createAgentTask(
    id: String, date: String, executeTime: Int,
    repeatRule: String, prompt: String, subscribeTypeId: String, userInput: String, email: String,
    predictionModelType: String?
): Call<AMResponseData<Any>> {
    // The id is sent as assistant_id, unlike updateAgentTask, which sends its id as subscribe_id;
    // executeTime goes out as a JSON number and the other fields as strings.
    val itemString = JSONObject().apply {
        put("assistant_id", id)
        put("first_execute_day", date)
        put("execute_hour", executeTime)
        put("repeat_rule", repeatRule)
        put("prompt", prompt)
        // model_type is always present: put returns the object, so the elvis branch runs only when
        // predictionModelType is null and then writes the fixed default.
        predictionModelType?.let {
            put("model_type",predictionModelType)
        }?:let {
            put("model_type","glm4")//默认值传入
        }
        put("subscribe_type", subscribeTypeId)
        put("user_input", userInput)
        put("email", email)
    }

    // Serialized as a JSON request body; with no charset in the media type, OkHttp encodes the
    // string as UTF-8.
    val reqBody = itemString.toString().toRequestBody("application/json".toMediaType())
    return RetrofitUtil.getService().createAgentTask(reqBody)
}

fun getAIImageData(): Call<AMResponseData<AIImageData>> {
    return RetrofitUtil.getService().getReferenceImageData()
}

fun getAgentTaskConfig(): Call<AMResponseData<AgentTaskConfig>> {
    return RetrofitUtil.getService().getAgentTaskConfig()
}

/**
 * 获取来了间铃声列表
 */
fun getLLJCallBgmList(): Call<AMResponseData<List<LLJCallBgmItem>>> {
    return RetrofitUtil.getService().getLLJCallBgmList()
}

/**
 * 获取来了间随机开场白逻辑
 */
fun getRandomGreetingData(): Call<AMResponseData<LLJGreetingData>> {
    return RetrofitUtil.getService().getLLJRandomGreeting()
}
/**
 * 查询智能体订阅
 */
fun queryAgentTask(
    id: String,
): Call<AMResponseData<AgentSubscribeResponse>> {
    return RetrofitUtil.getService().queryAgentTask(id)
}

/**
 * Posts the subscription id together with a conversation id to the readSubscribe endpoint.
 */
fun readAgentTask(
    subscribeId: String,
    conversationId: String,
): Call<AMResponseData<Any>> {
    val itemString = JSONObject().apply {
        put("subscribe_id", subscribeId)
        put("conversation_id", conversationId)
    }


    val reqBody = itemString.toString().toRequestBody("application/json".toMediaType())
    return RetrofitUtil.getService().readSubscribe(reqBody)
}

/**
 * 更新智能体订阅
 */
fun updateAgentTask(id: String, date: String, executeTime: Int,
                    repeatRule: String, prompt: String, subscribeTypeId: String, userInput: String, email: String,
                    predictionModelType: String?): Call<AMResponseData<Any>> {
    // Same fields and model_type default as createAgentTask; only the id goes under subscribe_id
    // instead of assistant_id.
    val itemString = JSONObject().apply {
        put("subscribe_id", id)
        put("first_execute_day", date)
        put("execute_hour", executeTime)
        put("repeat_rule", repeatRule)
        put("prompt", prompt)
        predictionModelType?.let {
            put("model_type",predictionModelType)
        }?:let {
            put("model_type","glm4")//默认值传入
        }
        put("subscribe_type", subscribeTypeId)
        put("user_input", userInput)
        put("email", email)
    }


    val reqBody = itemString.toString().toRequestBody("application/json".toMediaType())
    return RetrofitUtil.getService().updateAgentTask(reqBody)
}

/**
 * 删除智能体订阅
 */
fun deleteAgentTask(
    id: String,
): Call<AMResponseData<Any>> {
    // The body carries nothing but subscribe_id.
    val itemString = JSONObject().apply {
        put("subscribe_id", id)
    }


    val reqBody = itemString.toString().toRequestBody("application/json".toMediaType())
    return RetrofitUtil.getService().deleteAgentTask(reqBody)
}
