/*
 * Standalone Gson model, not a BaseResponse subclass: status_code, message and the setting as text
 * in data are read directly.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Whether two-way (parent to staff) messaging is on; "data" holds the setting.
 */
public class TwoWayCommunicationResponse {

    @SerializedName("status_code")
    public int status_code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public String data;
}
