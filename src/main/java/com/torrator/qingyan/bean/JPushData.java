/*
 * Three public strings, from, action and params, with no accessors or checks.
 */
package com.torrator.qingyan.bean;

public class JPushData {
    public String from;
    public String action;
    public String params;
}
