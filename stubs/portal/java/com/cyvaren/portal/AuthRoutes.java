package com.cyvaren.portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/** The portal stand-in's login and logout. */
class AuthRoutes {

    static void register(Portal portal) {
        portal.route("POST login", AuthRoutes::login);
        portal.route("DELETE logout", AuthRoutes::logout);
    }

    /**
     * user_name, password and user_type match an active user: a new api token, and the user without
     * the password; a parent's answer carries the class header of the child the other routes answer
     * for (the first).
     */
    static okhttp3.mockwebserver.MockResponse login(Portal.Exchange ex) {
        String name = ex.param("user_name");
        String password = ex.param("password");
        String type = ex.param("user_type");
        for (JsonElement element : ex.portal.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_name").getAsString().equalsIgnoreCase(name)
                    && user.get("password").getAsString().equals(password)
                    && (type == null || user.get("user_type").getAsString().equalsIgnoreCase(type))) {
                if (!"active".equals(user.get("status").getAsString())) {
                    return ex.fail(403, user.has("message") ? user.get("message").getAsString() : "This account is no longer active. Please contact the school.");
                }
                user.addProperty("api_token", UUID.randomUUID().toString());
                JsonObject answer = withoutPassword(user);
                if (user.has("children") && user.getAsJsonArray("children").size() > 0) {
                    JsonObject child = Portal.find(ex.portal.table("users"), "id", user.getAsJsonArray("children").get(0).getAsString());
                    for (String header : new String[]{"class", "division_arm", "department", "school_type"}) {
                        answer.add(header, child.get(header));
                    }
                }
                return ex.ok(answer);
            }
        }
        return ex.fail(422, "Invalid user name or password");
    }

    static okhttp3.mockwebserver.MockResponse logout(Portal.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) {
            return ex.loggedOut();
        }
        user.remove("api_token");
        return ex.ok(new JsonObject());
    }

    static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }
}
