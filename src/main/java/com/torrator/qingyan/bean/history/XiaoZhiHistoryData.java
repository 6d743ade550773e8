/*
 * Represents one history or conversation record whose public fields Gson fills, with
 * @SerializedName mapping JSON keys such as updated_at or assistant_info onto differently named
 * fields, plus nested MetaData, BotInfo and _RoleInfo types. A copy constructor clones a subset of
 * fields, and equals and hashCode both use the same thirteen fields, so two records match when
 * those agree even if others, such as name or is_top, differ.
 */
package com.torrator.qingyan.bean.history;

import com.google.gson.annotations.SerializedName;
import com.torrator.qingyan.bean.NewsCardResponseData;
import com.torrator.qingyan.bean.agent.Assistant;

import java.util.Objects;

public class XiaoZhiHistoryData{
    public  String create_time;
    public  String id;
    public  String title;
    public  String avatarThumb;
    public  boolean isXiaoZhiFirst;
    public  boolean isXiaoZhiEnd;
    public  boolean hasMore;
    public  int status;
    public String bot;
    public String cover;
    public int role_id;
    public String page_type;
    public String recent_prompt;
    public String summary;
    public _RoleInfo aiu_role_info;
    public  NewsCardResponseData newsCardResponseData;
    @SerializedName("subscribe_id")
    public String subscribeId;
    @SerializedName("recent_conversation_id")
    public String conversationId;
    @SerializedName("subscribe_is_read")
    public Boolean subscribeIsRead;
    @SerializedName("meta_data")
    public  MetaData metaData;
    public String name;
    public String user_nickname;
    public  String avatar;
    public  String answer_type;
    public String model_version;
    public  boolean if_plus_model;
    public boolean is_top;
    @SerializedName("updated_at")
    public long update_time;
    @SerializedName("assistant_info")
    public Assistant assistant;
    public String assistant_id;
    @SerializedName("is_4o")
    public boolean is4o=false;

    /**
     * A non-static inner class, so each instance is tied to an enclosing record; it does not
     * override equals, so equals compares metaData by reference.
     */
    public class MetaData{
        @SerializedName("if_plus_model")
        public boolean ifPlusModel;
        @SerializedName("edu_source")
        public String eduSource;
        @SerializedName("is_networking")
        public boolean isNetworking;
        @SerializedName("chat_mode")
        public String chatModel;
        @SerializedName("from_share")
        public boolean isFromShare;

    }

    public class BotInfo{
        public String name;
        public String avatar;
        public String greeting;
        public String page_type;
    }
    /**
     * Like MetaData it has no equals of its own, so the aiu_role_info check in equals only matches
     * the same object or two nulls.
     */
    public class _RoleInfo{
        public int roleId;
        public String name;
        public String greeting;
        public String pageType;
        public String avatarThumb;
    }
    public String key;

    public String getKey() {
        return key;
    }
    /**
     * Copies only create_time, id, title, avatarThumb, the two XiaoZhi flags, hasMore and status;
     * every other field, including key and metaData, keeps its default. A null argument yields an
     * instance with all defaults.
     */
    public XiaoZhiHistoryData(XiaoZhiHistoryData data) {
        if(data!=null){
            this.create_time=data.create_time;
            this.id=data.id;
            this.title=data.title;
            this.avatarThumb=data.avatarThumb;
            this.isXiaoZhiFirst=data.isXiaoZhiFirst;
            this.isXiaoZhiEnd=data.isXiaoZhiEnd;
            this.hasMore=data.hasMore;
            this.status=data.status;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XiaoZhiHistoryData that = (XiaoZhiHistoryData) o;
        // Primitive fields are compared with == first, then the reference fields through
        // Objects.equals, which treats two nulls as equal.
        return isXiaoZhiFirst == that.isXiaoZhiFirst && isXiaoZhiEnd == that.isXiaoZhiEnd && hasMore == that.hasMore && status == that.status && Objects.equals(create_time, that.create_time) && Objects.equals(id, that.id) && Objects.equals(title, that.title) && Objects.equals(aiu_role_info, that.aiu_role_info) && Objects.equals(metaData, that.metaData) && Objects.equals(avatarThumb, that.avatarThumb) && Objects.equals(newsCardResponseData, that.newsCardResponseData) && Objects.equals(subscribeId,that.subscribeId) && Objects.equals(subscribeIsRead, that.subscribeIsRead);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal records always get equal hash codes.
        return Objects.hash(create_time, id, title, aiu_role_info, avatarThumb, newsCardResponseData, isXiaoZhiFirst, isXiaoZhiEnd, hasMore, status, subscribeId,subscribeIsRead,metaData);
    }
}
