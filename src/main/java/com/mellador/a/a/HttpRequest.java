/*
 * Describes one HTTP request and turns it into an OkHttp Request when it is sent. A Builder
 * collects the method, url and params; newCall hands an HttpCall a builder derived from the static
 * client, and the i callback later calls toOkHttpRequest for each send, so a retried request is
 * rebuilt from the same fields. GET sends only the url; POST adds the params as a form body.
 */
package com.mellador.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * An HTTP request: GET sends the url, POST sends the params as a form.
 */
public class HttpRequest {
    public enum Method {
        GET, POST
    }

    /**
     * The client that every call starts from; each call adds its own timeouts.
     */
    static OkHttpClient client = new OkHttpClient();

    private final Method method;
    private final String url;
    private final Map<String, String> params;

    private HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        // The map is the builder's own instance, not a copy, so a param added to the builder after
        // build() also reaches this request.
        params = builder.params;
    }

    public HttpCall newCall() {
        // newBuilder starts from the shared client's settings, such as its interceptors, so
        // timeouts set on the HttpCall stay with that call and leave the static client unchanged.
        return new HttpCall(client.newBuilder());
    }

    Request toOkHttpRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == Method.POST) {
            FormBody.Builder form = new FormBody.Builder();
            // The LinkedHashMap keeps insertion order, so param("a","1") then param("b","2") gives
            // the body a=1&b=2.
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    public static class Builder {
        private final Method method;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(Method method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder param(String name, String value) {
            // Putting a name a second time replaces its value but keeps its first position in the
            // form.
            params.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
