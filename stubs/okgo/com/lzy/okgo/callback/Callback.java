// Stand-in for OkGo 3 (com.lzy.okgo), written from this app's callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** convertResponse runs on OkHttp's thread; the others run on the main thread. */
public interface Callback<T> {
    void onStart(Request<T, ?> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
