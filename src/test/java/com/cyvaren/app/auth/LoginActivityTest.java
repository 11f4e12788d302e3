/*
 * Robolectric tests of the login screen against the seeded portal. Each test builds LoginActivity
 * and types into it with the shared typeLogin. They check three things: a successful login stores
 * the returned user and token, a refused one shows the server's message and stores nothing, and
 * empty fields are refused before any request is sent.
 */
package com.cyvaren.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Portal portal;
    private LoginActivity activity;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types and taps only; each test does its own waiting.
     */
    private void logIn(String type, String name, String password) {
        AppTestSupport.typeLogin(activity, type, name, password);
    }

    @Test
    public void appStartsOnTheLoginScreen() {
        // Robolectric created the application as a CyvaRenApp, here the test subclass.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CyvaRenApp);
        // CyvaRenApp.onCreate ran to its end: the application context is set last
        assertNotNull(CyvaRenApp.get());
        assertNotNull(activity.findViewById(R.id.login_btn));
    }

    @Test
    public void loginStoresTheUserAndTokenTheServerReturned() {
        logIn("Student", "ada.student", "secret");
        SharedPreferenceManager preferences = new SharedPreferenceManager(activity);
        // A stored user shows that the login answer was handled.
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() != null);

        LoginResponse user = preferences.getUserInfo().getData();
        JsonObject stored = portal.table("users").get(0).getAsJsonObject();
        // Id 101 and the api_token from the first users row are what the portal returned for this
        // student.
        assertEquals(Integer.valueOf(101), user.getId());
        assertEquals(stored.get("api_token").getAsString(), preferences.getAccessToken());
        assertTrue(preferences.isStudent());
        // the password went in the request's body, not in its URL
        assertTrue(portal.requests().stream().noneMatch(r -> r.getPath().contains("secret")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        logIn("Student", "ada.student", "wrong");
        // Any toast marks the handled failure, since nothing is stored to wait for.
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(new SharedPreferenceManager(activity).getUserInfo().getData());
        // The screen stays open after a refused login.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() {
        // The click sets an error on the empty EditText straight away, without waiting for
        // anything.
        logIn("Student", "", "secret");
        assertNotNull(((EditText) activity.findViewById(R.id.username_edit)).getError());
        logIn("Student", "ada.student", "");
        assertNotNull(((EditText) activity.findViewById(R.id.password_edit)).getError());
        // Neither attempt reached the portal.
        assertTrue(portal.requests().isEmpty());
    }
}
