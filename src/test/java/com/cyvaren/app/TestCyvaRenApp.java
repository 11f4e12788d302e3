package com.cyvaren.app;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: on a phone the manifest's providers start before
 * the application's onCreate (androidx.startup initialises WorkManager and ProcessLifecycleOwner,
 * Picasso takes its context). Host work only; the app's own onCreate then runs unchanged.
 */
public class TestCyvaRenApp extends CyvaRenApp {

    @Override
    public void onCreate() {
        // each test is a new application in the same JVM, where a phone starts a new process:
        // the app's static context starts unset, as in a new process, and so do FileProvider's
        // roots (cached from the last test's storage folders)
        try {
            Field appContext = CyvaRenApp.class.getDeclaredField("appContext");
            appContext.setAccessible(true);
            appContext.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyvaren.app.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyvaren.app.com.squareup.picasso");
        super.onCreate();
    }
}
