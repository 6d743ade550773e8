/*
 * Models an upload reply made of a status code, a message and a ResultBean carrying URL fields, a
 * content length and dimensions. No field has @SerializedName, so each binds to the JSON key of
 * the same name.
 */
package com.torrator.qingyan.bean;

public class UploadResponseData {

    private String message;
    private ResultBean result;
    private int status;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class ResultBean {

        private long content_length;
        /**
         * height and width are Strings, so callers must parse them before any arithmetic.
         */
        private String height;
        private String image_url;
        private String width;
        private String url;
        /**
         * Of the ResultBean fields, only image_url has a setter; the rest are read-only from
         * outside.
         */
        private String file_url;

        public String getFile_url() {
            return file_url;
        }

        public String getUrl() {
            return url;
        }

        public long getContent_length() {
            return content_length;
        }

        public String getHeight() {
            return height;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getWidth() {
            return width;
        }
    }
}
