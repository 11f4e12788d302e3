/*
 * Builds one chat message from the child snapshots of a Firebase Realtime Database node, matching
 * each child's key to a field. Keys not listed in the switch are skipped, and fields with no
 * matching child stay null. Id fields accept either a number or text, and the text form is parsed.
 */
package com.cyvaren.app.server.model;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class FirebaseChatEntity implements Serializable {

    public Integer message_id;
    public Integer sender_id;
    public Integer receiver_id;
    public String sender_name;
    public String file;
    public String message;
    public String type;
    public String sent_at;
    public String avatar;
    public Integer school_id;
    public String notification_title;
    public String added_by;
    public String staff_or_admin;

    public Integer group_id;
    public String group_name;

    public String teacher_type;

    /**
     * Children are read in the order given, so when both "staff_or_admin" and "added_by" are
     * present, whichever comes later sets staff_or_admin.
     */
    public FirebaseChatEntity(Iterable<DataSnapshot> snapshots) {
        for (DataSnapshot snapshot : snapshots) {
            // A snapshot with a null key throws here; the database root itself has a null key, so
            // a node's children are expected.
            switch (Objects.requireNonNull(snapshot.getKey())) {
                case "avatar":
                    this.avatar = (String) snapshot.getValue();
                    break;
                case "file":
                    this.file = (String) snapshot.getValue();
                    break;
                case "message":
                    this.message = (String) snapshot.getValue();
                    break;
                case "sent_at":
                    // sent_at may arrive as a plain string or as a map; for a map the first value
                    // in its iteration order is taken, so a map with the single entry x to "10:30"
                    // gives "10:30", and that value must be a String.
                    if (snapshot.getValue() instanceof String) {
                        this.sent_at = (String) snapshot.getValue();
                    } else {
                        this.sent_at = (String) ((Map) snapshot.getValue()).values().toArray()[0];
                    }
                    break;
                case "sender_name":
                    this.sender_name = (String) snapshot.getValue();
                    break;
                case "type":
                    this.type = (String) snapshot.getValue();
                    break;
                case "receiver_id":
                    if (snapshot.getValue() instanceof String) {
                        this.receiver_id = Integer.valueOf((String) snapshot.getValue());
                    } else {
                        // Firebase gives whole numbers as Long; a number of another type, such as
                        // a Double, throws ClassCastException, and text that is not a number
                        // throws NumberFormatException from Integer.valueOf.
                        this.receiver_id = ((Long) snapshot.getValue()).intValue();
                    }
                    break;

                case "sender_id":
                    if (snapshot.getValue() instanceof String) {
                        this.sender_id = Integer.valueOf((String) snapshot.getValue());
                    } else {
                        this.sender_id = ((Long) snapshot.getValue()).intValue();
                    }
                    break;
                case "message_id":

                    if (snapshot.getValue() instanceof String) {
                        // An empty string leaves message_id null instead of failing to parse.
                        if (!snapshot.getValue().toString().equals("")){
                            this.message_id = Integer.valueOf(snapshot.getValue().toString());
                        }
                    } else {
                        this.message_id = ((Long) snapshot.getValue()).intValue();
                    }

                    break;

                case "school_id":
                    // Only school_id catches NumberFormatException; bad text is logged and the
                    // field stays null, while the same input for the other ids propagates out of
                    // the constructor.
                    try {
                        if (snapshot.getValue() instanceof String) {
                            this.school_id = Integer.valueOf((String) snapshot.getValue());
                        } else {
                            this.school_id = ((Long) snapshot.getValue()).intValue();
                        }
                    } catch (NumberFormatException e) {
                        Log.e("Error", e.getLocalizedMessage());
                    }

                    break;
                case "staff_or_admin":
                    this.staff_or_admin = (String) snapshot.getValue();
                    break;
                case "group_id":
                    // Firebase delivers whole numbers as Long; an id stored as text is parsed
                    if (snapshot.getValue() instanceof Number) {
                        this.group_id = ((Number) snapshot.getValue()).intValue();
                    } else {
                        this.group_id = Integer.valueOf((String) snapshot.getValue());
                    }
                    break;
                case "group_name":
                    this.group_name = (String) snapshot.getValue();
                    break;
                case "added_by":
                    this.added_by = (String) snapshot.getValue();
                    // the same value is also taken as staff_or_admin
                    this.staff_or_admin = (String) snapshot.getValue();
                    break;
                case "notification_title":
                    this.notification_title = (String) snapshot.getValue();
                    break;
            }
        }
    }

}
