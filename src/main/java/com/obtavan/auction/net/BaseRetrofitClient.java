/*
 * Builds one OkHttp client and one Retrofit instance on first use, and keeps a map of in-flight
 * calls keyed by response model class. createService calls createRetrofit, which calls
 * initHttpClient, so nothing is built until the first service is requested. The client caches
 * responses on disk and, while offline, rewrites each request to read only from that cache. The
 * cancel and query methods work on the map; ApiCallback removes entries when a call completes, not
 * this class.
 */
package com.obtavan.auction.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.common.log.AppLogger;

public class BaseRetrofitClient {

    private OkHttpClient httpClient;

    private Retrofit retrofit;

    /**
     * Holds at most one call per model class, because a put for the same class replaces the older
     * call.
     */
    public Map<Class<?>, Call<?>> pendingCalls = new HashMap<> ();

    private void initHttpClient () {
        // getExternalCacheDir returns null when storage is unavailable; the internal cache dir is
        // used then.
        File cacheDir = CustomApplication.getContext ().getExternalCacheDir ();
        File file = new File (cacheDir != null ? cacheDir : CustomApplication.getContext ().getCacheDir (), "response");
        // Keeps up to 10 * 1024 * 1024 = 10,485,760 bytes of responses in the response folder.
        Cache cache = new Cache (file, 10 * 1024 * 1024);

        Interceptor offlineInterceptor = new Interceptor () {

            @Override
            public Response intercept (Chain chain) throws IOException {
                Request request = chain.request ();
                AppLogger.e ("request address = " + request.url ().scheme ()
                        + "://" + request.url ().host () + request.url ().encodedPath ());
                AppLogger.e ("query params = " + request.url ().encodedQuery ());
                if (!NetworkUtil.isNetworkAvailable (CustomApplication.getContext ())) {
                    // While offline, the request may use a cached response up to 30 days
                    // (2,592,000 seconds) stale; with nothing cached, OkHttp answers 504, which
                    // reaches ApiCallback as a null body.
                    CacheControl cacheControl = new CacheControl.Builder ()
                            .onlyIfCached ()
                            .maxStale (30 * 24 * 60 * 60, TimeUnit.SECONDS)
                            .build ();
                    request = request.newBuilder ()
                            .cacheControl (cacheControl)
                            .build ();
                    AppLogger.e ("当前网络不可用");
                }
                return chain.proceed (request);
            }
        };

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor ();
        loggingInterceptor.setLevel (HttpLoggingInterceptor.Level.BASIC);

        // The offline interceptor is an application interceptor, so it runs before the cache lookup.
        // BASIC logging prints the request and response lines only.
        httpClient = new OkHttpClient.Builder ()
                .retryOnConnectionFailure (true)
                .addInterceptor (offlineInterceptor)
                .addInterceptor (loggingInterceptor)
                .connectTimeout (15, TimeUnit.SECONDS)
                .readTimeout (15, TimeUnit.SECONDS)
                .cache (cache)
                .build ();
    }

    /**
     * Cancelling does not remove the entry; ApiCallback removes it when the cancelled call's
     * callback runs, and that callback reports nothing.
     */
    public final void cancelCall (Class<?> modelClass) {
        if (pendingCalls == null || pendingCalls.size () == 0) return;
        Call<?> call = pendingCalls.get (modelClass);
        if (call != null) {
            call.cancel ();
        }
    }

    public final void cancelAll () {
        if (pendingCalls == null || pendingCalls.size () == 0) return;
        Set<Class<?>> modelClasses = pendingCalls.keySet ();
        for (Class<?> clazz : modelClasses) {
            Call<?> call = pendingCalls.get (clazz);
            if (call != null) {
                call.cancel ();
            }
        }
    }

    /**
     * Returns true from enqueue until completion removes the entry, including while a cancelled
     * call is still waiting for its callback.
     */
    public final boolean hasPendingCall (Class<?> clazz) {
        if (pendingCalls == null || pendingCalls.size () == 0) return false;
        Call<?> call = pendingCalls.get (clazz);
        return call != null;
    }

    /**
     * The url is used only when the instance is first built; later calls return the same Retrofit
     * whatever url they pass.
     */
    private Retrofit createRetrofit (String url) {
        if (retrofit == null) {
            if (httpClient == null) {
                initHttpClient ();
            }
            // Lenient Gson accepts some malformed JSON instead of throwing; real syntax errors
            // still reach ApiCallback as JsonSyntaxException.
            Gson gson = new GsonBuilder ().setLenient ().create ();
            retrofit = new Retrofit.Builder ()
                    .baseUrl (url)
                    .addConverterFactory (GsonConverterFactory.create (gson))
                    .client (httpClient)
                    .build ();
        }
        return retrofit;
    }

    public <T> T createService (final Class<T> service, String url) {
        if (retrofit == null) {
            retrofit = createRetrofit (url);
        }
        return retrofit.create (service);
    }
}
