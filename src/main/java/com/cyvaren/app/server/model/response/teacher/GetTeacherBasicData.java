package com.cyvaren.app.server.model.response.teacher;

import com.google.gson.annotations.SerializedName;

/**
 * A class/department/section the teacher teaches (teacher/data), with its display name.
 */
public class GetTeacherBasicData {

    @SerializedName("class_id")
    public Integer classId;
    @SerializedName("department_id")
    public Integer departmentId;
    @SerializedName("section_id")
    public Integer sectionId;
    @SerializedName("classdepartmentsectiondata")
    private String classdepartmentsectiondata;

    public String getClassdepartmentsectiondata() {
        return classdepartmentsectiondata;
    }
}
