/*
 * Declares the timbre operations a data source must provide. Network-style operations such as
 * listing, checking, renaming, deleting and fetching detail report through an AMRetrofitCallback
 * of the result type. The list helpers instead take a list of TimbreItem and return a value
 * directly, so their result is ready when the call returns. Cloning is the only operation that
 * reports through VoiceCloudUploader.UploadCallback.
 */
package com.torrator.qingyan.network.datasource

import app.voice.VoiceCloudUploader
import com.torrator.qingyan.bean.tts.TimbreCloneText
import com.torrator.qingyan.bean.tts.TimbreInfoFrom
import com.torrator.qingyan.bean.tts.TimbreItem
import com.torrator.qingyan.bean.tts.TimbreList
import com.torrator.qingyan.bean.tts.TimbrePreCheckInfo
import com.torrator.qingyan.network.AMRetrofitCallback
import org.json.JSONException

interface TimbreDataSource {
    fun getOfficialTTSList(callback: AMRetrofitCallback<TimbreList>)

    fun getUserTTSList(callback: AMRetrofitCallback<TimbreList>)

    fun getUserSelectTimbre(callback: AMRetrofitCallback<TimbreItem>)

    /**
     * Returns null when no item in the list qualifies, so callers must handle the absent case.
     */
    fun findUsingItem(items: List<TimbreItem>): TimbreItem?

    fun updateTimbreListWhenFromOut(from: TimbreInfoFrom, items: List<TimbreItem>): List<TimbreItem>

    /**
     * The item is nullable, so an implementation must accept a call with no item together with the
     * select flag.
     */
    fun updateTimbreListWhenBySelect(
        select: Boolean, item: TimbreItem?, items: List<TimbreItem>
    ): List<TimbreItem>

    fun updateTimbreListBySelectDefault(items: List<TimbreItem>): List<TimbreItem>

    fun timbreCheck(text: String, timbreId: String, callback: AMRetrofitCallback<TimbrePreCheckInfo>)

    fun hasUsing(items: List<TimbreItem>): Boolean

    fun changeTimbreUsing(item: TimbreItem, callback: AMRetrofitCallback<Any>)

    fun deleteUserTimbre(timbreId: String, callback: AMRetrofitCallback<Any>)

    fun changeTimbreTitle(timbreId: String, title: String, callback: AMRetrofitCallback<Any>)

    fun getStandardText(callback: AMRetrofitCallback<TimbreCloneText>)

    /**
     * JSONException is declared so that Java callers have to catch it, even though the result also
     * arrives through the callback.
     */
    @Throws(JSONException::class)
    fun getTimbreDetail(timbreId: String, callback: AMRetrofitCallback<TimbreItem>)

    /**
     * Only role has a default ("assistant"), so Kotlin callers may omit it but must still pass the
     * callback by name or position after it.
     */
    fun cloneTimbre(
        audioUrl: String, timbreName: String,
        description: String, role: String = "assistant", callback: VoiceCloudUploader.UploadCallback
    )
}
