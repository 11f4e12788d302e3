/*
 * Holds app-wide statics: the JSON media type, the push broadcast action, the device id and
 * context, and mutable objects that one screen fills and a later screen reads during registration,
 * fee payment and gate attendance. getHeaders builds on getHeadersWithoutToken and adds a bearer
 * token read from SharedPreferenceManager on every call. formHeaders strips the content type from
 * a map it is given. The fields are plain mutable statics, so a reader sees whatever value the
 * last writer left.
 */
package com.cyvaren.app;

import android.content.Context;

import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.Datum;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.PrefData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;

/**
 * Request headers and the state the screens hand to each other through statics (registration,
 * fee payment, gate attendance).
 */
public class Constants {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Broadcast action sent for every data push. */
    public static final String push_receiver = "com.cyvaren.app.PUSH_RECEIVED";

    /**
     * Set by LoginActivity.onCreate from Settings.Secure.ANDROID_ID and sent by
     * BaseActivity.logout, so it stays null until the login screen has been created in this
     * process.
     */
    public static String android_id;
    public static Context context;

    // Registration flow
    public static String SUBSCRIPTIONUSERNAME;
    public static String CHECKREGISTERFEE = "";
    public static SchoolRelatedResponse.EntClass CURRENTSESSION = new SchoolRelatedResponse.EntClass();
    public static List<SchoolRelatedResponse.EntClass> SESSIONLISTREG = new ArrayList<>();
    public static PrefData SUBSCRIPTIONBANKLIST = new PrefData();
    public static NewGetSchoolFeeResponse SUBSCRIPTIONData;
    public static int TotalRegistrationFee;
    public static ArrayList<Datum> registrationStudentModel = new ArrayList<>();

    // Fee payment
    public static ArrayList<GetSchoolFeeResponse.Item> staticArrayList = new ArrayList<>();
    public static String ReassignVALUE;
    public static String PUBLIC_KEY;

    // Ids of the siblings marked together at the gate
    public static Set<Integer> QRATTENDANCEID = new LinkedHashSet<>();

    /**
     * The token is read from stored preferences at call time, so a new login or a logout shows on
     * the next request. With nobody logged in, the value is "Bearer " followed by nothing.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = getHeadersWithoutToken();
        headers.put(ServerApi.AUTHORIZATION, "Bearer " + new SharedPreferenceManager(CyvaRenApp.get()).getAccessToken());
        return headers;
    }

    public static Map<String, String> getHeadersWithoutToken() {
        // A new map on each call, so callers may add or remove entries without affecting other
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE);
        headers.put("Accept", ServerApi.CONTENT_TYPE_VALUE);
        return headers;
    }

    /** The headers without the JSON content type, for a call whose form body names its own. */
    public static Map<String, String> formHeaders(Map<String, String> headers) {
        // Edits the map passed in and returns that same instance, so callers pass a fresh map such
        // as the one from getHeadersWithoutToken, as LoginActivity does.
        headers.remove(ServerApi.CONTENT_TYPE);
        return headers;
    }
}
