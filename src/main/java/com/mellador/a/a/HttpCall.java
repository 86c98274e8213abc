package com.mellador.a.a;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One call of a request, with its timeouts in milliseconds. enqueue sends the callback's request
 * asynchronously.
 */
public class HttpCall {
    private final OkHttpClient.Builder builder;

    HttpCall(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    public HttpCall connectTimeout(long timeout) {
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpCall readTimeout(long timeout) {
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpCall writeTimeout(long timeout) {
        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public void enqueue(i<?> callback) {
        callback.send(builder.build());
    }
}
