package com.cyvaren.app.security;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.portal.Portal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceSyncTest {

    @Test
    public void anOfflineGateRecordIsKeptAndSentOnceThePortalAnswers() {
        Portal portal = AppTestSupport.portal();
        AppTestSupport.logIn("Security", "musa.security", "secret");
        Context app = RuntimeEnvironment.getApplication();
        AttendanceDao store = StudentDatabase.getDatabase(app).getAttendanceDao();
        Student student = new Student();
        student.id = 101;
        student.fingerprint = new byte[]{1, 2, 3};

        portal.setOffline(true);
        ServerApi.saveGateAttendance(app, student, "present", false, 1_700_000_000_000L);
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(store::getAttendances).size() == 1);
        assertEquals(0, portal.table("gate_attendance").size());

        portal.setOffline(false);
        new AttendanceSync(app).syncAttendance();
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(store::getAttendances).isEmpty());
        assertEquals(1, portal.table("gate_attendance").size());
        assertEquals("101", portal.table("gate_attendance").get(0).getAsJsonObject().get("student_id").getAsString());
        assertEquals("1700000000", portal.table("gate_attendance").get(0).getAsJsonObject().get("unix_date_time").getAsString());
    }
}
