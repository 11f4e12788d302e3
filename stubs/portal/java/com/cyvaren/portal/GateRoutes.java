package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The portal stand-in's gate attendance: the fingerprints it holds ("fingerprints"), the people a
 * guard can pick, the ID cards and the attendances marked at the gate ("gate_attendance").
 */
class GateRoutes {

    static void register(Portal portal) {
        portal.route("POST gate/attendance/thumb", GateRoutes::markByThumb);
        portal.route("GET prints/{user_type}", GateRoutes::prints);
        portal.route("GET users/data", GateRoutes::people);
        portal.route("GET user/{id}", ex -> card(ex, false));
        portal.route("GET user/{id}/parent", ex -> card(ex, true));
        portal.route("POST user/gate/attendance", GateRoutes::markUsers);
    }

    /** A fingerprint attendance of a person at the gate, recorded in "gate_attendance". */
    static MockResponse markByThumb(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        JsonObject record = new JsonObject();
        record.addProperty("student_id", ex.param("student_id"));
        record.addProperty("status", ex.param("status"));
        record.addProperty("unix_date_time", ex.param("unix_date_time"));
        record.addProperty("finger_print", ex.param("finger_print"));
        record.addProperty("marked_by", ex.user().get("id").getAsInt());
        ex.portal.table("gate_attendance").add(record);
        return ex.ok(record);
    }

    /** The fingerprints of one kind of person: student, staff, or parent (father, mother, guardian). */
    static MockResponse prints(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        String type = ex.params.get("user_type");
        JsonArray prints = new JsonArray();
        for (JsonElement element : ex.portal.table("fingerprints")) {
            String printType = element.getAsJsonObject().get("user_type").getAsString();
            if (printType.equals(type) || type.equals("parent") && !printType.equals("student") && !printType.equals("staff")) {
                prints.add(element);
            }
        }
        return ex.ok(prints);
    }

    /** The people of a type whose name holds "search", "limit" a page; "next" is the next page, if any. */
    static MockResponse people(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        String type = ex.param("type");
        String search = ex.param("search") == null ? "" : ex.param("search").toLowerCase();
        int limit = ex.param("limit") == null ? 20 : Integer.parseInt(ex.param("limit"));
        int page = ex.param("page") == null ? 1 : Math.max(1, Integer.parseInt(ex.param("page")));
        JsonArray found = new JsonArray();
        for (JsonElement element : ex.portal.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (kind(user).equals(type) && fullName(user).toLowerCase().contains(search)) {
                found.add(person(ex.portal, user, type));
            }
        }
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            shown.add(found.get(i));
        }
        JsonObject body = ex.portal.ok(shown);
        if (page * limit < found.size()) {
            body.addProperty("next", String.valueOf(page + 1));
        }
        return Portal.Exchange.json(200, body);
    }

    /** The card of the user with this id (a parent's only, when asked for a parent). */
    static MockResponse card(Portal.Exchange ex, boolean parentOnly) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        JsonObject user = Portal.find(ex.portal.table("users"), "id", ex.params.get("id").trim());
        if (user == null || parentOnly && !kind(user).equals("parent")) {
            return Portal.Exchange.json(404, ex.portal.fail(404, "No such user"));
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", user.get("id").getAsInt());
        card.addProperty("full_name", fullName(user));
        card.addProperty("user_type", kind(user));
        card.addProperty("avatar", text(user, "avatar"));
        for (String key : new String[]{"email", "phone_no", "gender"}) {
            card.addProperty(key, text(user, key));
        }
        if (kind(user).equals("student")) {
            card.addProperty("department", text(user, "department"));
            card.addProperty("class", text(user, "class"));
            card.addProperty("section", text(user, "division_arm"));
        } else if (kind(user).equals("staff")) {
            card.addProperty("staff_type", text(user, "staff_type"));
            card.addProperty("role", text(user, "role"));
        } else {
            JsonArray siblings = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("children")) {
                siblings.add(sibling(ex.portal, Portal.find(ex.portal.table("users"), "id", id.getAsString())));
            }
            card.add("siblings", siblings);
        }
        return ex.ok(card);
    }

    /** Attendance of one person (user_id), or of a parent's children (user_ids) at once. */
    static MockResponse markUsers(Portal.Exchange ex) {
        JsonObject guard = ex.user();
        if (guard == null) {
            return ex.loggedOut();
        }
        String status = ex.param("status");
        if (status == null || status.isEmpty()) {
            return Portal.Exchange.json(422, ex.portal.fail(422, "The status field is required."));
        }
        String ids = ex.param("user_ids") != null ? ex.param("user_ids") : ex.param("user_id");
        JsonArray records = new JsonArray();
        for (String id : ids.split(",")) {
            if (Portal.find(ex.portal.table("users"), "id", id.trim()) == null) {
                return Portal.Exchange.json(422, ex.portal.fail(422, "No such user: " + id));
            }
            JsonObject record = new JsonObject();
            record.addProperty("user_id", Integer.parseInt(id.trim()));
            for (String key : new String[]{"user_type", "status", "message", "verification_type", "finger", "finger_print", "parent_id"}) {
                record.addProperty(key, ex.param(key));
            }
            record.addProperty("marked_by", guard.get("id").getAsInt());
            records.add(record);
        }
        ex.portal.table("gate_attendance").addAll(records);
        JsonObject body = ex.portal.ok(records);
        body.addProperty("message", "Attendance marked: " + status);
        return Portal.Exchange.json(200, body);
    }

    /** student, parent or staff (everyone else). */
    static String kind(JsonObject user) {
        String type = user.get("user_type").getAsString().toLowerCase();
        return type.equals("student") || type.equals("parent") ? type : "staff";
    }

    static String fullName(JsonObject user) {
        return (text(user, "first_name") + " " + text(user, "middle_name") + " " + text(user, "last_name")).replaceAll(" +", " ").trim();
    }

    static String text(JsonObject user, String key) {
        return user.has(key) && !user.get(key).isJsonNull() ? user.get(key).getAsString() : "";
    }

    /** One entry of the pick list (the app's security.Student), with the parent of a student. */
    static JsonObject person(Portal portal, JsonObject user, String type) {
        JsonObject person = new JsonObject();
        person.addProperty("id", user.get("id").getAsInt());
        person.addProperty("name", fullName(user));
        person.addProperty("avatar", text(user, "avatar"));
        person.addProperty("user_type", type);
        JsonObject parent = user.has("parent_id") ? Portal.find(portal.table("users"), "id", user.get("parent_id").getAsString()) : type.equals("parent") ? user : null;
        if (parent != null) {
            person.addProperty("parent_name", fullName(parent));
            person.addProperty("parent_avatar", text(parent, "avatar"));
        }
        return person;
    }

    /** A child on a parent's card: in school now if the last gate record says clock-in. */
    static JsonObject sibling(Portal portal, JsonObject child) {
        String last = null;
        for (JsonElement element : portal.table("gate_attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (record.has("user_id") && record.get("user_id").getAsInt() == child.get("id").getAsInt()) {
                last = record.get("status").getAsString();
            }
        }
        JsonObject sibling = new JsonObject();
        sibling.addProperty("id", child.get("id").getAsInt());
        sibling.addProperty("full_name", fullName(child));
        sibling.addProperty("avatar", text(child, "avatar"));
        sibling.addProperty("relation", text(child, "gender").equalsIgnoreCase("female") ? "daughter" : "son");
        sibling.addProperty("status", "clock-in".equals(last));
        sibling.addProperty("first_time_status", last == null);
        return sibling;
    }
}
