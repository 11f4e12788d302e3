/*
 * Adds one top-level key, active_type, to the common response wrapper, whose data is a list of
 * Data accounts; active_type is read through its getter.
 */
package com.cyvaren.app.server.model.response.student;

import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The school's payment accounts in "data"; "active_type" names the gateway in use ("both" when
 * the payer chooses).
 */
public class GetRegistrationFeeBusiness extends BaseResponse<List<Data>> {

    @SerializedName("active_type")
    private String active_type;

    public String getActive_type() {
        return active_type;
    }
}
