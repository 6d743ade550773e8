/*
 * Downloads a URL into a file asynchronously with OkHttp and reports through the caller's OkHttp
 * Callback. Transport errors and non-2xx responses go to onFailure; a successful body is streamed
 * into destFileDir/destFileName, and then onResponse gets that same response.
 */
package com.torrator.qingyan.network;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class FileDownloader {

    // Function to download a file from a URL to a specified directory
    public static void downloadFile(String fileUrl, String destFileDir, String destFileName, Callback callback) {
        // A new client is built for every call.
        OkHttpClient client = OkHttp3Instrumentation.build(new OkHttpClient.Builder());

        Request request = new Request.Builder()
                .url(fileUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means codes 200 to 299; the response is closed before being wrapped
                // in the IOException.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(call, new IOException("Failed to download file: " + response));
                    return;
                }

                InputStream inputStream = response.body().byteStream();

                // Create destination directory if it doesn't exist
                File destDir = new File(destFileDir);
                if (!destDir.exists()) {
                    // The mkdirs result is not checked; an IOException from opening or writing the
                    // file propagates out of onResponse instead of reaching callback.onFailure.
                    destDir.mkdirs();
                }

                File file = new File(destDir, destFileName);
                try {
                    // An existing file of that name is overwritten.
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[2048]; // Buffer to store data
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }

                // The body has been read and its stream closed, so the caller cannot read it
                // again.
                callback.onResponse(call, response);
            }
        });
    }
}
