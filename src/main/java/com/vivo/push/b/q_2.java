/*
 * q_2 holds an InsideNotificationItem and its string form, passed through a d_2 under the key
 * notification_v1; its constructor passes 4 to the v_2 constructor. c converts the item with the
 * util v_2's b, caches the result in b and passes it on. d reads the string into b and, when it is
 * non-empty, converts it back with that class's a, setting the message id from f() only if
 * conversion succeeds.
 */
package com.vivo.push.b;

import android.text.TextUtils;

import com.vivo.push.d_2;
import com.vivo.push.model.InsideNotificationItem;

public final class q_2 extends v_2 {
    protected InsideNotificationItem a;
    private String b;

    public q_2() {
        super(4);
    }

    public final void c(d_2 in) {
        super.c(in);
        this.b = com.vivo.push.util.v_2.b(this.a);
        in.a("notification_v1", this.b);
    }

    public final InsideNotificationItem d() {
        return this.a;
    }

    /**
     * Prefers the string cached by the last c or d call. If none is cached it converts the item
     * again on each call, and returns null when there is no item.
     */
    public final String e() {
        if (!TextUtils.isEmpty(this.b)) {
            return this.b;
        }
        if (this.a == null) {
            return null;
        }
        return com.vivo.push.util.v_2.b(this.a);
    }

    public final void d(d_2 in) {
        super.d(in);
        this.b = in.a("notification_v1");
        if (!TextUtils.isEmpty(this.b)) {
            this.a = com.vivo.push.util.v_2.a(this.b);
            if (this.a != null) {
                this.a.setMsgId(f());
            }
        }
    }

    public final String toString() {
        return "OnNotifyArrivedCommand";
    }
}
