/*
 * Writes each call to logcat at debug level: the request line, headers and body, then the status,
 * time taken, headers and body of the response. With no level set, the call passes straight
 * through, so nothing is logged until setLevel is called.
 */
package com.cyvaren.app.tools;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its response to logcat, with their headers and bodies, once the level
 * BODY is set.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        BODY
    }

    private static final String TAG = "OkHttp";
    private static final long MAX_BODY = 64 * 1024;

    /**
     * volatile, so a level set on one thread is seen by calls running on OkHttp's other threads.
     */
    private volatile Level level;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == null) {
            return chain.proceed(request);
        }

        Log.d(TAG, "--> " + request.method() + " " + request.url());
        logHeaders(request.headers());
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // Bodies over 64 KiB are only sized; an unknown length reads as -1 and so is written
            // out in full.
            if (requestBody.contentLength() > MAX_BODY) {
                Log.d(TAG, "(" + requestBody.contentLength() + "-byte body omitted)");
            } else {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Log.d(TAG, buffer.readUtf8());
            }
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            // Rethrown after logging, so the caller still sees the failure.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());
        if (response.body() != null) {
            // peekBody copies at most 64 KiB without consuming the body, so the caller can still
            // read the whole response.
            Log.d(TAG, response.peekBody(MAX_BODY).string());
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }
}
