/*
 * Wraps one private SharedPreferences file and reads and writes flags, strings, counters and
 * Gson-serialized objects under fixed keys. Every setter writes with apply, which updates the
 * in-memory values at once and persists them in the background, so a read right after a write sees
 * the new value. Each instance opens the file by name, so instances made from any Context share
 * the same data. getAccessToken derives the token from the stored login response, and logOut
 * clears only the user and role keys.
 */
package com.cyvaren.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The app's persisted state: the logged-in user (whose api_token is the access token), the
 * unread counters, the fee/report choices and the saved registration. Objects are stored as Gson
 * JSON.
 */
public class SharedPreferenceManager {

    /**
     * Every value lives in this one file; renaming it leaves all earlier saved state unread.
     */
    private static final String PREFS_NAME = "cyvaren_preferences";
    private static final String USER_INFO = "userInfo";
    private static final String IS_STUDENT = "isStudent";
    private static final String IS_CLASS_TEACHER = "isClassTeacher";
    private static final String FROM_WHERE = "fromWhere";
    private static final String TERM_ID = "termId";
    private static final String SESSION_ID = "sessionId";
    private static final String SUBSCRIPTION_TYPE = "subscriptionType";
    private static final String SUBSCRIPTION_MODE = "subscriptionMode";
    private static final String EVENT_COUNT = "eventCount";
    private static final String REPORT_COUNT = "reportCount";
    private static final String SUGGESTION_COUNT = "suggestionCount";
    private static final String DOCUMENT_COUNT = "documentCount";
    private static final String MEDICAL_MESSAGE_COUNT = "medicalMessageCount";
    private static final String UNREAD_CHAT_COUNT = "unreadChatCount";
    /**
     * Stored as Gson JSON strings; the matching getters turn a missing key into null.
     */
    private static final String STUDENT_REGISTRATION_DATA = "studentRegistrationData";
    private static final String STUDENT_ATTENDANCE_DATA = "studentAttendanceData";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored user as the login answer came, or an empty response when nobody is logged in.
     */
    public BaseResponse<LoginResponse> getUserInfo() {
        // A null default tells "never stored" apart from any stored JSON.
        String json = preferences.getString(USER_INFO, null);
        if (json == null) {
            // An empty BaseResponse rather than null, so callers test getData() for null to learn
            // whether someone is logged in, as LoginActivity does.
            return new BaseResponse<>();
        }
        // The anonymous TypeToken subclass keeps the generic arguments at runtime; without it Gson
        // would build a generic map for data instead of a LoginResponse.
        Type type = new TypeToken<BaseResponse<LoginResponse>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void setUserInfo(BaseResponse<LoginResponse> userInfo) {
        preferences.edit().putString(USER_INFO, gson.toJson(userInfo)).apply();
    }

    /**
     * The bearer token of the stored user, or "" when nobody is logged in.
     */
    public String getAccessToken() {
        // Example: stored JSON whose data is missing gives getData() null and so "", and a user
        // whose api_token is absent also gives "".
        LoginResponse user = getUserInfo().getData();
        if (user == null || user.getApiToken() == null) {
            return "";
        }
        return user.getApiToken();
    }

    /**
     * Forgets the logged-in user and the role flags; registration data and counters stay.
     */
    public void logOut() {
        // One editor batches the three removals into a single apply; the counters, term, session
        // and registration keys are left untouched.
        preferences.edit()
                .remove(USER_INFO)
                .remove(IS_STUDENT)
                .remove(IS_CLASS_TEACHER)
                .apply();
    }

    public boolean isStudent() {
        // False until setStudent has run, for example after logOut removes the key.
        return preferences.getBoolean(IS_STUDENT, false);
    }

    public void setStudent(boolean student) {
        preferences.edit().putBoolean(IS_STUDENT, student).apply();
    }

    public boolean isClassTeacher() {
        return preferences.getBoolean(IS_CLASS_TEACHER, false);
    }

    public void setClassTeacher(boolean classTeacher) {
        preferences.edit().putBoolean(IS_CLASS_TEACHER, classTeacher).apply();
    }

    public String getFromwhere() {
        // The string getters return "" for a key never written or removed.
        return preferences.getString(FROM_WHERE, "");
    }

    public void setFromwhere(String fromWhere) {
        preferences.edit().putString(FROM_WHERE, fromWhere).apply();
    }

    public String getTermid() {
        return preferences.getString(TERM_ID, "");
    }

    public void setTermid(String termId) {
        preferences.edit().putString(TERM_ID, termId).apply();
    }

    public void setSessionid(String sessionId) {
        preferences.edit().putString(SESSION_ID, sessionId).apply();
    }

    public String getSubscrtiptiontype() {
        return preferences.getString(SUBSCRIPTION_TYPE, "");
    }

    public void setSubscrtiptiontype(String subscriptionType) {
        preferences.edit().putString(SUBSCRIPTION_TYPE, subscriptionType).apply();
    }

    public String getsubscriptioMode() {
        return preferences.getString(SUBSCRIPTION_MODE, "");
    }

    public void setSUBSCRIPTIOMode(String subscriptionMode) {
        preferences.edit().putString(SUBSCRIPTION_MODE, subscriptionMode).apply();
    }

    public int getEventCount() {
        // Counters default to 0 when never written.
        return preferences.getInt(EVENT_COUNT, 0);
    }

    public void setEventCount(int count) {
        preferences.edit().putInt(EVENT_COUNT, count).apply();
    }

    public int getReportCount() {
        return preferences.getInt(REPORT_COUNT, 0);
    }

    public void setReportCount(int count) {
        preferences.edit().putInt(REPORT_COUNT, count).apply();
    }

    public int getSuggestionCount() {
        return preferences.getInt(SUGGESTION_COUNT, 0);
    }

    public void setSuggestionCount(int count) {
        preferences.edit().putInt(SUGGESTION_COUNT, count).apply();
    }

    public int getDocumentCount() {
        return preferences.getInt(DOCUMENT_COUNT, 0);
    }

    public void setDocumentCount(int count) {
        preferences.edit().putInt(DOCUMENT_COUNT, count).apply();
    }

    public void setMedicalMessageCount(int count) {
        preferences.edit().putInt(MEDICAL_MESSAGE_COUNT, count).apply();
    }

    public void setUnreadChatCount(int count) {
        preferences.edit().putInt(UNREAD_CHAT_COUNT, count).apply();
    }

    public void saveStudentRegistrationData(RegistrationStudentModel model) {
        preferences.edit().putString(STUDENT_REGISTRATION_DATA, gson.toJson(model)).apply();
    }

    /**
     * The registration saved after a successful register call, or null.
     */
    public RegistrationStudentModel getStudentRegistrationModel() {
        String json = preferences.getString(STUDENT_REGISTRATION_DATA, null);
        // Null when nothing was saved; otherwise Gson rebuilds the model from the JSON written by
        // saveStudentRegistrationData.
        return json == null ? null : gson.fromJson(json, RegistrationStudentModel.class);
    }

    public void clearData(String key) {
        // Takes any raw key; removing a key that is not present changes nothing.
        preferences.edit().remove(key).apply();
    }

    /**
     * Class attendance kept while it could not be sent, or null.
     */
    public StudentAttendanceRequest getUnSyncStudentAttendeceData() {
        String json = preferences.getString(STUDENT_ATTENDANCE_DATA, null);
        // Null when nothing is kept or after clearStudentAttendeceData has run.
        return json == null ? null : gson.fromJson(json, StudentAttendanceRequest.class);
    }

    public void clearStudentAttendeceData() {
        clearData(STUDENT_ATTENDANCE_DATA);
    }
}
