/*
 * A Gson model of a fee payment. Each public field goes out under its @SerializedName key, so Java
 * names can change but the keys must stay as the server expects. items starts as an empty list, so
 * it is never null unless setItems is given null.
 */
package com.cyvaren.app.parent.menu.items.fee;

import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST fee/{id}: a payment made against a school fee, online (reference_id, public_key)
 * or offline (attachment, payment_channel).
 */
public class Addfee {

    @SerializedName("paid_amount")
    public double paidAmount;
    @SerializedName("outstanding_amount")
    public double outstanding_amount;
    @SerializedName("attachment")
    public String attachment;
    @SerializedName("type")
    public String type;
    @SerializedName("payment_channel")
    public String payment_channel;
    @SerializedName("reassign")
    public String reassign;
    @SerializedName("reference_id")
    public String reference_id;
    @SerializedName("public_key")
    public String public_key;
    @SerializedName("items")
    public List<GetSchoolFeeResponse.Item> items = new ArrayList<>();

    public void setItems(List<GetSchoolFeeResponse.Item> items) {
        // Keeps the given list as is, without copying it.
        this.items = items;
    }
}
