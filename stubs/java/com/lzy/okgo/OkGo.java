// Stand-in for OkGo (com.lzy.okgo), not served by any registry: a small working replacement over OkHttp.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public final class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    /** Cancels the requests sent with this tag whose callbacks have not run yet; those callbacks are not called. */
    public void cancelTag(Object tag) {
        GetRequest.cancel(tag);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
