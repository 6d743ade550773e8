/*
 * Bundles a text value with image and file lists and extra options: model and mode flags, a
 * location, an optimization id, a networking flag, an optional Agent and several edu_ fields. An
 * instance is built with the no-arg constructor or the three-argument one, and the four-argument
 * constructor delegates to the three-argument one before it sets agent. The other fields are
 * public and are assigned directly or through setLocation and setOptimization_id. PdfModel
 * describes one attached file and is Serializable, unlike SearchImg and Agent.
 */
package com.torrator.qingyan.bean;

import com.torrator.qingyan.bean.chatdata.ChatRequestParam;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchImg {

    public SearchImg() {
    }

    public String value;
    /**
     * The constructors store the given lists themselves, not copies, so later changes to the
     * caller's lists show up here.
     */
    public ArrayList<String> imgList;
    public ArrayList<PdfModel> fileList;
    public boolean if_plus_model;
    public String pdt;
    public String pds;
    public String chat_mode;
    public ChatRequestParam.LocationObject location;
    public String optimization_id;


    public boolean is_networking;
    public String ctvl;
    public Agent agent;
    public String referenceKey;//关联数据的key十六位
    public boolean new_session;
    public String edu_from_conversation_id;
    public String edu_question_id;
    public String edu_source;

    public void setLocation(ChatRequestParam.LocationObject location) {
        this.location = location;
    }

    public void setOptimization_id(String optimization_id) {
        this.optimization_id = optimization_id;
    }


    public SearchImg(String value, ArrayList<String> imgList, ArrayList<PdfModel> fileList) {
        this.value = value;
        this.imgList = imgList;
        this.fileList = fileList;
    }

    public SearchImg(String value, ArrayList<String> imgList, ArrayList<PdfModel> fileList, Agent agent) {
        // Delegates so that value and both lists are set exactly as in the three-argument
        // constructor, then adds the agent.
        this(value, imgList, fileList);
        this.agent = agent;
    }

    public static class Agent {
        public String id;
        public String name;
        public String avatar;
        public String mention_conversation_id;  //at带来的快捷参数

        /**
         * mention_conversation_id is not a constructor argument and stays null until it is
         * assigned.
         */
        public Agent(String id, String name, String avatar) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
        }


    }

    public static class PdfModel implements Serializable {

        public PdfModel() {
        }

        public PdfModel(String fileName, long fileSize, String fileUrl) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.fileUrl = fileUrl;
        }

        /**
         * These fields have package-private access, so code outside this package goes through the
         * accessors.
         */
        String fileName;//文件名称
        long fileSize;//文件大小
        String fileUrl;//文件路径
        String fileIcon;//文件图标
        float maxReadPercent;//最大阅读百分比
        /**
         * fileSize and contentLength are separate longs, and setting one leaves the other
         * unchanged.
         */
        long contentLength;//文件长度

        public float getMaxReadPercent() {
            return maxReadPercent;
        }

        public void setMaxReadPercent(float maxReadPercent) {
            this.maxReadPercent = maxReadPercent;
        }


        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }


        public long getContentLength() {
            return contentLength;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        public String getFileIcon() {
            return fileIcon;
        }

        public void setFileIcon(String fileIcon) {
            this.fileIcon = fileIcon;
        }
    }
}
