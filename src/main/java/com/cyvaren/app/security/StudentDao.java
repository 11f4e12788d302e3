/*
 * Room DAO over the students table: lists all rows, reads one by id, and upserts by id so an
 * existing row with that id is overwritten.
 */
package com.cyvaren.app.security;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StudentDao {

    /**
     * No ORDER BY, so row order is unspecified; an empty table gives an empty list.
     */
    @Query("SELECT * FROM students")
    List<Student> getAllStudents();

    /** Stores the student, replacing a stored one with the same id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveStudent(Student student);

    /** The stored student with this id, or null. */
    @Query("SELECT * FROM students WHERE id = :id")
    Student getStudent(int id);
}
