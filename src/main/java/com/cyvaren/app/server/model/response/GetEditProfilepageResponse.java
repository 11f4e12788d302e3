/*
 * Gson model for a student profile page, built from three JSON sections: the student's bio data, a
 * list of parents or guardians, and a school profile. BioData and SchoolProfile are inner,
 * non-static classes, so each instance belongs to an enclosing response object, while Parents is
 * static and can be created on its own through its constructor. Apart from getFullName, the
 * members only store and return values, and every field is public, so callers can read or write
 * them with or without the accessors.
 */
package com.cyvaren.app.server.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetEditProfilepageResponse implements Serializable {

    /**
     * One Parents entry per element of the JSON array; null when the key is absent, since no
     * initializer is given.
     */
    @SerializedName("bio_data")
    public BioData bioData;
    @SerializedName("parents")
    public List<GetEditProfilepageResponse.Parents> parents;
    @SerializedName("school_profile")
    public SchoolProfile schoolProfile;

    public BioData getBioData() {
        return bioData;
    }

    public void setBioData(BioData bioData) {
        this.bioData = bioData;
    }

    public SchoolProfile getSchoolProfile() {
        return schoolProfile;
    }

    public void setSchoolProfile(SchoolProfile schoolProfile) {
        this.schoolProfile = schoolProfile;
    }

    public List<Parents> getParents() {
        return parents;
    }

    public void setParents(List<Parents> parents) {
        this.parents = parents;
    }

    /**
     * Being an inner class, a BioData created in code needs an outer instance, as in response.new
     * BioData(); Java serialization also carries that outer reference, which works only because
     * the outer class is Serializable too.
     */
    public class BioData implements Serializable{
        @SerializedName("first_name")
        public String studentFirstName;
        @SerializedName("last_name")
        public String studentLastName;
        @SerializedName("phone_no")
        public String studentPhoneNumber;
        @SerializedName("class_teacher")
        public String classTeacher;
        @SerializedName("email")
        public String emailaddress;
        @SerializedName("gender")
        public String studentGender;
        @SerializedName("dob")
        public String dob;
        @SerializedName("class_teacher_avatar")
        public String teacherAvatar;
        @SerializedName("address")
        public String address;
        @SerializedName("religion")
        public String religion;
        /**
         * Age arrives as text, not a number, so any arithmetic needs parsing first.
         */
        @SerializedName("age")
        public String age;
        @SerializedName("blood_group")
        public String blood_group;
        @SerializedName("country")
        public String country;
        /**
         * Boxed Integer, so it stays null when the JSON omits it; countryId, stateId and lgaId sit
         * beside the text fields country, stateOfOrigin and lga, and nothing here keeps each pair
         * in step.
         */
        @SerializedName("country_id")
        public Integer countryId;
        @SerializedName("state_of_origin")
        public String stateOfOrigin;
        @SerializedName("nin")
        public String nin;
        @SerializedName("state_id")
        public Integer stateId;
        @SerializedName("lga")
        public String lga;
        @SerializedName("lga_id")
        public Integer lgaId;
        @SerializedName("middle_name")
        public String studentMiddleName;


        /**
         * Joins the names with single spaces and drops the middle name when TextUtils.isEmpty
         * reports it null or zero-length: first Ada, middle Ann, last Obi gives "Ada Ann Obi",
         * while a middle name of "" or null gives "Ada Obi". A null first or last name is
         * concatenated as the text null.
         */
        public String getFullName()
        {
            if(!TextUtils.isEmpty(studentMiddleName))
            return studentFirstName + " " + studentMiddleName + " " +  studentLastName;
            else
              return studentFirstName + " " + studentLastName;
        }

        public String getStateOfOrigin() {
            return stateOfOrigin;
        }

        public void setStateOfOrigin(String stateOfOrigin) {
            this.stateOfOrigin = stateOfOrigin;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getReligion() {
            return religion;
        }

        public void setReligion(String religion) {
            this.religion = religion;
        }

        public String getClassTeacher() {
            return classTeacher;
        }

        public void setClassTeacher(String classTeacher) {
            this.classTeacher = classTeacher;
        }



    }


    /**
     * Inner class like BioData; its accessors come before the fields they read, which changes
     * nothing for Gson, since the annotations, not declaration order, decide the JSON keys.
     */
    public class SchoolProfile implements Serializable{
        public String getAdmissionNo() {
            return admissionNo;
        }

        public void setAdmissionNo(String admissionNo) {
            this.admissionNo = admissionNo;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public void setSchoolType(String schoolType) {
            this.schoolType = schoolType;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getClub() {
            return club;
        }

        public void setClub(String club) {
            this.club = club;
        }

        public String getTeam() {
            return team;
        }

        public void setTeam(String team) {
            this.team = team;
        }

        @SerializedName("club")
        public String club;
        @SerializedName("admission_no")
        public String admissionNo;
        @SerializedName("school_type")
        public String schoolType;
        @SerializedName("department")
        public String department;
        @SerializedName("team")
        public String team;

    }

    /**
     * Static, so Gson and callers can create entries without an outer response; its single
     * constructor takes all ten values.
     */
    public static class Parents implements Serializable{

        @SerializedName("relation")
        public String relation;
        @SerializedName("phone")
        public String phone;
        @SerializedName("email")
        public String email;
        @SerializedName("address")
        public String address;
        @SerializedName("id")
        public String id;
        @SerializedName("first_name")
        public String parentfirstname;
        @SerializedName("middle_name")
        public String parentmiddlename;
        @SerializedName("last_name")
        public String parentlastname;
        /**
         * Kept as a string rather than a boolean; no parsing happens here.
         */
        @SerializedName("stay_with")
        public String stay_with;


        @SerializedName("avatar")
        public String avatar;

        /**
         * Parameter order differs from field order: id first, then relation and avatar, then
         * first, middle and last name, phone, email, address and stay_with. Every parameter is a
         * String, so swapping two still compiles; match this order at each call.
         */
        public Parents(String id, String relation, String avatar, String parentfirstname, String parentmiddlename, String parentlastname, String phone, String email, String address, String stay_with) {
            this.relation = relation;
            this.parentfirstname = parentfirstname;
            this.parentmiddlename = parentmiddlename;
            this.parentlastname = parentlastname;
            this.phone = phone;
            this.email = email;
            this.id = id;
            this.avatar = avatar;
            this.address = address;
            this.stay_with = stay_with;
        }

        /**
         * The accessors cover only some fields; id, avatar and stay_with are reached through the
         * public fields.
         */
        public String getParentfirstname() {
            return parentfirstname;
        }

        public void setParentfirstname(String parentfirstname) {
            this.parentfirstname = parentfirstname;
        }

        public String getParentmiddlename() {
            return parentmiddlename;
        }

        public void setParentmiddlename(String parentmiddlename) {
            this.parentmiddlename = parentmiddlename;
        }

        public String getParentlastname() {
            return parentlastname;
        }

        public void setParentlastname(String parentlastname) {
            this.parentlastname = parentlastname;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

    }
}
