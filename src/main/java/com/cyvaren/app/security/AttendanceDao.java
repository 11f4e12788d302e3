/*
 * Room access to the stored attendances: read them all in order, add one, or remove one after it
 * has been sent.
 */
package com.cyvaren.app.security;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AttendanceDao {

    /** The unsent attendances, oldest first. */
    @Query("SELECT * FROM attendances ORDER BY id")
    List<Attendance> getAttendances();

    @Insert
    void saveAttendance(Attendance attendance);

    /**
     * Room deletes by primary key, so the object must carry the id it was read with from
     * getAttendances.
     */
    @Delete
    void deleteAttendance(Attendance attendance);
}
