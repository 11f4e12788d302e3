/*
 * Gson model of one sent suggestion; the suggestion_-prefixed keys map to the shorter fields
 * title, text and type.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/** A suggestion the user sent (GET suggestion), with the fields POST suggestion takes. */
public class GetSuggestionsResponse {
    /**
     * int, so a missing id reads as 0.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("suggestion_title")
    public String title;
    @SerializedName("suggestion_text")
    public String text;
    @SerializedName("suggestion_type")
    public String type;
    @SerializedName("created_at")
    public String createdAt;
}
