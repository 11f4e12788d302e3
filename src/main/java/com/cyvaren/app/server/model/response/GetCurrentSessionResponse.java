/*
 * Gson model of the current session, giving its id and identifier text through getters, each null
 * when its key is absent.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

public class GetCurrentSessionResponse {

    @SerializedName("id")
    private Integer id;
    @SerializedName("identifier")
    private String identifier;

    public Integer getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }
}
