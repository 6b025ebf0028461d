// Stand-in for OkGo's Response (com.lzy.okgo.model), not served by any registry.
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
