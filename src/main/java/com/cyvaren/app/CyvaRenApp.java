/*
 * Bootstraps the whole app process and gives the rest of the code shared services. On creation it
 * starts an asynchronous network-time fetch, schedules periodic attendance work, initializes the
 * Paystack SDK, seeds preferences on first launch and hooks activity callbacks. A count of started
 * activities decides when the "psam" flag is set through a hidden system method. Process
 * foreground and background events are sent on RxBus, and coming to the foreground also runs an
 * attendance sync. Other code gets a configured OkHttp client and network-corrected time from
 * here, falling back to the device clock until the time fetch succeeds.
 */
package com.cyvaren.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import co.paystack.android.PaystackSdk;

import com.cyvaren.app.security.AttendanceSync;
import com.cyvaren.app.security.AttendanceWorker;
import com.cyvaren.app.server.NetworkRetryInterceptor;
import com.cyvaren.app.tools.HttpLoggingInterceptor;
import com.cyvaren.app.tools.MyEventListener;
import com.cyvaren.app.truetime.RxBus;
import com.cyvaren.app.truetime.TrueTimeRx;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Application-wide methods and variables
 */

public class CyvaRenApp extends Application implements LifecycleObserver {

    private static final String TAG = "appdev";
    /**
     * Assigned in onCreate and read through getInstance and get.
     */
    private static CyvaRenApp sInstance;
    /**
     * Static and set only once, in onCreate, so get() returns null before then.
     */
    private static Context appContext;
    private OkHttpClient httpClient;
    /**
     * Stays false until the TrueTime observer's onSuccess runs on the main thread; while false,
     * the time methods use the device clock.
     */
    private boolean isTrueTimeInitialized;
    /**
     * 1000 * 60 * 1 = 60000 ms, the largest clock drift isTimeGapExist tolerates.
     */
    private long TIME_MAX_DIFFINMILI = 1000 * 60 * 1; //1 minute

    /**
     * Interval in minutes given to the periodic attendance request.
     */
    private static int SYNC_INTERVAL_IN_MINUTES = 15;


    /**
     * Changed only through setCurrentActivity; the lifecycle callbacks in this class never update
     * it.
     */
    private Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Routes process-wide ON_START and ON_STOP to the annotated appEnterForeground and
        // appEnterBackground methods.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        
        MultiDex.install(this);

        // Returns immediately; getTrueTime and getTimeDiffInMili keep using device time until the
        // fetch completes.
        initRxTrueTime();
        scheduleAttendance();
        PaystackSdk.initialize(getApplicationContext());

        // From here on getInstance returns this framework-created object.
        sInstance = this;

        SharedPreferences mPrefs = getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        // The key is absent on a fresh install, so the default true runs the seeding block; it
        // writes "first" as false in the same commit, so it runs once.
        boolean firstStart = mPrefs.getBoolean("first", true);

        if (firstStart) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("CHECKBIT", "0");
            editor.putString("BAUDRATE", "38400");
            editor.putString("DEVICE", "/dev/ttyMT1");
            editor.putBoolean("CLEAR", false);
            editor.putBoolean("first", false);
            // commit writes synchronously, so the defaults are stored before onCreate continues.
            editor.commit();
        }

        initBackgroundCallBack();

        if (appContext == null) {
            appContext = getApplicationContext();
        }
    }

    public static final String APP_SP_NAME = "com.hytera.atsender_preferences";
    private static Method Enablefingerpint;
    /**
     * Activities started but not yet stopped; raised in onActivityStarted and lowered in
     * onActivityStopped.
     */
    private int appCount;

    private void initBackgroundCallBack() {


        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
                // Runs on every activity start, so moving from one activity to another sets the
                // flag to true again.
                mSetfingerpint("psam", true);
            }

            @Override
            public void onActivityResumed(Activity activity) {


            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("tsh", "PSAM----onActivityPaused");

            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only that
                // last stop sets the flag to false.
                if (appCount == 0) {
                    Log.d("tsh", "PSAM----onActivityStopped--false");
                    mSetfingerpint("psam", false);
                }
                Log.d("tsh", "PSAM----onActivityStopped");

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("tsh", "PSAM----onActivityDestroyed");
            }
        });
    }

    // Invokes the hidden SystemProperties.EnableFingerpint method via reflection
    private void mSetfingerpint(String sName, boolean bmode) {
        try {
            // The looked-up Method is cached in a static field so reflection runs once per
            // process; if lookup throws, the field stays null and the next call tries again.
            if (Enablefingerpint == null) {
                Enablefingerpint = Class.forName("android.os.SystemProperties")
                        .getMethod("EnableFingerpint", String.class, boolean.class);

            }
            // The method is static, so the receiver is null; any failure in lookup or call is only
            // logged, so devices without it just skip the flag.
            Enablefingerpint.invoke(null, sName, bmode);
        } catch (Exception ex) {
            Log.d("tsh", "PSAM----mSetfingerpint--error" + ex);
        }
    }


    private Context getContext() {
        return appContext;
    }

    /**
     * Goes through getInstance, but since appContext is static it returns whatever onCreate
     * stored.
     */
    public static Context get() {
        return getInstance().getContext();
    }

    /**
     * Return single instance of CyvaRenApp class
     *
     * @return CyvaRenApp
     */
    public static CyvaRenApp getInstance() {
        // Called before onCreate sets sInstance, this constructs a new object instead of returning
        // the framework's one.
        if (sInstance == null) {
            sInstance = new CyvaRenApp();
        }

        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so secondary dex files are loaded before any
        // other startup code.
        MultiDex.install(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void appEnterForeground() {
        // Subscribers to RxBus receive the lifecycle event; every return to the foreground then
        // builds a fresh AttendanceSync and syncs.
        RxBus.getInstance().send(Lifecycle.Event.ON_START);
        AttendanceSync attendanceSync = new AttendanceSync(this);
        attendanceSync.syncAttendance();
        
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void appEnterBackground() {

        RxBus.getInstance().send(Lifecycle.Event.ON_STOP);

    }

    /**
     * Builds a new client on each call and overwrites httpClient, so callers holding an older
     * client keep that one.
     */
    public OkHttpClient getHttpClient() {
        try {
            // Lets Play services update the security provider; both failures are only printed and
            // the client is still built.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Use the platform's default trust manager so server certificates are validated
        TrustManager[] trustManagers = null;
        SSLContext sslContext = null;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        // Create an ssl socket factory with the default trust manager
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies, not only headers.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        NetworkRetryInterceptor retryInterceptor = new NetworkRetryInterceptor();

        // The logging interceptor is added before the retry interceptor, so they run in that
        // order; connect, write and read time out after 50, 20 and 40 seconds.
        httpClient = new OkHttpClient().newBuilder()
                .eventListener(new MyEventListener())
                .sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0])
                .addInterceptor(interceptor)
                .addInterceptor(retryInterceptor)
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS).build();

        return httpClient;
    }

    private void initRxTrueTime() {
        // Queries time.google.com with a 30-second timeout and up to 100 retries on an io thread,
        // delivering the result on the main thread; the returned observer is not kept.
        DisposableSingleObserver<Date> observer = TrueTimeRx.build()
                .withConnectionTimeout(30_000)
                .withRetryCount(100)
                .withLoggingEnabled(true)
                .initializeRx("time.google.com")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Date>() {
                    @Override
                    public void onSuccess(Date trueTime) {
                        isTrueTimeInitialized = true;
                        // Publishes the fetched Date on RxBus so listeners know network time is
                        // ready.
                        RxBus.getInstance().send(trueTime);
                        Log.d("TRUE TIME", "Success initialized TrueTime :" + trueTime.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TRUE TIME", "something went wrong when trying to initializeRx TrueTime", e);
                    }
                });
    }

    public boolean isTimeGapExist() {
        // Example: network 12:00:00, device 11:58:30 gives 90000 ms, above 60000, so true; before
        // initialization it is always false.
        if (isTrueTimeInitialized && Math.abs(getTimeDiffInMili()) > TIME_MAX_DIFFINMILI) {
            return true;
        } else {
            return false;
        }
    }

    public long getTimeDiffInMili() {
        if (isTrueTimeInitialized) {
            Date now = TrueTimeRx.now();
            Date mDate = new Date();
            // Positive when the device clock is behind network time, negative when ahead.
            long timeDiff = (now.getTime() - mDate.getTime());
            return  timeDiff;
        } else {
            return 0;
        }
    }

    public Date getTrueTime() {
        if (isTrueTimeInitialized) {
            Date now = TrueTimeRx.now();
            return now;
        } else {
            // Device clock fallback until TrueTime has succeeded.
            return new Date();
        }
    }

    private void scheduleAttendance() {

        // The worker only runs while some network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest attendanceWork =
                new PeriodicWorkRequest.Builder(AttendanceWorker.class, SYNC_INTERVAL_IN_MINUTES, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .build();

        // With KEEP, an already enqueued "attendance_worker" stays as it is, so calling this on
        // every launch does not restart its 15-minute schedule.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "attendance_worker",
                ExistingPeriodicWorkPolicy.KEEP,
                attendanceWork
        );
    }


    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }
}
