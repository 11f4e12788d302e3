/*
 * Runs one blocking drain of the stored gate attendances on WorkManager's background thread and
 * reports whether anything is left.
 */
package com.cyvaren.app.security;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic background send of the stored gate attendances (scheduled by CyvaRenApp).
 */
public class AttendanceWorker extends Worker {

    public AttendanceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean allSent = new AttendanceSync(getApplicationContext()).sendStoredAttendances();
        // retry asks WorkManager to run this work again after its backoff delay while any record
        // remains unsent.
        return allSent ? Result.success() : Result.retry();
    }
}
