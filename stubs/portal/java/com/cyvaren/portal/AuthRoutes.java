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

    /** user_name, password and user_type match a user: a new api token, and the user without the password. */
    static okhttp3.mockwebserver.MockResponse login(Portal.Exchange ex) {
        String name = ex.param("user_name");
        String password = ex.param("password");
        String type = ex.param("user_type");
        for (JsonElement element : ex.portal.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_name").getAsString().equalsIgnoreCase(name)
                    && user.get("password").getAsString().equals(password)
                    && (type == null || user.get("user_type").getAsString().equalsIgnoreCase(type))) {
                user.addProperty("api_token", UUID.randomUUID().toString());
                return ex.ok(withoutPassword(user));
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
