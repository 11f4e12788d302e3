/*
 * Drives the suggestion screen as a logged-in student against the stub portal. It checks that
 * earlier suggestions are listed with the school's replies, that a filled form is posted, stored
 * and added to the list, and that a form without text is refused before any request is made. setUp
 * logs in before the screen starts, so the screen opens for that session.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoScreens;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFragmentTest {

    private Portal portal;
    private SuggestionActivity activity;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Student", "ada.student", "secret");
        activity = InfoScreens.start(SuggestionActivity.class);
    }

    @Test
    public void suggestionsShowTheSchoolsReplies() {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Waits for the reply row, which arrives from the portal after start, before checking the
        // suggestion's own text in the same list.
        AppTestSupport.idleUntil(() -> texts(list).contains("Dr. Amaka Eze: Thank you, a dispenser will be installed next week."));
        assertTrue(texts(list).contains("Water"));
    }

    @Test
    public void aNewSuggestionIsSentAndListed() {
        ((EditText) activity.findViewById(R.id.suggestion_title)).setText("Library");
        ((EditText) activity.findViewById(R.id.suggestion_text)).setText("Open the library on Saturdays.");
        activity.findViewById(R.id.send_btn).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Two rows means the one suggestion the portal already held plus the new one, which is
        // also why index 1 of the table is the newly stored row.
        AppTestSupport.idleUntil(() -> InfoScreens.rows(list) == 2);

        assertTrue(texts(list).contains("Open the library on Saturdays."));
        JsonObject stored = portal.table("suggestions").get(1).getAsJsonObject();
        assertEquals(101, stored.get("user_id").getAsInt());
        assertEquals("Suggestion", stored.get("suggestion_type").getAsString());
        // An emptied title field shows that the form was reset after sending.
        assertEquals("", ((EditText) activity.findViewById(R.id.suggestion_title)).getText().toString());
    }

    @Test
    public void aSuggestionWithoutTextIsNotSent() {
        ((EditText) activity.findViewById(R.id.suggestion_title)).setText("Library");
        // Counting the recorded requests before the click lets the last assertion show that the
        // refused form sent nothing.
        int asked = portal.requests().size();
        activity.findViewById(R.id.send_btn).performClick();

        assertEquals(activity.getString(R.string.info_suggestion_required), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, portal.requests().size());
    }
}
