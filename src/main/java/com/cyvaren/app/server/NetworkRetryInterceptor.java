/*
 * OkHttp interceptor that resends the same request right away, with no pause, each time the chain
 * throws IOException, and logs every failed attempt.
 */
package com.cyvaren.app.server;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tries a call up to MAX_TRIES times when it fails with an IOException (no connection, timeout),
 * then gives up with the last failure. An answer of any status is returned as it is.
 */
public class NetworkRetryInterceptor implements Interceptor {

    private static final String TAG = "NetworkRetry";
    private static final int MAX_TRIES = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        for (int attempt = 1; attempt <= MAX_TRIES; attempt++) {
            try {
                // Any response returns at once, 4xx and 5xx included; e.g. timeout, timeout, then
                // 503 gives the 503 on attempt 3.
                return chain.proceed(request);
            } catch (IOException e) {
                failure = e;
                Log.w(TAG, "attempt " + attempt + " of " + MAX_TRIES + " failed for " + request.url() + ": " + e);
            }
        }
        // Reached only after three IOExceptions, so failure holds the last one and is never null.
        throw failure;
    }
}
