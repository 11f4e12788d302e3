package com.cyvaren.app.download_manager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
* Downloads the file given in the "pdf_link" extra, then closes itself
* */
public class DownloadFileFromURL extends AppCompatActivity {


		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras no download starts, and the activity stays open because finish() is only
		// called from onPostExecute.
		if (extras != null) {

			String pdf_link = extras.getString("pdf_link");
			new DownloadFileFrom().execute(pdf_link);
		}

	}

	/**
	 * Background Async Task to download file
	 * */
	class DownloadFileFrom extends AsyncTask<String, String, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Max is 100 because doInBackground publishes whole percentages, not byte counts.
			pd = new ProgressDialog(DownloadFileFromURL.this);
			pd.setTitle("Downloading...");
			pd.setMessage("Please wait.");

			pd.setMax(100);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(true);
			pd.show();
		}
		@Override
		protected String doInBackground(String... f_url) {
			int count;
       try {
           URL url = new URL(f_url[0]);
           URLConnection conection = url.openConnection();
           conection.connect();
           // getting file length
           int lenghtOfFile = conection.getContentLength();

           // input stream to read file - with 8k buffer
           InputStream input = new BufferedInputStream(url.openStream(), 8192);


           SimpleDateFormat timeFormat= new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
           // The file name comes from the time of day only, so two downloads in the same second
           // get the same path, and the second overwrites the first.
           String timestamp= timeFormat.format(new Date());


           int rand_num= new Random().nextInt(7981);

           // Output stream to write file, in the app's folder, made on the first download
           new File(Environment.getExternalStorageDirectory() + File.separator + "GGSS Dutse").mkdirs();
           OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()
                   +File.separator + "GGSS Dutse"+File.separator.toString() +"FeeReceipt" + timestamp + ".pdf");
           byte data[] = new byte[1024];

           long total = 0;

           while ((count = input.read(data)) != -1) {
               // total is a long, so total * 100 stays exact for large files. For example, 1536 of
               // 2048 bytes gives 75.
               total += count;
               // publishing the progress....
               // After this onProgressUpdate will be called
               publishProgress("" + (int) ((total * 100) / lenghtOfFile));

               // writing data to file
               output.write(data, 0, count);
           }

           // flushing output
           output.flush();

           // closing streams
           output.close();
           input.close();

       } catch (Exception e) {
           // Any exception ends up here; it is logged, and "error" tells onPostExecute that no
           // file was saved.
           Log.e("Error: ", e.getMessage());
           return "error";
       }
       return null;

		}


		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
            pd.setProgress(Integer.parseInt(progress[0]));

		}
		@Override
		protected void onPostExecute(String file_url) {
				// pd is set in onPreExecute, which always runs before this on the UI thread.
				if (pd !=null){
					pd.dismiss();
				}

			Toast.makeText(DownloadFileFromURL.this, "error".equals(file_url) ? "Download Failed" : "Download Completed", Toast.LENGTH_SHORT).show();
			// The toast was created before finish(), so it still appears after the activity
			// closes.
			finish();

			StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(threadPolicy);

		}

	}

}
