/*
 * Holds the data gathered for a student registration. Fields with @SerializedName map to the
 * snake_case JSON keys, while the unannotated fields keep form state such as image strings and the
 * picker items chosen. The nested SubscriptionFee becomes its own JSON object under
 * subscription_fee, so its session_id sits at a different level from the outer session_id and the
 * two do not clash.
 */
package com.cyvaren.app.auth;

import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.Datum;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RegistrationStudentModel implements Serializable {
    /**
     * Payment details for the subscription, written by Gson as one nested object, e.g.
     * {"session_id":1,"term_id":[2,3],...} under the outer key subscription_fee.
     */
    public static class SubscriptionFee {
        @SerializedName("session_id")
        @Expose
        public Integer session_id;
        /**
         * A list, so one payment can cover several terms; it is written as a JSON array of
         * integers.
         */
        @SerializedName("term_id")
        @Expose
        public ArrayList<Integer> term_id;
        @SerializedName("depositor_name")
        @Expose
        public String depositor_name;
        @SerializedName("reference_number")
        @Expose
        public String reference_number;
        @SerializedName("bank_id")
        @Expose
        public Integer bank_id;
        @SerializedName("date")
        @Expose
        public String date;
        @SerializedName("depositor_relation")
        @Expose
        public String depositor_relation;
        /**
         * Amount, date and reference are plain text, so no number or date format is checked here
         * and Gson writes them as JSON strings.
         */
        @SerializedName("amount_paid")
        @Expose
        public String amount_paid;

    }

    public String imageString;
    public String imageStringfather;
    public String imageStringguardian;
    public String imageStringmother;
    /**
     * Starts empty rather than null, so string calls on it work before a currency is set.
     */
    public String currencyString="";

    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("middle_name")
    @Expose
    public String middleName;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("blood_group")
    @Expose
    public String blood_group;
    @SerializedName("religion")
    @Expose
    public String religion;
    @SerializedName("nin")
    @Expose
    public String nin;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("sub_type")
    @Expose
    public String sub_type;
    @SerializedName("address")
    @Expose
    public String address;
    /**
     * Boxed Integers let an id stay null when nothing was chosen. With its default settings Gson
     * omits null fields instead of writing 0.
     */
    @SerializedName("state_id")
    @Expose
    public Integer stateId;
    @SerializedName("lga_id")
    @Expose
    public Integer lgaId;
    @SerializedName("user_name")
    @Expose
    public String userName;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("phone_no")
    @Expose
    public String phoneNo;
    @SerializedName("country_id")
    @Expose
    public Integer countryId;
    @SerializedName("user_type")
    @Expose
    public String userType;
    @SerializedName("session_id")
    @Expose
    public Integer sessionId;
    @SerializedName("class_id")
    @Expose
    public Integer classId;
    @SerializedName("team_id")
    @Expose
    public Integer teamId;
    @SerializedName("school_type")
    @Expose
    public Integer schoolType;
    @SerializedName("club_id")
    @Expose
    public Integer clubId;
    @SerializedName("department_id")
    @Expose
    public Integer departmentId;
    @SerializedName("division_id")
    @Expose
    public Integer divisionId;
    @SerializedName("guardian_first_name")
    @Expose
    public String guardianFirstName;
    @SerializedName("guardian_middle_name")
    @Expose
    public String guardianMiddleName;
    @SerializedName("guardian_last_name")
    @Expose
    public String guardianLastName;
    @SerializedName("guardian_relation")
    @Expose
    public String guardianRelation;
    @SerializedName("guardian_email")
    @Expose
    public String guardianEmail;
    @SerializedName("guardian_phone_no")
    @Expose
    public String guardianPhoneNo;
    @SerializedName("guardian_address")
    @Expose
    public String guardianAddress;
    @SerializedName("stay_with")
    @Expose
    public String stayWith;
    @SerializedName("father_first_name")
    @Expose
    public String fatherFirstName;
    @SerializedName("father_middle_name")
    @Expose
    public String fatherMiddleName;
    @SerializedName("father_last_name")
    @Expose
    public String fatherLastName;
    @SerializedName("father_email")
    @Expose
    public String fatherEmail;
    @SerializedName("father_phone_no")
    @Expose
    public String fatherPhoneNo;
    @SerializedName("father_address")
    @Expose
    public String fatherAddress;
    @SerializedName("mother_first_name")
    @Expose
    public String motherFirstName;
    @SerializedName("mother_middle_name")
    @Expose
    public String motherMiddleName;
    @SerializedName("mother_last_name")
    @Expose
    public String motherLastName;
    @SerializedName("mother_email")
    @Expose
    public String motherEmail;
    @SerializedName("mother_phone_no")
    @Expose
    public String motherPhoneNo;
    @SerializedName("mother_address")
    @Expose
    public String motherAddress;
    @SerializedName("parent_id")
    @Expose
    public Integer parent_id;
    @SerializedName("terms")
    @Expose
    public ArrayList<Datum> terms = new ArrayList<>();

    @SerializedName("subscription_fee")
    @Expose
     public SubscriptionFee subscription_fee = new SubscriptionFee();

    @SerializedName("password")
    @Expose
    public String password;

    @SerializedName("guardian_avatar")
    @Expose
     public String guardian_avatar = null;
    @SerializedName("father_avatar")
    @Expose
     public String father_avatar = null;
    @SerializedName("mother_avatar")
    @Expose
    public String mother_avatar = null;


    /**
     * The chosen picker objects sit beside their ids (countryId, lgaId, teamId and so on). Nothing
     * here keeps the two in step, so code that sets one must also set the other.
     */
    public RegisterData.Country selectedCountry;
    public StateData.Lga selectedLga;
    public SchoolRelatedResponse.EntClass selectedTeam;
    public SchoolRelatedResponse.EntClass selectedClub;
    public SchoolRelatedResponse.EntClass selectedDepartment;
    public SchoolRelatedResponse.EntClass selectedClass;
    public SchoolRelatedResponse.EntClass selectedSession;
    public SchoolRelatedResponse.EntClass selectedDivision;
    public SchoolRelatedResponse.EntClass selectedSchoolType;
    public StateData selectedState;
}
