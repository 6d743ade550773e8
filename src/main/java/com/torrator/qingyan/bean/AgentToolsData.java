/*
 * Holds the agent store card data: top primary cards, recent assistants and toolkits, and each
 * toolkit holds detail entries. The fields are private, and their snake_case names mirror keys
 * such as sub_title and has_more. Each list stays null until it is filled, and each int id
 * defaults to 0.
 */
package com.torrator.qingyan.bean;

import java.util.List;

/**
 * 智能体商店卡片 bean
 */
public class AgentToolsData {

    /**
     * 主页顶部卡片bean
     */
    private List<PrimaryBean> primary;
    /**
     * Has a getter but no setter, so outside this class it can only be filled by field-level
     * mapping.
     */
    private List<AssistantsBean> recent;
    private List<ToolkitsBean> toolkits;

    public List<PrimaryBean> getPrimary() {
        return primary;
    }

    public void setPrimary(List<PrimaryBean> primary) {
        this.primary = primary;
    }

    public List<AssistantsBean> getRecent() {
        return recent;
    }

    public List<ToolkitsBean> getToolkits() {
        return toolkits;
    }

    public void setToolkits(List<ToolkitsBean> toolkits) {
        this.toolkits = toolkits;
    }

    /**
     * One top card. Background and assistant have getters only, while id, title and sub_title can
     * also be set.
     */
    public static class PrimaryBean {
        private AssistantsBean assistant;
        private String background;
        private int id;
        private String sub_title;
        private String title;

        public AssistantsBean getAssistant() {
            return assistant;
        }

        public String getBackground() {
            return background;
        }

        public int getId() {
            return id;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One toolkit section: key and label identify it, detail lists its entries, and has_more
     * controls the view-all button.
     */
    public static class ToolkitsBean {

        private int id;
        private String key;
        private String label;
        private boolean has_more; // 显示按钮 "查看即全部"
        private List<DetailBean> detail;

        public List<DetailBean> getDetail() {
            return detail;
        }

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public boolean isHas_more() {
            return has_more;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        public void setHas_more(boolean has_more) {
            this.has_more = has_more;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * One entry in a toolkit, shaped like PrimaryBean but without a background. The assistant
         * has a getter and no setter.
         */
        public static class DetailBean {
            private AssistantsBean assistant;
            private int id;
            private String sub_title;
            private String title;

            public AssistantsBean getAssistant() {
                return assistant;
            }

            public int getId() {
                return id;
            }

            public String getSub_title() {
                return sub_title;
            }

            public String getTitle() {
                return title;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setSub_title(String sub_title) {
                this.sub_title = sub_title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
