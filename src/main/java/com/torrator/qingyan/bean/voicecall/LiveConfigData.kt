/*
 * Holds the call configuration (the two interrupt flags, an actor id and a list of
 * Video4oVoiceType entries) and turns those entries into fresh VoiceType objects for callers.
 * getCurrentVoiceType and voiceTypeByShowName each return one converted entry. voiceTypeList
 * returns the whole converted list with selection and playing flags set for a given showName.
 * isDataChanged compares the stored state with values the caller holds. The object is passed
 * between Android components as a Parcelable, so writeToParcel and CREATOR must handle the fields
 * in the same order.
 */
package com.torrator.qingyan.bean.voicecall

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.Keep
import com.torrator.qingyan.bean.tts.VoiceType

/**
 * 通话配置JSONBean
 */
@Keep
data class LiveConfigData(
    /**屏幕说话打断*/
    val aloud_interrupt: Boolean,
    /**点击说话打断*/
    val click_interrupt: Boolean,
    /**角色id，例如 snow_leopard*/
    val actor_id: String?,
    val voice_list: List<Video4oVoiceType>?
) : Parcelable {
    /**
     * 转换为语音模型
     */
    fun convertToVoiceType(videoVoiceType: Video4oVoiceType): VoiceType {
        // Builds a new VoiceType from the fields, so later flag changes on the result leave the
        // voice_list entries untouched.
        return VoiceType(
            videoVoiceType.ttsName,
            videoVoiceType.showName,
            videoVoiceType.ttsType,
            videoVoiceType.sayHello,
            videoVoiceType.isSelected,
            videoVoiceType.isPlaying
        )
    }

    /**
     * 是否为当前要选中的语音类型
     */
    private fun conditionMet(type: VoiceType, currentVoiceType: String): Boolean {
        // Matches on showName only; ttsName and the other fields play no part.
        return TextUtils.equals(currentVoiceType, type.showName)
    }

    /**
     * 标记为选中，并设置播放状态
     */
    private fun updateItem(type: VoiceType, isPlaying: Boolean): VoiceType {
        // Mutates and returns the same object rather than a copy.
        return type.apply {
            isSelected = true
            this.isPlaying = isPlaying
        }
    }

    /**
     * 获取当前服务端选中的语音类型
     */
    fun getCurrentVoiceType(): VoiceType? {
        // Null when voice_list is null or no entry has isSelected set; if several are selected,
        // the first in list order wins.
        return voice_list?.firstOrNull { it.isSelected }?.let { convertToVoiceType(it) }
    }

    /**
     * 判断数据是否比当前对象变化大，主要是变成最新的对且未选中的
     * @param audioInterrupt 语音打断
     * @param autoInterrupt 自动打断
     * @param voiceType 当前要更新的语音类型
     */
    fun isDataChanged(audioInterrupt: Boolean, autoInterrupt: Boolean, voiceType: VoiceType?, actorId: String?): Boolean {
        // The caller's audioInterrupt is checked against click_interrupt and autoInterrupt against
        // aloud_interrupt, so any flag difference reports a change before the voice or actor is
        // looked at.
        if (click_interrupt != audioInterrupt) {
            return true
        }
        if (aloud_interrupt != autoInterrupt) {
            return true
        }
        // A null voiceType or actorId reports no change even when actor_id differs, because these
        // returns come before the actor comparison.
        if (voiceType == null) {
            return false
        }
        if (actorId == null) {
            return false
        }
        if (!TextUtils.equals(actorId, this.actor_id)) {
            return true
        }
        // True when voice_list is null, no entry shares voiceType's showName, or the matching
        // entry is unselected; e.g. same flags and actor with a matching entry whose isSelected is
        // false gives true.
        return voice_list?.firstOrNull { it.showName == voiceType.showName }?.isSelected != true
    }

    fun isSnowLeopard() = actor_id == "snow_leopard"

    fun voiceTypeByShowName(showName: String): VoiceType? {
        // In a non-null list, a showName with no match yields null.
        return voice_list?.filter { voice -> voice.showName == showName }?.firstOrNull()?.let { convertToVoiceType(it) }
    }

    fun voiceTypeList(isPlaying: Boolean, currentVoiceType: String): List<VoiceType> {
        val list = voice_list?.map { convertToVoiceType(it) } ?: listOf()
        // Each element of list is changed in place: the one whose showName equals currentVoiceType
        // gets isSelected true and the given isPlaying, and every other element gets both false.
        // Example: entries A and B, currentVoiceType "A", isPlaying true gives A selected and
        // playing, B neither.
        list.map { item ->
            if (conditionMet(item, currentVoiceType)) {
                updateItem(item, isPlaying)
            } else {
                item.apply {
                    isSelected = false
                    this.isPlaying = false
                }
            }
        }.toMutableList()
        return list
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveConfigData> {
            // Reads the fields in the order writeToParcel writes them; the int before the list is
            // a null marker, 0 for null, otherwise followed by the size and that many
            // Video4oVoiceType entries.
            override fun createFromParcel(parcel: Parcel): LiveConfigData {
                val audioInterrupt = parcel.readInt() != 0
                val autoInterrupt = parcel.readInt() != 0
                val actorId = parcel.readString()
                val voiceList: List<Video4oVoiceType>? = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val list = ArrayList<Video4oVoiceType>(size)
                    for (i in 0 until size) {
                        list.add(Video4oVoiceType.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
                return LiveConfigData(audioInterrupt, autoInterrupt, actorId, voiceList)
            }

            override fun newArray(size: Int): Array<LiveConfigData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout is aloud_interrupt and click_interrupt as 1 or 0, actor_id, a null marker for
     * voice_list, then its size and each entry; any change here needs the same change in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (aloud_interrupt) 1 else 0)
        dest.writeInt(if (click_interrupt) 1 else 0)
        dest.writeString(actor_id)
        if (voice_list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(voice_list.size)
            voice_list.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

}
