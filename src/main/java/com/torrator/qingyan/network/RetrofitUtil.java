/*
 * Hands out AMApiService proxies through RetrofitClient and adapts callback-style Retrofit calls
 * to RxJava Singles. getService() and getRetrofitService() create a proxy from the shared
 * Retrofit, while getRetrofitService(String) builds a new Retrofit and OkHttpClient on each call.
 * getInstance() returns a lazily created singleton that holds no state of its own.
 */
package com.torrator.qingyan.network;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RetrofitUtil {
    private static RetrofitUtil mInstance;

    /**
     * The call is enqueued only when the Single is subscribed. A result arriving after the
     * subscriber disposed is dropped.
     */
    public static <T> Single<T> callToSingle(Call <AMResponseData <T>> call) {
        return Single.create(emitter -> call.enqueue(new AMRetrofitCallback<T>() {
            @Override
            public void failed(int code, String msg) {
                if (!emitter.isDisposed()) {
                    // The message is msg followed directly by code; for example, msg "timeout"
                    // with code 500 gives "timeout500".
                    emitter.onError(new Throwable(msg + code));
                }
            }

            @Override
            public void success(T data) {

                if (!emitter.isDisposed()) {
                    emitter.onSuccess(data);
                }
            }

        }));
    }

    public static RetrofitUtil getInstance() {
        if (null == mInstance) {
            synchronized(RetrofitUtil.class) {
                if (null == mInstance) {
                    mInstance = new RetrofitUtil();
                }
            }
        }
        return mInstance;
    }

    private Retrofit getRetrofit() {
        return RetrofitClient.getClient();
    }

    public static AMApiService getService() {
        return RetrofitUtil.getInstance().getRetrofit().create(AMApiService.class);
    }
    public AMApiService getRetrofitService() {
        return RetrofitUtil.getInstance().getRetrofit().create(AMApiService.class);
    }

    private Retrofit getRetrofit(String baseUrl) {
        return RetrofitClient.getClient(baseUrl);
    }

    public AMApiService getRetrofitService(String baseUrl) {
        return RetrofitUtil.getInstance().getRetrofit(baseUrl).create(AMApiService.class);
    }

}
