/*
 * Checks the side menu shared by the app's screens: its entries and current-screen mark on the
 * student home, opening another screen from it, logging out through it, and its button being
 * hidden on registration. The portal is kept so the logout test can inspect the server's users
 * table afterwards.
 */
package com.cyvaren.app.parent;

import static com.cyvaren.app.parent.timeline.HomeTestSupport.nextStarted;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
    }

    @Test
    public void theMenuMarksTheCurrentScreenAndOpensAnother() {
        ListView menu = openHome("Student", "ada.student").findViewById(R.id.menu_list);

        // A student sees 15 entries, and the checked row on the home screen is "Home".
        assertEquals(15, menu.getCount());
        assertEquals("Home", menu.getItemAtPosition(menu.getCheckedItemPosition()));
        // The click passes a null view and id 0; only the position found by entry() decides which
        // screen opens.
        menu.performItemClick(null, entry(menu, "Events"), 0);
        nextStarted(EventActivity.class);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensTheLogin() {
        MainActivity home = openHome("Student", "ada.student");
        ListView menu = home.findViewById(R.id.menu_list);
        menu.performItemClick(null, entry(menu, "Logout"), 0);

        SharedPreferenceManager preferences = new SharedPreferenceManager(home);
        // Logout finishes later, so the test idles until the stored user data is cleared.
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() == null);
        nextStarted(LoginActivity.class);
        // On the server the first user row no longer carries an api_token.
        assertFalse(portal.table("users").get(0).getAsJsonObject().has("api_token"));
    }

    @Test
    public void registrationHidesTheMenu() {
        // Built with no intent, so registration is opened as a fresh screen.
        RegistrationStudentActivity registration = Robolectric.buildActivity(RegistrationStudentActivity.class).setup().get();
        assertEquals(View.GONE, registration.findViewById(R.id.menu_button).getVisibility());
    }

    /**
     * Returns the first position whose item equals the title; an unknown title throws
     * AssertionError so the test fails by name instead of clicking position -1.
     */
    private static int entry(ListView menu, String title) {
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }
}
