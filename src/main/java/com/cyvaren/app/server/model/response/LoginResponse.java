/*
 * Gson model of the logged-in user: identity, bearer token, class placement, session and four role
 * flags, read through getters. Nothing here validates the values; each stays as decoded unless one
 * of the name setters changes it.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user (the "data" of the login answer, also of get/sibling), kept in preferences by
 * SharedPreferenceManager.setUserInfo. api_token is the bearer token of every later request.
 */
public class LoginResponse {

    @SerializedName("id")
    private Integer id;
    /**
     * Null when the answer lacks api_token; this class does not check it.
     */
    @SerializedName("api_token")
    private String apiToken;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("staff_type")
    private String staffType;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("middle_name")
    private String middleName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("avatar")
    private String avatar;
    /**
     * class is a Java keyword, so the key maps to classField.
     */
    @SerializedName("class")
    private String classField;
    @SerializedName("division_arm")
    private String divisionArm;
    @SerializedName("department")
    private String department;
    @SerializedName("school_type")
    private String school_type;
    /**
     * Declared String, so a JSON number such as 12 is read as "12".
     */
    @SerializedName("session_id")
    private String session_id;
    @SerializedName("status")
    private String status;
    /**
     * status and message belong to this user record, not to the envelope's own message.
     */
    @SerializedName("message")
    private String message;
    /**
     * The four flags are independent, so several may be true at once; an absent key reads false.
     */
    @SerializedName("is_principal")
    private boolean principal;
    @SerializedName("is_vice_principal")
    private boolean vicePrincipal;
    @SerializedName("is_teacher")
    private boolean teacher;
    @SerializedName("is_exam_officer")
    private boolean examOfficer;

    /**
     * Integer, so a missing id is null, not 0; unboxing it into an int would throw.
     */
    public Integer getId() {
        return id;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Only the name parts can change after decoding; the token, ids and role flags stay as the
     * server sent them.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getClassField() {
        return classField;
    }

    public String getDivisionArm() {
        return divisionArm;
    }

    public String getDepartment() {
        return department;
    }

    public String getSchool_type() {
        return school_type;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPrincipal() {
        return principal;
    }

    public boolean isVicePrincipal() {
        return vicePrincipal;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public boolean isExamOfficer() {
        return examOfficer;
    }
}
