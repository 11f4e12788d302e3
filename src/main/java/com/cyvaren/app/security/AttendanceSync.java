/*
 * Drains the attendances table in id order with one network send per row, and deletes a row only
 * after the server accepts it. syncAttendance runs the drain on a new thread, while
 * AttendanceWorker calls sendStoredAttendances directly on its own thread.
 */
package com.cyvaren.app.security;

import android.content.Context;
import android.util.Log;

import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.Gson;

import java.util.List;

/**
 * Sends the gate attendances kept in the local store while there was no connection, the same way
 * ServerApi.saveGateAttendance sends a new one, and deletes each one the server accepted.
 */
public class AttendanceSync {

    private static final String TAG = "AttendanceSync";

    private final Context context;

    public AttendanceSync(Context context) {
        this.context = context;
    }

    /** Sends the stored attendances on a background thread. */
    public void syncAttendance() {
        // Starts a new thread on every call; the lock in sendStoredAttendances makes overlapping
        // calls run one after another.
        new Thread(this::sendStoredAttendances).start();
    }

    /**
     * Blocking. Sends the stored attendances oldest first and stops at the first one the server does not
     * accept (no answer, or refused). Returns true when none is left unsent.
     */
    public boolean sendStoredAttendances() {
        // One sync at a time, so the app start and the worker do not send a record twice
        synchronized (AttendanceSync.class) {
            AttendanceDao attendanceDao = StudentDatabase.getDatabase(context).getAttendanceDao();
            List<Attendance> attendances = attendanceDao.getAttendances();
            for (Attendance attendance : attendances) {
                // A blocking call; the stored capture time is sent, not the current time.
                String result = ServerApi.sendGateAttendance(context, attendance.student, attendance.status, attendance.timeStamp);
                // The string "error" marks a send with no answer; the loop stops so the order is
                // kept and later rows wait.
                if (result.equals("error")) {
                    Log.i(TAG, "no connection, the rest is kept");
                    return false;
                }
                // Parsed only to check isOk.
                BaseResponse<?> response = new Gson().fromJson(result, BaseResponse.class);
                if (response == null || !response.isOk()) {
                    // not accepted (e.g. the session expired): kept for the next sync
                    Log.i(TAG, "not accepted, the rest is kept");
                    return false;
                }
                // A row is deleted only after it is accepted, so a stop between the send and the
                // delete sends that row again next time.
                attendanceDao.deleteAttendance(attendance);
            }
            return true;
        }
    }
}
