/*
 * Gson model of the staff profile that holds one nested BioData. BioData is Serializable, so it
 * can be handed to the bio data fragment through newInstance. It mixes private fields that have
 * getters with public fields that are read directly.
 */
package com.cyvaren.app.server.model.response.teacher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The staff member's profile, with the bio data shown on the staff bio screen.
 */
public class GetTeacherProfileResponse {

    @SerializedName("bio_data")
    public BioData bioData;

    public static class BioData implements Serializable {
        @SerializedName("state_of_origin")
        private String stateOfOrigin;
        @SerializedName("dob")
        private String dob;
        @SerializedName("address")
        private String address;
        @SerializedName("religion")
        private String religion;
        @SerializedName("marital_status")
        private String maritalStatus;
        /**
         * Country, lga, age and nin have no getters and are read as public fields.
         */
        @SerializedName("country")
        public String country;
        @SerializedName("lga")
        public String lga;
        /**
         * Age and date of birth arrive separately as text, and nothing here derives one from the
         * other.
         */
        @SerializedName("age")
        public String age;
        @SerializedName("nin")
        public String nin;

        public String getStateOfOrigin() {
            return stateOfOrigin;
        }

        public String getDob() {
            return dob;
        }

        public String getAddress() {
            return address;
        }

        public String getReligion() {
            return religion;
        }

        public String getMaritalStatus() {
            return maritalStatus;
        }
    }
}
