// Stand-in for OkGo's GetRequest (com.lzy.okgo.request), not served by any registry: sends the GET with OkHttp.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class GetRequest<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Calls whose callbacks have not run yet. */
    private static final Set<Call> PENDING = new HashSet<>();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    /**
     * cacheKey and cacheMode are stored but never read, so nothing is cached, unlike OkGo.
     */
    private String cacheKey;
    private CacheMode cacheMode;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public GetRequest<T> params(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public GetRequest<T> params(String key, boolean value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public void execute(final Callback<T> callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().tag(tag).build();
        Call pending = OkGo.getInstance().getOkHttpClient().newCall(request);
        synchronized (PENDING) {
            PENDING.add(pending);
        }
        pending.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, new Response<T>(null), false);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, okhttp3.Response response) {
                try (ResponseBody body = response.body()) {
                    deliver(call, callback, new Response<T>((T) body.string()), response.isSuccessful());
                } catch (IOException e) {
                    deliver(call, callback, new Response<T>(null), false);
                }
            }
        });
    }

    public static void cancel(Object tag) {
        synchronized (PENDING) {
            for (Call call : PENDING) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    private static <T> void deliver(final Call call, final Callback<T> callback, final Response<T> response, final boolean success) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    PENDING.remove(call);
                }
                if (call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
