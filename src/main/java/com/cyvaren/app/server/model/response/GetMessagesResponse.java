package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message.
 */
public class GetMessagesResponse {

    @SerializedName("id")
    public Integer id;
    @SerializedName("sender_id")
    public Integer senderId;
    @SerializedName("receiver_id")
    public Integer receiverId;
    @SerializedName("sender_name")
    public String senderName;
    @SerializedName("message")
    public String message;
    @SerializedName("file")
    public String file;
    @SerializedName("type")
    public String type;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("sent_at")
    public String sentAt;
}
