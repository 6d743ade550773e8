/*
 * Holds session data for a live chat and derives scene lists from scene_config: video and audio
 * modes each take their matching items as deepCopy results with isCameraOn set, while the
 * red-point helpers check or clear the new_scene marker on a list passed in.
 */
package com.torrator.qingyan.bean.voicecall

import android.text.TextUtils

data class LiveChatData(
    val auth_token: String,
    val timestamp: Long,
    val user_id: String,
    val room_id: String,
    val remain_usage: Int,
    val is_member: Boolean,
    val scene_config: List<SceneConfigItem>,
    var rtc_type: String,
    val actor_id: String,
    val show_message: String,
) {
    /**
     * Returns a new list in which only items whose id matches remoteItem get new_scene "0" (no red point), via
     * copy. A null list gives an empty list; a null remoteItem leaves every item as is.
     */
    fun updateSceneConfigListAfterRemoveRedPoint(
        sceneItemList: List<SceneConfigItem>?,
        remoteItem: SceneConfigItem?
    ): List<SceneConfigItem> {
        return sceneItemList?.map {
            if (remoteItem != null && TextUtils.equals(it.id, remoteItem.id)) {
                it.copy(new_scene = "0")
            } else {
                it
            }
        } ?: emptyList()
    }

    /**
     * True when any item reports isNewScene; a null or empty list gives false.
     */
    fun hasNewScene(sceneItemList: List<SceneConfigItem>?): Boolean {
        return sceneItemList?.any { it.isNewScene() } ?: false
    }

    fun hasNewScene(
        audioSceneItemList: List<SceneConfigItem>?,
        videoSceneItemList: List<SceneConfigItem>?
    ): Boolean {
        // Short-circuits, so the video list is only checked when the audio list has no new scene.
        return hasNewScene(audioSceneItemList) || hasNewScene(videoSceneItemList)
    }

    fun isDigitalHuman(): Boolean {
        // A null or empty actor_id means not a digital human; any other id except "xiaozhi"
        // counts, so "snow_leopard" gives true.
        return if (TextUtils.isEmpty(actor_id)) {
            false
        } else {
            actor_id != "xiaozhi"
        }
    }

    fun isSnowLeopard(): Boolean {
        return actor_id == "snow_leopard"
    }

    fun videoSceneConfigList(front: Boolean): List<SceneConfigItem> {
        return scene_config.filter { it.belongVideoMode }.map {
            // isCameraOn is set on each deepCopy result rather than on the scene_config item, so
            // front applies to every returned item.
            it.deepCopy().apply {
                isCameraOn = front
            }
        }
    }

    fun audioSceneConfigList(front: Boolean): List<SceneConfigItem> {
        // Mirrors videoSceneConfigList with belongAudioMode; an item with both flags true appears
        // in both lists.
        return scene_config.filter { it.belongAudioMode }.map {
            it.deepCopy().apply {
                isCameraOn = front
            }
        }
    }
}
