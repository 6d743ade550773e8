/*
 * Holds one file preview request: url, target page, that page's content, file name and file type.
 */
package com.torrator.qingyan.bean;

public class FilePreviewData {
    /**
     * file预览请求的url
     */
    public String url;

    /**
     * 要跳转的页数
     */
    public int page;

    /**
     * 当前页的数据内容
     */
    public String data;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 文件类型
     */
    public String fileType;

    @Override
    public String toString() {
        // Includes the whole page data, so the string grows with the content. An unset page prints
        // as 0, and unset strings print as null.
        return "FilePreviewData{" +
                "url='" + url + '\'' +
                ", page=" + page +
                ", data='" + data + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                '}';
    }
}
