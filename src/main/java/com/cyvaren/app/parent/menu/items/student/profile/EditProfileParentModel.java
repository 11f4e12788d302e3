/*
 * A plain data holder that Gson writes out as JSON, with each public field under its
 * @SerializedName key. Every field starts as null and is filled by whoever builds the update.
 * StudentProfileEditActivity sets only the three student name fields here.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of PUT student/profile: the student's names, who the student stays with, each parent's
 * details, and the full list of parents (guardians) with their photos.
 */
public class EditProfileParentModel {

    /**
     * This uses the response's own Parents type, so parents read by the edit-page load can be sent
     * back without conversion.
     */
    @SerializedName("parent")
    public ArrayList<GetEditProfilepageResponse.Parents> parent;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("middle_name")
    public String middleName;
    @SerializedName("last_name")
    public String lastName;
    /**
     * A plain string, and nothing here limits it to a set of values.
     */
    @SerializedName("stay_with")
    public String stayWith;
    @SerializedName("mother_first_name")
    public String motherFirstName;
    @SerializedName("mother_middle_name")
    public String motherMiddleName;
    @SerializedName("mother_last_name")
    public String motherLastName;
    @SerializedName("mother_email")
    public String motherEmail;
    @SerializedName("mother_address")
    public String motherAddress;
    @SerializedName("mother_phone_no")
    public String motherPhoneNo;
    @SerializedName("father_first_name")
    public String fatherFirstName;
    @SerializedName("father_middle_name")
    public String fatherMiddleName;
    @SerializedName("father_last_name")
    public String fatherLastName;
    @SerializedName("father_email")
    public String fatherEmail;
    @SerializedName("father_address")
    public String fatherAddress;
    @SerializedName("father_phone_no")
    public String fatherPhoneNo;
    @SerializedName("guardian_first_name")
    public String guardianFirstName;
    @SerializedName("guardian_middle_name")
    public String guardianMiddleName;
    @SerializedName("guardian_last_name")
    public String guardianLastName;
    @SerializedName("guardian_email")
    public String guardianEmail;
    @SerializedName("guardian_address")
    public String guardianAddress;
    @SerializedName("guardian_phone_no")
    public String guardianPhoneNo;
    /**
     * Only the guardian block has a relation field; the mother and father fields have none.
     */
    @SerializedName("guardian_relation")
    public String guardianRelation;
}
