/*
 * Gson model of one timetable period in public fields; times and day stay as text.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/** A weekly class period (timetable/class), like the C.A. and exam entries without a date. */
public class GetClassTimetableResponse {
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("subject")
    public String subject;
    @SerializedName("day")
    public String day;
    /**
     * class is a Java keyword, so the key maps to className.
     */
    @SerializedName("class")
    public String className;
    @SerializedName("teacher")
    public String teacher;
    @SerializedName("teacher_avatar")
    public String teacherAvatar;
}
