/*
 * Gson model of the profile answer that maps only the parents list; each entry holds public
 * contact fields.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The student's profile (student/profile) with the parents on record.
 */
public class GetProfileResponse {

    @SerializedName("parents")
    private List<Parents> parents;

    /**
     * Returns the decoded list itself, or null when there is no parents key.
     */
    public List<Parents> getParents() {
        return parents;
    }

    public static class Parents {
        @SerializedName("name")
        public String name;
        @SerializedName("address")
        public String address;
        @SerializedName("phone")
        public String phone;
        @SerializedName("email")
        public String email;
        @SerializedName("relation")
        public String relation;
        @SerializedName("avatar")
        public String avatar;

        /**
         * Only email and relation have getters; the other fields are read directly.
         */
        public String getEmail() {
            return email;
        }

        public String getRelation() {
            return relation;
        }
    }
}
