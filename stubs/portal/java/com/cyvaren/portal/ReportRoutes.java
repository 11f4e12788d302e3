package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The portal stand-in's report cards (the sessions and terms, what each student has paid for the
 * reports, the report files of a term) and the student's profile (parents and guardians).
 * The student is the logged-in student, or a logged-in parent's first child.
 */
class ReportRoutes {

    static void register(Portal portal) {
        portal.route("GET student/reports/new", ReportRoutes::reports);
        portal.route("GET get/paid/subscriptions", ReportRoutes::paidSubscription);
        portal.route("GET eys/report", ReportRoutes::termReport);
        portal.route("GET student/profile", ReportRoutes::profile);
        portal.route("GET student/profile/data", ReportRoutes::profileData);
        portal.route("PUT student/profile", ReportRoutes::editProfile);
        portal.route("GET files/uploads/{name}", ReportRoutes::upload);
    }

    static JsonObject student(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user != null && user.has("children") && user.getAsJsonArray("children").size() > 0) {
            return Portal.find(ex.portal.table("users"), "id", user.getAsJsonArray("children").get(0).getAsString());
        }
        return user;
    }

    /** What the student paid for the reports of a term (or, with no term, of the whole session). */
    static String paymentStatus(Portal.Exchange ex, String studentId, String sessionId, String termId) {
        for (JsonElement element : ex.portal.table("report_payments")) {
            JsonObject payment = element.getAsJsonObject();
            if (payment.get("student_id").getAsString().equals(studentId)
                    && payment.get("session_id").getAsString().equals(sessionId)
                    && (termId == null ? !payment.has("term_id") : payment.has("term_id") && payment.get("term_id").getAsString().equals(termId))) {
                return payment.get("payment_status").getAsString();
            }
        }
        return "not_paid";
    }

    static JsonObject reportFile(Portal.Exchange ex, String studentId, String sessionId, String termId) {
        for (JsonElement element : ex.portal.table("report_files")) {
            JsonObject file = element.getAsJsonObject();
            if (file.get("student_id").getAsString().equals(studentId) && file.get("session_id").getAsString().equals(sessionId)
                    && file.get("term_id").getAsString().equals(termId)) {
                return file;
            }
        }
        return null;
    }

    /** The sessions in which the student has a report, with their terms and paid states. */
    static MockResponse reports(Portal.Exchange ex) {
        JsonObject student = student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        String studentId = student.get("id").getAsString();
        JsonObject settings = ex.portal.data().getAsJsonObject("report_settings");
        JsonArray sessions = new JsonArray();
        for (JsonElement element : ex.portal.table("report_sessions")) {
            JsonObject session = element.getAsJsonObject().deepCopy();
            String sessionId = session.get("id").getAsString();
            boolean hasReport = false;
            for (JsonElement term : session.getAsJsonArray("terms")) {
                String termId = term.getAsJsonObject().get("id").getAsString();
                hasReport |= reportFile(ex, studentId, sessionId, termId) != null;
                term.getAsJsonObject().addProperty("isTermPaid", paymentStatus(ex, studentId, sessionId, termId));
            }
            session.addProperty("isSessionPaid", paymentStatus(ex, studentId, sessionId, null));
            if (hasReport) {
                sessions.add(session);
            }
        }
        JsonObject data = new JsonObject();
        data.add("sessions", sessions);
        data.addProperty("isEysActive", settings.get("isEysActive").getAsBoolean());
        data.addProperty("isSubscriptionActive", settings.get("is_subscription_active").getAsBoolean());
        data.addProperty("subscription_type", settings.get("subscription_type").getAsString());
        data.addProperty("eysExist", sessions.size() > 0);
        data.addProperty("examExist", false);
        return ex.ok(data);
    }

    /**
     * Whether the reports of a term (payment_type "term") or of a session are paid: the flags in
     * the envelope. A paid session covers all its terms (paid_session_terms).
     */
    static MockResponse paidSubscription(Portal.Exchange ex) {
        JsonObject student = student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        String studentId = student.get("id").getAsString();
        String sessionId = ex.param("session_id");
        String status = paymentStatus(ex, studentId, sessionId, "term".equals(ex.param("payment_type")) ? ex.param("term_id") : null);
        String sessionStatus = paymentStatus(ex, studentId, sessionId, null);
        JsonObject settings = ex.portal.data().getAsJsonObject("report_settings");
        JsonObject body = ex.portal.ok(new JsonObject());
        body.addProperty("subscription_paid", !status.equals("not_paid"));
        body.addProperty("is_subscription_active", settings.get("is_subscription_active").getAsBoolean());
        body.addProperty("payment_status", status);
        body.addProperty("sub_type", settings.get("sub_type").getAsString());
        body.addProperty("paid_session_terms", sessionStatus.equals("paid") || sessionStatus.equals("paid_offline"));
        return Portal.Exchange.json(200, body);
    }

    /** The mid-term and termly report files of a term, as download links; none when not uploaded. */
    static MockResponse termReport(Portal.Exchange ex) {
        JsonObject student = student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonArray data = new JsonArray();
        JsonObject file = reportFile(ex, student.get("id").getAsString(), ex.param("session_id"), ex.param("term_id"));
        if (file != null) {
            String files = "https://" + ex.url.host() + "/api/files/";
            JsonObject report = new JsonObject();
            report.addProperty("mid_term_file_path", files + file.get("mid_term_file").getAsString());
            report.addProperty("termly_file_path", files + file.get("termly_file").getAsString());
            data.add(report);
        }
        return ex.ok(data);
    }

    static JsonObject profileOf(Portal.Exchange ex, JsonObject student) {
        JsonObject profile = Portal.find(ex.portal.table("profiles"), "student_id", student.get("id").getAsString());
        if (profile == null) {
            profile = new JsonObject();
            profile.addProperty("student_id", student.get("id").getAsInt());
            profile.add("parents", new JsonArray());
            ex.portal.table("profiles").add(profile);
        }
        return profile;
    }

    /** The parents and guardians on record, each with one full name. */
    static MockResponse profile(Portal.Exchange ex) {
        JsonObject student = student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonArray parents = new JsonArray();
        for (JsonElement element : profileOf(ex, student).getAsJsonArray("parents")) {
            JsonObject parent = element.getAsJsonObject();
            JsonObject shown = new JsonObject();
            StringBuilder name = new StringBuilder();
            for (String part : new String[]{"first_name", "middle_name", "last_name"}) {
                if (parent.has(part) && !parent.get(part).getAsString().isEmpty()) {
                    name.append(name.length() > 0 ? " " : "").append(parent.get(part).getAsString());
                }
            }
            shown.addProperty("name", name.toString());
            for (String field : new String[]{"address", "phone", "email", "relation", "avatar"}) {
                if (parent.has(field)) {
                    shown.add(field, parent.get(field));
                }
            }
            parents.add(shown);
        }
        JsonObject data = new JsonObject();
        data.add("parents", parents);
        return ex.ok(data);
    }

    /** The editable profile: the student's names and the parents and guardians as stored. */
    static MockResponse profileData(Portal.Exchange ex) {
        JsonObject student = student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonObject bio = new JsonObject();
        for (String field : new String[]{"first_name", "middle_name", "last_name"}) {
            bio.add(field, student.get(field));
        }
        JsonObject data = new JsonObject();
        data.add("bio_data", bio);
        data.add("parents", profileOf(ex, student).getAsJsonArray("parents").deepCopy());
        return ex.ok(data);
    }

    /**
     * Stores the edited list of parents and guardians ("parent"; a new one comes with the id
     * "null" and gets one) and the student's names, and answers with the profile.
     */
    static MockResponse editProfile(Portal.Exchange ex) {
        JsonObject student = student(ex);
        if (student == null) {
            return ex.loggedOut();
        }
        JsonObject body = ex.jsonBody();
        if (!body.has("parent") || !body.get("parent").isJsonArray()) {
            return ex.fail(422, "The parents are required");
        }
        JsonArray parents = body.getAsJsonArray("parent").deepCopy();
        int next = 1;
        for (JsonElement profile : ex.portal.table("profiles")) {
            for (JsonElement parent : profile.getAsJsonObject().getAsJsonArray("parents")) {
                next = Math.max(next, parent.getAsJsonObject().get("id").getAsInt() + 1);
            }
        }
        for (JsonElement element : parents) {
            JsonObject parent = element.getAsJsonObject();
            if (!parent.has("id") || !parent.get("id").getAsString().matches("\\d+")) {
                parent.addProperty("id", String.valueOf(next++));
            }
            // a new photo comes as a data URI: it is kept as a file and the parent gets its link
            String avatar = parent.has("avatar") ? parent.get("avatar").getAsString() : "";
            if (avatar.startsWith("data:")) {
                String name = "parent-" + parent.get("id").getAsString() + "-" + ex.portal.table("uploads").size() + ".png";
                JsonObject upload = new JsonObject();
                upload.addProperty("name", name);
                upload.addProperty("content", Base64.getEncoder().encodeToString(
                        Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf(',') + 1))));
                ex.portal.table("uploads").add(upload);
                parent.addProperty("avatar", "https://" + ex.url.host() + "/api/files/uploads/" + name);
            }
        }
        profileOf(ex, student).add("parents", parents);
        for (String field : new String[]{"first_name", "middle_name", "last_name"}) {
            if (body.has(field)) {
                student.add(field, body.get(field));
            }
        }
        return profile(ex);
    }

    /** A photo stored by a profile update. */
    static MockResponse upload(Portal.Exchange ex) {
        JsonObject upload = Portal.find(ex.portal.table("uploads"), "name", ex.params.get("name"));
        if (upload == null) {
            return null;
        }
        return new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Base64.getDecoder().decode(upload.get("content").getAsString())));
    }
}
