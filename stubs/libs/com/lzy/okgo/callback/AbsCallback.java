/*
 * Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback). All on... methods run on the
 * main thread; convertResponse runs on the background thread and turns a 2xx answer into the body.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.net.HttpURLConnection;

public abstract class AbsCallback<T> {
    public abstract void onSuccess(Response<T> response);

    /** Connection failure, non-2xx status or a failure while reading the body (response.getException()). */
    public void onError(Response<T> response) {}

    /** After onSuccess or onError. */
    public void onFinish() {}

    /** Download progress of a FileCallback. */
    public void downloadProgress(Progress progress) {}

    /** Reads the body of a successful answer (background thread). */
    public abstract T convertResponse(HttpURLConnection connection) throws Exception;
}
