/*
 * o_2 holds an UnvarnishedMessage and passes it through a d_2 as JSON under the key msg_v1; its
 * constructor passes 3 to the v_2 constructor. c adds the JSON after the superclass step. d reads
 * it back after the superclass step and rebuilds the message only when the string is non-empty,
 * taking the message id from f(). e returns the object; this d returns its JSON, or null when none
 * exists.
 */
package com.vivo.push.b;

import android.text.TextUtils;

import com.vivo.push.d_2;
import com.vivo.push.model.UnvarnishedMessage;

/**
 * 透传消息推送给客户端
 */
public final class o_2 extends v_2 {

    /**
     * 内容
     */
    protected UnvarnishedMessage a;

    public o_2() {
        super(3);
    }

    @Override
    public final void c(d_2 out) {
        super.c(out);
        out.a("msg_v1", this.a.unpackToJson());
    }

    @Override
    public final void d(d_2 in) {
        super.d(in);
        String json = in.a("msg_v1");
        if (!TextUtils.isEmpty(json)) {
            this.a = new UnvarnishedMessage(json);
            this.a.setMsgId(f());
        }
    }

    /**
     * 获取消息内容
     *
     * @return 消息
     */
    public final UnvarnishedMessage e() {
        return this.a;
    }

    /**
     * 获取消息内容json字符串
     *
     * @return 消息内容json字符串
     */
    public final String d() {
        if (this.a == null) {
            return null;
        }
        return this.a.unpackToJson();
    }

    @Override
    public final String toString() {
        return "OnMessageCommand";
    }
}
