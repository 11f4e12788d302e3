/*
 * Request body for storing a session or term subscription after a card payment, serialized by Gson
 * under its @SerializedName keys. PayFee fills the public key, payment type, reference, amount and
 * session id. It then either sets term_id to "" for a session payment or fills terms for a term
 * payment.
 */
package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StoreSubscription {
    @SerializedName("public_key")
    private String publicKey;

    /**
     * The amount is held as text, not as a number.
     */
    @SerializedName("amount")
    private String amount;
    public StoreSubscription() {
    }
    /**
     * PayFee sets neither user_name nor gateway.
     */
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("gateway")
    private String gateway;

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }


    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @SerializedName("payment_type")

    private String paymentType;

    @SerializedName("reference_id")
    private String referenceId;

    /**
     * term_id is public and written directly, and it has no accessors.
     */
    @SerializedName("term_id")
    public String term_id;

    /**
     * Stays null unless setTerms is called, which PayFee does only for term payments.
     */
    @SerializedName("terms")
    private ArrayList<TermsItem> terms;

    @SerializedName("session_id")
    private String sessionId;

    public String getPublicKey() {
        return publicKey;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public List<TermsItem> getTerms() {
        return terms;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setPublicKey(String publicKey){
        this.publicKey=publicKey;
    }
    public void setAmount(String amount){
        this.amount=amount;
    }
    public  void setPaymentType(String paymentType){
        this.paymentType=paymentType;
    }
    public  void setReferenceId(String referenceId){
        this.referenceId=referenceId;
    }
    public  void setTerms(ArrayList<TermsItem> terms){
        this.terms=terms;
    }
    public void setSessionId(String sessionId){
        this.sessionId=sessionId;
    }

}
