/*
 * Builds the body of an outgoing chat request. Callers fill it through setters with ids, a chat
 * type string, a MetaDataBean and a list of MessagesBean, and each message holds typed content
 * items that can carry image and file lists. Every class implements Serializable so the whole
 * object graph can pass through Java serialization. That works only if the runtime value of every
 * non-transient field is serializable too. Many fields have setters but no getters, so only a
 * reflective serializer reads them.
 */
package com.torrator.qingyan.bean.chatdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatRequestParam implements Serializable {

    private String assistant_id;
    private String conversation_id;
    private MetaDataBean meta_data;
    /**
     * Declared as List, so Java serialization succeeds only when the list passed to setMessages is
     * itself serializable, as ArrayList is.
     */
    private List<MessagesBean> messages;
    /**
     * A free string. ChatType.getType supplies the known values, such as "user_chat" for
     * USER_CHAT, but nothing enforces them.
     */
    private String chat_type;
    /**
     * Has a setter but no getter here, and it stays 0 when never set.
     */
    private int is_cache;

    public String getAssistant_id() {
        return assistant_id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getChat_type() {
        return chat_type;
    }

    public List<MessagesBean> getMessages() {
        return messages;
    }

    public MetaDataBean getMeta_data() {
        return meta_data;
    }

    public void setAssistant_id(String assistant_id) {
        this.assistant_id = assistant_id;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setIs_cache(int is_cache) {
        this.is_cache = is_cache;
    }

    public void setMessages(List<MessagesBean> messages) {
        this.messages = messages;
    }

    public void setMeta_data(MetaDataBean meta_data) {
        this.meta_data = meta_data;
    }

    /**
     * Primitive flags and numbers here always hold a value, false or 0, so a serializer that skips
     * nulls still writes them.
     */
    public static class MetaDataBean implements Serializable {
        private String channel;
        private String pdt;
        private String pds;
        private String tm;
        private boolean is_test;
        private String input_question_type;
        private boolean if_plus_model;

        public String getInput_question_type() {
            return input_question_type;
        }

        public void setInput_question_type(String input_question_type) {
            this.input_question_type = input_question_type;
        }

        // 是否需要开启AI数字人时间
        private int need_make_digital_human_room;
        // 来源
        private int chat_source;
        /**
         * Has only a setter and stays null until setLocation is called.
         */
        private LocationObject location;

        public String getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(String question_type) {
            this.question_type = question_type;
        }

        /**
         * Field declarations are scattered among the methods. Java resolves fields regardless of
         * order, so this field backs the accessors declared above it.
         */
        private String question_type;

        public String getPds() {
            return pds;
        }

        public void setPds(String pds) {
            this.pds = pds;
        }


        public int getChat_source() {
            return chat_source;
        }

        public void setChat_source(int chat_source) {
            this.chat_source = chat_source;
        }

        /**
         * Returns the raw int, 0 when never set.
         */
        public int getNeed_make_digital_human_room() {
            return need_make_digital_human_room;
        }

        public void setNeed_make_digital_human_room(int need_make_digital_human_room) {
            this.need_make_digital_human_room = need_make_digital_human_room;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        /**
         * Has a setter only, so it is read solely by reflective serialization.
         */
        private String platform;


        public String getPdt() {
            return pdt;
        }

        public void setPdt(String pdt) {
            this.pdt = pdt;
        }

        public String getTm() {
            return tm;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        public String getMention_assistant_id() {
            return mention_assistant_id;
        }

        public void setMention_assistant_id(String mention_assistant_id) {
            this.mention_assistant_id = mention_assistant_id;
        }

        public String getMention_assistant_name() {
            return mention_assistant_name;
        }

        public void setMention_assistant_name(String mention_assistant_name) {
            this.mention_assistant_name = mention_assistant_name;
        }

        public String getMention_assistant_avatar() {
            return mention_assistant_avatar;
        }

        public void setMention_assistant_avatar(String mention_assistant_avatar) {
            this.mention_assistant_avatar = mention_assistant_avatar;
        }

        public String getMention_conversation_id() {
            return mention_conversation_id;
        }

        public void setMention_conversation_id(String mention_conversation_id) {
            this.mention_conversation_id = mention_conversation_id;
        }

        /**
         * These fields use the same key names as ChatLeftData.MetaDataBean, so a value read from a
         * reply can be copied straight back in.
         */
        private String mention_assistant_id;
        private String mention_assistant_name;
        private String mention_assistant_avatar;
        private String mention_conversation_id;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public boolean isIf_plus_model() {
            return if_plus_model;
        }

        public void setIf_plus_model(boolean if_plus_model) {
            this.if_plus_model = if_plus_model;
        }

        public boolean isIs_test() {
            return is_test;
        }

        public void setIs_test(boolean is_test) {
            this.is_test = is_test;
        }

        public void setLocation(LocationObject location) {
            this.location = location;
        }
    }

    public static class MessagesBean implements Serializable {
        private String role;
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public String getRole() {
            return role;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        public void setRole(String role) {
            this.role = role;
        }

        /**
         * text, image and file sit side by side. image and file have setters only and take
         * ArrayList, which is serializable, so the message stays serializable.
         */
        public static class ContentBean implements Serializable {
            private String type;
            private String text;

            public String getText() {
                return text;
            }

            public String getType() {
                return type;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setType(String type) {
                this.type = type;
            }

            private ArrayList<ImageFile> image;
            private ArrayList<File> file;

            public void setImage(ArrayList<ImageFile> image) {
                this.image = image;
            }

            public void setFile(ArrayList<File> file) {
                this.file = file;
            }
        }

        /**
         * Has a setter only, holding one image address for the request.
         */
        public static class ImageFile implements Serializable {
            private String image_url;

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }

        /**
         * Inside MessagesBean, the simple name File means this class rather than java.io.File, so
         * ContentBean's file list holds these beans. file_size is a long and stays 0 when never
         * set.
         */
        public static class File implements Serializable {
            private String file_name;
            private String file_url;
            private long file_size;

            public void setFile_name(String file_name) {
                this.file_name = file_name;
            }

            public void setFile_url(String file_url) {
                this.file_url = file_url;
            }

            public void setFile_size(long file_size) {
                this.file_size = file_size;
            }
        }
    }

    /**
     * Each constant stores its lowercase string, which getType returns. EDIT_USER_INFO gives
     * "edit_user_info", whereas name() would give the upper-case constant name.
     */
    public enum ChatType {

        GREETING("greeting"),
        VOICE_GREETING_CALL("voice_greeting_call"),
        SUMMARY("summary"),
        USER_CHAT("user_chat"),
        NOTHING_HAPPENING("nothing_happening"),
        EDIT_USER_INFO("edit_user_info");

        private final String type;

        private ChatType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

    }


    /**
     * longitude and latitude default to 0.0, so an unset location reads as 0,0. The two public
     * fields also have setters.
     */
    public static class LocationObject implements Serializable {
        private double longitude;
        private double latitude;
        public boolean is_set_location;
        public int user_location_status;

        public void setIs_set_location(boolean is_set_location) {
            this.is_set_location = is_set_location;
        }

        public void setUser_location_status(int user_location_status) {
            this.user_location_status = user_location_status;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }
}
