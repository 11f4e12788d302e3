/*
 * Gson model of one child linked to a parent's card. Id, name, avatar and relation can only be
 * read, while the two status flags have setters so a screen can change them on the object it
 * holds.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A child on a parent's ID card at the gate. status tells whether the child is in school now;
 * first_time_status that the child has no gate record yet. The gate screen's switch sets both to
 * the guard's choice.
 */
public class SiblingModel {

    @SerializedName("id")
    private Integer id;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("relation")
    private String relation;

    /**
     * A primitive, so an absent key reads as false.
     */
    @SerializedName("status")
    private boolean status;

    /**
     * The snake-case name is kept as it stands, and its getter and setter follow the same
     * spelling.
     */
    @SerializedName("first_time_status")
    private boolean first_time_status;

    public Integer getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRelation() {
        return relation;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getFirst_time_status() {
        return first_time_status;
    }

    public void setFirst_time_status(boolean first_time_status) {
        this.first_time_status = first_time_status;
    }
}
