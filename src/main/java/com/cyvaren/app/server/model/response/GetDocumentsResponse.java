/*
 * Gson model of one document in public fields, each null when its key is absent.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/** A document of the student (documents): "file" is the URL it is downloaded from. */
public class GetDocumentsResponse {
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("file")
    public String file;
    /**
     * Kept as the server's text, not a parsed date.
     */
    @SerializedName("created_at")
    public String createdAt;
}
