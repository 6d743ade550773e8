/*
 * Shared between the input dialog and its host: the dialog reads hint and agentId, and posts the
 * submitted text and optional image URL as a LiveData pair.
 */
package com.torrator.qingyan.community

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AgentCommunityShareViewModel : ViewModel() {

    private val _inputContent = MutableLiveData<Pair<String, String?>>()
    val inputContent: LiveData<Pair<String, String?>> = _inputContent

    fun updateInput(content: String, imageUrl: String?) {
        _inputContent.value = Pair(content, imageUrl)
    }

    var type: String = "COMMENT"

    var hint: String? = null

    var id: String? = null

    var mentionName: String? = null

    // agent id
    var agentId: String? = null
}
