/*
 * Gson model of a state and its areas; both classes are Serializable, so a whole state can travel
 * through Java serialization.
 */
package com.cyvaren.app.server.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A state with its local government areas (states/{country id}).
 */
public class StateData implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("state_name")
    public String stateName;
    /**
     * Null, not empty, when the lga key is missing.
     */
    @SerializedName("lga")
    public List<Lga> lga;

    public static class Lga implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("lga_name")
        public String lgaName;
    }
}
