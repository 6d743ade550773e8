/*
 * Plain data holder for a card's avatar, role id and title.
 */
package com.torrator.qingyan.community;

public class AiuCardInfo {
    public String avatar;
    public int role_id;
    public String title;
}
