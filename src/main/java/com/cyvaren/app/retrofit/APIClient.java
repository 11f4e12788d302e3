/*
 * Builds, on first request, the single Retrofit instance that every screen and the attendance sync
 * use to create ApiInterface. Later calls return the same instance.
 */
package com.cyvaren.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.CyvaRenApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for {@link ApiInterface}: the portal's API with Gson models, over the app's
 * OkHttpClient. Callbacks are delivered on the main thread, where the screens handle them.
 */
public class APIClient {

    /**
     * ApiInterface's relative endpoint paths resolve against this; Retrofit requires the trailing
     * slash.
     */
    public static final String BASE_URL = "https://portal.example/api/";

    private static Retrofit retrofit;

    /** One client for the process: its connections and threads serve every call. */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Enqueued calls post their callbacks through this handler, so onResponse and
            // onFailure can touch views directly.
            Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(CyvaRenApp.getInstance().getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build();
        }
        return retrofit;
    }
}
