/*
 * Opens the timetable screen as a logged-in student and walks its pager. The first page must show
 * only the periods of the student's own class. The two later pages are waited on by their day
 * headings, and the test ends by checking the size of a tab label.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimetableFragmentTest {

    @Before
    public void setUp() {
        // Called for its effect; the returned portal is not used here.
        AppTestSupport.portal();
        AppTestSupport.logIn("Student", "ada.student", "secret");
    }

    @Test
    public void theStudentsClassPeriodsTestsAndExamsAreShown() {
        TimetableActivity activity = InfoScreens.start(TimetableActivity.class);
        View screen = activity.findViewById(R.id.fragment_container);
        assertTrue(texts(screen).contains("Okafor Ada Ngozi"));
        assertTrue(texts(screen).contains("Class: JSS 2"));
        List<String> classroom = texts(screen);
        assertTrue(classroom.contains("English Language"));
        // Its absence shows that periods are filtered to the student's class.
        assertFalse("another class's period", classroom.contains("Physics"));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Switching pages loads their content later, so each page is waited on by a text it must
        // show.
        AppTestSupport.idleUntil(() -> texts(pager).contains("Wednesday 2026-12-02"));
        pager.setCurrentItem(2);
        AppTestSupport.idleUntil(() -> texts(pager).contains("Tuesday 2026-12-15"));
        assertTrue(texts(pager).contains("09:00 - 11:00"));
        // getTextSize is in pixels, and dividing by scaledDensity gives sp. For example, 32 px at
        // a scaledDensity of 2 is 16 sp, matched within 0.01.
        assertEquals(16f, ((android.widget.TextView) activity.findViewById(R.id.assigment_tab)).getTextSize()
                / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }
}
