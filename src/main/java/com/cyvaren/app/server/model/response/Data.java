/*
 * Gson target for an object keyed by the numeric strings in the annotations; each value fills a
 * private string with a read-only getter, and stays null when its key is absent.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("11003")
    private String jsonMember11003;

    @SerializedName("11002")
    private String jsonMember11002;

    @SerializedName("11004")
    private String jsonMember11004;

    public String getJsonMember11003() {
        return jsonMember11003;
    }

    public String getJsonMember11002() {
        return jsonMember11002;
    }

    public String getJsonMember11004() {
        return jsonMember11004;
    }
}
