/*
 * Adds nothing to ChatLeftData; the inherited getClass check keeps it unequal to other subclasses.
 */
package com.torrator.qingyan.bean.chatdata;

public class ChatToolData extends ChatLeftData {
}
