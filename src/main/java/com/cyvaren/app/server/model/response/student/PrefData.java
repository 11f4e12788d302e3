/*
 * Gson model of the school's fee preference. Gson keeps the initialised empty bankAccounts list
 * when the key is absent, so the getter returns that list rather than null.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * preference_fee is "subscription" or "registration"; bank_accounts are where an offline
 * subscription is paid.
 */
public class PrefData {

    @SerializedName("preference_fee")
    private String preferenceFee;
    @SerializedName("bank_accounts")
    private List<BankAccount> bankAccounts = new ArrayList<>();

    public String getPreferenceFee() {
        return preferenceFee;
    }

    public List<BankAccount> getBankAccounts() {
        return bankAccounts;
    }
}
