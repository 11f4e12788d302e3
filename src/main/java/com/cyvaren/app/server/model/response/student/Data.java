/*
 * Serializable Gson model shared by two answers: a payment account entry (ids, business name,
 * keys, mode flags, type) and the registration fee record (title, description, fee, status). Only
 * the fields the answer carries are filled; the rest stay null, or 0 for the two int flags. Every
 * field has a getter except live_mode and charge_on_customer, which are set only by Gson or by the
 * full constructor. Type is the only field with a setter, so a caller can relabel an entry after
 * parsing.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment account of the school (a Paystack or Remita business), or, for registration/fee, the
 * fee to pay (title, description, fee) and the registration status.
 */
public class Data implements Serializable {

    @SerializedName("school_id")
    private Integer school_id;
    @SerializedName("id")
    private Integer id;
    /**
     * An integer flag as sent; an absent key leaves 0.
     */
    @SerializedName("live_mode")
    private int live_mode;
    @SerializedName("charge_on_customer")
    private int charge_on_customer;
    @SerializedName("business_name")
    private String business_name;
    @SerializedName("public_key")
    private String public_key;
    @SerializedName("secret_key")
    private String secret_key;
    @SerializedName("status")
    private String status;
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /**
     * The fee amount is text, not a number, so parse it before any arithmetic.
     */
    @SerializedName("fee")
    private String fee;
    /**
     * The full constructor does not set this field; only Gson fills it, so a Data built by hand
     * has it null.
     */
    @SerializedName("gateway_status")
    private String gateway_status;

    /**
     * Leaves every field null, or 0 for the int flags.
     */
    public Data() {
    }

    /**
     * Sets every field except gateway_status, in the order the fields are declared.
     */
    public Data(Integer school_id, Integer id, int live_mode, int charge_on_customer, String business_name, String public_key,
                String secret_key, String status, String type, String title, String description, String fee) {
        this.school_id = school_id;
        this.id = id;
        this.live_mode = live_mode;
        this.charge_on_customer = charge_on_customer;
        this.business_name = business_name;
        this.public_key = public_key;
        this.secret_key = secret_key;
        this.status = status;
        this.type = type;
        this.title = title;
        this.description = description;
        this.fee = fee;
    }

    public Integer getSchool_id() {
        return school_id;
    }

    public Integer getId() {
        return id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getPublic_key() {
        return public_key;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFee() {
        return fee;
    }

    public String getGateway_status() {
        return gateway_status;
    }
}
