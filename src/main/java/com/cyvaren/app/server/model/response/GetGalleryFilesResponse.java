/*
 * Gson model of one gallery file: a public id and a private you_tube string read through
 * getYouTube.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

public class GetGalleryFilesResponse {

    @SerializedName("id")
    public Integer id;
    @SerializedName("you_tube")
    private String youTube;

    public String getYouTube() {
        return youTube;
    }
}
