/*
 * Wraps a list of NewsListBean items, each describing one article: title, info, url, media name
 * and icon link, original image path and shape, publish time and three scores. Each field has a
 * plain getter and setter with no checks, and the list getter returns the stored list itself.
 */
package com.torrator.qingyan.bean;

import java.util.List;

public class NewsData {

    private List<NewsListBean> newsList;

    /**
     * Returns null when newsList was never set, so callers that iterate it need their own null
     * check.
     */
    public List<NewsListBean> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsListBean> newsList) {
        this.newsList = newsList;
    }

    public static class NewsListBean {

        private double final_score;
        /**
         * id is a String, so ids that look numeric are compared as text, not as numbers.
         */
        private String id;
        private String info;
        private String media;
        private String media_icon_link;
        private String ori_image_path;
        /**
         * ori_image_shape is a String as well, stored and returned unchanged.
         */
        private String ori_image_shape;
        /**
         * publish_time is kept as a String; nothing here parses it, so its format is whatever was
         * stored.
         */
        private String publish_time;
        private String title;
        private String url;
        private double vec_info_score;
        /**
         * final_score and vec_info_score are double but vec_title_score is float, so the title
         * score keeps fewer significant digits and is widened to double when compared with the
         * others.
         */
        private float vec_title_score;

        public double getFinal_score() {
            return final_score;
        }

        public void setFinal_score(double final_score) {
            this.final_score = final_score;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getMedia() {
            return media;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public String getMedia_icon_link() {
            return media_icon_link;
        }

        public void setMedia_icon_link(String media_icon_link) {
            this.media_icon_link = media_icon_link;
        }

        public String getOri_image_path() {
            return ori_image_path;
        }

        public void setOri_image_path(String ori_image_path) {
            this.ori_image_path = ori_image_path;
        }

        public String getOri_image_shape() {
            return ori_image_shape;
        }

        public void setOri_image_shape(String ori_image_shape) {
            this.ori_image_shape = ori_image_shape;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(String publish_time) {
            this.publish_time = publish_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public double getVec_info_score() {
            return vec_info_score;
        }

        public void setVec_info_score(double vec_info_score) {
            this.vec_info_score = vec_info_score;
        }

        public float getVec_title_score() {
            return vec_title_score;
        }

        public void setVec_title_score(float vec_title_score) {
            this.vec_title_score = vec_title_score;
        }
    }
}
