/*
 * Holds a scored result made of a list of documents plus word, end-index and title lists. Each
 * document carries display text, a rank and condition data in three forms. Apart from plain
 * accessors, the one computed method is getFirstTemplateCondition. It walks the documents in order
 * and returns the first non-empty list of Condition objects, or a new empty list when there is
 * none.
 */
package com.torrator.qingyan.bean.texthint;

import java.util.ArrayList;
import java.util.List;

public class ImProveData {
    private int score;
    private String user_type;
    private List<DocBean> doc;
    private List<String> words;
    private List<Integer> endidx;
    private List<String> titles;

    /**
     * Setters store the given lists by reference, and toString prints every field except id.
     */
    public static class DocBean {
        private String title;
        private String show_text;
        private String intobox_text;
        private int rank;
        private List<String> condition;
        private List<String> condition_text;
        private List<Condition> conditionList;
        private String id;

        public List<String> getCondition() {
            return condition;
        }

        public List<Condition> getConditionList() {
            return conditionList;
        }

        public List<String> getCondition_text() {
            return condition_text;
        }

        public String getId() {
            return id;
        }

        public String getIntobox_text() {
            return intobox_text;
        }

        public int getRank() {
            return rank;
        }

        public String getShow_text() {
            return show_text;
        }

        public String getTitle() {
            return title;
        }

        public void setCondition(List<String> condition) {
            this.condition = condition;
        }

        public void setConditionList (List<Condition> conditionList) {
            this.conditionList = conditionList;
        }

        public void setCondition_text(List<String> condition_text) {
            this.condition_text = condition_text;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIntobox_text(String intobox_text) {
            this.intobox_text = intobox_text;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setShow_text(String show_text) {
            this.show_text = show_text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "DocBean{" +
                    "title='" + title + '\'' +
                    ", show_text='" + show_text + '\'' +
                    ", intobox_text='" + intobox_text + '\'' +
                    ", rank=" + rank +
                    ", condition=" + condition +
                    ", condition_text=" + condition_text +
                    ", conditionList=" + conditionList +
                    '}';
        }
    }

    public List<DocBean> getDoc() {
        return doc;
    }

    public List<Integer> getEndidx() {
        return endidx;
    }

    /**
     * 获取到第一个不为空的条件数组
     * 返回数据也可能是空的
     */
    public List<Condition> getFirstTemplateCondition () {
        // A null doc list and an empty one both give a new empty list, so callers of this method
        // never receive null.
        if (doc == null) return new ArrayList<>();
        if (doc.size() == 0) return new ArrayList<>();

        // The loop variable shadows the doc field, so inside the loop doc is the element, not the
        // list. Earlier documents win: for [null, D1 with an empty list, D2 with [c]], null and D1
        // are skipped and D2's list is returned.
        for (DocBean doc : doc) {
            if (doc == null) continue;

            List<Condition> conditionList = doc.getConditionList();
            if (conditionList != null && conditionList.size() != 0) {
                // Returns the document's own list object, so changes made by the caller are
                // visible through that DocBean.
                return conditionList;
            }
        }
        // Reached when every document is null or has a null or empty conditionList.
        return new ArrayList<>();
    }


    public int getScore() {
        return score;
    }

    public List<String> getTitles() {
        return titles;
    }

    public String getUser_type() {
        return user_type;
    }

    public List<String> getWords() {
        return words;
    }

    public void setDoc(List<DocBean> doc) {
        this.doc = doc;
    }

    public void setEndidx(List<Integer> endidx) {
        this.endidx = endidx;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "ImProveData{" +
                "score=" + score +
                ", user_type='" + user_type + '\'' +
                ", doc=" + doc +
                ", words=" + words +
                ", endidx=" + endidx +
                ", titles=" + titles +
                '}';
    }
}
