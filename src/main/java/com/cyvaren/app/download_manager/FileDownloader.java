/*
 * Saves a PDF from a URL under a per-name folder in external storage, then moves the hosting
 * activity on according to the fee value and opens the file. downloadFile gets the target path
 * from getFile and hands it to the app's DownloadManager together with a listener. On success the
 * listener navigates first and then calls openDownloadFile; on error it shows a toast and removes
 * any partial file.
 */
package com.cyvaren.app.download_manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;

public class FileDownloader
{
    Activity context;
    private static final int MEGABYTE = 1024 * 1024;

    public FileDownloader(Activity context){
        this.context = context;

    }

    /**
     * Builds the path external storage/GGSS Dutse/<fileName>/<last URL segment>.pdf and creates
     * both folders if they are missing; for a URL ending in receipt42 and a fileName of "fees" it
     * gives .../GGSS Dutse/fees/receipt42.pdf. The file itself is not created here.
     */
    private File getFile(String downloadUrl, String fileName){
        Uri simpleUri = Uri.parse(downloadUrl);

        File ggss_dutse_dir = new File(Environment.getExternalStorageDirectory()+ "/GGSS Dutse");
        if (!ggss_dutse_dir.exists()) {
            ggss_dutse_dir.mkdirs();
        }

        File local_dir = new File(ggss_dutse_dir, fileName);
        if (!local_dir.exists()) {
            local_dir.mkdirs();
        }

        File file = new File(local_dir, simpleUri.getLastPathSegment() + ".pdf");

        return file;
    }

    public void downloadFile(String downloadUrl, String fileName, String typ, String fee) {

        final File file = getFile(downloadUrl, fileName);

        DownloadManager downloadManager = new DownloadManager();
        ProgressBar progressBar = new ProgressBar(context);

        downloadManager.downloadFile(downloadUrl, file, fileName, context,
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File result) {
                        // fee must not be null, since equals is called on it. "fee" opens
                        // FeeActivity on the receipt, "registration" opens the login screen,
                        // "profile" and "transferLetter" stay put, and any other value goes back.
                        if(fee.equals("fee")){
                            context.startActivity(new Intent(context, FeeActivity.class).putExtra("movetoReciept", true));
                        }else if(fee.equals("registration")){
                            context.startActivity(new Intent(context,LoginActivity.class));
                        }else  if(fee.equals("profile")||fee.equals("transferLetter")){
                        }else {
                            context.onBackPressed();
                        }

                        // Runs after whichever navigation branch was taken.
                        openDownloadFile(result);
                    }
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(context.getApplicationContext(),
                                "Fail to download File" + e.getMessage(),
                                Toast.LENGTH_LONG
                        ).show();
                        // Deletes the partly written file so a failed download leaves nothing at
                        // the target path.
                        if (file.exists()) {
                             file.delete();
                        }                    }
                }, progressBar);
    }

    private void openDownloadFile(File result) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is shared through a FileProvider content URI with read and write grants, so the
        // viewer app needs no storage access of its own.
        intent.setData(FileProvider.getUriForFile(context, "com.cyvaren.fctggssdutse.provider", result));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try
        {
            this.context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // Reached when no installed app can view this file type.
            Toast.makeText(context.getApplicationContext(),
                    "No Application found to open this file.",
                    Toast.LENGTH_SHORT
            ).show();
        }

    }



}
