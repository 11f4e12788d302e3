/*
 * BaseResponse whose data is the list of existing parents. Each Parent holds contact fields filled
 * by Gson, and toString gives a short label built from the id and the three name parts.
 */
package com.cyvaren.app.server.model.response.student;

import androidx.annotation.NonNull;

import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The parents already known to the school (get/existing/parent/{father,mother,guardian}) in
 * "data", so a new student can be linked to one.
 */
public class ExistingParentModel extends BaseResponse<List<ExistingParentModel.Parent>> {

    public static class Parent {
        @SerializedName("id")
        public Integer id;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("middle_name")
        public String middleName;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("email")
        public String email;
        @SerializedName("address")
        public String address;
        @SerializedName("phone")
        public String phone;
        @SerializedName("avatar")
        public String avatar;

        @NonNull
        @Override
        public String toString() {
            // Joins the name parts with single spaces, and a missing part prints as null. For
            // example, id 4, first F, no middle name and last L give "Parent{id=4, F null L}".
            return "Parent{id=" + id + ", " + firstName + " " + middleName + " " + lastName + "}";
        }
    }
}
