// Stand-in for OkGo 3 (com.lzy.okgo), written from this app's callers: one request, sent on the
// OkHttpClient that OkGo holds.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    /** Method, address and body of the request. */
    protected abstract okhttp3.Request.Builder generateRequest();

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    /**
     * Every HTTP answer, whatever its status, goes to callback.convertResponse; what it returns
     * reaches onSuccess, and what it throws (or a network failure after the retries) reaches onError.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request.Builder builder = generateRequest().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(this);
        } else {
            main.post(() -> callback.onStart(this));
        }
        final int retryCount = OkGo.getInstance().getRetryCount();
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries++ < retryCount) {
                    call.clone().enqueue(this);
                } else {
                    deliver(main, callback, Response.error(e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> outcome;
                try {
                    // Unlike OkGo, which sends a 404 or any 5xx answer straight to onError without
                    // calling convertResponse, this stub hands those answers to convertResponse
                    // like any other.
                    outcome = Response.success(callback.convertResponse(raw));
                } catch (Throwable t) {
                    outcome = Response.error(t);
                } finally {
                    raw.close();
                }
                deliver(main, callback, outcome);
            }
        });
    }

    private static <T> void deliver(Handler main, Callback<T> callback, Response<T> outcome) {
        main.post(() -> {
            if (outcome.getException() == null) {
                callback.onSuccess(outcome);
            } else {
                callback.onError(outcome);
            }
            callback.onFinish();
        });
    }
}
