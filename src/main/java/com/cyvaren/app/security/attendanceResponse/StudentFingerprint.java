/*
 * Gson model of one enrolled fingerprint record, read-only through getters; a missing key leaves
 * id at 0 and the strings null.
 */
package com.cyvaren.app.security.attendanceResponse;

import com.google.gson.annotations.SerializedName;

/**
 * An enrolled fingerprint (prints/{user_type}); finger_print is the template as "[b1, b2, ...]".
 */
public class StudentFingerprint {

    @SerializedName("id")
    private int id;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("finger")
    private String finger;
    /**
     * Kept as the text received; nothing here turns it into bytes.
     */
    @SerializedName("finger_print")
    private String fingerPrint;

    public int getId() {
        return id;
    }

    public String getUserType() {
        return userType;
    }

    public String getFinger() {
        return finger;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }
}
