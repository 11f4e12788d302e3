package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import okhttp3.mockwebserver.MockResponse;

/**
 * The portal stand-in's parent information screens: events calendar, bus routes, timetables,
 * school profile, video galleries, documents and suggestions with their replies.
 */
class InfoRoutes {

    static void register(Portal portal) {
        portal.route("GET calender-events", InfoRoutes::calendarEvents);
        portal.route("GET bus/routes", ex -> all(ex, "bus_routes"));
        portal.route("GET timetable/class", ex -> ofClass(ex, "class_timetable"));
        portal.route("GET timetable/assessment", ex -> ofClass(ex, "assessment_timetable"));
        portal.route("GET timetable/exam", ex -> ofClass(ex, "exam_timetable"));
        portal.route("GET school/profile", ex -> ex.user() == null ? ex.loggedOut() : ex.ok(ex.portal.data().get("school_profile")));
        portal.route("GET gallery/video_gallery", ex -> all(ex, "video_galleries"));
        portal.route("GET gallery/files/{id}", InfoRoutes::galleryFiles);
        portal.route("GET documents", ex -> ofUser(ex, "documents"));
        portal.route("GET suggestion", ex -> ofUser(ex, "suggestions"));
        portal.route("POST suggestion", InfoRoutes::addSuggestion);
        portal.route("GET suggestion-replies", InfoRoutes::suggestionReplies);
    }

    static MockResponse all(Portal.Exchange ex, String table) {
        return ex.user() == null ? ex.loggedOut() : ex.ok(ex.portal.table(table));
    }

    /** The rows whose "field" equals the given value. */
    static JsonArray where(Portal.Exchange ex, String table, String field, JsonElement value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : ex.portal.table(table)) {
            if (value != null && value.equals(row.getAsJsonObject().get(field))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The events that take place in the month of month_year (yyyy-MM-dd). */
    static MockResponse calendarEvents(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        String month = ex.param("month_year");
        if (month == null || month.length() < 7) {
            return ex.fail(422, "month_year is required");
        }
        // "yyyy-MM-dd" strings sort as their dates
        String first = month.substring(0, 7) + "-01";
        String last = month.substring(0, 7) + "-31";
        JsonArray found = new JsonArray();
        for (JsonElement element : ex.portal.table("calendar_events")) {
            JsonObject event = element.getAsJsonObject();
            String start = event.get("start_date").getAsString();
            String end = event.has("end_date") ? event.get("end_date").getAsString() : start;
            if (start.compareTo(last) <= 0 && end.compareTo(first) >= 0) {
                found.add(event);
            }
        }
        return ex.ok(found);
    }

    /** The timetable of the user's class (a user with no class sees the whole school's). */
    static MockResponse ofClass(Portal.Exchange ex, String table) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        return ex.ok(user.has("class") ? where(ex, table, "class", user.get("class")) : ex.portal.table(table));
    }

    /** The rows of the user ("user_id"). */
    static MockResponse ofUser(Portal.Exchange ex, String table) {
        JsonObject user = ex.user();
        return user == null ? ex.loggedOut() : ex.ok(where(ex, table, "user_id", user.get("id")));
    }

    /** A page (page, limit) of the files of gallery {id}. */
    static MockResponse galleryFiles(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        JsonArray files = where(ex, "gallery_files", "gallery_id", new com.google.gson.JsonPrimitive(Integer.parseInt(ex.params.get("id"))));
        int page = Integer.parseInt(ex.param("page"));
        int limit = Integer.parseInt(ex.param("limit"));
        JsonArray pageFiles = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(files.size(), page * limit); i++) {
            pageFiles.add(files.get(i));
        }
        return ex.ok(pageFiles);
    }

    /** A new suggestion of the user (suggestion_title, suggestion_text, suggestion_type). */
    static MockResponse addSuggestion(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        String title = ex.param("suggestion_title");
        String text = ex.param("suggestion_text");
        if (title == null || title.trim().isEmpty() || text == null || text.trim().isEmpty()) {
            return ex.fail(422, "The title and the suggestion are required");
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("id", ex.portal.table("suggestions").size() + 1);
        suggestion.add("user_id", user.get("id"));
        suggestion.addProperty("suggestion_title", title);
        suggestion.addProperty("suggestion_text", text);
        suggestion.addProperty("suggestion_type", ex.param("suggestion_type"));
        suggestion.addProperty("created_at", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        ex.portal.table("suggestions").add(suggestion);
        return ex.ok(suggestion);
    }

    /** The school's replies to the user's suggestions. */
    static MockResponse suggestionReplies(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonArray replies = new JsonArray();
        for (JsonElement suggestion : where(ex, "suggestions", "user_id", user.get("id"))) {
            replies.addAll(where(ex, "suggestion_replies", "suggestion_id", suggestion.getAsJsonObject().get("id")));
        }
        JsonObject data = new JsonObject();
        data.add("replies", replies);
        return ex.ok(data);
    }
}
