/*
 * Application subclass for tests that does what a device would do at process start, then clears
 * what a fresh process would leave unset, before CyvaRenApp.onCreate runs. The order matters.
 * Retrofit's platform is fixed first, then the manifest's providers are started, then static state
 * left by an earlier test in the same JVM is cleared. Only then does the app's own onCreate run.
 */
package com.cyvaren.app;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.cyvaren.app.security.StudentDatabase;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: on a phone the manifest's providers start before
 * the application's onCreate (androidx.startup initialises WorkManager and ProcessLifecycleOwner,
 * Picasso takes its context), and Retrofit finds itself on Android. Host work only; the app's own
 * onCreate then runs unchanged.
 */
public class TestCyvaRenApp extends CyvaRenApp {

    @Override
    public void onCreate() {
        // Must come before anything loads retrofit2.Platform, because its platform is chosen only
        // once per class loader.
        retrofitOnAndroid();
        // The second argument is the authority each provider is registered under.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyvaren.app.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyvaren.app.com.squareup.picasso");
        // Cleared before super.onCreate, so the app stores its context again and reopens its
        // database.
        forgetTheLastStart();
        super.onCreate();
    }

    /**
     * Retrofit picks its platform once, when its Platform class starts, by the VM's name: on a
     * phone (Dalvik) a client built without a callback executor, as Paystack's is, delivers its
     * callbacks on the main thread. The name reads "Dalvik" only while that class starts in this
     * sandbox's class loader (the first test of each sandbox), since OkHttp reads it too.
     */
    private void retrofitOnAndroid() {
        String vmName = System.getProperty("java.vm.name");
        // The VM name is swapped only around the forced initialisation of the class.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // With initialize set to true, the static initialiser runs now, while the VM name
            // reads "Dalvik". If the class was already initialised in this loader, the call
            // changes nothing.
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, even after a failure, so later code sees the real VM name.
            System.setProperty("java.vm.name", vmName);
        }
    }

    /**
     * Each test is a new start of the app's process, but Robolectric runs them in one JVM: what a
     * process start finds empty is emptied here (the application context CyvaRenApp keeps from the
     * first start, the gate database it opened, the progress dialog of the last screen,
     * FileProvider's roots cached from the last test's storage folders).
     */
    private static void forgetTheLastStart() {
        try {
            unset(CyvaRenApp.class.getDeclaredField("appContext"));
            unset(StudentDatabase.class.getDeclaredField("instance"));
            unset(ShowDialog.class.getDeclaredField("progressHUD"));
            // FileProvider keeps its roots in a static map. The map is emptied in place rather
            // than replaced.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void unset(Field staticField) throws IllegalAccessException {
        // setAccessible lets private statics be written. A static final field would still refuse
        // the write, so each field passed here must not be final.
        staticField.setAccessible(true);
        staticField.set(null, null);
    }
}
