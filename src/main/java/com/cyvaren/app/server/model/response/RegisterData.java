/*
 * Gson model for the registration form's choices: a countries list whose Country entries each pair
 * an id with a display name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Choices for the registration form (register/data).
 */
public class RegisterData {

    @SerializedName("countries")
    public List<Country> countries;

    /**
     * Serializable, so a chosen country can travel as an Intent or Bundle extra.
     */
    public static class Country implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("country_name")
        public String countryName;
    }
}
