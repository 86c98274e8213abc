package com.mellador.a.a;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Callback of a request. A 2xx answer goes to onResponse; an I/O error or another status sends
 * the request again while retryCount allows, then calls onFail. Callbacks run on OkHttp's threads.
 */
public abstract class i<T> {
    private int retryCount;
    private HttpRequest request;

    /**
     * No caller shows what the flag switches, so it has no effect.
     */
    public i(boolean flag) {
    }

    public void setRequestParams(HttpRequest request) {
        this.request = request;
    }

    public abstract void onSuccess(HttpResponse<T> response);

    public abstract void onFail(HttpError<T> response);

    /**
     * Parses {"data": {...}} into HttpResponse of this class's type argument; onFail when the body
     * can't be parsed or has no data.
     */
    public void onResponse(String content) {
        HttpResponse<T> response = null;
        try {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            response = new Gson().fromJson(content, TypeToken.getParameterized(HttpResponse.class, type).getType());
        } catch (RuntimeException ignored) {
        }
        if (response == null || response.data == null) {
            onFail(new HttpError<T>());
        } else {
            onSuccess(response);
        }
    }

    void send(final OkHttpClient client) {
        client.newCall(request.toOkHttpRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                retry(client);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String content = null;
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        content = answer.body().string();
                    }
                } catch (IOException ignored) {
                }
                if (content == null) {
                    retry(client);
                } else {
                    i.this.onResponse(content);
                }
            }
        });
    }

    private void retry(OkHttpClient client) {
        if (retryCount > 0) {
            retryCount--;
            send(client);
        } else {
            onFail(new HttpError<T>());
        }
    }
}
