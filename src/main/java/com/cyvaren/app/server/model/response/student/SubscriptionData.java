/*
 * Gson model of the account that subscriptions are paid to, holding its id, school, business name,
 * public key and secret key. Each has a getter and none has a setter, so values change only
 * through parsing.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

public class SubscriptionData {

    @SerializedName("id")
    private Integer id;
    @SerializedName("school_id")
    private Integer schoolId;
    @SerializedName("business_name")
    private String businessName;
    @SerializedName("public_key")
    private String publicKey;
    @SerializedName("secret_key")
    private String secretKey;

    public Integer getId() {
        return id;
    }

    public Integer getSchoolId() {
        return schoolId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
