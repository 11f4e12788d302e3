/*
 * Fetches an image with the app's HTTP client on a background thread. On the main thread it adds
 * the bitmap as level 1 of the given LevelListDrawable, sizes the drawable to the bitmap and
 * switches to that level. Any failure or undecodable data yields null, and the drawable then keeps
 * its placeholder.
 */
package com.cyvaren.app.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;

import com.cyvaren.app.CyvaRenApp;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image of an HTML text in the background: execute(url, levelListDrawable) puts the
 * picture at level 1 of the drawable (level 0 is the placeholder) and shows it.
 */
public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private LevelListDrawable drawable;

    @Override
    protected Bitmap doInBackground(Object... params) {
        String source = (String) params[0];
        drawable = (LevelListDrawable) params[1];
        Request request = new Request.Builder().url(source).build();
        try (Response response = CyvaRenApp.getInstance().getHttpClient().newCall(request).execute();
             InputStream in = response.body().byteStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            Drawable picture = new BitmapDrawable(bitmap);
            drawable.addLevel(1, 1, picture);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.setLevel(1);
            // Asks the drawable's callback to redraw, so the text showing it picks up the new
            // picture.
            drawable.invalidateSelf();
        }
    }
}
