/*
 * Gson model for one chat room or conversation summary, holding ids, member ids, unread count,
 * last message and display details; it sorts by name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetMessagesRoomResponse implements Serializable, Comparable<GetMessagesRoomResponse> {

    @SerializedName("id")
    public Integer id;
    @SerializedName("name")
    public String name;
    @SerializedName("sender_id")
    public Integer senderId;
    @SerializedName("receiver_id")
    public Integer receiverId;
    /**
     * Member ids as boxed Integers; null if the key is absent.
     */
    @SerializedName("members")
    public List<Integer> members;
    @SerializedName("un_read")
    public Integer unRead;
    @SerializedName("sent_at")
    public String sentAt;
    @SerializedName("last_message")
    public String lastMessage;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("class")
    public String classF;
    @SerializedName("staff_or_admin")
    public String staff_or_admin;
    @SerializedName("user_type")
    public String user_type;
    @SerializedName("check")
    public String check;
    @SerializedName("division")
    public String division;
    @SerializedName("designation")
    public String designation;

    /**
     * Case-insensitive alphabetical order by name, so "alice" sorts before "Bob", and names equal
     * ignoring case return 0. Both names must be non-null, or compareToIgnoreCase throws
     * NullPointerException.
     */
    @Override
    public int compareTo(GetMessagesRoomResponse getMessagesRoomResponse) {
        return name.compareToIgnoreCase(getMessagesRoomResponse.name);
    }
}
