/*
 * Gson model of one attendance entry whose public fields are read directly. The marker details sit
 * in markedBy, relation and attendance_type, and the driver's name and avatar are separate fields
 * beside name and avatar.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

/**
 * One attendance record of the student (class or gate). For gate records marked_by, relation
 * and attendance_type ("qr_code" or "fingerprint") tell who marked it and how; a driver's record
 * carries the driver's name and avatar.
 */
public class GetAttendanceResponse {

    @SerializedName("id")
    public Integer id;
    @SerializedName("status")
    public String status;
    @SerializedName("marked_by")
    public String markedBy;
    /**
     * A primitive, so an absent key reads as false.
     */
    @SerializedName("is_driver")
    public boolean isDriver;
    /**
     * Date and time arrive as two separate strings, and nothing here combines or parses them.
     */
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("relation")
    public String relation;
    @SerializedName("attendance_type")
    public String attendance_type;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("driver_name")
    public String driverName;
    @SerializedName("driver_avatar")
    public String driverAvatar;
}
