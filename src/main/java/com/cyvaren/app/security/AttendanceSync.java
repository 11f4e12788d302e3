package com.cyvaren.app.security;

import android.content.Context;
import android.util.Log;

import com.cyvaren.app.server.ServerApi;

import java.util.List;

/**
 * Sends the gate attendances kept in the local store while there was no connection, the same way
 * ServerApi.saveGateAttendance sends a new one, and deletes each one that got an answer.
 */
public class AttendanceSync {

    private static final String TAG = "AttendanceSync";

    private final Context context;

    public AttendanceSync(Context context) {
        this.context = context;
    }

    /** Sends the stored attendances on a background thread. */
    public void syncAttendance() {
        new Thread(this::sendStoredAttendances).start();
    }

    /**
     * Blocking. Sends the stored attendances oldest first and stops at the first one that gets no
     * answer. Returns true when none is left unsent.
     */
    public boolean sendStoredAttendances() {
        // One sync at a time, so the app start and the worker do not send a record twice
        synchronized (AttendanceSync.class) {
            AttendanceDao attendanceDao = StudentDatabase.getDatabase(context).getAttendanceDao();
            List<Attendance> attendances = attendanceDao.getAttendances();
            for (Attendance attendance : attendances) {
                String result = ServerApi.sendGateAttendance(context, attendance.student, attendance.status, attendance.timeStamp);
                if (result.equals("error")) {
                    Log.i(TAG, "no connection, the rest is kept");
                    return false;
                }
                attendanceDao.deleteAttendance(attendance);
            }
            return true;
        }
    }
}
