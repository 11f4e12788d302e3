/*
 * Gson model for one exam timetable row, with the same JSON keys as the continuous-assessment row;
 * all values stay raw strings, and getDate returns the date text unchanged.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetExamTimetableResponse implements Serializable
{



    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("subject")
    public String subject;
    @SerializedName("date")
    public String date;
    @SerializedName("description")
    public String description;
    @SerializedName("day")
    public String day;
    /**
     * class is a Java keyword, so the field is renamed.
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
