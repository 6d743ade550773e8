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
        // The field takes 1 or 0 rather than a boolean.
        metaDataBean.setNeed_make_digital_human_room(if (needMakeDigitalHumanRoom) 1 else 0)
        metaDataBean.chat_source = 5

        val messagesBean0 = ChatRequestParam.MessagesBean()
        messagesBean0.role = "user"
        val contentList = ArrayList<ChatRequestParam.MessagesBean.ContentBean>()
        // Empty input still sends one user message, with an empty content list.
        if (!TextUtils.isEmpty(input)) {
            val content0Bean = ChatRequestParam.MessagesBean.ContentBean()
            content0Bean.type = "text"
            content0Bean.text = input
            contentList.add(content0Bean)
        }
        messagesBean0.content = contentList

        val messagesList = ArrayList<ChatRequestParam.MessagesBean>()
        messagesList.add(messagesBean0)

        val param = ChatRequestParam()
        param.assistant_id = "67cabed6fce0ae01cd721733"
        param.conversation_id = conversationId
        param.meta_data = metaDataBean
        // Sends the enum's type value, not the enum itself.
        param.chat_type = (if (isVoiceGreetingCall)
            ChatRequestParam.ChatType.VOICE_GREETING_CALL
        else ChatRequestParam.ChatType.USER_CHAT).type
        param.messages = messagesList
        return param
    }
}
