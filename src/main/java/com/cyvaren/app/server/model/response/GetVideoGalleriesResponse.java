/*
 * Gson model of one video gallery in public fields; its int id reads 0 and the strings null when
 * keys are absent.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/** A video gallery of the school (gallery/video_gallery); its files come from gallery/files/{id}. */
public class GetVideoGalleriesResponse {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("created_at")
    public String createdAt;
}
