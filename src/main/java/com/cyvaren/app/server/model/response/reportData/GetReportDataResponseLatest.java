package com.cyvaren.app.server.model.response.reportData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A session's report set-up for result entry: its continuous assessments (CAs), its subjects
 * with their terms, and (from subject/students) the students with their scores.
 */
public class GetReportDataResponseLatest implements Serializable {

    @SerializedName("ca_list")
    public List<Ca> caList;
    @SerializedName("subject_report_data")
    public List<SubjectReportDataItem> subjectReportData;

    public static class Ca implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("ca")
        public String ca;
    }

    public static class SubjectReportDataItem implements Serializable {
        @SerializedName("term_data")
        public List<TermDataItem> termData;
    }

    public static class TermDataItem implements Serializable {
        @SerializedName("term_id")
        public Integer termId;
        @SerializedName("term")
        public String term;
    }

    public static class Student implements Serializable {
        @SerializedName("student_id")
        public Integer studentId;
        @SerializedName("name")
        public String name;
        @SerializedName("score")
        public String score;
        @SerializedName("term_score")
        public Double termScore;
        @SerializedName("ca_scores")
        public List<CaScore> caScores;
    }

    public static class CaScore implements Serializable {
        @SerializedName("ca_id")
        public Integer caId;
        @SerializedName("score")
        public String score;
    }
}
