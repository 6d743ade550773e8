/*
 * Models one reply entry as a tree of plain beans that Gson fills by field name. The top object
 * holds ids, a status, a metadata bean, an error bean and a list of parts. Each part holds its own
 * metadata, an error and a list of content items, and a content item can carry images, tool calls,
 * a search summary or code. Citations and metadata lists hang off the part metadata. Two public
 * fields, isExpand and clickPos, hold extra per-item state next to the parsed data. Each class
 * writes its own equals, and each covers a different set of fields, so what counts as equal
 * changes from level to level.
 */
package com.torrator.qingyan.bean.chatdata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatLeftData extends ChatData {
    /**
     * Both this field and clickPos feed equals and hashCode, so writing either one changes the
     * hash of an instance already stored in a hash set or used as a map key.
     */
    public boolean isExpand = false;
    /**
     * Starts at -1, which no list index can equal. Gson builds this class through its no-argument
     * constructor, so the -1 survives parsing when the JSON has no matching key.
     */
    public int clickPos = -1;
    private String id;
    private String conversation_id;
    private String assistant_id;
    private String created_at;
    private MetaDataBean meta_data;
    private String status;
    private LastErrorBean last_error;
    /**
     * Null when the JSON omits the key. getParts returns this same list rather than a copy, so
     * changes a caller makes through it change this object.
     */
    private List<PartsBean> parts;

    public String getAssistant_id() {
        return assistant_id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getId() {
        return id;
    }

    public LastErrorBean getLast_error() {
        return last_error;
    }

    public MetaDataBean getMeta_data() {
        return meta_data;
    }

    public List<PartsBean> getParts() {
        return parts;
    }

    public String getStatus() {
        return status;
    }

    public void setAssistant_id(String assistant_id) {
        this.assistant_id = assistant_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_error(LastErrorBean last_error) {
        this.last_error = last_error;
    }

    public void setMeta_data(MetaDataBean meta_data) {
        this.meta_data = meta_data;
    }

    public void setParts(List<PartsBean> parts) {
        this.parts = parts;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatLeftData that = (ChatLeftData) o;
        // Compares the fields declared here plus the two public state fields. It never calls
        // super.equals, so ChatData state plays no part. getClass() keeps a subclass instance from
        // ever equaling a plain ChatLeftData. Nested beans compare through their own equals, so
        // two replies whose meta_data differ only in if_plus_model still match at that field.
        return isExpand == that.isExpand && clickPos == that.clickPos && Objects.equals(id, that.id) && Objects.equals(conversation_id, that.conversation_id) && Objects.equals(assistant_id, that.assistant_id) && Objects.equals(created_at, that.created_at) && Objects.equals(meta_data, that.meta_data) && Objects.equals(status, that.status) && Objects.equals(last_error, that.last_error) && Objects.equals(parts, that.parts);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares. Adding a field to one of the two methods
        // without the other would break the rule that equal objects hash alike.
        return Objects.hash(isExpand, clickPos, id, conversation_id, assistant_id, created_at, meta_data, status, last_error, parts);
    }

    /**
     * Only ip, pdt and tm have setters. The other fields are read-only here and get their values
     * through deserialization.
     */
    public static class MetaDataBean {
        private String pdt;
        private String tm;
        private String ip;
        private float total_time;
        private String mention_assistant_id;
        private String mention_assistant_name;
        private String mention_assistant_avatar;
        private String mention_conversation_id;
        private boolean if_plus_model;
        /**
         * Typed as Object, so Gson picks the runtime type from the JSON value: a map for an
         * object, a list for an array, Double for any number, and String or Boolean otherwise.
         * Callers must check the type before casting.
         */
        private Object plus_model_available;

        public String getIp() {
            return ip;
        }

        public String getMention_assistant_avatar() {
            return mention_assistant_avatar;
        }

        public String getMention_assistant_name() {
            return mention_assistant_name;
        }

        public String getMention_conversation_id() {
            return mention_conversation_id;
        }

        public String getMmention_assistant_id() {
            return mention_assistant_id;
        }

        public String getPdt() {
            return pdt;
        }

        public Object getPlus_model_available() {
            return plus_model_available;
        }

        public String getTm() {
            return tm;
        }

        public float getTotal_time() {
            return total_time;
        }

        public boolean isIf_plus_model() {
            return if_plus_model;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPdt(String pdt) {
            this.pdt = pdt;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MetaDataBean that = (MetaDataBean) o;
            // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
            // if_plus_model and plus_model_available are left out, so two beans that differ only
            // there are equal, and hashCode leaves them out to match.
            return Float.compare(that.total_time, total_time) == 0 && Objects.equals(pdt, that.pdt) && Objects.equals(tm, that.tm) && Objects.equals(ip, that.ip) && Objects.equals(mention_assistant_id, that.mention_assistant_id) && Objects.equals(mention_assistant_name, that.mention_assistant_name) && Objects.equals(mention_assistant_avatar, that.mention_assistant_avatar) && Objects.equals(mention_conversation_id, that.mention_conversation_id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pdt, tm, ip, total_time, mention_assistant_id, mention_assistant_name, mention_assistant_avatar, mention_conversation_id);
        }
    }

    /**
     * Has getters only, so instances come from parsing. error_code is a long and reads 0 when the
     * key is absent.
     */
    public static class LastErrorBean {
        private String intervene_text;
        private String intervene_type;
        private String err_msg;
        private long error_code;

        public String getErr_msg() {
            return err_msg;
        }

        public long getError_code() {
            return error_code;
        }

        public String getIntervene_text() {
            return intervene_text;
        }

        public String getIntervene_type() {
            return intervene_type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LastErrorBean that = (LastErrorBean) o;
            // Only the two intervene fields decide equality, and err_msg and error_code are
            // ignored. For example, errors with codes 1 and 2 but the same intervene text and type
            // compare equal.
            return Objects.equals(intervene_text, that.intervene_text) && Objects.equals(intervene_type, that.intervene_type);
        }

        @Override
        public int hashCode() {
            return Objects.hash(intervene_text, intervene_type);
        }
    }

    /**
     * One part of a reply. Its nested types describe the part's metadata, errors, content items
     * and tool or search payloads.
     */
    public static class PartsBean {
        private String id;
        private String logic_id;
        private String role;
        private String model;
        private String recipient;
        private String created_at;
        private MetaDataBeanX meta_data;
        private String status;
        private ErrorData error;
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public ErrorData getError() {
            return error;
        }

        public String getId() {
            return id;
        }

        public String getLogic_id() {
            return logic_id;
        }

        public MetaDataBeanX getMeta_data() {
            return meta_data;
        }

        public String getModel() {
            return model;
        }

        public String getRecipient() {
            return recipient;
        }

        public String getRole() {
            return role;
        }

        public String getStatus() {
            return status;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLogic_id(String logic_id) {
            this.logic_id = logic_id;
        }

        public void setMeta_data(MetaDataBeanX meta_data) {
            this.meta_data = meta_data;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setRecipient(String recipient) {
            this.recipient = recipient;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PartsBean that = (PartsBean) o;
            // content is compared element by element, in order, using ContentBean. ContentBean has
            // no equals of its own and so compares by identity, and the types of meta_data and
            // error also lack equals. Two separately parsed parts are therefore equal only when
            // each of these three fields is null, an empty content list, or the very same
            // instances.
            return Objects.equals(id, that.id) && Objects.equals(logic_id, that.logic_id) && Objects.equals(role, that.role) && Objects.equals(model, that.model) && Objects.equals(recipient, that.recipient) && Objects.equals(created_at, that.created_at) && Objects.equals(meta_data, that.meta_data) && Objects.equals(status, that.status) && Objects.equals(content, that.content) && Objects.equals(error, that.error);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, logic_id, role, model, recipient, created_at, meta_data, status, content, error);
        }

        /**
         * arguments is kept as a raw string and is not parsed any further here.
         */
        public static class ToolCalls {
            private String name;
            private String arguments;

            public String getArguments() {
                return arguments;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Reuses CitationsBean for its result list, so search results and citations share one
         * shape, nested metadata included.
         */
        public static class SearchSummary {
            private ArrayList<MetaDataBeanX.CitationsBean> browser_msearch_result_list;

            public ArrayList<MetaDataBeanX.CitationsBean> getBrowser_msearch_result_list() {
                return browser_msearch_result_list;
            }
        }

        /**
         * Public fields with no equals or hashCode, so PartsBean compares this object by identity.
         */
        public static class ErrorData {
            public String intervene_text;
            public String intervene_type;
        }

        /**
         * Metadata for one part. failedCommand is public, while the other fields are private and
         * mostly have getters only.
         */
        public static class MetaDataBeanX {
            private String default_img;
            private boolean if_msearch;
            private String url;
            private String title;
            private String prompt;
            /**
             * Object-typed, so a parsed value has Gson's generic runtime type, while
             * setToolCallRecipient accepts any object at all. Readers must check the type before
             * casting.
             */
            private Object toolCallRecipient;
            private ArrayList<String> sensitive_img_list;
            private List<CitationsBean> citations;
            /**
             * Its element type is ChatLeftData.MetaDataList, declared at the outer level rather
             * than inside PartsBean.
             */
            private ArrayList<MetaDataList> metadata_list;

            public String failedCommand;

            public List<CitationsBean> getCitations() {
                return citations;
            }

            public String getDefault_img() {
                return default_img;
            }

            public ArrayList<MetaDataList> getMetadata_list() {
                return metadata_list;
            }

            public String getPrompt() {
                return prompt;
            }

            public ArrayList<String> getSensitive_img_list() {
                return sensitive_img_list;
            }

            public String getTitle() {
                return title;
            }

            public Object getToolCallRecipient() {
                return toolCallRecipient;
            }

            public String getUrl() {
                return url;
            }

            public boolean isIf_msearch() {
                return if_msearch;
            }

            public void setCitations(List<CitationsBean> citations) {
                this.citations = citations;
            }

            public void setToolCallRecipient(Object toolCallRecipient) {
                this.toolCallRecipient = toolCallRecipient;
            }

            /**
             * start_ix and end_ix are plain ints that default to 0 when absent. Nothing here
             * checks that start_ix is at most end_ix.
             */
            public static class CitationsBean {
                private String citation_format_type;
                private int end_ix;
                private int start_ix;

                private MetadataBean metadata;

                public String getCitation_format_type() {
                    return citation_format_type;
                }

                public int getEnd_ix() {
                    return end_ix;
                }

                public MetadataBean getMetadata() {
                    return metadata;
                }

                public int getStart_ix() {
                    return start_ix;
                }

                public void setCitation_format_type(String citation_format_type) {
                    this.citation_format_type = citation_format_type;
                }

                public void setEnd_ix(int end_ix) {
                    this.end_ix = end_ix;
                }

                public void setMetadata(MetadataBean metadata) {
                    this.metadata = metadata;
                }

                public void setStart_ix(int start_ix) {
                    this.start_ix = start_ix;
                }

                public static class MetadataBean {
                    private ExtraBean extra;
                    /**
                     * Maps the JSON key text onto textX. Renaming the field keeps this mapping,
                     * but removing the annotation makes Gson look for a key named textX instead.
                     */
                    @SerializedName(value = "text")
                    private String textX;
                    private String title;
                    private String type;
                    private String url;

                    /**
                     * Public and without an accessor. It is filled by name during parsing like the
                     * private fields.
                     */
                    public String icon_link;

                    public ExtraBean getExtra() {
                        return extra;
                    }

                    public String getTextX() {
                        return textX;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getType() {
                        return type;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setExtra(ExtraBean extra) {
                        this.extra = extra;
                    }

                    public void setTextX(String textX) {
                        this.textX = textX;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public static class ExtraBean {
                        /**
                         * Defaults to 0 when the key is absent, which cannot be told apart from a
                         * real index of 0.
                         */
                        private int cited_message_idx;
                        private String evidence_text;

                        public int getCited_message_idx() {
                            return cited_message_idx;
                        }

                        public String getEvidence_text() {
                            return evidence_text;
                        }

                        public void setCited_message_idx(int cited_message_idx) {
                            this.cited_message_idx = cited_message_idx;
                        }

                        public void setEvidence_text(String evidence_text) {
                            this.evidence_text = evidence_text;
                        }
                    }
                }
            }
        }

        /**
         * Fields for several kinds of content sit side by side, and any of them may be null. Like
         * MetadataBean, it maps the JSON key text to textX.
         */
        public static class ContentBean {
            private ArrayList<ImglistBean> image;
            private String status;
            private String type;
            @SerializedName(value = "text")
            private String textX;

            private ToolCalls tool_calls;
            /**
             * Object-typed like the other untyped fields, so its runtime class depends on the JSON
             * value.
             */
            private Object content;

            private SearchSummary search_summary;

            private String code;

            public String getCode() {
                return code;
            }

            public Object getContent() {
                return content;
            }

            public ArrayList<ImglistBean> getImage() {
                return image;
            }

            public SearchSummary getSearch_summary() {
                return search_summary;
            }

            public String getStatus() {
                return status;
            }

            public String getTextX() {
                return textX;
            }

            public ToolCalls getTool_calls() {
                return tool_calls;
            }

            public String getType() {
                return type;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTextX(String textX) {
                this.textX = textX;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * A single public field filled by name during parsing.
         */
        public static class ImglistBean {
            public String image_url;
        }
    }

    /**
     * Entry type for MetaDataBeanX.metadata_list. index is the only field with both a getter and a
     * setter that equals ignores.
     */
    public static class MetaDataList {
        private int index;
        private String title;
        private String url;
        private String type;
        private String text;
        private String icon_link;

        public String getIcon_link() {
            return icon_link;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MetaDataList that = (MetaDataList) o;
            // index and icon_link are left out, so entries with the same title, url, type and text
            // are equal at any index, for example index 0 and index 3. hashCode skips the same two
            // fields.
            return Objects.equals(title, that.title) && Objects.equals(url, that.url) && Objects.equals(type, that.type) && Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, url, type, text);
        }
    }
}
