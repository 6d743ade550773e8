/*
 * Holds one search step's data for a chat view: a description, the query strings, ids, and
 * citation and metadata objects that reuse nested types of ChatLeftData. Fields are filled through
 * setters or the two-argument constructor and read back through plain getters, with no checks or
 * copies in between.
 */
package com.torrator.qingyan.bean.chatdata;

import java.util.ArrayList;
import java.util.List;

public class MSearchData {
    private String description;
    private List<String> queries;
    private String[] ids;
    /**
     * Declared as ArrayList rather than List, so setMetaDataList accepts only an ArrayList.
     */
    private ArrayList<ChatLeftData.MetaDataList> metaDataList;
    private ChatLeftData.PartsBean.MetaDataBeanX meta_data;
    private List<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean> citations;

    public List<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean> getCitations() {
        return citations;
    }

    public String getDescription() {
        return description;
    }

    public String[] getIds() {
        return ids;
    }

    public ArrayList<ChatLeftData.MetaDataList> getMetaDataList() {
        return metaDataList;
    }

    public ChatLeftData.PartsBean.MetaDataBeanX getMeta_data() {
        return meta_data;
    }

    public List<String> getQueries() {
        return queries;
    }

    public void setCitations(List<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean> citations) {
        this.citations = citations;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setMetaDataList(ArrayList<ChatLeftData.MetaDataList> metaDataList) {
        this.metaDataList = metaDataList;
    }

    public void setMeta_data(ChatLeftData.PartsBean.MetaDataBeanX meta_data) {
        this.meta_data = meta_data;
    }

    public void setQueries(List<String> queries) {
        this.queries = queries;
    }

    public MSearchData(){}
    /**
     * Sets only description and queries; ids, metaDataList, meta_data and citations stay null
     * until their setters run.
     */
    public MSearchData(String description, List<String> queries) {
        this.description = description;
        this.queries = queries;
    }
}
