/*
 * Holds an optimized prompt result: the new prompt text, a PromptDiffBean of deleted and inserted
 * ranges, a param_idx, a sensitivity flag and an optimization id. PromptDiffBean keeps two lists
 * of start/end pairs, DeletedBean and InsertedBean, which have the same shape but are separate
 * types.
 */
package com.torrator.qingyan.bean;

import java.util.List;

public class PromptOptResponseData {

    private String prompt;
    private PromptDiffBean prompt_diff;
    /**
     * param_idx has a getter but no setter and reads 0 when never set.
     */
    private int param_idx;
    private boolean is_sensitive;
    private String optimization_id;

    public String getOptimization_id() {
        return optimization_id;
    }

    public int getParam_idx() {
        return param_idx;
    }

    public String getPrompt() {
        return prompt;
    }

    public PromptDiffBean getPrompt_diff() {
        return prompt_diff;
    }

    public boolean isIs_sensitive() {
        return is_sensitive;
    }

    public void setIs_sensitive(boolean is_sensitive) {
        this.is_sensitive = is_sensitive;
    }

    public void setOptimization_id(String optimization_id) {
        this.optimization_id = optimization_id;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setPrompt_diff(PromptDiffBean prompt_diff) {
        this.prompt_diff = prompt_diff;
    }

    public static class PromptDiffBean {
        /**
         * Either list is null when never set, and the getters return the stored lists, not copies.
         */
        private List<DeletedBean> deleted;
        private List<InsertedBean> inserted;

        public List<DeletedBean> getDeleted() {
            return deleted;
        }

        public List<InsertedBean> getInserted() {
            return inserted;
        }

        public void setDeleted(List<DeletedBean> deleted) {
            this.deleted = deleted;
        }

        public void setInserted(List<InsertedBean> inserted) {
            this.inserted = inserted;
        }

        public static class DeletedBean {

            /**
             * start and end are stored as given; nothing here relates them to each other or to the
             * length of the prompt.
             */
            private int start;
            private int end;

            public int getEnd() {
                return end;
            }

            public int getStart() {
                return start;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public void setStart(int start) {
                this.start = start;
            }
        }

        public static class InsertedBean {
            /**
             * Has the same two int fields as DeletedBean but is a separate class, so inserted and
             * deleted ranges cannot be mixed in one typed list.
             */
            private int start;
            private int end;

            public int getEnd() {
                return end;
            }

            public int getStart() {
                return start;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public void setStart(int start) {
                this.start = start;
            }

        }

    }
}
