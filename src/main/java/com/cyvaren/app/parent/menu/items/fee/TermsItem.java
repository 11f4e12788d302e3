/*
 * A Gson model whose SerializedName annotations map the JSON keys term_name and term_id onto the
 * fields; the getters and setters only pass the values through.
 */
package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

/**
 * A paid term in a StoreSubscription.
 */
public class TermsItem {

    @SerializedName("term_name")
    private String termName;
    @SerializedName("term_id")
    private String termId;

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
