/*
 * Pairs a cached thread pool with a main-thread Handler: the HUD is shown, the callback's work
 * runs on a pool thread, and its String result is posted back, with the HUD hidden before
 * onPostExecute sees it.
 */
package com.cyvaren.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.ShowDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a blocking request off the main thread and hands its result back on the main thread, with
 * the progress HUD shown meanwhile when asked.
 */
public class AsyncTools {

    /**
     * Idle threads are reused and new ones are made when all are busy, so calls never queue behind
     * each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface AsyncCallBack {
        /** Runs on a background thread. */
        String doInBackgroundCallback();

        /** Runs on the main thread with what doInBackgroundCallback returned. */
        void onPostExecute(String result);
    }

    public static void apiAsyncProgress(Context context, boolean showProgress, AsyncCallBack callBack) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ShowDialog dialog = new ShowDialog(context);
        // Posted rather than called, so the dialog is touched on the main thread even when the
        // caller is on another one.
        mainHandler.post(() -> dialog.show(showProgress));
        executor.execute(() -> {
            String result = callBack.doInBackgroundCallback();
            mainHandler.post(() -> {
                dialog.hide(showProgress);
                callBack.onPostExecute(result);
            });
        });
    }
}
