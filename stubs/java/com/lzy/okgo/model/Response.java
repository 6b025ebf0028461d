// Stand-in for OkGo's Response (com.lzy.okgo.model), not served by any registry.
package com.lzy.okgo.model;

public final class Response<T> {

    /**
     * Holds only the body; OkGo's Response also carries code and exception.
     */
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
