package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/** The portal stand-in's parent/student home: attendance, assignments, siblings (notifications: TeacherRoutes). */
class HomeRoutes {

    static void register(Portal portal) {
        portal.route("GET attendance", HomeRoutes::attendance);
        portal.route("GET student/assignments", HomeRoutes::assignments);
        portal.route("GET get/sibling", HomeRoutes::siblings);
    }

    /**
     * The class or gate records (type) of the user and their children, newest first: those in
     * "attendance" and, for the gate, those marked by fingerprint at the gate (gate/attendance/thumb).
     */
    static MockResponse attendance(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        String type = ex.param("type");
        Set<Integer> ids = ownAndChildren(user);
        JsonArray records = new JsonArray();
        if ("gate".equalsIgnoreCase(type)) {
            for (JsonElement element : ex.portal.table("gate_attendance")) {
                JsonObject marked = element.getAsJsonObject();
                // by fingerprint (gate/attendance/thumb) or by the guard's pick (user/gate/attendance)
                JsonElement person = marked.has("student_id") ? marked.get("student_id") : marked.get("user_id");
                if (ids.contains(person.getAsInt())) {
                    records.add(fromGate(ex.portal, marked));
                }
            }
        }
        for (JsonElement element : ex.portal.table("attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (ids.contains(record.get("user_id").getAsInt()) && record.get("type").getAsString().equalsIgnoreCase(type)) {
                records.add(record);
            }
        }
        JsonArray newestFirst = new JsonArray();
        int limit = ex.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(ex.param("limit"));
        for (int i = records.size() - 1; i >= 0 && newestFirst.size() < limit; i--) {
            newestFirst.add(records.get(i));
        }
        return ex.ok(newestFirst);
    }

    private static JsonObject fromGate(Portal portal, JsonObject marked) {
        JsonObject marker = Portal.find(portal.table("users"), "id", marked.get("marked_by").getAsString());
        JsonObject record = new JsonObject();
        record.addProperty("status", marked.get("status").getAsString());
        if (marked.has("unix_date_time")) {
            Date when = new Date(Long.parseLong(marked.get("unix_date_time").getAsString()) * 1000L);
            record.addProperty("date", format("yyyy-MM-dd", when));
            record.addProperty("time", format("HH:mm", when));
        }
        boolean byCard = marked.has("verification_type") && "qr_code".equals(marked.get("verification_type").getAsString());
        record.addProperty("attendance_type", byCard ? "qr_code" : "fingerprint");
        record.addProperty("is_driver", "driver".equalsIgnoreCase(marker.get("user_type").getAsString()));
        record.addProperty("marked_by", marker.get("first_name").getAsString() + " " + marker.get("last_name").getAsString());
        record.addProperty("relation", marker.get("user_type").getAsString());
        record.addProperty("name", record.get("marked_by").getAsString());
        record.addProperty("avatar", marker.get("avatar").getAsString());
        return record;
    }

    /** The assignments of the classes of the user and their children, a page of limit at a time. */
    static MockResponse assignments(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        Set<String> classes = new HashSet<>();
        for (int id : ownAndChildren(user)) {
            JsonObject member = Portal.find(ex.portal.table("users"), "id", String.valueOf(id));
            if (member.has("class")) {
                classes.add(member.get("class").getAsString());
            }
        }
        JsonArray all = new JsonArray();
        for (JsonElement element : ex.portal.table("assignments")) {
            if (classes.contains(element.getAsJsonObject().get("class").getAsString())) {
                all.add(element);
            }
        }
        int page = Integer.parseInt(ex.param("page"));
        int limit = Integer.parseInt(ex.param("limit"));
        JsonArray onePage = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            onePage.add(all.get(i));
        }
        JsonObject body = ex.portal.ok(onePage);
        if (page * limit < all.size()) {
            body.addProperty("next", ex.url.newBuilder().setQueryParameter("page", String.valueOf(page + 1)).build().toString());
        }
        return Portal.Exchange.json(200, body);
    }

    /**
     * Without user_id, the children of the user's family (the user's own, or their parent's); with
     * it, that child as a login answer with its own api token, or its status and message when it is
     * inactive.
     */
    static MockResponse siblings(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        Set<Integer> children = siblingsOf(ex.portal, user);
        String wanted = ex.param("user_id");
        if (wanted == null) {
            JsonArray list = new JsonArray();
            for (int id : children) {
                list.add(AuthRoutes.withoutPassword(Portal.find(ex.portal.table("users"), "id", String.valueOf(id))));
            }
            return ex.ok(list);
        }
        if (!children.contains(Integer.parseInt(wanted))) {
            return ex.fail(404, "Not a sibling");
        }
        JsonObject sibling = Portal.find(ex.portal.table("users"), "id", wanted);
        if (!"inactive".equals(sibling.get("status").getAsString()) && !sibling.has("api_token")) {
            sibling.addProperty("api_token", UUID.randomUUID().toString());
        }
        return ex.ok(AuthRoutes.withoutPassword(sibling));
    }

    /** The user's id and their children's (a parent's). */
    private static Set<Integer> ownAndChildren(JsonObject user) {
        Set<Integer> ids = new HashSet<>();
        ids.add(user.get("id").getAsInt());
        if (user.has("children")) {
            for (JsonElement child : user.getAsJsonArray("children")) {
                ids.add(child.getAsInt());
            }
        }
        return ids;
    }

    /** The children of the user's family: the user's own, or their parent's. */
    private static Set<Integer> siblingsOf(Portal portal, JsonObject user) {
        JsonObject parent = user.has("parent_id") ? Portal.find(portal.table("users"), "id", user.get("parent_id").getAsString()) : user;
        Set<Integer> ids = ownAndChildren(parent);
        ids.remove(parent.get("id").getAsInt());
        return ids;
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
