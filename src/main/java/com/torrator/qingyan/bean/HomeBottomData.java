/*
 * Models the home screen's bottom configuration: chat modes with light and dark icons, guide
 * words, scene prompts, starter entries and input placeholder lists, tagged with a version string.
 * Starter entries can hold scenes whose parameters offer option lists with a default, plus a
 * Params block for drawing, image and video settings. Lists and nested objects stay null when
 * absent, ints default to 0 and booleans to false.
 */
package com.torrator.qingyan.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomData {

    public ChatMode chat_mode;
    public GuardWord scene_guide_word;
    /**
     * Kept as received; nothing in this class compares or parses it.
     */
    public String version;
    public StarerMode starter;
    public ChatPlaceHolder chat_placeholder;

    public ScenePrompt scene_prompt;


    /**
     * The wrapper's list holds the available chat modes in the order received.
     */
    public static class ChatMode {
        public ArrayList<ChatData> list;
    }

    /**
     * Each mode has four icons, light and dark, each plain and selected. Mode and name have
     * getters but no setters, so only field-level mapping fills them.
     */
    public static class ChatData {
        private String mode;
        private String name;
        private String icon_light;
        private String icon_light_selected;
        private String icon_dark;
        private String icon_dark_selected;

        public String getIcon_dark() {
            return icon_dark;
        }

        public String getIcon_dark_selected() {
            return icon_dark_selected;
        }

        public String getIcon_light() {
            return icon_light;
        }

        public String getIcon_light_selected() {
            return icon_light_selected;
        }

        public String getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }


        public void setIcon_dark(String icon_dark) {
            this.icon_dark = icon_dark;
        }

        public void setIcon_dark_selected(String icon_dark_selected) {
            this.icon_dark_selected = icon_dark_selected;
        }

        public void setIcon_light(String icon_light) {
            this.icon_light = icon_light;
        }

        public void setIcon_light_selected(String icon_light_selected) {
            this.icon_light_selected = icon_light_selected;
        }


    }

    /**
     * show_num is kept beside the banner list; this class does not trim the list to that number.
     */
    public static class GuardWord {
        public int show_num;
        public ArrayList<HomeWelcomeData.BannerBean> list;

    }

    /**
     * 自定义场景描述
     */
    public static class SceneData {
        /**
         * Prompt, scene and placeholder are free strings. Params lists the selectable parameters,
         * and param_title heads that list.
         */
        private String prompt;
        private String scene;
        private String placeholder;
        private String param_title;
        private List<ParamsBean> params;

        public String getParam_title() {
            return param_title;
        }

        public List<ParamsBean> getParams() {
            return params;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getScene() {
            return scene;
        }


        public void setParam_title(String param_title) {
            this.param_title = param_title;
        }

        public void setParams(List<ParamsBean> params) {
            this.params = params;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        /**
         * One parameter: key names it, title labels it and options lists its choices.
         * default_option is a separate string, and nothing here checks that it matches one of the
         * options.
         */
        public static class ParamsBean {
            private String default_option;
            private String key;
            private String title;
            private List<OptionsBean> options;

            public String getDefault_option() {
                return default_option;
            }

            public String getKey() {
                return key;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public String getTitle() {
                return title;
            }

            public void setDefault_option(String default_option) {
                this.default_option = default_option;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * A label paired with a value; both strings can be set and read.
             */
            public static class OptionsBean {
                private String label;
                private String value;

                public String getLabel() {
                    return label;
                }

                public String getValue() {
                    return value;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }

    /**
     * Groups prompt banners by scene; each entry pairs a scene name with its BannerBean list.
     */
    public static class ScenePrompt {
        public ArrayList<ScenePromptData> list;
    }

    public static class ScenePromptData {
        public String scene;
        public ArrayList<HomeWelcomeData.BannerBean> prompts;
    }

    /**
     * The wrapper's list holds the starter entries in the order received.
     */
    public static class StarerMode {
        public ArrayList<BottomData> list;
    }

    /**
     * Three separate placeholder lists; this class does not choose which one applies.
     */
    public static class ChatPlaceHolder {
        public ArrayList<String> list;
        public ArrayList<String> dr_list;
        public ArrayList<String> zero_list;
    }


    /**
     * One starter entry. link and link_type say where it leads, and need_login marks entries that
     * need sign-in. The title, placeholder, description and icons describe it, and scene_title,
     * scenes, prompt and params carry the content behind it.
     */
    public static class BottomData {
        private boolean need_login;
        private String link;
        private int link_type;
        private String icon_light;
        private String icon_dark;
        private String title;
        private String placeholder;
        /**
         * Public with no accessor, unlike the private fields around it, and false when absent.
         */
        public boolean input_require;
        private String scene_title;
        private List<SceneData> scenes;
        private String description;
        private String prompt;
        private Params params;
        /**
         * Read through both getFunction and getModule.
         */
        private String module;

        public String getDescription() {
            return description;
        }


        /**
         * Returns module, the same value as getModule; there is no separate function field.
         */
        public String getFunction() {
            return module;
        }

        public String getIcon_dark() {
            return icon_dark;
        }

        public String getIcon_light() {
            return icon_light;
        }

        public String getLink() {
            return link;
        }

        public int getLink_type() {
            return link_type;
        }

        public String getModule() {
            return module;
        }

        public Params getParams() {
            return params;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getScene_title() {
            return scene_title;
        }

        public List<SceneData> getScenes() {
            return scenes;
        }

        public String getTitle() {
            return title;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setDescription(String description) {
            this.description = description;
        }


        public void setIcon_dark(String icon_dark) {
            this.icon_dark = icon_dark;
        }

        public void setIcon_light(String icon_light) {
            this.icon_light = icon_light;
        }


        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }


        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setScene_title(String scene_title) {
            this.scene_title = scene_title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Settings carried by a starter entry: prompt, anchor, two image urls, drawing style, scale
     * and effect, and video options.
     */
    public static class Params {
        private String prompt;
        private String anchor;
        /**
         * The two image fields map to different keys: img comes from img_url and imgUrl from
         * image_url. So a payload may fill either, both or neither.
         */
        @SerializedName("img_url")
        private String img;
        @SerializedName("image_url")
        private String imgUrl;
        private String drawing_style;
        private String drawing_scale;
        private String drawing_effect;

        /**
         * Stays 0 when the key is absent, just as video_open_toolkit stays false.
         */
        private int video_activity_type;

        private boolean video_open_toolkit;

        public boolean isVideo_open_toolkit() {
            return video_open_toolkit;
        }

        public String getAnchor() {
            return anchor;
        }

        public String getDrawing_effect() {
            return drawing_effect;
        }

        public String getDrawing_scale() {
            return drawing_scale;
        }

        public String getDrawing_style() {
            return drawing_style;
        }

        public String getImg() {
            return img;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPrompt() {
            return prompt;
        }

        public int getVideo_activity_type() {
            return video_activity_type;
        }

        public void setAnchor(String anchor) {
            this.anchor = anchor;
        }

    }


}
