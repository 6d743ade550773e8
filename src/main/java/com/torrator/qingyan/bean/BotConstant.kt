/*
 * Holds string constants used as keys for bot data and as values for bot sources, page types and
 * bot types. BOT_KEWS_VALUE and BOT_PAGE_TYPE_NEWS are both "news", so only the key a value is
 * read under tells them apart.
 */
package com.torrator.qingyan.bean

class BotConstant {

    companion object {
        const val BOT_TYPE = "type"

        const val BOT_KEY = "key"

        const val BOT_AVATAR = "avatar"

        const val BOT_NAME = "name"

        const val BOT_TITLE = "title"

        const val BOT_FROM = "botFrom"

        const val BOT_ZPQY_VALUE = "zpqy"

        const val BOT_HEALER_VALUE = "healer"

        const val BOT_KEWS_VALUE = "news"

        const val BOT_PAGE_TYPE = "page_type"

        const val BOT_PAGE_TYPE_NEWS = "news"

        const val BOT_PAGE_TYPE_AIU = "aiu"

        const val BOT_PAGE_TYPE_XIAOZHI = "xiaozhi"

        const val BOT_TYPE_WRITING = "writing"

        const val BOT_TYPE_CODE = "code"

        const val BOT_TYPE_DOC = "doc"

        const val BOT_TYPE_AI_DRAWING = "ai_drawing"

        /**
         * A bare "id" key, so it must not clash with other keys placed in the same bundle or map.
         */
        const val CONVERSATION_ID = "id"

        const val FROM_SOURCE = "from_source"

        const val BOT_ROLE_ID = "role_id"

        const val BOT_COMMUNITY_ENABLE = "forum_enabled"


    }

}
