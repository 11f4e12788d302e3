/*
 * Streams an HTTP response into a file on a new thread and posts progress, success or failure to
 * the main thread. The parent folder is made first, then the body is copied in 8 KiB chunks. Every
 * error, from the folder, the request or the copy, ends in onError instead of onDownloadCompleted.
 * The listener is called only while the activity is not finishing.
 */
package com.cyvaren.app.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.cyvaren.app.CyvaRenApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file in the background with the app's HTTP client and reports on the main thread.
 * The progress bar, when given, shows the share downloaded.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onDownloadCompleted(File file);

        void onError(Exception e);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public void downloadFile(String url, File file, String folderName, Activity activity, DownloadListener listener, ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
        }
        new Thread(() -> {
            try {
                File folder = file.getParentFile();
                // A failed mkdirs becomes an IOException naming folderName; that name only appears
                // in the message, and the path comes from file.
                if (folder != null && !folder.exists() && !folder.mkdirs()) {
                    throw new IOException("Cannot create the folder " + folderName);
                }
                Request request = new Request.Builder().url(url).build();
                try (Response response = CyvaRenApp.getInstance().getHttpClient().newCall(request).execute()) {
                    // A non-2xx status or a missing body becomes an IOException, so it reaches
                    // onError the same way a network failure does.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                    long length = response.body().contentLength();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long total = 0;
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            total += read;
                            // When the server sends no length, contentLength is -1 and the bar
                            // does not move; with 200000 bytes in all and 50000 read, percent is
                            // 25.
                            if (progressBar != null && length > 0) {
                                int percent = (int) (total * 100 / length);
                                mainThread.post(() -> progressBar.setProgress(percent));
                            }
                        }
                    }
                }
                mainThread.post(() -> {
                    // Checked on the main thread when the result is delivered, because the
                    // activity may have closed while the download ran.
                    if (!activity.isFinishing()) {
                        listener.onDownloadCompleted(file);
                    }
                });
            } catch (Exception e) {
                mainThread.post(() -> {
                    if (!activity.isFinishing()) {
                        listener.onError(e);
                    }
                });
            }
        }).start();
    }
}
