package com.cyvaren.portal;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The portal stand-in's chats: groups ("chat_groups"), daily chats with staff and medical chats,
 * all messages in "chat_messages" (type group, daily or medical; a group message's receiver_id is
 * the group). Each message it accepts is also written under the Firebase node "messages", which
 * the app's chat screens listen to, and taken off it again when deleted, as the school's backend
 * does.
 */
class ChatRoutes {

    static void register(Portal portal) {
        portal.route("GET messages/group", ChatRoutes::groups);
        portal.route("GET get/messages/group/{id}", ex -> history(ex, "group"));
        portal.route("POST send/messages/group/{id}", ex -> send(ex, "group"));
        portal.route("GET get/messages/daily/{id}", ex -> history(ex, "daily"));
        portal.route("POST send/messages/daily/{id}", ex -> send(ex, "daily"));
        portal.route("GET messages/medical/contacts/users", ChatRoutes::medicalContacts);
        portal.route("GET get/messages/medical/{id}", ex -> history(ex, "medical"));
        portal.route("POST send/messages/medical/{id}", ex -> send(ex, "medical"));
        portal.route("GET two/way/communication", ChatRoutes::twoWayCommunication);
        portal.route("GET delete/chat/{id}", ChatRoutes::deleteMessage);
        portal.route("GET delete/chat/{sender_id}/{receiver_id}", ChatRoutes::deleteChat);
    }

    /** The user's groups, by name, with their last message and how many the user has not read. */
    static MockResponse groups(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonArray rooms = new JsonArray();
        for (JsonElement element : ex.portal.table("chat_groups")) {
            JsonObject group = element.getAsJsonObject();
            if (!contains(group.getAsJsonArray("members"), id(user))) {
                continue;
            }
            JsonObject room = group.deepCopy();
            summarize(room, thread(ex, user, "group", group.get("id").getAsInt()), id(user));
            rooms.add(room);
        }
        return ex.ok(rooms);
    }

    /** The medical staff, each as a room whose sender_id and receiver_id name the chat to delete. */
    static MockResponse medicalContacts(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonArray rooms = new JsonArray();
        for (JsonElement element : ex.portal.table("users")) {
            JsonObject staff = element.getAsJsonObject();
            if (!staff.has("staff_type") || !"medical".equals(staff.get("staff_type").getAsString())) {
                continue;
            }
            JsonObject room = new JsonObject();
            room.addProperty("id", id(staff));
            room.addProperty("name", name(staff));
            room.add("avatar", staff.get("avatar"));
            room.add("designation", staff.get("designation"));
            room.add("staff_or_admin", staff.get("staff_or_admin"));
            room.addProperty("sender_id", id(user));
            room.addProperty("receiver_id", id(staff));
            List<JsonObject> thread = thread(ex, user, "medical", id(staff));
            if (!thread.isEmpty()) {
                room.add("sender_id", thread.get(0).get("sender_id"));
                room.add("receiver_id", thread.get(0).get("receiver_id"));
            }
            summarize(room, thread, id(user));
            rooms.add(room);
        }
        return ex.ok(rooms);
    }

    /** Whether parents may write to staff: the school's setting "two_way_communication". */
    static MockResponse twoWayCommunication(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        return ex.ok(ex.portal.data().getAsJsonObject("chat_settings").get("two_way_communication"));
    }

    /** One page of a room's messages, newest first; the room's messages count as read. */
    static MockResponse history(Portal.Exchange ex, String type) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        int room = Integer.parseInt(ex.params.get("id"));
        if (type.equals("group") && !isMember(ex, room, id(user))) {
            return ex.fail(403, "You are not a member of this group");
        }
        List<JsonObject> thread = thread(ex, user, type, room);
        int page = ex.param("page") == null ? 1 : Integer.parseInt(ex.param("page"));
        int limit = ex.param("limit") == null ? 10 : Integer.parseInt(ex.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, thread.size()); i++) {
            JsonObject message = thread.get(i);
            markRead(message, id(user));
            data.add(shown(message));
        }
        JsonObject body = ex.portal.ok(data);
        if (page * limit < thread.size()) {
            body.addProperty("next", ex.url.newBuilder().setQueryParameter("page", String.valueOf(page + 1)).build().toString());
        }
        return Portal.Exchange.json(200, body);
    }

    /** A message from the user to the room; it goes live through Firebase. */
    static MockResponse send(Portal.Exchange ex, String type) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        String text = ex.param("message");
        if (text == null || text.trim().isEmpty()) {
            return ex.fail(422, "The message field is required.");
        }
        int room = Integer.parseInt(ex.params.get("id"));
        JsonObject group = null;
        if (type.equals("group")) {
            if (!isMember(ex, room, id(user))) {
                return ex.fail(403, "You are not a member of this group");
            }
            group = Portal.find(ex.portal.table("chat_groups"), "id", String.valueOf(room));
        } else if (Portal.find(ex.portal.table("users"), "id", String.valueOf(room)) == null) {
            return ex.fail(404, "No such user");
        }
        JsonArray messages = ex.portal.table("chat_messages");
        int id = 0;
        for (JsonElement element : messages) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", id + 1);
        message.addProperty("type", type);
        message.addProperty("sender_id", id(user));
        message.addProperty("receiver_id", room);
        message.addProperty("sender_name", name(user));
        message.add("avatar", user.get("avatar"));
        message.addProperty("message", text);
        String attachment = ex.param("attachment");
        if (attachment != null && !attachment.isEmpty()) {
            message.addProperty("file", attachment);
        }
        message.addProperty("sent_at", new SimpleDateFormat("dd, MMM yyyy HH:mm aa", Locale.US).format(new Date()));
        JsonArray readBy = new JsonArray();
        readBy.add(id(user));
        message.add("read_by", readBy);

        Map<String, Object> node = new HashMap<>();
        node.put("message_id", id + 1);
        node.put("type", type);
        node.put("sender_id", id(user));
        node.put("receiver_id", room);
        node.put("sender_name", name(user));
        node.put("avatar", user.has("avatar") ? user.get("avatar").getAsString() : "");
        node.put("message", text);
        node.put("file", attachment == null ? "" : attachment);
        node.put("sent_at", message.get("sent_at").getAsString());
        node.put("school_id", ex.portal.data().getAsJsonObject("school").get("id").getAsInt());
        node.put("staff_or_admin", user.has("staff_or_admin") ? user.get("staff_or_admin").getAsString() : user.get("user_type").getAsString().toLowerCase(Locale.US));
        node.put("added_by", name(user));
        if (group != null) {
            node.put("group_id", room);
            node.put("group_name", group.get("name").getAsString());
        }
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("messages").push();
        ref.setValue(node);
        message.addProperty("firebase_key", ref.getKey());
        messages.add(message);
        return ex.ok(shown(message));
    }

    /** The user's own message, taken off the chat and off Firebase. */
    static MockResponse deleteMessage(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonObject message = Portal.find(ex.portal.table("chat_messages"), "id", ex.params.get("id"));
        if (message == null) {
            return ex.fail(404, "No such message");
        }
        if (message.get("sender_id").getAsInt() != id(user)) {
            return ex.fail(403, "Only the sender may delete a message");
        }
        remove(ex, message);
        return ex.ok(new JsonObject());
    }

    /** The whole medical chat between the two users, one of them the caller. */
    static MockResponse deleteChat(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        int sender = Integer.parseInt(ex.params.get("sender_id"));
        int receiver = Integer.parseInt(ex.params.get("receiver_id"));
        if (sender != id(user) && receiver != id(user)) {
            return ex.fail(403, "Not your chat");
        }
        int other = sender == id(user) ? receiver : sender;
        for (JsonObject message : thread(ex, user, "medical", other)) {
            remove(ex, message);
        }
        return ex.ok(new JsonObject());
    }

    /** The room's messages the user may see, newest first. */
    private static List<JsonObject> thread(Portal.Exchange ex, JsonObject user, String type, int room) {
        List<JsonObject> thread = new ArrayList<>();
        for (JsonElement element : ex.portal.table("chat_messages")) {
            JsonObject message = element.getAsJsonObject();
            if (!type.equals(message.get("type").getAsString())) {
                continue;
            }
            int sender = message.get("sender_id").getAsInt();
            int receiver = message.get("receiver_id").getAsInt();
            boolean inRoom = type.equals("group") ? receiver == room
                    : (sender == id(user) && receiver == room) || (sender == room && receiver == id(user));
            if (inRoom) {
                thread.add(0, message);
            }
        }
        return thread;
    }

    private static void summarize(JsonObject room, List<JsonObject> thread, int userId) {
        int unread = 0;
        for (JsonObject message : thread) {
            if (!contains(message.getAsJsonArray("read_by"), userId)) {
                unread++;
            }
        }
        room.addProperty("un_read", unread);
        room.addProperty("last_message", thread.isEmpty() ? "" : thread.get(0).get("message").getAsString());
        room.addProperty("sent_at", thread.isEmpty() ? "" : thread.get(0).get("sent_at").getAsString());
    }

    private static void remove(Portal.Exchange ex, JsonObject message) {
        Iterator<JsonElement> messages = ex.portal.table("chat_messages").iterator();
        while (messages.hasNext()) {
            if (messages.next().getAsJsonObject().get("id").equals(message.get("id"))) {
                messages.remove();
            }
        }
        if (message.has("firebase_key")) {
            FirebaseDatabase.getInstance().getReference("messages").child(message.get("firebase_key").getAsString()).removeValue();
        }
    }

    private static JsonObject shown(JsonObject message) {
        JsonObject shown = message.deepCopy();
        shown.remove("read_by");
        shown.remove("firebase_key");
        return shown;
    }

    private static void markRead(JsonObject message, int userId) {
        if (!contains(message.getAsJsonArray("read_by"), userId)) {
            message.getAsJsonArray("read_by").add(userId);
        }
    }

    private static boolean isMember(Portal.Exchange ex, int groupId, int userId) {
        JsonObject group = Portal.find(ex.portal.table("chat_groups"), "id", String.valueOf(groupId));
        return group != null && contains(group.getAsJsonArray("members"), userId);
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement element : ids) {
            if (element.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static String name(JsonObject user) {
        return (user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()).trim();
    }
}
