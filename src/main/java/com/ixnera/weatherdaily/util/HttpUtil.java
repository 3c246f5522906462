package com.ixnera.weatherdaily.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Asynchronous GET; OkHttp calls the callback on its own thread.
     */
    public static void sendOKHttpRequest(String address, Callback callback) {
        Request request = new Request.Builder().url(address).build();
        client.newCall(request).enqueue(callback);
    }
}
