/*
 * Carries a named voice event over EventBus. Each constructor fills only the fields its use needs:
 * code and message for errors, and argument and extra for other events.
 */
package app.events;

/**
 *  name: 事件名称，目前所有事件均使用此字段标识
 *  code: 错误码，当且仅当事件为voice_error时，填写此字段，其它字段不需要。
 *  message: 错误信息描述，当且仅当事件为voice_error时，填写此字段，其它字段不需要。
 */
public class VoiceEvent {
    public String name;
    /**
     * Defaults to an empty string, so getArgument does not return null after the name-only or
     * error constructor.
     */
    public String argument = "";
    public int code;
    public String message;
    public int extra;
    public int flag = 0;

    public int getCode() {
        return code;
    }
    public String getMessage() {
        return message;
    }
    public int getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public String getArgument() {
        return argument;
    }

    public VoiceEvent(String name, String arg) {
        this.name = name;
        this.argument = arg;
    }

    public VoiceEvent(String name, String arg, int ext) {
        this.name = name;
        this.argument = arg;
        this.extra = ext;
    }

    public VoiceEvent(String name) {
        this.name = name;
    }

    /**
     * 事件名称：voice_error
     * 错误说明：此事件仅用于 讯飞语音识别事件，用于返回语音识别过程或者初始化过程发生的错误信息。
     *
     * @param code 错误代码
     * @param message 详细错误信息
     */
    public VoiceEvent(String name, int code, String message) {
        this.name = name;
        this.code = code;
        this.message = message;
    }
}
