// Stand-in for the vendor SDK's GET helper: an asynchronous OkHttp GET; the callback runs on OkHttp's thread.
package com.welvarex.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LFGetRequestUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void getRequest(String url, final LFNetRequestCallback cb) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            cb.failed(-1, "bad url: " + url);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.failed(-1, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        cb.completed(response.body().string());
                    } else {
                        cb.failed(response.code(), response.message());
                    }
                } catch (Exception e) {
                    // e.g. a body that is not the expected JSON
                    cb.failed(-1, String.valueOf(e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
