package com.torrator.qingyan.bean;

import java.util.List;

/**
 * Questions suggested after an answer (backend-api chat recommend).
 */
public class ChatRecommedTip {

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
