/*
 * Holds one custom message, with string type, content and prizeId fields, plus shared key and
 * value constants. Its predicates classify a message by comparing type with fixed values through
 * TextUtils.equals, so a null type matches none of them.
 */
package com.torrator.qingyan.call;

import android.text.TextUtils;

public class XCustomData {
    public static final String CUSTOM_DATA_BITMAP = "bitmap";
    public static final String CUSTOM_DATA_MSG = "message";
    public static final String KEY_OPT_CLICK_SCREEN = "oper";
    public static final String VALUE_OPT_CLICK_SCREEN = "clickScreen";
    public static final String START_BITMAP = "start_bitmap";
    public static final String STOP_BITMAP = "stop_bitmap";
    public static final String MSG_TYPE_IMG = "imgUrl";
    public static final String MSG_CHAT_MODE = "chatMode";
    public static final String MSG_USER_INFO = "userInfo";
    public static final String SCENE_MESSAGE = "sceneMessage";
    public static final String USER_OPERATE_MESSAGE = "userOperate";
    public static final String TYPE_REWARD = "reward";

    public String type;
    public String content;
    public String prizeId;

    /**
     * A reward counts only once per prize. With no previous message, the reward type is enough.
     * Otherwise the prize id must differ: two consecutive rewards with prizeId "a", or both with
     * null ids, make the second return false.
     */
    public boolean isRewardMsg(XCustomData previousMessage) {
        if (previousMessage == null) {
            return TextUtils.equals(type, TYPE_REWARD);
        }
        return TextUtils.equals(type, TYPE_REWARD) && !(TextUtils.equals(prizeId, previousMessage.prizeId));
    }

    public boolean isNormalMessage() {
        return TextUtils.equals(TYPE_VALUE_MESSAGE, type);
    }

    public boolean isNewQuestionMessage() {
        return TextUtils.equals(TYPE_VALUE_NEW_QUESTION, type);
    }

    public boolean isQuestionMessage() {
        return TextUtils.equals(TYPE_VALUE_QUESTION, type);
    }

    public boolean isAnswerMessage() {
        return TextUtils.equals(TYPE_VALUE_ANSWER, type);
    }

    public boolean isAnswerEndMessage() {
        return TextUtils.equals(TYPE_VALUE_ANSWER_END, type);
    }

    public boolean isGreetingMessage() {
        return TextUtils.equals(TYPE_VALUE_GREETING, type);
    }

    /**
     * These private values are the only strings the is*Message predicates accept; "message" is the
     * same text as CUSTOM_DATA_MSG.
     */
    private static final String TYPE_VALUE_MESSAGE = "message";
    private static final String TYPE_VALUE_NEW_QUESTION = "new_question";
    private static final String TYPE_VALUE_QUESTION = "question";
    private static final String TYPE_VALUE_ANSWER = "answer";
    private static final String TYPE_VALUE_ANSWER_END = "answer_end";
    private static final String TYPE_VALUE_GREETING = "greeting";

    @Override
    public String toString() {
        return "XCustomData{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", prizeId='" + prizeId + '\'' +
                '}';
    }
}
