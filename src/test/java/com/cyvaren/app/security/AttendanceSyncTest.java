/*
 * Checks that gate attendance survives a portal that cannot take it. ServerApi.saveGateAttendance
 * keeps a record in the local AttendanceDao when the fake portal is offline or answers with an
 * error, and AttendanceSync later delivers what is stored and empties the store. Each test finds
 * out where a record ended up by reading the store through AppTestSupport.offMainThread and the
 * portal's "gate_attendance" table.
 */
package com.cyvaren.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Base64;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class AttendanceSyncTest {

    private Portal portal;
    private Context app;
    private AttendanceDao store;
    private Student student;

    /**
     * Logs in as a security user before each test and gives every test the same student, id 101,
     * whose template the second test replaces.
     */
    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Security", "musa.security", "secret");
        app = RuntimeEnvironment.getApplication();
        store = StudentDatabase.getDatabase(app).getAttendanceDao();
        student = new Student();
        student.id = 101;
        student.fingerprint = new byte[]{1, 2, 3};
    }

    @Test
    public void anOfflineGateRecordIsKeptAndSentOnceThePortalAnswers() {
        portal.setOffline(true);
        ServerApi.saveGateAttendance(app, student, "present", false, 1_700_000_000_000L);
        // While offline the save must land in the store alone; the empty portal table shows that
        // nothing was half sent.
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(store::getAttendances).size() == 1);
        assertEquals(0, portal.table("gate_attendance").size());

        portal.setOffline(false);
        // Once the portal answers, one sync must both deliver the record and remove it from the
        // store.
        new AttendanceSync(app).syncAttendance();
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(store::getAttendances).isEmpty());
        assertEquals(1, portal.table("gate_attendance").size());
        assertEquals("101", portal.table("gate_attendance").get(0).getAsJsonObject().get("student_id").getAsString());
        // The stored time is in milliseconds but reaches the portal in seconds: 1_700_000_000_000
        // divided by 1000 gives 1700000000.
        assertEquals("1700000000", portal.table("gate_attendance").get(0).getAsJsonObject().get("unix_date_time").getAsString());
    }

    @Test
    public void theWholeFingerprintArrivesAndAnErrorAnswerKeepsTheRecord() {
        // a template whose Base64 text holds a '+'
        student.fingerprint = new byte[]{-8, 16, -24, 32};
        ServerApi.saveGateAttendance(app, student, "present", false, 1_700_000_000_000L);
        AppTestSupport.idleUntil(() -> portal.table("gate_attendance").size() == 1);
        // Compared with the whole Base64.DEFAULT text, so any character dropped or changed on the
        // way fails the check.
        assertEquals(Base64.encodeToString(student.fingerprint, Base64.DEFAULT),
                portal.table("gate_attendance").get(0).getAsJsonObject().get("finger_print").getAsString());

        // A 502 with an HTML body is neither success nor JSON, and the save after it must still
        // end with its record in the store.
        portal.override("POST gate/attendance/thumb", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        ServerApi.saveGateAttendance(app, student, "absent", false, 1_700_000_100_000L);
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(store::getAttendances).size() == 1);
    }

    @Test
    public void aRecordThePortalRefusesIsKept() {
        // Saved straight into the store, so the test starts from a pending record without going
        // through ServerApi.
        Attendance attendance = new Attendance();
        attendance.student = student;
        attendance.status = "present";
        attendance.timeStamp = 1_700_000_000_000L;
        AppTestSupport.offMainThread(() -> {
            store.saveAttendance(attendance);
            return null;
        });
        // the session ended on the server: the gate's calls are answered "Unauthenticated"
        portal.table("users").forEach(user -> user.getAsJsonObject().remove("api_token"));

        // sendStoredAttendances reports false when the portal refuses, and a refused record is
        // neither deleted locally nor added on the portal.
        assertFalse(AppTestSupport.offMainThread(new AttendanceSync(app)::sendStoredAttendances));
        assertEquals(1, AppTestSupport.offMainThread(store::getAttendances).size());
        assertEquals(0, portal.table("gate_attendance").size());
    }
}
