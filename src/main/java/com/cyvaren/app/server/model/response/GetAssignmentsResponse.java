/*
 * Gson model of one assignment in public fields; each field is null when its key is absent.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/** An assignment given to the student's class (GET student/assignments, 10 a page). */
public class GetAssignmentsResponse {

    /**
     * Integer, so a missing id is null, not 0.
     */
    @SerializedName("id")
    public Integer id;

    @SerializedName("title")
    public String title;

    @SerializedName("subject")
    public String subject;

    @SerializedName("description")
    public String description;

    /**
     * Raw text as sent, not parsed into a date.
     */
    @SerializedName("due_date")
    public String dueDate;

    /** The attached file's URL, or null. */
    @SerializedName("attachment")
    public String attachment;

    /** The attached file's extension (pdf, png, jpg...), which decides how it opens. */
    @SerializedName("attachment_type")
    public String attachmentType;
}
