/*
 * Gson model for one continuous-assessment timetable row; every value, times and date included, is
 * kept as the raw string the JSON holds, with no parsing here.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetContinuesAssessmentTimetableResponse implements Serializable {

    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("date")
    public String date;
    @SerializedName("subject")
    public String subject;
    @SerializedName("description")
    public String description;
    @SerializedName("day")
    public String day;
    /**
     * The JSON key class is a Java keyword, hence the renamed field.
     */
    @SerializedName("class")
    public String className;
    @SerializedName("teacher")
    public String teacher;
    @SerializedName("teacher_avatar")
    public String teacherAvatar;


    public String getDate() {
        return this.date;
    }
}
