/*
 * ChatLeftData subtype adding two flags, isHidePoster and isTextImg.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatImgData extends ChatLeftData  {
    public boolean isHidePoster;
    public boolean isTextImg;
}
