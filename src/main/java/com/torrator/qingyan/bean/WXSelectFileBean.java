/*
 * Public-field record of one selected file: its name, type, URL and two long size values.
 */
package com.torrator.qingyan.bean;

public class WXSelectFileBean {
    public long content_length;
    public String file_name;
    public long file_size;
    public String file_type;
    public String file_url;
}
