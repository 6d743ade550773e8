/*
 * Converts a Retrofit response body to T by reading it fully into a String, logging it, then
 * parsing it with a lenient Gson JsonReader through the given TypeAdapter. Bodies typed
 * text/event-stream skip JSON parsing: one starting with the message-frame prefix is returned as
 * the raw String, and any other yields null. The body is closed after conversion whether parsing
 * succeeds or throws.
 */
package com.torrator.qingyan.network.gsonconvert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import logging.Logger2;

import retrofit2.Converter;

final class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "CustomGsonResponseBodyConverter";

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() loads the whole body into memory, so the text can be both logged and parsed.
        String response = value.string();

        // The full body text is logged at debug level for every response.
        Logger2.debug(TAG, "convert: " + response);

        MediaType mediaType = value.contentType();
        // With no Content-Type, or "application/json" with no charset, this gives UTF-8;
        // "text/plain; charset=GBK" gives GBK. The text is re-encoded with that charset and
        // decoded back through the reader below.
        Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        InputStream inputStream = new ByteArrayInputStream(response.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        // Everything runs inside try so that every exit closes the body: both SSE returns, adapter
        // success, or a parse exception. The SSE cast to T is unchecked, so the caller's declared
        // type must be String to use that value.
        try {
            // Matches on type and subtype only, so charset and spacing variants take this branch.
            if (mediaType != null && "text".equalsIgnoreCase(mediaType.type())
                    && "event-stream".equalsIgnoreCase(mediaType.subtype())) {
                // 处理Server-Sent Event数据格式
                // 如果response字段以"event:message\ndata: "开头，这是一个SSE数据帧
                if (response.startsWith("event:message\ndata: ")) {
                    // 直接返回response字符串
                    return (T) response;
                } else {
                    // 不符合SSE格式，返回null
                    Logger2.debug(TAG, "Invalid Server-Sent Event format");
                    // Any event-stream body lacking the exact prefix, for example one starting
                    // with "data: " alone, yields null instead of reaching the JSON adapter.
                    return null;
                }
            }
            // Lenient mode accepts input that strict parsing rejects, such as unquoted names,
            // single-quoted strings or a top-level primitive.
            jsonReader.setLenient(true);
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
