/*
 * Wraps the app's calls to the portal's REST endpoints on top of OkHttp and Gson. Four instance
 * methods send one blocking PUT, POST, DELETE or GET through the client that the CyvaRenApp
 * application object holds. They append fixed Accept and appid headers and return the body text or
 * the marker "error". Most static helpers, at top level and in the nested Common, Student and
 * Teacher classes, build bearer-token headers from SharedPreferenceManager and run one of those
 * sends through AsyncTools. They turn the text into typed responses for an OnFinishedListener,
 * mapping "error" to a response with status code 1. Gate thumb attendance falls back to the local
 * StudentDatabase when the post is not accepted, and getResultForAllCa averages per-subject
 * percentages over several CA reports.
 */
package com.cyvaren.app.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.security.Attendance;
import com.cyvaren.app.security.AttendanceDao;
import com.cyvaren.app.security.StudentDatabase;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetGateAttendance;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.student.GetRegistrationFeeBusiness;
import com.cyvaren.app.server.model.response.student.GetSubscriptionFeeBusiness;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.tools.AsyncTools;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Instances hold no fields. Each static helper creates a new ServerApi only to reach the instance
 * send methods. Everything a request needs comes from its arguments, the stored access token and
 * the client on the application object.
 */
public class ServerApi {

    /**
     * Header names are lowercase; HTTP header names are case-insensitive, so they work alongside
     * the capitalised names added elsewhere. Helpers pair CONTENT_TYPE with CONTENT_TYPE_VALUE,
     * and put the stored access token after "Bearer " under AUTHORIZATION.
     */
    public static final String AUTHORIZATION = "authorization";
    public static final String CONTENT_TYPE = "content-type";
    public static final String NO_CACHE = "no-cache";
    public static final String CACHE_CONTROL = "cache-control";
    public static final String CONTENT_TYPE_VALUE = "application/json";
    private static final String DEVICE_ID_KEY = "device-id";
    private static final String DEVICE_ID_VALUE = "DEVICE_ID";
/**
 * Log tag used by Teacher.getAllTeachers when it logs the raw staff list reply.
 */
private static final String TAG = "ServerApi";

    /**
     * Nothing to set up here; each send method reads its client from the Context it receives on
     * that call.
     */
    public ServerApi() {


    }

    /**
     * Renders a request body as text by writing it into an okio Buffer and reading it back as
     * UTF-8. An IOException during the write yields the fixed text "can't read body" instead of
     * propagating, so a caller always gets a string.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "can't read body";
        }
    }


    /**
     * Sends one PUT and blocks until the whole reply is read, so it has to run off the main
     * thread, where Android refuses network calls. It returns the body text, a non-2xx reply's
     * body included. It returns the literal "error" when the call itself or the body read fails,
     * and callers compare against that literal.
     */
    public String sendPutRequest(Context context, String url, Headers headers, RequestBody body) {
        // Headers.Builder.add appends rather than replaces, so an Accept header the caller already
        // set is sent next to this one. PUT, like DELETE, gets no device header; the POST and GET
        // senders add one.
        headers = headers.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID").build();

        // The application object must be a CyvaRenApp, otherwise this cast throws
        // ClassCastException.
        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .put(body)
                .build();
        // Stays null only when execute itself throws, and that is how the second block tells a
        // transport failure from a reply.
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // A non-2xx status throws inside this try and is caught at once, so response keeps its
            // value and the next block still reads and returns the server's body. Only a failed
            // execute leaves response null.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                // ResponseBody.string reads the whole body into memory and closes it. The close
                // right after releases the response and is harmless when repeated.
                String responseString = response.body().string();
                if (response != null) response.close();
                return responseString;

            }
            // Reached only after execute failed, so the caller gets "error" here.
            if (response != null) response.close();
            return "error";


        } catch (IOException e) {

            // A failure while reading the body also maps to "error", and the response is still
            // closed first.
            if (response != null) response.close();
            e.printStackTrace();

            return "error";
        }

    }

    /**
     * Blocking POST with the same return contract as sendPutRequest: the body text for any reply
     * received, and "error" when there is no reply or no readable body. It also tags the request
     * with device: android. sendGateAttendance and the message senders go through here.
     */
    public String sendPostRequest(Context context, String url, Headers headers, RequestBody body) {
        headers = headers.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID")
                .add("device", "android")
                .build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();
        Response response = null;
        try {
            // execute runs the call synchronously on the calling thread; a network failure or
            // timeout throws here and leaves response null.
            response = client.newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Same two-stage handling as the PUT sender: the catch above only logs, and a reply of
            // any status is read here.
            if (response != null) {
                String responseString = response.body().string();

                if (response != null) response.close();
                return responseString;

            }
            if (response != null) response.close();
            return "error";


        } catch (IOException e) {

            if (response != null) response.close();
            e.printStackTrace();

            return "error";
        }

    }

    /**
     * Blocking DELETE that carries a request body, with the PUT sender's headers and return
     * contract. Being private, it can be reached only from code inside ServerApi.
     */
    private String sendDeleteRequest(Context context, String url, Headers headers, RequestBody body) {
        headers = headers.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID").build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .delete(body)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String responseString = response.body().string();

                if (response != null) response.close();
                return responseString;

            }
            if (response != null) response.close();
            return "error";


        } catch (IOException e) {

            if (response != null) response.close();
            e.printStackTrace();

            return "error";
        }

    }

    /**
     * Blocking GET; its argument order, headers before url, differs from the other senders. Every
     * GET helper in this class, searchStudent and getResultForAllCa included, goes through here,
     * so its return contract and the headers it appends apply to all of them.
     */
    public String sendGetRequest(Context context, Headers headers, String url) {
        headers = headers.newBuilder()
                .add("Accept", "application/json")
                .add("appid", "YOUR_APP_ID").add("device", "android").build();

        OkHttpClient client = ((CyvaRenApp) context.getApplicationContext()).getHttpClient();
        // No method is set on the builder, and Request.Builder defaults to GET.
        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (response != null) {
                String responseString = response.body().string();

                // The full body of every GET reply that could be read is written to logcat at info
                // level before it is returned.
                Log.i("devoloTest", "result: " + responseString);
                if (response != null) response.close();
                return responseString;


            }
            if (response != null) response.close();
            return "error";


        } catch (IOException e) {


            e.printStackTrace();
            if (response != null) response.close();
            return "error";
        }

    }

    /**
     * Fetches gate attendance records over a date and session window and parses them as a list of
     * GetAttendanceResponse. unit_id is sent under the query name term_id.
     * Teacher.getGateAttendances builds the identical request.
     */
    public static void getGateAttendances(@NonNull Context context, String start_date, String end_date, int sessionId, int termId, String student_id, int limit, String status,int unit_id, OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {
        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        // Accept is set here and then appended again by sendGetRequest, so the request carries it
        // twice with the same value.
        Headers headers = new Headers.Builder()
                .add(AUTHORIZATION, "Bearer " + spm.getAccessToken())
                .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                .add("Accept", "application/json")
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/attendance/student/gate").newBuilder();
        // Null or empty dates are left out, and -1 is the "not given" value for the ids. Example:
        // no dates, sessionId 4, unit_id -1 and limit 20 give the query ?session_id=4&limit=20.
        if (!TextUtils.isEmpty(start_date)) builder.addQueryParameter("start_date", start_date);
        if (!TextUtils.isEmpty(end_date)) builder.addQueryParameter("end_date", end_date);
        if (sessionId != -1) builder.addQueryParameter("session_id", sessionId + "");
        if (unit_id != -1) builder.addQueryParameter("term_id", unit_id+"");
        // limit is always sent, 0 or negative included. The build() result is discarded; the
        // builder keeps the parameter, and the next line takes the URL text from the builder
        // itself.
        builder.addQueryParameter("limit", limit+"").build();



        final String url = builder.toString();
        // AsyncTools runs each call in two steps. doInBackgroundCallback performs the blocking
        // send and returns its text, and onPostExecute receives that text and hands a parsed
        // object to the listener. The boolean argument is the progress flag: helpers that take
        // showProgress pass it through, and the rest fix it to true or false.
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {
                // Only the exact text "error" becomes a status-1 response. Any other text, a
                // non-2xx reply's body included, goes straight to Gson, and Gson's exceptions are
                // not caught here.
                if (result.equals("error")) {
                    BaseResponse<List<GetAttendanceResponse>> rep = new BaseResponse<>();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type at runtime. A
                    // plain class literal would lose the element type to erasure, and Gson would
                    // then build maps instead of GetAttendanceResponse objects.
                    Type elementType = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                    }.getType();
                    BaseResponse<List<GetAttendanceResponse>> rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Reads attendance restricted to gate entries and parses the items as GetGateAttendance.
     * Unlike getGateAttendances, it sends termId itself as term_id and adds type=gate.
     */
    public static void getStudentGateAttendances(@NonNull Context context, String start_date, String end_date, int sessionId, int termId, int limit, OnFinishedListener<BaseResponse<List<GetGateAttendance>>> onFinishedListener) {
        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()
                .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .add("Accept", "application/json")
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/attendance").newBuilder();
        if (!TextUtils.isEmpty(start_date))
            builder.addQueryParameter("start_date", start_date);
        if (!TextUtils.isEmpty(end_date))
            builder.addQueryParameter("end_date", end_date);
        // Parameters appear in the order they are added. Example: no dates, sessionId 4, termId 2
        // and limit 10 give ?session_id=4&term_id=2&limit=10&type=gate.
        if (sessionId != -1) builder.addQueryParameter("session_id", sessionId + "");
        if (termId != -1) builder.addQueryParameter("term_id", termId+"");
        builder.addQueryParameter("limit", limit+"").build();
        builder.addQueryParameter("type", "gate");
        final String url = builder.toString();
        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {
                if (result.equals("error")) {
                    BaseResponse<List<GetGateAttendance>> rep = new BaseResponse<>();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<BaseResponse<List<GetGateAttendance>>>() {
                    }.getType();
                    BaseResponse<List<GetGateAttendance>> rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });


    }

    /**
     * Wraps a student search in a cold Observable: nothing is sent until something subscribes, and
     * the blocking GET then runs on whatever scheduler the subscriber chooses, so the caller has
     * to keep it off the main thread. Each subscription sends a new request.
     */
    public static Observable<List<com.cyvaren.app.security.Student>> searchStudent(@NonNull Context context, String search, String type, int limit) {
        return Observable.fromCallable(new Callable<List<com.cyvaren.app.security.Student>>() {
            @Override
            public List<com.cyvaren.app.security.Student> call() throws Exception {
                SharedPreferenceManager spm = new SharedPreferenceManager(context);
                Headers headers = new Headers.Builder()
                        .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                        .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                        .build();
                HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/users/data").newBuilder();
                builder.addQueryParameter("limit", String.valueOf(limit));
                builder.addQueryParameter("type", String.valueOf(type));
                // addQueryParameter percent-encodes search, so spaces or '&' in it stay inside the
                // one parameter.
                builder.addQueryParameter("search", search);

                final String url = builder.build().toString();
                ServerApi api = new ServerApi();
                String result = api.sendGetRequest(context, headers, url);
                if (result.equals("error")) {
                    // A transport failure yields an empty list rather than an error signal, so it
                    // looks the same to subscribers as a search with no hits. The 1 is only the
                    // list's initial capacity.
                    return new ArrayList(1);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<BaseResponse<List<com.cyvaren.app.security.Student>>>() {
                    }.getType();
                    BaseResponse<List<com.cyvaren.app.security.Student>> rep = gson.fromJson(result, elementType);
                    // Gson exceptions and a null rep reach subscribers as onError, because
                    // fromCallable routes anything call() throws there. A null data field also
                    // ends in onError, since RxJava 2 refuses null items.
                    return rep.getData();
                }


            }
        });
    }

    /**
     * Asks the registration fee endpoint for a user's status with type=status. Only the
     * content-type header is sent, with no bearer token. The reply is parsed as GetRegistrationFee
     * itself, not wrapped in BaseResponse.
     */
    public static void getRegistrationFee(@NonNull Context context, String username, OnFinishedListener<GetRegistrationFee> onFinishedListener) {

        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()

                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE).build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/registration/fee").newBuilder();
        builder.addQueryParameter("username", username);
        builder.addQueryParameter("type", "status");


        final String url = builder.build().toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                new SharedPreferenceManager(context);

                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    GetRegistrationFee rep = new GetRegistrationFee();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<GetRegistrationFee>() {
                    }.getType();
                    // The whole body maps onto GetRegistrationFee, and the error branch above
                    // relies on that type having its own setStatusCode.
                    GetRegistrationFee rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Calls the same registration fee endpoint, this time with the bearer token, a caller-chosen
     * type and a session. session_id is always sent, -1 included, and new_end=true is always
     * added. Example: username u1, type detail and session 3 give
     * ?username=u1&type=detail&session_id=3&new_end=true.
     */
    public static void getRegistrationFeeDetails(@NonNull Context context, String username, int session_id, String type, OnFinishedListener<GetRegistrationFeeBusiness> onFinishedListener) {

        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()
                .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/registration/fee").newBuilder();
        builder.addQueryParameter("username", username);
        builder.addQueryParameter("type", type);
        builder.addQueryParameter("session_id", session_id + "");
        builder.addQueryParameter("new_end", "true");


        final String url = builder.build().toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                new SharedPreferenceManager(context);
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    GetRegistrationFeeBusiness rep = new GetRegistrationFeeBusiness();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<GetRegistrationFeeBusiness>() {
                    }.getType();
                    GetRegistrationFeeBusiness rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Loads a user's fee accounts for one unit, parsed as GetRegistrationFeeBusiness. unit is
     * joined into the URL text before parsing, so a unit containing '/' adds path segments, while
     * username goes through addQueryParameter and is encoded.
     */
    public static void getStudentFeeDetail(@NonNull Context context, String username, String unit, OnFinishedListener<GetRegistrationFeeBusiness> onFinishedListener) {

        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()
                .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/fee/accounts/" + unit).newBuilder();
        // This endpoint takes user_name, not the username key that the registration fee calls use.
        builder.addQueryParameter("user_name", username);


        final String url = builder.build().toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                new SharedPreferenceManager(context);
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    GetRegistrationFeeBusiness rep = new GetRegistrationFeeBusiness();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<GetRegistrationFeeBusiness>() {
                    }.getType();
                    GetRegistrationFeeBusiness rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Fetches the offline fee accounts for a unit with no bearer token and no query, parsed as
     * GetSubscriptionFeeBusiness. getRegSubscriptionFeeData sends the identical request and parses
     * it the same way.
     */
    public static void getSubscriptionFeeDat(@NonNull Context context, String unit, OnFinishedListener<GetSubscriptionFeeBusiness> onFinishedListener) {

        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()

                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/offline/fee/accounts/" + unit).newBuilder();


        final String url = builder.build().toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                new SharedPreferenceManager(context);
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    GetSubscriptionFeeBusiness rep = new GetSubscriptionFeeBusiness();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<GetSubscriptionFeeBusiness>() {
                    }.getType();
                    GetSubscriptionFeeBusiness rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Sends the same request as getStudentFeeDetail, fee accounts for unit filtered by user_name
     * with the bearer token, and parses it the same way as GetRegistrationFeeBusiness.
     */
    public static void getSubscriptionFeeData(@NonNull Context context, String username, String unit, OnFinishedListener<GetRegistrationFeeBusiness> onFinishedListener) {

        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()
                .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/fee/accounts/" + unit).newBuilder();
        builder.addQueryParameter("user_name", username);


        final String url = builder.build().toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                new SharedPreferenceManager(context);
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    GetRegistrationFeeBusiness rep = new GetRegistrationFeeBusiness();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<GetRegistrationFeeBusiness>() {
                    }.getType();
                    GetRegistrationFeeBusiness rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Same request and parsing as getSubscriptionFeeDat: offline fee accounts for unit, sent
     * without authorization.
     */
    public static void getRegSubscriptionFeeData(@NonNull Context context, String unit, OnFinishedListener<GetSubscriptionFeeBusiness> onFinishedListener) {

        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()

                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .build();
        HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/offline/fee/accounts/" + unit).newBuilder();


        final String url = builder.build().toString();

        AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                new SharedPreferenceManager(context);
                ServerApi api = new ServerApi();
                return api.sendGetRequest(context, headers, url);
            }

            @Override
            public void onPostExecute(String result) {

                if (result.equals("error")) {
                    GetSubscriptionFeeBusiness rep = new GetSubscriptionFeeBusiness();
                    rep.setStatusCode(1);
                    onFinishedListener.onFinishedListener(rep);
                } else {
                    Gson gson = new Gson();
                    Type elementType = new TypeToken<GetSubscriptionFeeBusiness>() {
                    }.getType();
                    GetSubscriptionFeeBusiness rep = gson.fromJson(result, elementType);
                    onFinishedListener.onFinishedListener(rep);
                }

            }
        });

    }

    /**
     * Blocking send of one gate thumb attendance; returns the body text or "error" like
     * sendPostRequest. saveGateAttendance runs it in the background, and security.AttendanceSync
     * resends stored attendances with it.
     */
    public static String sendGateAttendance(Context context, com.cyvaren.app.security.Student student, String status, long timeStamp) {
        // Headers are built on every call, so a resend of a stored attendance uses the access
        // token stored at that moment, not the one from when the thumb was scanned.
        SharedPreferenceManager spm = new SharedPreferenceManager(context);
        Headers headers = new Headers.Builder()
                .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                .build();

        String fingerPrint = Base64.encodeToString(student.fingerprint, Base64.DEFAULT);
        // timeStamp is in milliseconds and is sent as whole seconds: 12345 ms becomes "12".
        // The Base64 text is form-encoded like the other fields, so its '+', '/', '=' and line
        // breaks reach the server as they are.
        RequestBody body = new FormBody.Builder()
                .add("status", status)
                .add("student_id", student.id + "")
                .add("finger", "right")
                .add("unix_date_time", String.valueOf(timeStamp / 1000))
                .add("finger_print", fingerPrint)
                .build();


        // The URL carries no parameters; every attendance field travels in the form body.
        final String url = HttpUrl.parse("https://portal.example/api/gate/attendance/thumb")
                .newBuilder()
                .build()
                .toString();
        ServerApi api = new ServerApi();
        return api.sendPostRequest(context, url, headers, body);
    }

    /**
     * Posts one gate thumb attendance and keeps it locally if sending fails: no response, or one
     * that is not the portal's success answer (a non-2xx reply's body included), as
     * security.AttendanceSync judges it.
     */
    public static void saveGateAttendance(Context context, com.cyvaren.app.security.Student student, String status, boolean showProgress, long timeStamp) {
        // The caller's showProgress goes to AsyncTools, and the post itself is the blocking
        // sendGateAttendance run in the background step.
        AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
            @Override
            public String doInBackgroundCallback() {
                return sendGateAttendance(context, student, status, timeStamp);
            }

            @Override
            public void onPostExecute(String result) {
                // The "error" test comes first so accepted never tries to parse the marker text;
                // every other body is judged by accepted.
                if (result.equals("error") || !accepted(result)) {
                    saveAttendanceOnFail();
                } else {
                    // On success the status is only logged, and nothing is stored locally.
                    Log.i("ATTENDANCE", "ATTENDANCE MARKED :" + status);
                }
            }

            // Whether the body is the portal's success answer; an error page is not
            private boolean accepted(String result) {
                try {
                    // Parsed against the raw BaseResponse class because only the status matters
                    // here. An empty body makes Gson return null, which counts as not accepted;
                    // text that is not JSON throws JsonSyntaxException, which also counts as not
                    // accepted.
                    BaseResponse<?> response = new Gson().fromJson(result, BaseResponse.class);
                    return response != null && response.isOk();
                } catch (JsonSyntaxException e) {
                    return false;
                }
            }

            // Keeps the attendance in the local database when it could not be sent
            private void saveAttendanceOnFail() {
                // The record holds the same student, status and millisecond timestamp that were
                // posted, so a later resend through sendGateAttendance can rebuild the same form.
                Attendance attendance = new Attendance();
                attendance.student = student;
                attendance.status = status;
                attendance.timeStamp = timeStamp;
                // The database work runs on a new plain thread so it stays off the thread that
                // runs onPostExecute. Nothing waits for it, so the save may finish after this
                // callback has returned.
                new Thread(() -> {
                    StudentDatabase db = StudentDatabase.getDatabase(context);
                    AttendanceDao attendanceDao = db.getAttendanceDao();
                    attendanceDao.getAttendances();
                    attendanceDao.saveAttendance(attendance);

                }).start();
            }

        });

    }

    /**
     * Daily, staff and medical message calls. All but the medical sender pass false to AsyncTools,
     * so they run without the progress indicator.
     */
    public static class Common {
        public static void getDailyMessagesById(@NonNull Context context, String room_id, String page, String limit, OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            // page and limit are pasted into the URL text rather than added with
            // addQueryParameter, so they have to be URL-safe already, and room_id becomes part of
            // the path. Example: room 7, page 2 and limit 20 give path .../daily/7 with query
            // page=2&limit=20.
            final String url = HttpUrl.parse("https://portal.example/api/get/messages/daily/" + room_id + "?page=" + page + "&limit=" + limit)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });

        }

        /**
         * Posts a daily message to the room of staff_id, which goes in the path; the form body
         * holds message and attachment. The reply is parsed as a raw BaseResponse, so any data it
         * carries stays untyped.
         */
        public static void sendNormalDailyMessagesById(@NonNull Context context, int staff_id, String message, String
                attachment, OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("attachment", attachment)
                    .build();


            final String url = HttpUrl.parse("https://portal.example/api/send/messages/daily/" + staff_id)
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi api = new ServerApi();
                    return api.sendPostRequest(context, url, headers, body);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });

        }

        /**
         * Posts a staff message to one fixed endpoint and names the recipient in the receiver form
         * field instead of the path. The listener gets the raw BaseResponse.
         */
        public static void sendDailyMessagesById(@NonNull Context context, int staffId, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            RequestBody body = new FormBody.Builder()
                    .add("message", message)
                    .add("receiver", String.valueOf(staffId))
                    .add("attachment", attachment)
                    .build();


            final String url = HttpUrl.parse("https://portal.example/api/staff/send/message")
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi api = new ServerApi();
                    return api.sendPostRequest(context, url, headers, body);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });

        }

        /**
         * Posts a medical message for student_id, which is placed in the path; unlike the daily
         * senders it shows the progress indicator.
         */
        public static void sendMedicalMessagesById(@NonNull Context context, String student_id, String message, String attachment, OnFinishedListener<BaseResponse> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            RequestBody body = new FormBody.Builder()
                    .add("message", message)

                    .add("attachment", attachment)
                    .build();


            final String url = HttpUrl.parse("https://portal.example/api/send/messages/medical/" + student_id)
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi api = new ServerApi();
                    return api.sendPostRequest(context, url, headers, body);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse>() {
                        }.getType();
                        BaseResponse rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });

        }
    }

    public static class Auth {



    }

    /**
     * This nested class shares its simple name with com.cyvaren.app.security.Student. Inside
     * ServerApi the name Student means this class, which is why the outer methods spell the
     * security type out in full.
     */
    public static class Student {
        /**
         * Loads the suggestion replies as one GetSuggestionRepliesResponse object wrapped in
         * BaseResponse.
         */
        public static void getSuggestionReplies(@NonNull Context context, OnFinishedListener<BaseResponse<GetSuggestionRepliesResponse>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();

            final String url = HttpUrl.parse("https://portal.example/api/suggestion-replies")
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetSuggestionRepliesResponse> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<GetSuggestionRepliesResponse>>() {
                        }.getType();
                        BaseResponse<GetSuggestionRepliesResponse> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });
        }

        /**
         * Loads the contacts for medical messaging as message rooms; showProgress decides whether
         * AsyncTools shows its progress indicator.
         */
        public static void getMedicalMessages(@NonNull Context context, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();

            final String url = HttpUrl.parse("https://portal.example/api/messages/medical/contacts/users")
                    .newBuilder()
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });

        }
    }

    /**
     * Groups staff, student, session, attendance, absent note, report and chat calls, each built
     * on the same header, AsyncTools and Gson steps as the top-level helpers.
     */
    public static class Teacher {
        /**
         * Fetches the staff list from the fixed all/staff URL and parses it as GetTeacherBasicData
         * items. The raw reply text is also logged under TAG at debug level.
         */
        public static void getAllTeachers(@NonNull Context context, OnFinishedListener<BaseResponse<List<GetTeacherBasicData>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, "https://portal.example/api/all/staff");
                }

                @Override
                public void onPostExecute(String result) {
                    Log.d(TAG, "onPostExecute: Teacher "+result);
                    if (result.equals("error")) {
                        BaseResponse<List<GetTeacherBasicData>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetTeacherBasicData>>>() {
                        }.getType();
                        BaseResponse<List<GetTeacherBasicData>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }
        /**
         * Asks for the current session and term, parsed as one CurrentTermSessionResponse wrapped
         * in BaseResponse.
         */
        public static void getCurrentsessionterm(@NonNull Context context, OnFinishedListener<BaseResponse<CurrentTermSessionResponse>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, "https://portal.example/api/current-session-term");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<CurrentTermSessionResponse> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<CurrentTermSessionResponse>>() {
                        }.getType();
                        BaseResponse<CurrentTermSessionResponse> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }

        /**
         * Lists the students of one class, section and department as GetStudentsResponse items.
         */
        public static void getStudentsByclassdepartmentsection(Context context, int studentClassId, int sectionID, int departmentId,
                                                               OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener) {

            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            // All three ids are always sent; unlike the attendance calls, there is no "not given"
            // value. Example: class 5, section 2 and department 0 give
            // ?class_id=5&section_id=2&department_id=0.
            final String url = HttpUrl.parse("https://portal.example/api/students").newBuilder()
                    .addQueryParameter("class_id",String.format("%d", studentClassId))
                    .addQueryParameter("section_id",String.format("%d", sectionID))
                    .addQueryParameter("department_id",String.format("%d", departmentId)).build().
                            toString();

            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);

                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }

        /**
         * Fetches student attendance for one date, which is passed through unchanged as the date
         * parameter. The reply is parsed with the same GetStudentsResponse type as the class list.
         */
        public static void getStudentAttendances(Context context, String date, OnFinishedListener<BaseResponse<List<GetStudentsResponse>>> onFinishedListener) {

            final String url = HttpUrl.parse("https://portal.example/api/attendance/student").newBuilder()
                    .addQueryParameter("date", date)
                    .build().
                            toString();
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetStudentsResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }

        /**
         * Sends no filter: the request is the bare report data endpoint, and the reply is parsed
         * as one GetClassDataResponse.
         */
        public static void getStudentsByClass(Context context,
                                              OnFinishedListener<BaseResponse<GetClassDataResponse>> onFinishedListener) {

            final String url = HttpUrl.parse("https://portal.example/api/student/report/data").newBuilder().
                    build().
                            toString();
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);

                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetClassDataResponse> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<GetClassDataResponse>>() {
                        }.getType();
                        BaseResponse<GetClassDataResponse> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }

        /**
         * Fetches the absent notes list from a fixed URL and parses the items as
         * GetAbsentNoteResponse.
         */
        public static void getAbsentNote(Context context, OnFinishedListener<BaseResponse<List<GetAbsentNoteResponse>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, "https://portal.example/api/absent/notes");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAbsentNoteResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetAbsentNoteResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAbsentNoteResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }

        /**
         * Builds one combined report for a student, session and term from several CA reports. The
         * background step sends one GET per entry in cas, one after another on the same thread,
         * and merges the usable replies per subject. It returns the merged object as JSON, which
         * onPostExecute parses back for the listener. The listener can be called more than once:
         * once for each failed CA, then once with the merged result.
         */
        public static void getResultForAllCa(Context context, String student_id, ArrayList<GetStudentReportResponse.Session.Ca> cas, String session, String term,
                                             OnFinishedListener<BaseResponse<GetStudentReportResultResponse>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    List<BaseResponse<GetStudentReportResultResponse>> responses = new ArrayList<>();
                    ServerApi api=new ServerApi();
                    // An empty cas list sends nothing, and the listener gets an empty result list
                    // labelled 200.
                    for (GetStudentReportResponse.Session.Ca ca:cas) {
                        final String url = HttpUrl.parse("https://portal.example/api/report/ca").newBuilder()
                                .addQueryParameter("student", student_id)
                                .addQueryParameter("session", session)
                                .addQueryParameter("term", term)
                                .addQueryParameter("ca", String.valueOf(ca.id))
                                .build().
                                        toString();
                        String result = api.sendGetRequest(context, headers, url);
                        // A failed CA is reported to the listener at once, on the main thread, and
                        // never reaches responses, so it is left out of the divisor.
                        if (result.equals("error")){
                            BaseResponse<GetStudentReportResultResponse> error =new BaseResponse<>();
                            error.setStatusCode(1);
                            new Handler(Looper.getMainLooper()).post(() -> onFinishedListener.onFinishedListener(error));
                        }else {

                            Gson gson = new Gson();
                            Type elementType = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {


                            }.getType();
                            // Each reply is parsed on the background thread, so a body that is not
                            // JSON throws out of the background step here and ends the loop.
                            BaseResponse<GetStudentReportResultResponse> rep = gson.fromJson(result, elementType);
                            responses.add(rep);

                        }
                    }
                    List<BaseResponse<GetStudentReportResultResponse>> allGoodResponses = new ArrayList<>();
                    for (BaseResponse<GetStudentReportResultResponse> response:responses
                    ) {
                        // A reply counts only if isOk holds and its result list is non-null and
                        // non-empty. Other parsed replies are dropped without telling the listener
                        // and do not count in the divisor below.
                        if (response.isOk() && response.getData().result != null && response.getData().result.size() > 0){
                            allGoodResponses.add(response);
                        }
                    }
                    // Merge the results of all CAs per subject, then average the percentages
                    BaseResponse<GetStudentReportResultResponse> result = new BaseResponse<>();
                    // grades stays an empty list: only result entries are merged, so grades from
                    // the CA replies are not carried over.
                    GetStudentReportResultResponse dataResult = new GetStudentReportResultResponse();
                    dataResult.result = new ArrayList<GetStudentReportResultResponse.Result>();
                    dataResult.grades = new ArrayList<>();
                    for (BaseResponse<GetStudentReportResultResponse> response:allGoodResponses
                    ) {
                        for (GetStudentReportResultResponse.Result partialResult:response.getData().result
                        ) {
                            // Example: CA1 has Math 60 and English 70, CA2 has Math 80, and CA3
                            // failed. Math 60 and English 70 are added; then Math is found, summed
                            // to 140 and moved behind English. The next loop divides by the 2 good
                            // replies, giving English 35 and Math 70.
                            GetStudentReportResultResponse.Result actualResult = findBySubject(dataResult.result, partialResult);
                            if (actualResult == null){
                                // term is overwritten with the term argument on every merged
                                // entry, whatever the server sent. The entry objects are the ones
                                // parsed from the first reply that named the subject, and they are
                                // changed in place.
                                partialResult.term = term;
                                dataResult.result.add(partialResult);
                            }else{
                                actualResult.term = term;
                                // The match is removed and appended again after its percentage
                                // grows, so merged subjects move to the end of the list.
                                dataResult.result.remove(actualResult);
                                actualResult.percentage += partialResult.percentage;
                                dataResult.result.add(actualResult);
                            }
                        }
                    }

                    // The divisor is the number of good replies, not the number of CAs in which a
                    // subject appeared. A subject missing from some good replies is averaged as if
                    // it had 0 there: English 70 in only one of two replies becomes 35.
                    for (GetStudentReportResultResponse.Result pr:dataResult.result
                    ) {
                        if (allGoodResponses.size() != 0){
                            pr.percentage = pr.percentage / allGoodResponses.size();
                        }
                    }
                    result.setData(dataResult);
                    // The merged object is labelled 200 directly; no server status is copied into
                    // it.
                    result.setStatusCode(200);
                    // Serialising to JSON lets onPostExecute reuse the same string-to-Gson path as
                    // the other helpers.
                    return new Gson().toJson(result);
                }

                // Linear search by subject using equals. It returns the first entry whose subject
                // matches, or null when none does, which makes the caller add a new entry.
                private GetStudentReportResultResponse.Result findBySubject(List<GetStudentReportResultResponse.Result> result, GetStudentReportResultResponse.Result partialResult) {
                    for (GetStudentReportResultResponse.Result r : result
                    ) {
                        if (r.subject.equals(partialResult.subject)){
                            return r;
                        }
                    }
                    return null;
                }


                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<GetStudentReportResultResponse> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<GetStudentReportResultResponse>>() {
                        }.getType();
                        // Parses back the merged object built in the background step, so the
                        // listener receives the averaged per-subject list.
                        BaseResponse<GetStudentReportResultResponse> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });
        }

        /**
         * Loads message rooms for students of the given type, sent as the type query parameter;
         * getStudentForChat sends the daily variant.
         */
        public static void getMessagesRooms(@NonNull Context context, String type, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();

            final String url = HttpUrl.parse("https://portal.example/api/messages/students/users")
                    .newBuilder()
                    .addQueryParameter("type", type)
                    .build()
                    .toString();
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {

                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });
        }

        /**
         * Requests the same all/staff URL as getAllTeachers, but parses the list as
         * GetMessagesRoomResponse items and lets the caller set showProgress.
         */
        public static void getAllStaff(@NonNull Context context, boolean showProgress, OnFinishedListener<BaseResponse<List<GetMessagesRoomResponse>>> onFinishedListener) {
            final String url = HttpUrl.parse("https://portal.example/api/all/staff")
                    .newBuilder()
                    .build()
                    .toString();
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();
            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);

                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesRoomResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetMessagesRoomResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesRoomResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });
        }

        /**
         * Reads one page of a group's messages without the progress indicator. groupId goes into
         * the path, and page and limit are pasted into the URL text as in
         * Common.getDailyMessagesById, so they have to be URL-safe already.
         */
        public static void getGroupMessage(@NonNull Context context, String groupId, String page, String limit, OnFinishedListener<BaseResponse<List<GetMessagesResponse>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();

            final String url = HttpUrl.parse("https://portal.example/api/get/messages/group/" + groupId + "?page=" + page + "&limit=" + limit)
                    .newBuilder()
                    .build()
                    .toString();

            AsyncTools.apiAsyncProgress(context, false, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetMessagesResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetMessagesResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetMessagesResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });

        }

        /**
         * Loads chat users with type fixed to daily in the URL; the listener comes before
         * showProgress in the parameter list.
         */
        public static void getStudentForChat(@NonNull Context context, OnFinishedListener<BaseResponse<List<GetStudentsForChatResponse>>> onFinishedListener, boolean showProgress) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(ServerApi.AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(ServerApi.CONTENT_TYPE, ServerApi.CONTENT_TYPE_VALUE)
                    .build();

            AsyncTools.apiAsyncProgress(context, showProgress, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    new SharedPreferenceManager(context);
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, "https://portal.example/api/messages/students/users?type=daily");
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetStudentsForChatResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetStudentsForChatResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetStudentsForChatResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }
                }
            });
        }

        /**
         * Identical request and parsing to the top-level getGateAttendances, reachable through
         * ServerApi.Teacher; unit_id is again sent as term_id.
         */
        public static void getGateAttendances(@NonNull Context context, String start_date, String end_date, int sessionId, int termId, String student_id, int limit, String status,int unit_id, OnFinishedListener<BaseResponse<List<GetAttendanceResponse>>> onFinishedListener) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            Headers headers = new Headers.Builder()
                    .add(AUTHORIZATION, "Bearer " + spm.getAccessToken())
                    .add(CONTENT_TYPE, CONTENT_TYPE_VALUE)
                    .add("Accept", "application/json")
                    .build();
            HttpUrl.Builder builder = HttpUrl.parse("https://portal.example/api/attendance/student/gate").newBuilder();
            if (!TextUtils.isEmpty(start_date)) builder.addQueryParameter("start_date", start_date);
            if (!TextUtils.isEmpty(end_date)) builder.addQueryParameter("end_date", end_date);
            if (sessionId != -1) builder.addQueryParameter("session_id", sessionId + "");
            if (unit_id != -1) builder.addQueryParameter("term_id", unit_id+"");
            builder.addQueryParameter("limit", limit+"").build();



            final String url = builder.toString();
            AsyncTools.apiAsyncProgress(context, true, new AsyncTools.AsyncCallBack() {
                @Override
                public String doInBackgroundCallback() {
                    ServerApi api = new ServerApi();
                    return api.sendGetRequest(context, headers, url);
                }

                @Override
                public void onPostExecute(String result) {
                    if (result.equals("error")) {
                        BaseResponse<List<GetAttendanceResponse>> rep = new BaseResponse<>();
                        rep.setStatusCode(1);
                        onFinishedListener.onFinishedListener(rep);
                    } else {
                        Gson gson = new Gson();
                        Type elementType = new TypeToken<BaseResponse<List<GetAttendanceResponse>>>() {
                        }.getType();
                        BaseResponse<List<GetAttendanceResponse>> rep = gson.fromJson(result, elementType);
                        onFinishedListener.onFinishedListener(rep);
                    }

                }
            });

        }
    }


    /**
     * Callback used by the listener-based helpers. It receives either the parsed reply or, after a
     * transport failure, a new response object with status code 1. getResultForAllCa may call it
     * several times for one request.
     */
    public interface OnFinishedListener<T> {
        void onFinishedListener(T result);
    }

}
