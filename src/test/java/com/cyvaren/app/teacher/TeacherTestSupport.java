/*
 * Shared login step for the teacher tests: it drives LoginActivity the way a user would and
 * returns the intent of the screen that login starts. The class only has one static method and
 * cannot be created.
 */
package com.cyvaren.app.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The teacher tests' way in: the login screen, as a user does it. */
public final class TeacherTestSupport {

    private TeacherTestSupport() {
    }

    /**
     * Logs in with the seed password (unless a user is logged in already); the intent of the home
     * the login screen opened.
     */
    public static Intent logIn(String type, String userName) {
        // a new process has no HUD yet; the one an earlier test left belongs to its gone activity
        ShowDialog.progressHUD = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(login);
        // If a session already exists, LoginActivity starts the home during setup, so an intent is
        // already queued and typing is skipped.
        if (shadow.peekNextStartedActivity() == null) {
            // Types the account type, the user name and the password "secret", and submits.
            AppTestSupport.typeLogin(login, type, userName, "secret");
            // Login answers asynchronously, so this waits until the next screen has been started.
            AppTestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        }
        // Takes the intent off the shadow's queue, so it is handed out only once.
        return shadow.getNextStartedActivity();
    }
}
