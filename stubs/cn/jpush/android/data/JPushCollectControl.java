/*
 * Stand-in for JPush's collection settings (cn.jpush.android.data.JPushCollectControl); only the
 * members the app calls. The stand-in collects nothing, so the switches are only kept.
 */
package cn.jpush.android.data;

public class JPushCollectControl {
    public final boolean bssid;
    public final boolean ssid;

    JPushCollectControl(Builder builder) {
        this.bssid = builder.bssid;
        this.ssid = builder.ssid;
    }

    public static class Builder {
        private boolean bssid = true;
        private boolean ssid = true;

        public Builder bssid(boolean enable) {
            this.bssid = enable;
            return this;
        }

        public Builder ssid(boolean enable) {
            this.ssid = enable;
            return this;
        }

        public JPushCollectControl build() {
            return new JPushCollectControl(this);
        }
    }
}
