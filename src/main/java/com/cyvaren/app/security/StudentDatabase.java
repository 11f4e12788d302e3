/*
 * Keeps one Room database per process, holding the Student and Attendance tables and exposing
 * their DAOs; getDatabase builds it on its first call, under a lock.
 */
package com.cyvaren.app.security;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The local gate store: enrolled fingerprints and unsent attendances. Its callers use it off the
 * main thread.
 */
@Database(entities = {Student.class, Attendance.class}, version = 1, exportSchema = false)
public abstract class StudentDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "student_database";

    // volatile makes the built instance visible to threads that read it without taking the lock.
    private static volatile StudentDatabase instance;

    public abstract StudentDao getStudentDao();

    public abstract AttendanceDao getAttendanceDao();

    public static StudentDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (StudentDatabase.class) {
                // Checked again inside the lock so two threads that both saw null do not build two
                // databases.
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an Activity
                    // that was passed in.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StudentDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return instance;
    }
}
