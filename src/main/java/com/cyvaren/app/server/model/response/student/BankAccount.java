/*
 * Pairs a bank account's id with its bank name. Gson fills it from JSON, the constructor builds
 * one directly, and there are no setters.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

public class BankAccount {

    @SerializedName("id")
    private Integer id;
    @SerializedName("bank_name")
    private String bankName;

    public BankAccount(Integer id, String bankName) {
        this.id = id;
        this.bankName = bankName;
    }

    public Integer getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }
}
