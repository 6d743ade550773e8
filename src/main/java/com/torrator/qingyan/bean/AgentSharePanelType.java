/*
 * Groups the string codes that tell share panels apart by where the share starts: agent pages, the
 * user's own agents by public and home-page status, albums, videos, activities, big images, web
 * pages, chat screenshots, PPT and profile pages. The values are numeric strings, so they are
 * compared as strings, not as ints.
 */
package com.torrator.qingyan.bean;

public final class AgentSharePanelType {
    //公开智能体页面分享
    public static final String AGENT_PUBLIC = "1";
    //审核智能体页面分享
    public static final String AGENT_AUDIT = "2";
    //审核失败智能体页面分享
    public static final String AGENT_AUDIT_FAIL = "3";
    //智能体详情页分享
    public static final String AGENT_DETAIL_SHARE = "4";
    //智能体名片分享
    public static final String AGENT_BUSINESS_CARD = "5";
    //内容图片卡分享
    public static final String AGENT_CONTENT_IMAGE_CARD = "6";


    //在线相册分享
    public static final String ONLINE_ALBUM_SHARE_PANEL = "7";
    //视频分享
    public static final String QINGYING_VIDEO_SHARE_PANEL = "8";
    //视频智能体详情分享
    public static final String QINGYING_AGENT_DETAIL_SHARE = "9";

    //春节活动分享
    public static final String ACTIVITY_SPRING_SHARE = "10";
    //活动-春节红包页
    public static final String ACTIVITY_SPRING_RED_PACKET = "11";
    //我的-公开智能体，未添加到主页
    public static final String AGENT_MY_PUBLIC_NO_ADD_HOME_PAGE = "12";
    //我的-公开智能体，已添加到主页
    public static final String AGENT_MY_PUBLIC_HAD_ADD_HOME_PAGE = "13";
    //我的-非公开智能体，未添加到主页
    public static final String AGENT_MY_NO_PUBLIC_NO_ADD_HOME_PAGE = "14";
    //我的-非公开智能体，已添加到主页
    public static final String AGENT_MY_NO_PUBLIC_HAD_ADD_HOME_PAGE = "15";
    //分享-晒图，大图页面分享
    public static final String BIG_IMAGE_SHARE = "16";
    //分享，-webview页面分享
    public static final String WEBVIEW_SHARE = "17";

    // 聊天记录截屏分享
    public static final String CHAT_SCREENSHOT_SHARE = "19";
    // PPT分享
    public static final String PPT_SHARE = "20";
    // 个人主页分享
    public static final String USER_INFO_PAGE_SHARE = "21";
    /**
     * A single shared instance, and the private constructor keeps any other from being made. Every
     * code is static, so none of them needs the instance.
     */
    public static final AgentSharePanelType INSTANCE = new AgentSharePanelType();

    private AgentSharePanelType() {
    }
}
