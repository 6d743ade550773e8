/*
 * Nested model of a conversation's stored history: the conversation id, two plus-model flags and a
 * list of messages. Each message pairs an InputBean (meta data plus content items that may list
 * images and files) with an OutputBean (ChatLeftData parts, a status and a LastError) and a Score.
 */
package com.torrator.qingyan.bean.chatdata;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryData {

    public String conversation_id;
    public boolean if_plus_model;
    public boolean plus_model_available;
    public List<MessagesBean> messages;

    public static class MessagesBean {

        public String conversation_id;
        public String id;
        public InputBean input;
        public OutputBean output;
        public Score score;
    }

    public static class Score {
        public String status;
    }

    public static class OutputBean {

        public LastError last_error;
        public ArrayList<ChatLeftData.PartsBean> parts;
        public String status;
    }

    public static class InputBean {

        public ChatLeftData.MetaDataBean meta_data;
        public ArrayList<Content> content;

    }

    public static class Content {

        public String text;
        public String type;
        public String role;
        public ArrayList<ImageModel> image;
        public ArrayList<FileMode> file;
    }

    /**
     * ImageModel and FileMode differ only in image_url versus file_url; both carry an int order
     * and a long size.
     */
    public static class ImageModel{
        public String file_name;
        public int order;
        public String image_url;
        public long file_size;
    }

    public static class FileMode{
        public String file_name;
        public int order;
        public String file_url;
        public long file_size;
    }

    public static class LastError {

        public int error_code;
        public String intervene_text;
        public String intervene_type;
    }
}
