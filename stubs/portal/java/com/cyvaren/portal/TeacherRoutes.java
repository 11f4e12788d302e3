package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The portal stand-in's teacher and staff endpoints: the notifications (to parents and students
 * too), the teacher's classes, the sessions and the
 * school's report set-up, the students of a subject with their stored scores and the entry of
 * scores, the staff profile and the closing of an account.
 */
class TeacherRoutes {

    static void register(Portal portal) {
        portal.route("GET messages/notifications", TeacherRoutes::notifications);
        portal.route("GET teacher/data", TeacherRoutes::classes);
        portal.route("GET session/data", ex -> signedIn(ex, ex.portal.table("sessions")));
        portal.route("GET student/subject_report_data/data", ex -> signedIn(ex, ex.portal.data().get("report_setup")));
        portal.route("GET subject/students", TeacherRoutes::subjectStudents);
        portal.route("POST advance/report/entry", TeacherRoutes::enterScores);
        portal.route("GET teacher/profile/data", TeacherRoutes::profile);
        portal.route("GET user/status/inactive", TeacherRoutes::deactivate);
    }

    private static MockResponse signedIn(Portal.Exchange ex, JsonElement payload) {
        return ex.user() == null ? ex.loggedOut() : ex.ok(payload);
    }

    /** The school's notifications to the signed-in user's type of user. */
    static MockResponse notifications(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonArray notifications = new JsonArray();
        for (JsonElement element : ex.portal.table("notifications")) {
            if (element.getAsJsonObject().getAsJsonArray("user_types").contains(user.get("user_type"))) {
                notifications.add(element);
            }
        }
        return ex.ok(notifications);
    }

    /** The signed-in teacher's class sections in the session asked for. */
    static MockResponse classes(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonArray classes = new JsonArray();
        for (JsonElement element : ex.portal.table("teacher_classes")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("teacher_id").equals(user.get("id"))
                    && item.get("session_id").getAsString().equals(ex.param("session_id"))) {
                classes.add(item);
            }
        }
        return ex.ok(classes);
    }

    /** The students of the section, each with the scores stored for the subject, session and term. */
    static MockResponse subjectStudents(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        JsonArray cas = ex.portal.data().getAsJsonObject("report_setup").getAsJsonArray("ca_list");
        JsonArray students = new JsonArray();
        for (JsonElement element : ex.portal.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!user.has("section_id") || !user.get("section_id").getAsString().equals(ex.param("section_id"))) {
                continue;
            }
            JsonObject stored = result(ex, user.get("id").getAsInt(), Integer.parseInt(ex.param("subject_id")),
                    Integer.parseInt(ex.param("session_id")), Integer.parseInt(ex.param("term_id")), false);
            JsonArray caScores = new JsonArray();
            for (JsonElement ca : cas) {
                String caId = ca.getAsJsonObject().get("id").getAsString();
                JsonObject caScore = new JsonObject();
                caScore.add("ca_id", ca.getAsJsonObject().get("id"));
                caScore.add("score", stored == null || !stored.getAsJsonObject("ca_scores").has(caId)
                        ? JsonNull.INSTANCE : stored.getAsJsonObject("ca_scores").get(caId));
                caScores.add(caScore);
            }
            JsonObject student = new JsonObject();
            student.add("student_id", user.get("id"));
            student.addProperty("name", user.get("last_name").getAsString() + " " + user.get("first_name").getAsString());
            student.add("ca_scores", caScores);
            student.add("term_score", stored == null ? JsonNull.INSTANCE : stored.get("term_score"));
            students.add(student);
        }
        return ex.ok(students);
    }

    /** Scores of one CA ("ca") or of the exam ("term"), one subject per student. */
    static MockResponse enterScores(Portal.Exchange ex) {
        if (ex.user() == null) {
            return ex.loggedOut();
        }
        JsonObject body = ex.jsonBody();
        boolean ca = "ca".equals(body.get("type").getAsString());
        int session = body.get("session_id").getAsInt();
        int term = body.get("term_id").getAsInt();
        for (JsonElement element : body.getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            for (JsonElement subjectElement : student.getAsJsonArray("subjects")) {
                JsonObject subject = subjectElement.getAsJsonObject();
                if (!subject.has("score")) {
                    return ex.fail(422, "A score is missing");
                }
                JsonObject stored = result(ex, student.get("student_id").getAsInt(), subject.get("subject_id").getAsInt(), session, term, true);
                stored.addProperty("is_disabled", subject.get("is_disabled").getAsBoolean());
                double score = subject.get("score").getAsDouble();
                if (ca) {
                    stored.getAsJsonObject("ca_scores").addProperty(body.get("ca_id").getAsString(),
                            score == Math.floor(score) ? String.valueOf((long) score) : String.valueOf(score));
                } else {
                    stored.addProperty("term_score", score);
                }
            }
        }
        return ex.ok(new JsonObject());
    }

    /** The stored result row of a student's subject in a term, made when asked to. */
    private static JsonObject result(Portal.Exchange ex, int student, int subject, int session, int term, boolean make) {
        JsonArray results = ex.portal.table("results");
        for (JsonElement element : results) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("student_id").getAsInt() == student && row.get("subject_id").getAsInt() == subject
                    && row.get("session_id").getAsInt() == session && row.get("term_id").getAsInt() == term) {
                return row;
            }
        }
        if (!make) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.addProperty("student_id", student);
        row.addProperty("subject_id", subject);
        row.addProperty("session_id", session);
        row.addProperty("term_id", term);
        row.add("ca_scores", new JsonObject());
        row.add("term_score", JsonNull.INSTANCE);
        results.add(row);
        return row;
    }

    static MockResponse profile(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        JsonObject profile = new JsonObject();
        profile.add("bio_data", user.get("bio_data"));
        return ex.ok(profile);
    }

    /** The signed-in user's account is closed. */
    static MockResponse deactivate(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        user.addProperty("status", "inactive");
        return ex.ok(new JsonObject());
    }
}
