/*
 * Runs as a WorkManager job that posts one staff attendance record to the server. doWork turns
 * every input entry except "accesstoken" into text, and syncStaffAttendanceData sends it as JSON
 * with the token as a bearer header through ServerApi.sendPostRequest. The returned string decides
 * whether the job is retried.
 */
package com.cyvaren.app.server;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StaffAttendanceWorker extends Worker {

    Context context;

    public StaffAttendanceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        String accesstoken = getInputData().getString("accesstoken");

        Map<String, Object> data_map = getInputData().getKeyValueMap();
        Map<String, String> data = new HashMap<>();
        // Each value is stored with toString, so numbers and booleans reach the server as text;
        // for example, 5 becomes "5".
        for (String key : data_map.keySet()) {
            data.put(key, data_map.get(key).toString());
        }
        data.remove("accesstoken");

        String result = syncStaffAttendanceData(data, accesstoken);

        // Only the exact string "error" asks WorkManager to retry; any other result, null
        // included, ends the job as success.
        if (result !=null && result.equals("error")) {
            return ListenableWorker.Result.retry();
        } else {
            return ListenableWorker.Result.success();
        }
    }

    private String syncStaffAttendanceData(Map<String, String> data, String accessToken) {

        String jsonString = new Gson().toJson(data);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Headers headers = new Headers.Builder().add("authorization", "Bearer " + accessToken).add("content-type", "application/json").build();
        String staff_attendance_route = "https://school-portal.example/api/attendance/staff";
        ServerApi api = new ServerApi();
        return api.sendPostRequest(context, staff_attendance_route, headers, body);
    }


}
