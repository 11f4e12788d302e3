/*
 * Runs as a WorkManager job that sends the student attendance request that SharedPreferenceManager
 * holds as unsynced, using the "accesstoken" input as a bearer token. It clears that saved data
 * whenever the job is not going to be retried.
 */
package com.cyvaren.app.server;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyvaren.app.Constants;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class StudentAttendanceWorker extends Worker {

    Context context;

    public StudentAttendanceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String accesstoken = getInputData().getString("accesstoken");

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        StudentAttendanceRequest studentAttendanceRequest = sharedPreferenceManager.getUnSyncStudentAttendeceData();

        // With nothing saved, the job skips the request, clears and ends as success.
        if (studentAttendanceRequest != null) {

            String sentResult = sendRequest(studentAttendanceRequest, accesstoken);
            Log.v("WOKERRESPONSE",sentResult);

            // Returning retry here skips the clear below, so the saved request is kept and resent
            // on the next run; any other result, null included, clears it.
            if (sentResult!=null &&sentResult.equals("error")) {
                return ListenableWorker.Result.retry();
            }
        }
        sharedPreferenceManager.clearStudentAttendeceData();
        return ListenableWorker.Result.success();


    }

    /**
     * Serialises the request with Gson and posts it as JSON through ServerApi.sendPostRequest,
     * returning that call's result string unchanged.
     */
    public String sendRequest(StudentAttendanceRequest data, String accessToken) {
        String jsonString = new Gson().toJson(data);
        RequestBody body = RequestBody.create(Constants.JSON, jsonString);
        Headers headers = new Headers.Builder().add("authorization", "Bearer " + accessToken).add("content-type", "application/json").build();
        String student_attendance_route = "https://school-portal.example/api/attendance/student";
        ServerApi api = new ServerApi();
        return api.sendPostRequest(context, student_attendance_route, headers, body);
    }
}
