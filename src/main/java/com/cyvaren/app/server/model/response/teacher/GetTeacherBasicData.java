/*
 * Gson model of one teaching assignment. The three ids are public fields, while the display label
 * and the class-teacher flag are private and read through getters.
 */
package com.cyvaren.app.server.model.response.teacher;

import com.google.gson.annotations.SerializedName;

/**
 * A class/department/section the teacher teaches (teacher/data), with its display name and whether
 * the teacher is its class teacher.
 */
public class GetTeacherBasicData {

    @SerializedName("class_id")
    public Integer classId;
    @SerializedName("department_id")
    public Integer departmentId;
    /**
     * TeacherHomeFragment sends this as division_id when the results hub opens.
     */
    @SerializedName("section_id")
    public Integer sectionId;
    @SerializedName("classdepartmentsectiondata")
    private String classdepartmentsectiondata;
    /**
     * A primitive, so a missing key reads as false; each class choice on the home screen writes it
     * to shared preferences.
     */
    @SerializedName("is_class_teacher")
    private boolean classTeacher;

    public String getClassdepartmentsectiondata() {
        return classdepartmentsectiondata;
    }

    /** Whether the teacher is this section's class teacher. */
    public boolean isClassTeacher() {
        return classTeacher;
    }
}
