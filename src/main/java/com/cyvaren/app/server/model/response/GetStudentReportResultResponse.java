/*
 * Gson model of a result: per-subject rows and an untyped grading list.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A student's result for a CA, term or session: a percentage per subject, and the grading scale.
 */
public class GetStudentReportResultResponse {

    @SerializedName("result")
    public List<Result> result;
    /**
     * List<Object>, so Gson decodes each entry as a map, list, string, Double or boolean.
     */
    @SerializedName("grades")
    public List<Object> grades;

    public static class Result {
        @SerializedName("subject")
        public String subject;
        @SerializedName("term")
        public String term;
        @SerializedName("percentage")
        public double percentage;
    }
}
