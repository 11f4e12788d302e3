/*
 * Tests the staff bio-data screen reached from the teacher home activity. setUp builds that
 * activity from the intent TeacherTestSupport.logIn gives for a Staff account, clicks the bio-data
 * button and waits for the NIN field, so each test starts on the filled screen. The tests then
 * read the shown fields, or delete the account through its popup. After a deletion they check the
 * device side (the next started activity, the stored user) and the backend side (the portal's
 * users table).
 */
package com.cyvaren.app.teacher.menu.item.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.teacher.TeacherTestSupport;
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BioDataStuffFragmentTest {

    private Portal portal;
    private ActivityController<TeacherNotificationActivityNormal> controller;
    private TeacherNotificationActivityNormal home;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        // setup() drives the activity through create, start, resume and visible, so its buttons
        // can take the click below.
        controller = Robolectric.buildActivity(TeacherNotificationActivityNormal.class, TeacherTestSupport.logIn("Staff", "kemi.staff")).setup();
        home = controller.get();
        home.findViewById(R.id.bio_data_btn).performClick();
        // Without this wait the tests could read the fields before the screen holding tv_nin is in
        // place.
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.tv_nin) != null);
    }

    private String text(int id) {
        // Throws if the id is missing from the current view tree or is not a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void staffSeeTheirBioData() {
        assertEquals("98765432109", text(R.id.tv_nin));
        assertEquals("12 Marina, Lagos", text(R.id.textView75));
        assertEquals("36", text(R.id.age_value));
        assertEquals("Single", text(R.id.textView79));
        // no state or LGA for a non-Nigerian
        assertEquals(View.GONE, home.findViewById(R.id.state_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lga_container).getVisibility());
    }

    @Test
    public void deletingTheAccountClosesItAndReturnsToLogin() {
        home.findViewById(R.id.delete_profile).performClick();
        // The first click only opens a confirmation popup; that popup's own delete_profile button,
        // clicked next, confirms.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_profile).performClick();
        // peek leaves the intent queued for getNextStartedActivity below.
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Row 4 of users is read as this account's row: it must still be there, with status
        // inactive.
        assertEquals("inactive", portal.table("users").get(4).getAsJsonObject().get("status").getAsString());
        // The stored user must be cleared on the device too.
        assertNull(new SharedPreferenceManager(home).getUserInfo().getData());

        // the closed account is refused at the next login
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppTestSupport.typeLogin(login, "Staff", "kemi.staff", "secret");
        AppTestSupport.idleUntil(() -> "This account is no longer active. Please contact the school.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login must not store the user again.
        assertNull(new SharedPreferenceManager(home).getUserInfo().getData());
    }

    @Test
    public void theAccountIsClosedWhenTheUserLeavesBeforeTheAnswer() {
        home.findViewById(R.id.delete_profile).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_profile).performClick();
        // Destroys the activity right after confirming and before waiting, so the result arrives
        // after the screen is gone.
        controller.pause().stop().destroy();
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        // Unlike peek, getNextStartedActivity takes the intent off the queue.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SharedPreferenceManager(home).getUserInfo().getData());
    }
}
