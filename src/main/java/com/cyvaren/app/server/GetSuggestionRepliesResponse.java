/*
 * Gson model of the replies answer: one list, null when the replies key is absent.
 */
package com.cyvaren.app.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The school's replies to the user's suggestions (suggestion-replies). */
public class GetSuggestionRepliesResponse {
    @SerializedName("replies")
    public List<Reply> replies;

    /**
     * One reply, linked to its suggestion through suggestionId; createdAt stays unparsed text.
     */
    public static class Reply {
        @SerializedName("suggestion_id")
        public int suggestionId;
        @SerializedName("reply")
        public String reply;
        @SerializedName("replied_by")
        public String repliedBy;
        @SerializedName("created_at")
        public String createdAt;
    }
}
