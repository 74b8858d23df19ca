/*
 * Turns a Retrofit callback into a ResultCallback and keeps the shared pending-call map up to
 * date. Each completion first removes its own entry, then drops cancelled calls without reporting
 * them, then reports a non-null body as success and anything else as an error.
 */
package com.obtavan.auction.net;

import android.support.annotation.NonNull;

import com.google.gson.JsonSyntaxException;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.common.log.AppLogger;

public class ApiCallback<T> implements Callback<T> {

    /**
     * Shared map owned by the request client, keyed by model class, so only the newest call of
     * each class has an entry.
     */
    private Map<Class<?>, Call<?>> calls;

    private Class<?> modelClass;

    private ResultCallback<T> callback;

    public ApiCallback (Map<Class<?>, Call<?>> calls, Class<?> modelClass, ResultCallback<T> callback) {
        this.calls = calls;
        this.modelClass = modelClass;
        this.callback = callback;
    }

    @Override
    public void onResponse (@NonNull Call<T> call, @NonNull Response<T> response) {
        if (calls != null && calls.get (modelClass) == call) {
            // Removal happens first, so cancelled calls are also cleared from tracking. A newer
            // call of the same class keeps its entry.
            calls.remove (modelClass);
        }

        if (call.isCanceled ()) return;

        if (callback == null) return;

        // Retrofit leaves the body null for non-2xx responses, so HTTP errors reach this branch
        // and are reported as a generic server error.
        if (response != null && response.body () != null) {
            callback.onSuccess (response.body ());
        } else {
            AppLogger.e ("服务器异常");
            callback.onError (new Exception ("服务器异常"));
        }
    }

    @Override
    public void onFailure (@NonNull Call<T> call, Throwable t) {
        if (calls != null && calls.get (modelClass) == call) {
            calls.remove (modelClass);
        }

        if (call.isCanceled ()) return;

        if (callback == null) return;

        AppLogger.e ("t = " + t);
        // Gson parse failures arrive as JsonSyntaxException and are replaced with a fixed
        // parse-error message; other throwables are passed on unchanged.
        if (t instanceof JsonSyntaxException) {
            AppLogger.e ("数据解析异常");
            callback.onError (new Exception ("数据解析异常"));
        } else {
            callback.onError (t);
        }
    }
}
