// Stand-in for OkGo's HttpLoggingInterceptor (com.lzy.okgo.interceptor), not served by any registry: an OkHttp interceptor logging to android.util.Log.
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    /**
     * Only NONE and BODY here; OkGo also has BASIC and HEADERS.
     */
    public enum Level {
        NONE, BODY
    }

    private static final long MAX_PEEK = 1024L * 1024L;

    private final String tag;
    private volatile Level printLevel = Level.NONE;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        this.printLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        // BODY logs no headers here, unlike OkGo's.
        Log.d(tag, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(tag, "<-- " + response.code() + " " + response.message() + " " + response.request().url());
        if (response.body() != null) {
            Log.d(tag, response.peekBody(MAX_PEEK).string());
        }
        return response;
    }
}
