/*
 * Carries home welcome content as a ChatData subtype: lists of assistants, banners and examples, a
 * single mascot card, and a public isEdit flag. Banners, examples and the mascot all use the
 * nested BannerBean, whose prompts field can hold child BannerBean cards. MascotBean is a separate
 * holder of background, image and text.
 */
package com.torrator.qingyan.bean;

import com.torrator.qingyan.bean.chatdata.ChatData;

import java.util.ArrayList;
import java.util.List;

public class HomeWelcomeData extends ChatData {
    private List<AssistantsBean> assistants;
    private List<BannerBean> banners;
    /**
     * banners and examples have getters but no setters in this class, unlike assistants and
     * mascot.
     */
    private List<BannerBean> examples;
    private BannerBean mascot;


    /**
     * Public with no accessor, and false until assigned.
     */
    public boolean isEdit;

    public List<AssistantsBean> getAssistants() {
        return assistants;
    }

    /**
     * Returns the banners list itself, not a copy, so changes a caller makes to it change this
     * object; it is null until filled.
     */
    public List<BannerBean> getBanner() {
        return banners;
    }

    public List<BannerBean> getExamples() {
        return examples;
    }


    public BannerBean getMascot() {
        return mascot;
    }


    public void setAssistants(List<AssistantsBean> assistants) {
        this.assistants = assistants;
    }


    public void setMascot(BannerBean mascot) {
        this.mascot = mascot;
    }


    /**
     * Plain holder with one getter and one setter per field and no checks.
     */
    public static class MascotBean {
        private String background;
        private String image;
        private String text;

        public String getBackground() {
            return background;
        }

        public String getImage() {
            return image;
        }

        public String getText() {
            return text;
        }


        public void setBackground(String background) {
            this.background = background;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * One card used for banners, examples and the mascot. It mixes display fields (title, cover,
     * icon, image, background, layout), routing fields (link, link_type, scene, need_login) and
     * prompt text, and prompts lets a card hold child cards of its own type.
     */
    public static class BannerBean {
        /**
         * is_hot and is_new are public with no accessors and start false.
         */
        public boolean is_hot;
        public boolean is_new;
        private String title;
        private String sub_title;
        private String cover;
        private String icon;
        private String background;
        private String conversation_id;
        private String text;
        /**
         * sendPrompt is a separate field from prompt; setSendPrompt and setPrompt each change only
         * their own field.
         */
        private String sendPrompt;
        private String prompt;//发送给后端使用的文本

        /**
         * is_networking and is_fixed have getters only, named isIs_networking and isIs_fixed.
         */
        private boolean is_networking;
        private boolean is_fixed;
        private HomeBottomData.Params params;
        private String fromSource;
        private boolean isUnRead;
        private String extraParams;   //点击at自带的参数
        private String greetContent;  //点击at自带的开场白内容
        /**
         * Reads 0 when never set, so getTopic_id alone cannot tell 0 apart from a missing value.
         */
        private int topic_id;
        private boolean need_login;
        /**
         * Read back through getType, because there is no getLink_type accessor.
         */
        private int link_type;
        private String link;
        private String scene;
        /**
         * layout has a getter but no setter in this class and reads 0 when unset.
         */
        private int layout;
        private String image;
        /**
         * Cards can nest inside cards to any depth; this field has no accessor in this class.
         */
        private ArrayList<BannerBean> prompts;

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getCover() {
            return cover;
        }

        public String getText() {
            return text;
        }

        public int getTopic_id() {
            return topic_id;
        }

        public String getIcon() {
            return icon;
        }

        public String getBackground() {
            return background;
        }

        public String getImage() {
            return image;
        }

        public void setConversation_id(String conversation_id) {
            this.conversation_id = conversation_id;
        }

        public String getConversation_id() {
            return conversation_id;
        }

        public boolean isUnRead() {
            return isUnRead;
        }

        public String getFromSource() {
            return fromSource;
        }

        public void setFromSource(String fromSource) {
            this.fromSource = fromSource;
        }

        public HomeBottomData.Params getParams() {
            return params;
        }

        public void setParams(HomeBottomData.Params params) {
            this.params = params;
        }

        public boolean isIs_networking() {
            return is_networking;
        }

        public boolean isIs_fixed() {
            return is_fixed;
        }

        public String getSendPrompt() {
            return sendPrompt;
        }

        public void setSendPrompt(String sendPrompt) {
            this.sendPrompt = sendPrompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public String getExtraParams() {
            return extraParams;
        }

        public void setExtraParams(String extraParams) {
            this.extraParams = extraParams;
        }

        public String getGreetContent() {
            return greetContent;
        }

        public void setGreetContent(String greetContent) {
            this.greetContent = greetContent;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTopic_id(int topic_id) {
            this.topic_id = topic_id;
        }


        public void setUnRead(boolean unRead) {
            isUnRead = unRead;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLink() {
            return link;
        }

        /**
         * Returns link_type under a different name and pairs with setLink_type.
         */
        public int getType() {
            return link_type;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        public String getScene() {
            return scene;
        }

        public String getPrompt() {
            return prompt;
        }

        /**
         * Returns the same prompt field as getPrompt, so setPrompt changes what both return.
         */
        public String getReal_prompt() {
            return prompt;
        }

        public int getLayout() {
            return layout;
        }
    }
}
