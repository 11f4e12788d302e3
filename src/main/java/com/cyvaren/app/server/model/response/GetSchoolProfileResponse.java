/*
 * Gson model of the school profile, mixing private fields read through getters with public ones
 * for email, head, phones and teachers. It and its nested Teacher and SchoolPhone types are
 * Serializable, so the whole profile can pass through Java serialization.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The school's profile (school/profile): welcome message (HTML), hours, contacts, head and teachers.
 */
public class GetSchoolProfileResponse implements Serializable {

    /**
     * Raw markup as sent; the model neither strips nor renders it.
     */
    @SerializedName("school_message")
    private String schoolMessage;
    @SerializedName("opening_time")
    private String openingTime;
    @SerializedName("closing_time")
    private String closingTime;
    @SerializedName("school_website")
    private String schoolWebsite;
    @SerializedName("school_picture")
    private String schoolPicture;
    @SerializedName("school_email")
    public String schoolEmail;
    /**
     * Decoded with the same Teacher shape as the teacher list: name, designation and avatar.
     */
    @SerializedName("school_admin")
    public Teacher schoolAdmin;
    @SerializedName("school_phones")
    public List<SchoolPhone> schoolPhones;
    /**
     * Null, not empty, when the teachers key is missing.
     */
    @SerializedName("teachers")
    public List<Teacher> teachers;

    public String getSchoolMessage() {
        return schoolMessage;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public String getSchoolWebsite() {
        return schoolWebsite;
    }

    public String getSchoolPicture() {
        return schoolPicture;
    }

    public static class Teacher implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("designation")
        private String designation;
        @SerializedName("avatar")
        private String avatar;

        public String getName() {
            return name;
        }

        public String getDesignation() {
            return designation;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class SchoolPhone implements Serializable {
        @SerializedName("phone")
        public String phone;
        /**
         * The server's label for the number, kept as free text.
         */
        @SerializedName("type")
        public String type;
    }
}
