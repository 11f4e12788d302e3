/*
 * Gson model of one chat message that can also be built from a FirebaseChatEntity, so server and
 * Firebase messages share one type.
 */
package com.cyvaren.app.server.model.response;

import com.cyvaren.app.server.model.FirebaseChatEntity;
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

    /**
     * Needed because the second constructor removes the implicit default one; Gson decoding uses
     * it.
     */
    public GetMessagesResponse() {
    }

    /** The message a chat screen got live from the Firebase "messages" node. */
    public GetMessagesResponse(FirebaseChatEntity entity) {
        // Copies each field as it is, message_id into id; a null entity throws
        // NullPointerException here.
        this.id = entity.message_id;
        this.senderId = entity.sender_id;
        this.receiverId = entity.receiver_id;
        this.senderName = entity.sender_name;
        this.message = entity.message;
        this.file = entity.file;
        this.type = entity.type;
        this.avatar = entity.avatar;
        this.sentAt = entity.sent_at;
    }
}
