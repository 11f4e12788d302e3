/*
 * Test helpers that start the portal server, drive the login screen and wait for the app while
 * Robolectric keeps the main looper paused. Network answers arrive on OkHttp threads and are
 * posted to the main looper, so every wait goes through idleUntil. It alternates advancing the
 * looper clock with short real sleeps until a condition holds, or fails after 20 seconds. logIn
 * and answerAfter build on it, and answerAfter also holds one portal route on a latch so a screen
 * can close before its answer lands. All methods are static and meant for the test thread.
 */
package com.cyvaren.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.portal.Portal;
import com.google.firebase.database.FirebaseDatabase;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: the portal stand-in, and waiting for the app's answers on the main thread. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The portal stand-in, running, with its seed data; the Firebase tree empty, as the portal's is. */
    public static Portal portal() {
        // Cleared before the server starts, so no Firebase data from an earlier test in the same
        // JVM is left over.
        FirebaseDatabase.reset();
        try {
            return Portal.start();
        } catch (java.io.IOException e) {
            // The checked IOException from starting the server is rethrown unchecked, so @Before
            // methods can call this without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in through the login screen as a user types it, and waits until the user is stored.
     * The home the login asked for is not started: it is returned (or null), and the test opens
     * the screen it wants.
     */
    public static Intent logIn(String type, String name, String password) {
        // setup() runs create, start and resume, so the form's views exist before anything is
        // typed.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(activity, type, name, password);
        SharedPreferenceManager preferences = new SharedPreferenceManager(activity);
        // A stored user shows that the login answer was handled. A refused login never stores one,
        // so this wait times out and fails.
        idleUntil(() -> preferences.getUserInfo().getData() != null);
        // The application shadow queues every activity the app started. The first one taken is the
        // home the login asked for.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The rest are drained so that a later check for started activities sees only those
        // started after this call.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // nothing else the login started is wanted
        }
        return home;
    }

    /** Picks the user type, types the user name and password and taps Login. */
    public static void typeLogin(LoginActivity activity, String type, String name, String password) {
        Spinner types = activity.findViewById(R.id.user_type_spinner);
        // Items are matched by their text, ignoring case, so "student" selects "Student". If
        // nothing matches, the selection stays as it was; if several match, the last one wins.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equalsIgnoreCase(type)) {
                types.setSelection(i);
            }
        }
        ((EditText) activity.findViewById(R.id.username_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        // performClick runs the listener synchronously. The login request is answered later, and
        // callers wait for that answer.
        activity.findViewById(R.id.login_btn).performClick();
    }

    /** Runs a blocking call (Room refuses the main thread) on another thread and returns its result. */
    public static <T> T offMainThread(Callable<T> call) {
        // The future carries the callable's result, or its exception, back to the test thread.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            // Any failure arrives wrapped in IllegalStateException, whether the call threw or the
            // 20-second timeout passed. A timed-out thread is left running.
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the network threads' posts to it) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, because the looper clock is advanced
        // by hand and would reach 20 s much sooner.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that is already true
            // returns at once.
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            // Advancing the paused looper by 100 ms runs everything posted so far, including
            // delayed runnables that fall due within that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives OkHttp and server threads time to post their results before
                // the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs whatever the step that met the condition posted, so callers see a
        // settled main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds the portal's answer to one endpoint (the given reply, or its route's own when null)
     * while {@code leave} opens a screen that asks for it and closes that screen; then lets the
     * answer come and runs the main looper until the app has handled every answer.
     */
    public static void answerAfter(Portal portal, String methodAndPath, MockResponse reply, Runnable leave) {
        // Counted down only after leave has run, so the portal cannot answer before the screen is
        // closed.
        CountDownLatch held = new CountDownLatch(1);
        // The handler blocks the server thread serving this request. If leave never sends the
        // request, the latch is simply released later.
        portal.override(methodAndPath, exchange -> {
            // The 20-second bound keeps the server thread from hanging if countDown is never
            // reached.
            held.await(20, TimeUnit.SECONDS);
            return reply;
        });
        leave.run();
        held.countDown();
        // OkHttp's dispatcher counts every call still in flight. Zero means the held answer and
        // any others have been delivered and their callbacks posted.
        Dispatcher calls = ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher();
        idleUntil(() -> calls.runningCallsCount() == 0);
    }

    /** Pulls to refresh while the portal is offline; true when the spinner has stopped once the failure is shown. */
    public static boolean offlineRefreshStops(Portal portal, SwipeRefreshLayout refresh, SwipeRefreshLayout.OnRefreshListener screen) {
        // Counting toasts, rather than reading the latest one, tells a new failure toast apart
        // from any toast shown earlier.
        int shown = ShadowToast.shownToastCount();
        portal.setOffline(true);
        // Set as a real pull would set it. onRefresh is called directly, and the spinner must be
        // running for its stop to mean anything.
        refresh.setRefreshing(true);
        screen.onRefresh();
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        // Back online before returning, so later steps in the same test reach the portal.
        portal.setOffline(false);
        return !refresh.isRefreshing();
    }
}
