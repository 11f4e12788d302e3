package com.cyvaren.portal;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/** The portal stand-in's gate attendance. */
class GateRoutes {

    static void register(Portal portal) {
        portal.route("POST gate/attendance/thumb", GateRoutes::markByThumb);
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
        record.addProperty("marked_by", ex.user().get("id").getAsInt());
        ex.portal.table("gate_attendance").add(record);
        return ex.ok(record);
    }
}
