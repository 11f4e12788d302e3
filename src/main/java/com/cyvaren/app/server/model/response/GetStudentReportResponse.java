/*
 * Gson model of a two-level tree: a list of sessions, each with its list of CA entries, every
 * level in public fields.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The student's report tree (student/reports): sessions with their continuous assessments.
 */
public class GetStudentReportResponse {

    @SerializedName("sessions")
    public List<Session> sessions;

    public static class Session {
        @SerializedName("id")
        public Integer id;
        @SerializedName("session")
        public String session;
        /**
         * Null when a session has no cas key; code that loops over it must check first.
         */
        @SerializedName("cas")
        public List<Ca> cas;

        public static class Ca {
            @SerializedName("id")
            public Integer id;
            @SerializedName("ca")
            public String ca;
        }
    }
}
