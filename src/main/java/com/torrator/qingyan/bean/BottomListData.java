/*
 * Lets a bottom-list item supply the text that the list shows.
 */
package com.torrator.qingyan.bean;

public interface BottomListData {

    String getShowContent();
}
