/*
 * Holds one subscription term picked for payment. It is Serializable so a list of these can be put
 * into an Intent extra or a fragment argument bundle.
 */
package com.cyvaren.app.parent.menu.items.fee;

import java.io.Serializable;

/**
 * A subscription term ticked for payment; the list of them travels to the payment screens in
 * the extra or argument "termData".
 */
public class TermFee implements Serializable {
    public String term_id;
    public double amount;
    /** Row of the term in the subscription list. */
    public int pos;
    public String termName;
    public String session_id;
    public String session;
}
