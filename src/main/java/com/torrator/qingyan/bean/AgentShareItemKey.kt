/*
 * Gathers string keys that name share-panel and home-page actions as compile-time constants. The
 * two image keys add an "_image" suffix to the values of their plain counterparts "WXOnline" and
 * "chat".
 */
package com.torrator.qingyan.bean

class AgentShareItemKey {
    companion object {
        //分享项的取值
        const val AGENT_SHARE_EDIT = "edit"
        const val AGENT_SHARE_CHAT = "chat"
        const val AGENT_SHARE_COPY_LINK = "copyLink"
        const val AGENT_SHARE_SAVE_IMAGE = "saveImage"
        const val AGENT_SHARE_WX_ONLINE = "WXOnline"
        const val AGENT_SHARE_WEIBO = "weibo"
        const val AGENT_SHARE_DELETE = "delete"
        const val AGENT_SHARE_CARD = "card"
        const val AGENT_SHARE_MORE = "more"
        const val AGENT_SHARE_XHS = "xhs"

        /**
         * Home-page actions share the panel's key space, so their values must not clash with the
         * share keys above.
         */
        const val AGENT_SHARE_ADD_TO_HOME_PAGE = "addToHomePage"
        const val AGENT_SHARE_DELETE_FROM_HOME_PAGE = "deleteFromHomePage"
        const val AGENT_SHARE_ADD_HOME = "addHome"

        //图片分享的key
        const val AGENT_IMAGE_SHARE_WX_ONLINE = "WXOnline_image"
        const val AGENT_IMAGE_SHARE_CHAT = "chat_image"
    }
}
