/*
 * Gson model of one class fee with its line items, all in public fields.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A fee as the school has set it for the student's class (school/fees): its items and total.
 */
public class GetAllFeeResponse {

    @SerializedName("id")
    public int id;
    @SerializedName("session")
    public String session;
    @SerializedName("term")
    public String term;
    /**
     * class is a Java keyword, hence classField.
     */
    @SerializedName("class")
    public String classField;
    @SerializedName("description")
    public String description;
    /**
     * Taken as sent; it is not checked against the item amounts.
     */
    @SerializedName("total_amount")
    public double totalAmount;
    /**
     * Starts empty, so a missing key leaves an empty list; an explicit JSON null still sets null.
     */
    @SerializedName("items")
    public List<Item> items = new ArrayList<>();

    public static class Item {
        @SerializedName("name")
        public String name;
        @SerializedName("amount")
        public double amount;
    }
}
