/*
 * Describes one call scene option whose status, display mode and scene age are coded as strings,
 * and offers checks that compare those strings with the companion constants. isSelected and
 * isCameraOn are mutable local state, while scene_status carries the selection reported by the
 * server.
 */
package com.torrator.qingyan.bean.voicecall

import androidx.annotation.Keep

/**
 * 通话配置请求 数据模型
 */
@Keep
data class SceneConfigItem(
    val id: String,
    val icon: String,
    val icon_select: String,
    val name: String,
    val scene_status: String,
    /**
     * 是否是选中状态
     */
    var isSelected: Boolean,
    val scene_message: String,
    val display: String,
    /**
     * 1:新场景，0:老场景
     */
    var new_scene: String? = RECORD_SCENE_OLD,
    /**
     * 相机是否打开
     */
    var isCameraOn: Boolean,
) {
    /**
     * Copies every field into a new instance and replaces a null new_scene with RECORD_SCENE_OLD,
     * so the copy never holds null there.
     */
    fun deepCopy(): SceneConfigItem {
        return SceneConfigItem(
            id, icon, icon_select, name, scene_status, isSelected,
            scene_message, display, new_scene ?: RECORD_SCENE_OLD,isCameraOn
        )
    }

    /**
     * 是否属于语音模式，包括全部的情况
     */
    val belongAudioMode: Boolean
        get() = display == SUB_SCENE_AUDIO || display == SUB_SCENE_ALL

    /**
     * 是否属于视频模式，包括全部的情况
     */
    val belongVideoMode: Boolean
        get() = display == SUB_SCENE_VIDEO || display == SUB_SCENE_ALL

    /**
     * Reads the server-given scene_status and does not look at the local isSelected flag.
     */
    fun isSelectedFromServer(): Boolean {
        return scene_status == SCENE_SELECTED_STATUS
    }

    fun isSpringFestivalScene(): Boolean{
        return this.id == SCENE_SPRING_FESTIVAL_ACTIVITY
    }

    /**
     * 是否是新场景
     */
    fun isNewScene(): Boolean {
        // A null new_scene, or any value other than RECORD_SCENE_NEW, counts as an old scene.
        return this.new_scene == RECORD_SCENE_NEW
    }

    /**
     * Status and flags are strings, so every check compares exact text; a display of "all" puts a
     * scene in both audio and video modes.
     */
    companion object {
        /**
         * 场景选中
         */
        const val SCENE_SELECTED_STATUS = "1"

        /**
         * 场景未选中
         */
        const val SCENE_NORMAL_STATUS = "0"

        /**
         * 全部与语音和视频都匹配
         */
        const val SUB_SCENE_ALL = "all"

        /**
         * 只匹配语音
         */
        const val SUB_SCENE_AUDIO = "audio"

        /**
         * 只匹配视频
         */
        const val SUB_SCENE_VIDEO = "video"


        /**
         * 新场景
         */
        const val RECORD_SCENE_NEW = "1"

        /**
         * 老场景
         */
        const val RECORD_SCENE_OLD = "0"

        /**
         * 春节活动
         */
        const val SCENE_SPRING_FESTIVAL_ACTIVITY = "99"
    }
}
