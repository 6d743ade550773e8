/*
 * Stand-in for the vivo push SDK's base of the commands it receives (com.vivo.push.b.v_2, which
 * o_2 and q_2 in the tree extend); no registry serves the vivo push SDK. A command has a type and
 * the id of its message, which it writes to and reads from a d_2.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

public abstract class v_2 {
    private final int command;
    private long msgId = -1;

    public v_2(int command) {
        this.command = command;
    }

    public void c(d_2 out) {
        out.a("command", String.valueOf(command));
        out.a("msg_id", String.valueOf(msgId));
    }

    public void d(d_2 in) {
        String id = in.a("msg_id");
        if (id != null) {
            try {
                msgId = Long.parseLong(id);
            } catch (NumberFormatException e) {
                msgId = -1;
            }
        }
    }

    public final long f() {
        return msgId;
    }
}
