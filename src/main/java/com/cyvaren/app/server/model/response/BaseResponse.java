/*
 * Generic Gson envelope for portal answers: status_code and message tell the outcome, data holds
 * the payload of type T, and next points to the following page. Subclasses such as GetSessionList
 * fix T in their extends clause, which lets Gson build typed payloads. isOk, isLogout and
 * isNoConnection read only the body's status_code, not the HTTP status. fromError turns an HTTP
 * error into the same envelope, so callers handle both paths through one type.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every portal answer. The server sends, for example:
 * <pre>
 * {"status_code": 200, "message": "Success", "data": {...} or [...], "next": "https://.../api/...?page=2",
 *  "download_link": "...", "transfer_letter": "...", "school_name": "...",
 *  "subscription_paid": false, "is_subscription_active": true, "paid_session_terms": false,
 *  "payment_status": "not_paid", "sub_type": "online"}
 * </pre>
 * Only "status_code" and "message" are always present; "data" holds the payload and "next" the
 * next page (absent or null on the last one); the other keys come with the few endpoints that
 * use them. status_code 200 is a success, 401 means the session has expired (the user must log in
 * again), and 1 is never sent by the server: ServerApi sets it when no answer arrived.
 */
public class BaseResponse<T> {

    /**
     * Compared only with statusCode by the is... checks; a body that lacks status_code leaves it
     * 0, which matches none of them.
     */
    public static final int STATUS_NO_CONNECTION = 1;
    public static final int STATUS_OK = 200;
    public static final int STATUS_LOGOUT = 401;

    @SerializedName("status_code")
    private int statusCode;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    @SerializedName("next")
    public String next;

    @SerializedName("download_link")
    private String download_link;

    @SerializedName("transfer_letter")
    public String transfer_letter;

    @SerializedName("school_name")
    private String school_name;

    /**
     * Booleans read false when their key is absent, so false can mean either "sent as false" or
     * "not sent".
     */
    @SerializedName("subscription_paid")
    public boolean subscription_paid;

    @SerializedName("is_subscription_active")
    public boolean is_subscription_active;

    @SerializedName("paid_session_terms")
    public boolean paid_session_terms;

    @SerializedName("payment_status")
    public String payment_status;

    @SerializedName("sub_type")
    public String sub_type;

    public BaseResponse() {
    }

    /**
     * The answer of a call that failed with an HTTP error status: its error body as the portal
     * sends it, or, when that body is empty or not such JSON (a gateway's error page), one whose
     * message is "Error" and the status, e.g. "Error 502 Bad Gateway" ("Error 502" over HTTP/2,
     * which sends no reason).
     */
    public static BaseResponse fromError(retrofit2.Response<?> response) {
        BaseResponse error = null;
        try {
            // Decoded as the raw class, so data is a generic map or list, not T. Malformed JSON
            // throws JsonSyntaxException, a JsonParseException, and an empty body decodes to null.
            error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
        } catch (JsonParseException e) {
            // not the portal's JSON
        }
        // This fallback leaves statusCode at 0, so isOk, isLogout and isNoConnection are all false
        // for it.
        if (error == null) {
            error = new BaseResponse();
            // trim drops the trailing space left by an empty reason: "Error 502 " becomes "Error
            // 502".
            error.message = ("Error " + response.code() + " " + response.message()).trim();
        }
        return error;
    }

    public boolean isOk() {
        return statusCode == STATUS_OK;
    }

    public boolean isNoConnection() {
        return statusCode == STATUS_NO_CONNECTION;
    }

    public boolean isLogout() {
        return statusCode == STATUS_LOGOUT;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getNext() {
        return next;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getSchool_name() {
        return school_name;
    }
}
