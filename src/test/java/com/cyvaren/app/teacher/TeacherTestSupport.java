package com.cyvaren.app.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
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
        if (shadow.peekNextStartedActivity() != null) {
            return shadow.getNextStartedActivity();
        }
        Spinner types = login.findViewById(R.id.user_type_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals(type)) {
                types.setSelection(i);
            }
        }
        ((EditText) login.findViewById(R.id.username_edit)).setText(userName);
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        AppTestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }
}
