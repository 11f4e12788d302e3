/*
 * Gson model of one term, id and value, read through getters; the Integer id is null rather than 0
 * when absent.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A term of a session (session/terms/{id}); the registration sends the chosen ones as "terms".
 */
public class Datum {

    @SerializedName("id")
    private Integer id;
    @SerializedName("value")
    private String value;

    public Integer getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
