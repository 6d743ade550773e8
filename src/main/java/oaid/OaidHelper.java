/*
 * Acts as the process-wide entry point for fetching the OAID. init loads the native library and
 * prepares the certificate, then requests the OAID and sets it as the analytics user id.
 * requestOaid answers from the shared store when an OAID is already there. Otherwise it builds a
 * ConfigParams with OAID and SDK logging enabled and starts a new DeviceIdService.
 */
package oaid;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.util.Analytics;
import app.util.AppContext;

public class OaidHelper {

    public KeyValueStore storage = new MemoryStore();

    /***
     * 采用一个没有外部类引用的静态内部类实现抽象，让静态内部类来拥有外部类的实例，称之为静态单例类。
     */
    public abstract static class SingletonHolder {

        //instance 是静态的，存放在方法区静态域任何时候都能访问到，
        public final static OaidHelper INSTANCE = new OaidHelper();

        public static OaidHelper getInstance() {
            return INSTANCE;
        }
    }


    public static OaidHelper getInstance() {
        return SingletonHolder.getInstance();
    }


    public OaidHelper() {
    }

    public void requestOaid(Context context, ResultCallback callback) {
        // On the main thread the callback is wrapped, so even a stored value is posted back and
        // delivered later rather than inside this call.
        if (isMainThread()) {
            callback = new MainThreadCallback(callback);
        }
        if (storage.containsKey("OAID")) {
            //有这个值的话，直接拿走即可。
            callback.onResult(storage.get("OAID"));
            return;
        }
        //包装成 configParam，对象
        ConfigParams configParams = new ConfigParams.Builder(context, callback, storage).setOaidEnabled(true).setSdkLogEnabled(true).build();

        new DeviceIdService().onConfig(configParams);//去执行一系列的操作
    }

    public void init(Context context) {
        DeviceIdService.loadNativeLibrary();//载入so文件
        DeviceIdService.prepareCertificate(AppContext.getInstance().getContext(), new InitCallback() {
            @Override
            public void onReady() {
                //证书准备完成后请求 oaid
                requestOaid(AppContext.getInstance().getContext(), new MainThreadCallback(new ResultCallback() {
                    @Override
                    public void onResult(String oaid) {
                        Log.d("sam", "设备id" + oaid);
                        Analytics.getInstance().setUserId(oaid);

                    }
                }));
            }
        });
    }


    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
