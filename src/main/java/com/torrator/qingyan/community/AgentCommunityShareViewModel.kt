package com.torrator.qingyan.community

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import drag.DragOffset

class AgentCommunityShareViewModel : ViewModel() {

    private val _inputContent = MutableLiveData<DragOffset>()
    val inputContent: LiveData<DragOffset> = _inputContent

    /**
     * Each call replaces the previous value, and setValue must run on the main thread.
     */
    fun updateInput(content: String, imageUrl: String?) {
        _inputContent.value = DragOffset(content, imageUrl)
    }

    /**
     * Defaults to "COMMENT".
     */
    var type: String = "COMMENT"

    var hint: String? = null

    var id: String? = null

    var mentionName: String? = null

    // agent id
    var agentId: String? = null
}
