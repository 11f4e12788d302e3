/*
 * Gson model of a session's fee list: a section header with billing type and active flags, two
 * amounts, and one SectionItemsItem per term, each carrying its PaidData entries. All fields are
 * private and read through getters. Both lists start empty, so a missing key leaves an empty list
 * rather than null.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription fee list of a session (fee/school_fee_list): one section item per term, what
 * is already paid, and whether the school bills by session or by term.
 */
public class NewGetSchoolFeeResponse {

    @SerializedName("section_id")
    private Integer sectionId;
    @SerializedName("section_title")
    private String sectionTitle;
    @SerializedName("subscription_type")
    private String subscriptionType;
    /**
     * Two independent flags; nothing here ties them to subscriptionType.
     */
    @SerializedName("session_active")
    private boolean sessionActive;
    @SerializedName("term_active")
    private boolean termActive;
    /**
     * The two amounts are kept apart and never added here; e.g. 10000.0 and 150.0 stay separate.
     */
    @SerializedName("amount_to_be_paid")
    private double amount_to_be_paid;
    @SerializedName("service_charges")
    private double service_charges;
    /**
     * An explicit JSON null still overwrites this empty list with null.
     */
    @SerializedName("section_items")
    private List<SectionItemsItem> sectionItems = new ArrayList<>();

    public Integer getSectionId() {
        return sectionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isTermActive() {
        return termActive;
    }

    public double getAmount_to_be_paid() {
        return amount_to_be_paid;
    }

    public double getService_charges() {
        return service_charges;
    }

    public List<SectionItemsItem> getSectionItems() {
        return sectionItems;
    }

    public static class SectionItemsItem {
        @SerializedName("id")
        private int id;
        /**
         * Strings, so numeric JSON ids are kept as text: 3 becomes "3".
         */
        @SerializedName("term_id")
        private String termId;
        @SerializedName("term")
        private String term;
        @SerializedName("session_id")
        private String sessionId;
        @SerializedName("session")
        private String session;
        @SerializedName("session_status")
        private String session_status;
        @SerializedName("description")
        private String description;
        @SerializedName("account_no")
        private String accountNo;
        @SerializedName("paid_data")
        private List<PaidData> paidData = new ArrayList<>();

        public int getId() {
            return id;
        }

        public String getTermId() {
            return termId;
        }

        public String getTerm() {
            return term;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getSession() {
            return session;
        }

        public String getSession_status() {
            return session_status;
        }

        public String getDescription() {
            return description;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public List<PaidData> getPaidData() {
            // Returns the list itself, so changes a caller makes show up in this object.
            return paidData;
        }
    }

    /**
     * No fields, so Gson keeps only the count of paid entries: two JSON objects give two empty
     * PaidData.
     */
    public static class PaidData {
    }
}
