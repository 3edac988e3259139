package com.zenmebex.android.widget;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Loads images asynchronously over one shared OkHttp client.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The callback runs on a background thread.
     */
    public Call asyncRequest(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }

    public void cancelRequest(Call call) {
        call.cancel();
    }
}
