/*
 * Turns a parameter map into the form fields of a POST to the device server, then relays the
 * xUtils outcome to a ResponseCallback: the body text on success, or the exception message on
 * error.
 */
package com.qi.wyt.wechatvideo.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/** Posts a form to a service of the device server; the answer comes back on the main thread. */
public final class HttpRequest {
    private static final String SERVER = "http://www.device-server.example/WeChatCatWeb/service/";

    public interface ResponseCallback<T> {
        void onResponse(T response);

        void onError(String... message);
    }

    public static void sendRequest(Object tag, String service, Map<String, Object> params, final ResponseCallback<String> callback) {
        RequestParams request = new RequestParams(SERVER + service);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns each value into text, so a null value is sent as the word null
            // and a number as its decimal text.
            request.addBodyParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A null exception message arrives as the text null.
                callback.onError(String.valueOf(ex.getMessage()));
            }

            // A cancelled request reaches neither callback method.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
