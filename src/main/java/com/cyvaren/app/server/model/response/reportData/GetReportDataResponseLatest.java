/*
 * Gson model for result entry, all Serializable so the whole tree can travel between screens as
 * one extra. The top level pairs the session's CA list with its subjects, and each subject carries
 * its own term list. Student and CaScore are not referenced by the top-level fields; they model
 * per-student scores, where each CaScore points back to a Ca through caId.
 */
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

    /**
     * One CA column. Its maxScore is text, so comparing a score against it needs parsing first.
     */
    public static class Ca implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("ca")
        public String ca;
        /** The highest score of this CA, as text. */
        @SerializedName("max_score")
        public String maxScore;
    }

    /**
     * Unlike Ca, this maxScore is a primitive int, so an absent key reads as 0.
     */
    public static class SubjectReportDataItem implements Serializable {
        @SerializedName("subject_id")
        public Integer subjectId;
        @SerializedName("subject")
        public String subject;
        /** The staff member who teaches the subject. */
        @SerializedName("teacher_id")
        public Integer teacherId;
        /** The highest exam score. */
        @SerializedName("max_score")
        public int maxScore;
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
        /**
         * The exam score comes as text, while termScore is a nullable Double that stays null when
         * its key is absent.
         */
        @SerializedName("score")
        public String score;
        @SerializedName("term_score")
        public Double termScore;
        @SerializedName("ca_scores")
        public List<CaScore> caScores;
    }

    public static class CaScore implements Serializable {
        /**
         * Matches the id of an entry in caList; the score is text, like Ca.maxScore.
         */
        @SerializedName("ca_id")
        public Integer caId;
        @SerializedName("score")
        public String score;
    }
}
