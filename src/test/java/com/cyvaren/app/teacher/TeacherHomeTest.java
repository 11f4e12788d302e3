package com.cyvaren.app.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {

    @Before
    public void setUp() {
        AppTestSupport.portal();
    }

    private static TeacherNotificationActivityNormal home(String type, String userName) {
        Intent intent = TeacherTestSupport.logIn(type, userName);
        assertEquals(TeacherNotificationActivityNormal.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TeacherNotificationActivityNormal.class, intent).setup().get();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void teacherLandsOnTheirClassesAndNotifications() {
        TeacherNotificationActivityNormal activity = home("Teacher", "bola.teacher");
        RecyclerView classes = activity.findViewById(R.id.recyclerView);
        RecyclerView notifications = activity.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> classes.getChildCount() == 2 && notifications.getChildCount() > 0);
        assertEquals("JSS 2 Junior A", text(classes, 0, R.id.title));
        assertEquals("SSS 1 Science B", text(classes, 1, R.id.title));

        classes.getChildAt(1).performClick();
        AppTestSupport.idleUntil(() -> classes.getChildAt(1).findViewById(R.id.title).isSelected());
        assertFalse(new SharedPreferenceManager(activity).isClassTeacher());
        classes.getChildAt(0).performClick();
        assertTrue(new SharedPreferenceManager(activity).isClassTeacher());
    }

    @Test
    public void resultsWaitForAClass() {
        TeacherNotificationActivityNormal activity = home("Staff", "kemi.staff");
        activity.findViewById(R.id.results_btn).performClick();
        assertEquals(activity.getString(R.string.teacher_select_class_first), ShadowToast.getTextOfLatestToast());
    }
}
