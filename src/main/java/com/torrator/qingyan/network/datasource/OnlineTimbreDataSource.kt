/*
 * Gives access to voice timbres. Fetching, detail lookup, sample text, pre-check, renaming,
 * deletion and switching are enqueued on the shared Retrofit service, while cloning is handed to
 * VoiceCloudUploader. The other methods are list helpers that key on the status string "using" and
 * on model_voice_id. The selection updaters build a new list from clone() of each item and set
 * status and isPlaying on those clones, not on the given items.
 */
package com.torrator.qingyan.network.datasource

import com.torrator.qingyan.bean.tts.TimbreCloneText
import com.torrator.qingyan.bean.tts.TimbreInfoFrom
import com.torrator.qingyan.bean.tts.TimbreItem
import com.torrator.qingyan.bean.tts.TimbreList
import com.torrator.qingyan.bean.tts.TimbrePreCheckInfo
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.RetrofitUtil

import app.voice.VoiceCloudUploader

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

object OnlineTimbreDataSource : TimbreDataSource {
    const val TAG = "OnlineTimbreDataSource"

    override fun getUserSelectTimbre(callback: AMRetrofitCallback<TimbreItem>) {
        RetrofitUtil.getInstance().retrofitService.getUserSelectTimbre().enqueue(callback)
    }

    @Throws(JSONException::class)
    override fun getTimbreDetail(modelVoiceId: String, callback: AMRetrofitCallback<TimbreItem>) {
        RetrofitUtil.getInstance().retrofitService.getTimbreDetail(modelVoiceId).enqueue(callback)
    }

    override fun getUserTTSList(callback: AMRetrofitCallback<TimbreList>) {
        RetrofitUtil.getInstance().retrofitService.getUserTTSList().enqueue(callback)
    }

    override fun getOfficialTTSList(callback: AMRetrofitCallback<TimbreList>) {
        RetrofitUtil.getInstance().retrofitService.getOfficialTTSList().enqueue(callback)
    }

    override fun getStandardText(callback: AMRetrofitCallback<TimbreCloneText>) {
        RetrofitUtil.getInstance().retrofitService.getStandardText().enqueue(callback)
    }

    /**
     * Posts source_text and dest_text as a JSON body, and the result arrives as a
     * TimbrePreCheckInfo.
     */
    override fun timbreCheck(
        source_text: String,
        dest_text: String,
        callback: AMRetrofitCallback<TimbrePreCheckInfo>
    ) {
        val jsonObject = JSONObject().apply {
            put("source_text", source_text)
            put("dest_text", dest_text)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.timbreCheck(body).enqueue(callback)
    }

    override fun cloneTimbre(
        audioPath: String,
        content: String,
        asrContent: String,
        serverName: String,
        callback: VoiceCloudUploader.UploadCallback,
    ) {
        // Cloning bypasses Retrofit: the audio path, texts and server name pass unchanged to the
        // uploader, which reports through its own callback type.
        VoiceCloudUploader.getInstance()
            .cloneTimbre(audioPath, content, asrContent, serverName, callback)
    }

    override fun deleteUserTimbre(modelVoiceId: String, callback: AMRetrofitCallback<Any>) {
        RetrofitUtil.getInstance().retrofitService.deleteUserTimbre(modelVoiceId)
            .enqueue(callback)
    }

    override fun changeTimbreTitle(
        modelVoiceId: String,
        audioTitle: String,
        callback: AMRetrofitCallback<Any>
    ) {
        // model_voice_id picks the timbre, and audio_title carries its new name.
        val jsonObject = JSONObject().apply {
            put("model_voice_id", modelVoiceId)
            put("audio_title", audioTitle)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.changeTimbreTitle(body).enqueue(callback)
    }

    override fun changeTimbreUsing(timbreItem: TimbreItem, callback: AMRetrofitCallback<Any>) {
        // Only model_voice_id and type are read from the item, so fields such as status are not
        // sent.
        val jsonObject = JSONObject().apply {
            put("model_voice_id", timbreItem.model_voice_id)
            put("type", timbreItem.type)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        RetrofitUtil.getInstance().retrofitService.changeTimbreUsing(body).enqueue(callback)
    }

    override fun hasUsing(timbreList: List<TimbreItem>): Boolean {
        // Returns true when at least one item has status "using", and false for an empty list.
        return timbreList.any {
            it.status == "using"
        }
    }

    override fun findUsingItem(items: List<TimbreItem>): TimbreItem? {
        // Returns the first item whose status is "using", or null when no item has it.
        return items.find { it.status == "using" }
    }

    override fun updateTimbreListBySelectDefault(timbreList: List<TimbreItem>): List<TimbreItem> {
        // When no item is in use, the first item is marked as using; for example, statuses
        // [not_using, not_using] become [using, not_using]. When some item is already using, the
        // same list instance is returned.
        return if (!timbreList.any { it.status == "using" }) {
            val newList = timbreList.toMutableList()
            if (newList.isNotEmpty()) {
                // copy() makes a new first item, so the caller's item keeps its old status; an
                // empty input yields a new empty list.
                newList[0] = newList[0].copy(status = "using")
            }
            newList
        } else {
            timbreList
        }
    }

    /**
     * 根据点击的音色更新列表：点击项设为using，其余设为not_using并停止播放；[shouldRefreshTts]为true时点击项开始播放。
     * 没有点击项时，[shouldRefreshTts]为false则停止所有播放
     */
    override fun updateTimbreListWhenBySelect(
        shouldRefreshTts: Boolean,
        clickedTimbreItem: TimbreItem?,
        timbreList: List<TimbreItem>
    ): List<TimbreItem> {
        // With no clicked item, statuses stay as they are. If shouldRefreshTts is false, every
        // playing clone is stopped; if it is true, the clones match the originals.
        if (clickedTimbreItem == null) {
            return timbreList.map { item ->
                item.clone().also { copiedItem ->
                    if (copiedItem.isPlaying && !shouldRefreshTts) {
                        copiedItem.isPlaying = false
                    }
                }
            }
        }
        val selectedVoiceModelId = clickedTimbreItem.model_voice_id
        // Matching is by model_voice_id, so every item sharing the clicked id becomes using and
        // every other item is stopped.
        return timbreList.map { item ->
            val copiedItem = item.clone()
            if (copiedItem.model_voice_id == selectedVoiceModelId) {
                copiedItem.status = "using"
                // When shouldRefreshTts is false, the clicked item keeps whatever isPlaying value
                // it had.
                if (shouldRefreshTts) {
                    copiedItem.isPlaying = true
                }
            } else {
                copiedItem.status = "not_using"
                copiedItem.isPlaying = false
            }
            copiedItem
        }
    }

    /**
     * 从外界打开声音列表
     */
    override fun updateTimbreListWhenFromOut(
        timbreInfoFrom: TimbreInfoFrom,
        timbreList: List<TimbreItem>
    ): List<TimbreItem> {
        // The item whose id equals modelVoiceId becomes using and keeps its isPlaying value, while
        // all others become not_using and stop playing. If no id matches, every item ends up
        // not_using.
        val usingItemId = timbreInfoFrom.modelVoiceId
        val newList = timbreList.map { item ->
            val copiedItem = item.clone()
            if (copiedItem.model_voice_id == usingItemId) {
                copiedItem.status = "using"
            } else {
                copiedItem.status = "not_using"
                copiedItem.isPlaying = false
            }
            copiedItem
        }
        return newList
    }
}
