// Stand-in for OkGo's Callback (com.lzy.okgo.callback), not served by any registry.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /**
     * OkGo's Callback also has onStart, onFinish and progress hooks.
     */
    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
