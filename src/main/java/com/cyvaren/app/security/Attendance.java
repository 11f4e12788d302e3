/*
 * Room row for one gate attendance waiting to be sent: the recognised person, the status and the
 * capture time.
 */
package com.cyvaren.app.security;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;

/**
 * A gate attendance that could not be sent, kept until AttendanceSync sends it. timeStamp is the
 * capture time in milliseconds.
 */
@Entity(tableName = "attendances")
@TypeConverters(Attendance.StudentConverter.class)
public class Attendance {

    /**
     * 0 on a new object; Room assigns the next id on insert, so ids follow insertion order, which
     * the DAO's ordering relies on.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Stored through StudentConverter as one text column, fingerprint bytes included.
     */
    public Student student;

    public String status;

    public long timeStamp;

    /** Stores the student as Gson JSON in one column. */
    public static class StudentConverter {

        private static final Gson gson = new Gson();

        @TypeConverter
        public static String fromStudent(Student student) {
            // null stays null in both directions; Gson writes the byte array as a JSON array of
            // numbers.
            return student == null ? null : gson.toJson(student);
        }

        @TypeConverter
        public static Student toStudent(String json) {
            return json == null ? null : gson.fromJson(json, Student.class);
        }
    }
}
