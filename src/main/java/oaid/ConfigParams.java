/*
 * Carries the inputs for one identifier query: the Android context, the result callback, the store
 * for fetched ids, a timeout, and flags that choose which ids to request and whether the SDK logs.
 * Builder takes the three references in its constructor and has setters only for the OAID and log
 * flags, so VAID and AAID stay false unless its public fields are set directly. build() passes the
 * flags to the constructor and then copies the timeout. DeviceIdService reads these values through
 * the getters when it initialises the SDK and decides which id to store.
 */
package oaid;

import android.content.Context;

/**
 * 参数封装
 */
public class ConfigParams {

    public ResultCallback callback;
    public Context context;
    public KeyValueStore store;
    /**
     * Not a constructor argument, so it defaults to 5000 ms. build() copies Builder.timeoutMillis
     * after construction.
     */
    public long timeoutMillis = 5000;

    /**
     * DeviceIdService.onSupport checks this flag first, so when it is true the VAID and AAID flags
     * do not affect which id is returned.
     */
    public boolean oaidEnabled;

    public boolean vaidEnabled;

    public boolean aaidEnabled;

    public boolean sdkLogEnabled;

    //包装一些参数
    public ConfigParams(Context context, ResultCallback callback, KeyValueStore store, boolean oaidEnabled, boolean vaidEnabled, boolean aaidEnabled, boolean sdkLogEnabled) {
        this.context = context;
        this.callback = callback;
        this.store = store;
        this.oaidEnabled = oaidEnabled;
        this.vaidEnabled = vaidEnabled;
        this.aaidEnabled = aaidEnabled;
        this.sdkLogEnabled = sdkLogEnabled;
    }

    public KeyValueStore getStore() {
        return store;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 超时时间，默认5s
     */
    public long getTimeout() {
        return timeoutMillis;
    }

    /**
     * 是否需要获取AAID
     */
    public boolean isAaidEnabled() {
        return aaidEnabled;
    }

    /**
     * 是否需要获取OAID
     */
    public boolean isOaidEnabled() {
        return oaidEnabled;
    }


    /**
     * 是否需要获取VAID
     */
    public boolean isVaidEnabled() {
        return vaidEnabled;
    }

    /**
     * 是否开启sdk的log输出
     */
    public boolean isSdkLogEnabled() {
        return sdkLogEnabled;
    }

    /**
     * Prints only the four flags, under m-prefixed labels; the timeout and the three references
     * are left out.
     */
    @Override
    public String toString() {
        return "DeviceIdsConfigParams{" +
                "mIsGetOAID=" + oaidEnabled +
                ", mIsGetVAID=" + vaidEnabled +
                ", mIsGetAAID=" + aaidEnabled +
                ", mIsPrintSDKLog=" + sdkLogEnabled +
                '}';
    }


    /**
     * ConfigParams 的建造者
     */
    public static class Builder {
        public ResultCallback callback;
        public Context context;
        public KeyValueStore store;
        /**
         * build() copies this value into ConfigParams. There is no setter, so callers change it
         * through the public field.
         */
        public long timeoutMillis = 5000;
        public boolean oaidEnabled = false;

        public boolean vaidEnabled = false;

        public boolean aaidEnabled = false;

        public boolean sdkLogEnabled = false;

        public Builder(Context context, ResultCallback callback, KeyValueStore store) {
            this.context = context;
            this.callback = callback;
            this.store = store;
        }

        public ConfigParams build() {
            ConfigParams params = new ConfigParams(context, callback, store, oaidEnabled, vaidEnabled, aaidEnabled, sdkLogEnabled);
            params.timeoutMillis = timeoutMillis;
            return params;
        }

        public Builder setOaidEnabled(boolean oaidEnabled) {
            this.oaidEnabled = oaidEnabled;
            return this;
        }


        public Builder setSdkLogEnabled(boolean sdkLogEnabled) {
            this.sdkLogEnabled = sdkLogEnabled;
            return this;
        }
    }
}
