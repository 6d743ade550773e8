/*
 * Stand-in for the vivo push SDK's message bundle (the class that com/vivo/push/b/o_2 and q_2 in
 * the tree read and write as com.vivo.push.d_2); no registry serves the vivo push SDK. Keeps the
 * command's values by key.
 */
package com.vivo.push;

import android.os.Bundle;

public final class d_2 {
    private final Bundle bundle;

    public d_2() {
        this(new Bundle());
    }

    public d_2(Bundle bundle) {
        this.bundle = bundle;
    }

    public final void a(String key, String value) {
        bundle.putString(key, value);
    }

    public final String a(String key) {
        return bundle.getString(key);
    }
}
