package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A sibling in the "siblings" list of a scanned student's card, with whether the sibling is
 * already marked today.
 */
public class SiblingModel {

    @SerializedName("id")
    private Integer id;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("relation")
    private String relation;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("first_time_status")
    private boolean first_time_status;
    @SerializedName("status")
    private boolean status;

    public Integer getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getRelation() {
        return relation;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean getFirst_time_status() {
        return first_time_status;
    }

    public boolean getStatus() {
        return status;
    }
}
