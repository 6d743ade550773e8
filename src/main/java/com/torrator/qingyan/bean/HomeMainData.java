/*
 * Pairs the agent item and the logo item of the home main list. Either may be null, and each has a
 * public field as well as a getter and setter.
 */
package com.torrator.qingyan.bean;

public class HomeMainData {
    public MainItemAgentData mainItemAgentData;

    public MainItemLogoData mainItemLogoData;


    public MainItemAgentData getMainItemAgentData() {
        return mainItemAgentData;
    }

    public MainItemLogoData getMainItemLogoData() {
        return mainItemLogoData;
    }

    public void setMainItemAgentData(MainItemAgentData mainItemAgentData) {
        this.mainItemAgentData = mainItemAgentData;
    }

    public void setMainItemLogoData(MainItemLogoData mainItemLogoData) {
        this.mainItemLogoData = mainItemLogoData;
    }

}
