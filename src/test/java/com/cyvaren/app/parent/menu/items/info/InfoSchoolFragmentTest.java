/*
 * Checks the parent's school information screen under Robolectric against the portal. setUp opens
 * it and waits until the school hours appear in the pager, which marks the profile as loaded.
 * Tests then read the about and teachers pages and drive the contact actions, checking the phone
 * dial, email and website intents. The last test covers a failed profile and a screen torn down
 * before its answer comes back.
 */
package com.cyvaren.app.parent.menu.items.info;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.portal.Portal;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoSchoolFragmentTest {

    private Portal portal;
    private InfoSchoolActivity activity;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
        activity = InfoScreens.start(InfoSchoolActivity.class);
        // The hours text shows only once the profile answer has been rendered.
        AppTestSupport.idleUntil(() -> texts(activity.findViewById(R.id.view_pager)).contains("07:45 - 15:00"));
    }

    @Test
    public void aboutTheSchoolAndItsTeachersAreShown() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(texts(pager).contains("Dr. Amaka Eze"));
        assertTrue(texts(pager).stream().anyMatch(t -> t.startsWith("Welcome to Cyvaren Model School")));

        // This tab switches the pager to the teachers page.
        activity.findViewById(R.id.notification_tab).performClick();
        AppTestSupport.idleUntil(() -> texts(pager).contains("Mathematics teacher"));
    }

    @Test
    public void aChosenPhoneNumberIsDialledWhole() {
        activity.findViewById(R.id.img_phone).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first number, then idles the main looper so the confirm dialog gets shown.
        choose.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialled with its dashes intact, as listed.
        assertEquals("tel:0803-111-2222", dial.getDataString());
    }

    @Test
    public void emailAndWebsiteOpenTheirApps() {
        activity.findViewById(R.id.school_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email intent is wrapped in a chooser; the real one sits in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@cyvaren-school.example", email.getDataString());

        activity.findViewById(R.id.web_site).performClick();
        // The website opens as a view of its URL.
        assertEquals("http://www.cyvaren-school.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefusedProfileSaysSoAndLeavingBeforeAFailureIsNoCrash() {
        // A 502 with no body, shown by its status code.
        portal.override("GET school/profile", ex -> new MockResponse().setResponseCode(502));
        Robolectric.buildActivity(InfoSchoolActivity.class).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());

        // A second screen is destroyed before its HTML answer arrives. The test passes if handling
        // that answer throws nothing.
        AppTestSupport.answerAfter(portal, "GET school/profile", new MockResponse().setBody("<html>Bad gateway</html>"),
                () -> Robolectric.buildActivity(InfoSchoolActivity.class).setup().pause().stop().destroy());
    }
}
