/*
 * Gson model of one school notification. Each public field is filled from the JSON key in its
 * SerializedName, and a key absent from the answer leaves that field null.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/** A notification of the school to its users (GET messages/notifications). */
public class NotificationResponse {

    @SerializedName("id")
    public Integer id;

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("sender_name")
    public String senderName;

    /**
     * Kept as the server's text, with no date parsing here.
     */
    @SerializedName("created_at")
    public String createdAt;

    /** The attached file's URL, or null. */
    @SerializedName("attachment")
    public String attachment;

    /** The attached file's extension (pdf, png, jpg...), which decides how it opens. */
    @SerializedName("attachment_type")
    public String attachmentType;
}
