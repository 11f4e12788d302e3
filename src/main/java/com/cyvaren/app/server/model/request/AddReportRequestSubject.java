/*
 * Gson-mapped request body that submits assessment scores: one assessment, session and term id at
 * the top, then a list of students, each carrying its own list of subject scores. The nested
 * classes are static, so Gson can build them without an outer instance.
 */
package com.cyvaren.app.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddReportRequestSubject implements Serializable{

    @SerializedName("ca_id")
    public Integer caId;
    @SerializedName("session_id")
    public Integer sessionId;
    @SerializedName("term_id")
    public Integer termId;
    @SerializedName("students")
    public List<StudentData> students = null;

    @SerializedName("type")
    public String type;


    public static class StudentData implements Serializable{
        @SerializedName("student_id")
        public String studentId;
        @SerializedName("subjects")
        public List<Subject> subjects = null;

    }

    public static class Subject implements Serializable{
        @SerializedName("subject_id")
        public Integer subjectId;
        @SerializedName("score")
        public Double score;

        /**
         * Primitive, so it is false when unset.
         */
        @SerializedName("is_disabled")
        public boolean is_disabled;

    }

}
