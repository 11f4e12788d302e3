/*
 * Receives OkHttp's call events and logs three of them: start with method and URL, end with the
 * URL, and failure at warning level with the exception; the other events keep EventListener's
 * empty defaults.
 */
package com.cyvaren.app.tools;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs when each HTTP call starts, ends or fails.
 */
public class MyEventListener extends EventListener {

    private static final String TAG = "HttpCall";

    @Override
    public void callStart(Call call) {
        Log.d(TAG, "start " + call.request().method() + " " + call.request().url());
    }

    @Override
    public void callEnd(Call call) {
        Log.d(TAG, "end " + call.request().url());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        Log.w(TAG, "failed " + call.request().url() + ": " + ioe);
    }
}
