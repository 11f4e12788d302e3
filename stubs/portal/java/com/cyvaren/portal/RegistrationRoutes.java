package com.cyvaren.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * The portal stand-in's new-student registration: the registration PINs ("registration.credentials"),
 * the school's lists and fee settings ("registration"), and the registrations it receives, which
 * become users (the student and new parents) and, for an offline payment, a payment awaiting the
 * school's confirmation ("registration.offline_payments").
 */
class RegistrationRoutes {

    static final String FILES = "https://portal.example/api/files/";

    static void register(Portal portal) {
        portal.route("POST register/credentials", RegistrationRoutes::credentials);
        portal.route("GET register/data", ex -> ex.ok(settings(ex, "countries_data")));
        portal.route("POST register/school/data", RegistrationRoutes::schoolData);
        portal.route("GET states/{id}", RegistrationRoutes::states);
        portal.route("GET current/session", ex -> ex.ok(currentSession(ex)));
        portal.route("GET session/terms/{session_id}", RegistrationRoutes::terms);
        portal.route("GET get/existing/parent/{relation}", RegistrationRoutes::existingParents);
        portal.route("GET registration/fee", RegistrationRoutes::registrationFee);
        portal.route("GET pre/currency", ex -> ex.ok(settings(ex, "currency")));
        portal.route("GET common/fee/data", ex -> ex.ok(settings(ex, "fee_preference")));
        // FeeRoutes answers fee/school_fee_list for a logged-in student; this route (registered
        // before it) answers an applicant named by user_name and leaves every other request to it
        portal.route("GET fee/{list}", RegistrationRoutes::subscriptionFee);
        portal.route("GET offline/fee/accounts/subscription", ex -> ex.ok(settings(ex, "subscription_account")));
        portal.route("POST register", RegistrationRoutes::registerStudent);
        portal.route("GET download/user/profile", RegistrationRoutes::profile);
    }

    static JsonObject registration(Portal.Exchange ex) {
        return ex.portal.data().getAsJsonObject("registration");
    }

    static JsonElement settings(Portal.Exchange ex, String key) {
        return registration(ex).get(key);
    }

    /** The registration PIN with this user name and password, or null. */
    static JsonObject credential(Portal.Exchange ex, String userName, String password) {
        for (JsonElement element : registration(ex).getAsJsonArray("credentials")) {
            JsonObject credential = element.getAsJsonObject();
            if (credential.get("user_name").getAsString().equals(userName)
                    && (password == null || credential.get("password").getAsString().equals(password))) {
                return credential;
            }
        }
        return null;
    }

    /** A PIN that is known and not yet used for a registration (HTTP 422 with the reason otherwise). */
    static MockResponse credentials(Portal.Exchange ex) {
        JsonObject credential = credential(ex, ex.param("user_name"), ex.param("password"));
        if (credential == null) {
            return Portal.Exchange.json(422, ex.portal.fail(422, "Invalid registration user name or password"));
        }
        if (credential.get("used").getAsBoolean()) {
            return Portal.Exchange.json(422, ex.portal.fail(422, "This registration PIN has already been used"));
        }
        return ex.ok(new JsonObject());
    }

    static MockResponse schoolData(Portal.Exchange ex) {
        if (credential(ex, ex.param("user_name"), ex.param("password")) == null) {
            return ex.fail(422, "Invalid registration user name or password");
        }
        return ex.ok(settings(ex, "school_data"));
    }

    static MockResponse states(Portal.Exchange ex) {
        return ex.ok(where(registration(ex).getAsJsonArray("states"), "country_id", ex.params.get("id")));
    }

    /** The rows whose key has this value. */
    static JsonArray where(JsonArray rows, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    static JsonObject currentSession(Portal.Exchange ex) {
        JsonObject session = new JsonObject();
        session.addProperty("identifier", ex.portal.data().getAsJsonObject("school")
                .getAsJsonObject("current_session").get("id").getAsString());
        return session;
    }

    static MockResponse terms(Portal.Exchange ex) {
        return ex.ok(where(registration(ex).getAsJsonArray("terms"), "session_id", ex.params.get("session_id")));
    }

    /** The parents already known to the school as fathers, mothers or guardians. */
    static MockResponse existingParents(Portal.Exchange ex) {
        if (credential(ex, ex.param("user_name"), null) == null) {
            return ex.fail(422, "Invalid registration user name");
        }
        JsonArray parents = new JsonArray();
        for (JsonElement element : ex.portal.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_type").getAsString().equals("Parent") && user.has("relation")
                    && user.get("relation").getAsString().equals(ex.params.get("relation"))) {
                JsonObject parent = new JsonObject();
                for (String key : new String[]{"id", "first_name", "middle_name", "last_name", "email", "address", "phone", "avatar"}) {
                    if (user.has(key)) {
                        parent.add(key, user.get(key));
                    }
                }
                parents.add(parent);
            }
        }
        return ex.ok(parents);
    }

    /** type=status: whether the school charges a registration fee; fee: the fee of a session; business_account: the gateways. */
    static MockResponse registrationFee(Portal.Exchange ex) {
        JsonObject registration = registration(ex);
        switch (String.valueOf(ex.param("type"))) {
            case "status":
                JsonObject status = new JsonObject();
                status.add("status", registration.get("fee_status"));
                return ex.ok(status);
            case "fee":
                JsonArray fees = where(registration.getAsJsonArray("fees"), "session_id", ex.param("session_id"));
                return fees.size() > 0 ? ex.ok(fees.get(0)) : ex.fail(404, "No registration fee has been set for this session");
            case "business_account":
                JsonObject gateways = registration.getAsJsonObject("gateways");
                JsonObject body = ex.portal.ok(gateways.get("accounts"));
                body.add("active_type", gateways.get("active_type"));
                return Portal.Exchange.json(200, body);
            default:
                return ex.fail(422, "Unknown type");
        }
    }

    static MockResponse subscriptionFee(Portal.Exchange ex) {
        if (!"school_fee_list".equals(ex.params.get("list")) || ex.param("user_name") == null) {
            return null;
        }
        return ex.ok(settings(ex, "subscription"));
    }

    /**
     * Stores the student as a user who can log in with the registration PIN, the new parents as
     * users (an existing parent chosen by parent_id is linked instead), and an offline payment as
     * awaiting confirmation; the PIN is then used. An online subscription is refused: only the
     * payment gateway could confirm it, and it can't be reached from here.
     */
    static MockResponse registerStudent(Portal.Exchange ex) {
        JsonObject form = ex.jsonBody();
        JsonObject credential = credential(ex, text(form, "user_name"), text(form, "password"));
        if (credential == null || credential.get("used").getAsBoolean()) {
            return ex.fail(422, credential == null ? "Invalid registration user name or password"
                    : "This registration PIN has already been used");
        }
        if ("online".equals(text(form, "sub_type"))) {
            return ex.fail(422, "The payment could not be verified with the payment gateway");
        }
        JsonArray users = ex.portal.table("users");
        Integer parentId = form.has("parent_id") && !form.get("parent_id").isJsonNull() ? form.get("parent_id").getAsInt() : null;
        String stayWith = text(form, "stay_with");
        for (String relation : new String[]{"father", "mother", "guardian"}) {
            boolean shown = relation.equals(stayWith) || ("both".equals(stayWith) && !relation.equals("guardian"));
            if (shown && parentId == null) {
                JsonObject parent = newUser(users, "Parent");
                parent.addProperty("user_name", relation + "." + parent.get("id").getAsInt());
                parent.addProperty("relation", relation);
                for (String key : new String[]{"first_name", "middle_name", "last_name", "email", "address", "avatar"}) {
                    parent.add(key, form.get(relation + "_" + key));
                }
                parent.add("phone", form.get(relation + "_phone_no"));
                users.add(parent);
                parentId = parent.get("id").getAsInt();
            }
        }
        JsonObject student = newUser(users, "Student");
        for (String key : new String[]{"user_name", "password", "first_name", "middle_name", "last_name", "avatar", "gender",
                "dob", "email", "address", "session_id", "stay_with"}) {
            student.add(key, form.get(key));
        }
        student.add("class", name(ex, "classes", form.get("class_id")));
        student.add("division_arm", name(ex, "sections", form.get("division_id")));
        student.add("department", name(ex, "departments", form.get("department_id")));
        student.add("school_type", name(ex, "school_types", form.get("school_type")));
        student.addProperty("status", "active");
        if (parentId != null) {
            student.addProperty("parent_id", parentId);
        }
        users.add(student);
        if ("offline".equals(text(form, "sub_type"))) {
            JsonObject payment = form.getAsJsonObject("subscription_fee").deepCopy();
            payment.addProperty("user_name", text(form, "user_name"));
            payment.addProperty("status", "awaiting confirmation");
            registration(ex).getAsJsonArray("offline_payments").add(payment);
        }
        credential.addProperty("used", true);
        JsonObject body = ex.portal.ok(student.get("id"));
        body.addProperty("message", "Registration successful. Your details are subject to the school's approval.");
        body.addProperty("transfer_letter", FILES + "registration-profile.pdf");
        return Portal.Exchange.json(200, body);
    }

    static MockResponse profile(Portal.Exchange ex) {
        for (JsonElement user : ex.portal.table("users")) {
            if (user.getAsJsonObject().get("user_name").getAsString().equals(ex.param("user_name"))) {
                JsonObject body = ex.portal.ok(new JsonObject());
                body.addProperty("download_link", FILES + "registration-profile.pdf");
                return Portal.Exchange.json(200, body);
            }
        }
        return ex.fail(404, "No such student");
    }

    static JsonObject newUser(JsonArray users, String type) {
        int id = 0;
        for (JsonElement user : users) {
            id = Math.max(id, user.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("user_type", type);
        user.addProperty("password", UUID.randomUUID().toString());
        return user;
    }

    /** The name of the entry with this id in one of the school's lists (null if none). */
    static JsonElement name(Portal.Exchange ex, String list, JsonElement id) {
        for (JsonElement entry : registration(ex).getAsJsonObject("school_data").getAsJsonArray(list)) {
            if (id != null && !id.isJsonNull() && entry.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                return entry.getAsJsonObject().get("name");
            }
        }
        return null;
    }

    static String text(JsonObject form, String key) {
        return form.has(key) && !form.get(key).isJsonNull() ? form.get(key).getAsString() : null;
    }
}
