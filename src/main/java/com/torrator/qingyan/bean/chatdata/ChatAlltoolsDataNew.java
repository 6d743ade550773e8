/*
 * ChatLeftData subtype carrying search entries, citation results typed from PartsBean metadata,
 * and failure, expansion and animation flags.
 */
package com.torrator.qingyan.bean.chatdata;

import java.util.ArrayList;

public class ChatAlltoolsDataNew extends ChatLeftData {
    public boolean isFailed;
    /**
     * Starts true on construction, unlike the other flags, which start false.
     */
    public boolean isShowExpandContent = true;
    public ArrayList<MSearchData> mSearchDatas;
    public ArrayList<PartsBean.MetaDataBeanX.CitationsBean> resultData;
    public boolean isAnimation;
}
