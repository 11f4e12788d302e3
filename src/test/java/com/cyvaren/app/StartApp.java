/*
 * Runs under Robolectric with native graphics as a command: it starts the portal, opens the login
 * screen and, when the login property is set, logs in and follows every activity the app starts.
 * It then prints each visible text and writes a PNG of the final screen. The login steps and
 * follow share one current activity, which is replaced whenever a newly started one is built.
 * Output goes to stdout and to a file under target. That folder must already exist, since
 * FileOutputStream does not create it.
 */
package com.cyvaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaren.app.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (see README): the host starts the launcher with the portal stand-in running,
 * prints the texts on the screen and saves a screenshot to target/screen.png. With
 * -Dlogin=USER:PASSWORD:TYPE it goes on to log in and shows the screen the app opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // The returned server is not kept, but it goes on serving the app's requests for the whole
        // run.
        AppTestSupport.portal();
        Activity shown = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            // The fields are read as user, password and type, then passed in typeLogin's own
            // order: type, name, password.
            String[] parts = (login + "::").split(":");
            AppTestSupport.typeLogin((LoginActivity) shown, parts[2], parts[0], parts[1]);
            SharedPreferenceManager preferences = new SharedPreferenceManager(shown);
            // A toast also ends the wait, so wrong credentials print the failure screen instead of
            // timing out.
            AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() != null || ShadowToast.getLatestToast() != null);
            shown = follow(shown);
        }
        // answers and list animations settle, as a person would wait for them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The activity's class name is printed as a header above its texts.
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
        printTexts(shown.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        View root = shown.getWindow().getDecorView();
        // The decor view was laid out during setup(), so its size is that of the emulated screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a list's entrance animation starts at its first drawing, and a drawing by hand does not
        // move its clock: draw once, end the animations as their time would, draw again
        root.draw(new Canvas(bitmap));
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, and the quality argument of 100 is ignored for it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /** Starts, as the host would, each activity the shown one asked for. */
    private static Activity follow(Activity shown) {
        Intent next;
        // Each newly built activity's own shadow is asked in turn, so a chain of screens is
        // followed until one starts nothing.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            try {
                // The intent's component names the class, which is loaded and checked to be an
                // Activity before it is built.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
                // The condition is already true, so this only runs the main looper once for the
                // new screen's posted work.
                AppTestSupport.idleUntil(() -> true);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return shown;
    }

    /**
     * Clears the view animation on this view and on every descendant, recursively.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree, matching what a
        // person would see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint. An empty field with a hint prints the hint in brackets; one
            // with neither prints nothing.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        // Only containers recurse into their children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
