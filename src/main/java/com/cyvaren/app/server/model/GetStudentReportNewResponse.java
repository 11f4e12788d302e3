/*
 * Holds a student report response as plain Serializable data: a list of sessions, each with its
 * terms, and each term with its CA items, plus report-wide flags for EYS, exams and the
 * subscription. The classes have getters only, with no setters or constructors taking values, so
 * their fields are filled from outside. Any field left unfilled keeps its Java default: null for
 * lists and strings, false for booleans and 0 for ints.
 */
package com.cyvaren.app.server.model;

import java.io.Serializable;
import java.util.List;

public class GetStudentReportNewResponse implements Serializable{



    private List<SessionsItem> sessions;

    private boolean eysExist;

    private boolean isSubscriptionActive;

    private boolean examExist;

    private boolean isEysActive;

    private String subscription_type;

    public List<SessionsItem> getSessions() {
        return sessions;
    }

    public boolean isEysExist() {
        return eysExist;
    }

    public boolean isExamExist() {
        return examExist;
    }

    public boolean isIsEysActive() {
        return isEysActive;
    }

    public String getSubscriptionType() {
        return subscription_type;
    }

    public boolean isSubscriptionActive() {
        return isSubscriptionActive;
    }

    /**
     * One CA entry of a term: its id and result status, with value and ca kept as text.
     */
    public static class CasItem implements Serializable{

        private String result_status;

        private int id;

        private String value;

        private String ca;



        public String getResultStatus() {
            return result_status;
        }

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public String getCa() {
            return ca;
        }
    }

    public static class TermsItem implements Serializable{

        private String mid_term_result_status;

        /**
         * Payment state is held as text rather than a boolean, so callers compare strings;
         * isSessionPaid in SessionsItem works the same way.
         */
        private String isTermPaid;

        private List<CasItem> cas;

        private String result_status;

        private String term;

        private int id;

        public String getMid_term_result_status() {
            return mid_term_result_status;
        }

        public String getIsTermPaid() {
            return isTermPaid;
        }

        public List<CasItem> getCas() {
            return cas;
        }

        public String getResultStatus() {
            return result_status;
        }

        public String getTerm() {
            return term;
        }

        public int getId() {
            return id;
        }
    }

    public static class SessionsItem implements Serializable{



        private String isSessionPaid;

        /**
         * eysExist and examExist appear both on each session and on the outer response, and each
         * getter reads only its own level.
         */
        private boolean eysExist;

        private String result_status;

        private boolean examExist;

        private List<TermsItem> terms;

        private String session;

        private int id;

        public boolean isEysExist() {
            return eysExist;
        }

        public boolean isExamExist() {
            return examExist;
        }

        public String getIsSessionPaid() {
            return isSessionPaid;
        }

        public String getResultStatus() {
            return result_status;
        }

        public List<TermsItem> getTerms() {
            return terms;
        }

        public String getSession() {
            return session;
        }

        public int getId() {
            return id;
        }

}
}
