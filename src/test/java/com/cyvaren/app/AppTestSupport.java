package com.cyvaren.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;
import android.widget.Spinner;

import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.portal.Portal;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: the portal stand-in, and waiting for the app's answers on the main thread. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The portal stand-in, running, with its seed data; the Firebase tree empty, as the portal's is. */
    public static Portal portal() {
        FirebaseDatabase.reset();
        try {
            return Portal.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login screen as a user types it, and waits until the user is stored. */
    public static void logIn(String type, String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(activity, type, name, password);
        SharedPreferenceManager preferences = new SharedPreferenceManager(activity);
        idleUntil(() -> preferences.getUserInfo().getData() != null);
        // the home the login asked for is not started here: the test opens its own screen
        Intent home;
        do {
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (home != null);
    }

    /** Picks the user type, types the user name and password and taps Login. */
    public static void typeLogin(LoginActivity activity, String type, String name, String password) {
        Spinner types = activity.findViewById(R.id.user_type_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equalsIgnoreCase(type)) {
                types.setSelection(i);
            }
        }
        ((EditText) activity.findViewById(R.id.username_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    /** Runs a blocking call (Room refuses the main thread) on another thread and returns its result. */
    public static <T> T offMainThread(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the network threads' posts to it) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
