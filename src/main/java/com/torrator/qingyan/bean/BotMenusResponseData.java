/*
 * Wraps the bot menu groups as a list of HomeToolsDataGroup, which is null until set.
 */
package com.torrator.qingyan.bean;

import java.util.ArrayList;

public class BotMenusResponseData {
    public ArrayList<HomeToolsDataGroup> bot_menus;
}
