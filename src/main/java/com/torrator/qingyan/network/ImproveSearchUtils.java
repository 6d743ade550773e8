/*
 * Debounced search pipeline kept in static state and built once when the class loads. search()
 * pushes the text into a PublishSubject and stores the caller's callback; the stream waits for 300
 * ms without new input, posts the text and user id as JSON, and through switchMap drops the
 * response of any query that a newer one replaced. Each returned doc gets a fresh id and paired
 * conditions, non-empty titles are collected, and the result goes on the main thread to whichever
 * callback is current. After dispose() the stream is gone and search() emits into nothing.
 */
package com.torrator.qingyan.network;

import android.text.TextUtils;

import com.torrator.qingyan.bean.texthint.Condition;
import com.torrator.qingyan.bean.texthint.ImProveData;
import com.torrator.qingyan.network.gsonconvert.CustomGsonConverterFactory;

import app.util.AppConfig;
import app.util.CollectionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class ImproveSearchUtils {
    public static final String TAG = "ImproveSearchUtils";

    /**
     * Only one callback exists: each search overwrites it, so a reply goes to the latest caller,
     * and it stays referenced after delivery.
     */
    public static AMRetrofitCallback<ImProveData> mRetrofitCallback;
    private static final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private static final PublishSubject<String> publishSubject = PublishSubject.create();
    public static final AMApiService apiService;
    static {
        // The base URL is chosen once, at class load; changing the environment later has no effect
        // here. A server set on the environment page serves this search too.
        String baseUrl = AppConfig.getInstance().isCustomHostEnabled() ? AppConfig.getInstance().apiHost
                : AppConfig.getInstance().isTestEnv() ? "https://test.service.example" : "https://api.service.example/app/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(RetrofitClient.getOkHttpClient())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();

        apiService =  retrofit.create(AMApiService.class);


        // Example: typing "a", "ab", "abc" less than 300 ms apart sends one request, for "abc"; if
        // "abcd" then settles while that request is in flight, the "abc" response is discarded.
        compositeDisposable.add(
                publishSubject
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .switchMap(query -> {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("_id", AppConfig.getInstance().getUserId());
                                json.put("prompt", query);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MediaType mediaType = MediaType.get("application/json");
                            RequestBody body = RequestBody.create(json.toString(), mediaType);

                            return apiService.search(body)
                                    .onErrorResumeNext(e -> {
                                        Logger2.logWithTag(TAG, "search request error: " + e);
                                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                            if (mRetrofitCallback != null) {
                                                mRetrofitCallback.failed(-999, "");
                                            }
                                        });
                                        return Observable.empty();
                                    });
                        })
                        .map(data -> {
                            if (data == null) {
                                return null;
                            }
                            // 改善提问
                            ImProveData improveData = data.result;
                            // With no payload, or below with no docs, the response passes through
                            // unchanged.
                            if (improveData == null) {
                                return data;
                            }

                            Logger2.print(TAG + " before improve data:" + improveData.toString());

                            List<ImProveData.DocBean> documents = improveData.getDoc();
                            if (CollectionUtils.isEmpty(documents)) {
                                return data;
                            }

                            List<String> titles = new ArrayList<>();
                            // Null docs are skipped and only non-empty titles are kept; e.g. docs
                            // titled "x", null and "" give titles ["x"], while both non-null docs
                            // get conditions.
                            for (ImProveData.DocBean doc : documents) {
                                if (doc == null) {
                                    continue;
                                }
                                doc.setConditionList(getConditions(doc));

                                if (!TextUtils.isEmpty(doc.getTitle())) {
                                    titles.add(doc.getTitle());
                                }
                            }
                            improveData.setTitles(titles);
                            Logger2.print(TAG + " after improve data:" + improveData.toString());
                            return data;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<AMResponseData<ImProveData>>() {
                            @Override
                            public void onNext(AMResponseData<ImProveData> data) {
                                Logger2.logWithTag(TAG, "onNext: " + data + ", thread:" + Thread.currentThread().getName());

                                if (mRetrofitCallback != null) {
                                    // Success here needs the message to be exactly "success";
                                    // unlike AMRetrofitCallback, status 0 alone does not count.
                                    if (data != null && "success".equals(data.message)) {
                                        mRetrofitCallback.success(data.result);
                                    } else {
                                        mRetrofitCallback.failed(-999, "");
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger2.logWithTag(TAG, "onError: " + e.toString() + ", thread:" + Thread.currentThread().getName());

                                // After dispose() no failure is reported.
                                if (isDisposed()) {
                                    Logger2.print(TAG + " failed to onError, because isDisposed is true");
                                    return;
                                }
                                if (mRetrofitCallback != null) {
                                    mRetrofitCallback.failed(-999, ""); // 通知失败
                                }
                            }

                            @Override
                            public void onComplete() {
                                Logger2.logWithTag(TAG, "onComplete: " + ", thread:" + Thread.currentThread().getName());
                            }
                        })
        );
    }

    /**
     * clear() disposes the subscription made in the static block; nothing rebuilds it, so searches
     * stop producing results for the rest of the process.
     */
    public static void dispose() {
        compositeDisposable.clear();
    }

    /**
     * Pairs condition[i] with condition_text[i] by index, up to the shorter list; a missing list
     * gives no conditions. Also gives the doc a new id.
     */
    private static List<Condition> getConditions(ImProveData.DocBean doc) {
        // The random id differs on every response, as does each Condition's own id; e.g. three
        // conditions and two texts give two Conditions.
        doc.setId(UUID.randomUUID().toString());

        List<Condition> conditions  = new ArrayList<>();
            List<String> list = doc.getCondition();
            List<String> texts = doc.getCondition_text();
            if (list == null || texts == null) {
                return conditions;
            }
            for (int i = 0; i < Math.min(list.size(), texts.size()); i++) {
                Condition condition = new Condition(UUID.randomUUID().toString(), list.get(i), texts.get(i));
                conditions.add(condition);
            }
            return conditions;
    }

    /**
     * The callback is stored after emitting, but the 300 ms debounce puts it in place before any
     * result for this input arrives.
     */
    public static void search(String input, AMRetrofitCallback<ImProveData> listener) {
        publishSubject.onNext(input);
        mRetrofitCallback = listener;
    }


}
