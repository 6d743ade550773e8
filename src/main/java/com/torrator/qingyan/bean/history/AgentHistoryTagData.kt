package com.torrator.qingyan.bean.history

/**
 * fixedTagInfoList returns copies, so the stored tags keep their isSelected flags.
 */
data class AgentHistoryTagData(
    val tag_info: List<AgentHistoryTag>
) {
    // Only the first tag is selected
    fun fixedTagInfoList(): List<AgentHistoryTag> =
        tag_info.mapIndexed { index, item ->
            item.copy(isSelected = index == 0)
        }
}
