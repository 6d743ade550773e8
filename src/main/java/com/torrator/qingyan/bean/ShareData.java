/*
 * Holds two public strings, a cover URL and a short URL, with no accessors.
 */
package com.torrator.qingyan.bean;

public class ShareData {
    public String cover_url;
    public String short_url;

}
