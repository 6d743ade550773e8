/*
 * Assembles a chat request with one user message, fixed Android client metadata and a fixed
 * assistant id. The caller's flags set the digital-human room value to 1 or 0 and choose between
 * the voice-greeting-call and ordinary user-chat types.
 */
package to

import android.text.TextUtils
import com.torrator.qingyan.bean.chatdata.ChatRequestParam

object ChatRequestBuilder {
    fun buildRequest(
        input: String,
        conversationId: String?,
        needMakeDigitalHumanRoom: Boolean,
        isVoiceGreetingCall: Boolean,
    ): ChatRequestParam {
        val metaDataBean = ChatRequestParam.MetaDataBean()
        metaDataBean.tm = "android"
        metaDataBean.pdt = "xiaozhi"
        metaDataBean.pds = "index_glm4"
        metaDataBean.setPlatform("android")
        metaDataBean.setNeed_make_digital_human_room(if (needMakeDigitalHumanRoom) 1 else 0)
        metaDataBean.chat_source = 5

        val userMessage = ChatRequestParam.MessagesBean()
        userMessage.role = "user"
        val contentList = ArrayList<ChatRequestParam.MessagesBean.ContentBean>()
        // Empty input still sends a user message, but with an empty content list.
        if (!TextUtils.isEmpty(input)) {
            val textContent = ChatRequestParam.MessagesBean.ContentBean()
            textContent.type = "text"
            textContent.text = input
            contentList.add(textContent)
        }
        userMessage.content = contentList

        val messagesList = ArrayList<ChatRequestParam.MessagesBean>()
        messagesList.add(userMessage)

        val param = ChatRequestParam()
        param.assistant_id = "67cabed6fce0ae01cd721733"
        // A null conversationId is passed through unchanged.
        param.conversation_id = conversationId
        param.meta_data = metaDataBean
        param.chat_type = (if (isVoiceGreetingCall)
            ChatRequestParam.ChatType.VOICE_GREETING_CALL
        else ChatRequestParam.ChatType.USER_CHAT).type
        param.messages = messagesList
        return param
    }
}
