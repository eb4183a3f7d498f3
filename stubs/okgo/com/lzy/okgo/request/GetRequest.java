// Stand-in for OkGo 3 (com.lzy.okgo), written from this app's callers: a GET whose params go
// into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        super(url);
    }

    public GetRequest<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        HttpUrl.Builder address = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            address.addQueryParameter(param.getKey(), param.getValue());
        }
        return new okhttp3.Request.Builder().url(address.build()).get();
    }
}
