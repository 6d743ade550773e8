package com.torrator.qingyan.bean;

import java.util.List;

/**
 * The web page's request to pick files: the suffixes ("pdf", "docx", ...) it accepts.
 */
public class AgentOpenSelectFileTypeBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
