/*
 * Downloads an image from a URL on a background thread and sets it as the device wallpaper, then
 * shows a success or error toast. doInBackground opens the connection, decodes the stream into a
 * Bitmap and then disconnects. onPostExecute runs on the UI thread and passes that bitmap to
 * WallpaperManager.setBitmap. The parameters given to execute are ignored; only the URL passed to
 * the constructor is fetched, and each instance can be executed once as AsyncTask requires.
 */
package com.zenronix.ultra4kwallpaper.Common;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SetAsWallpaperAsync extends AsyncTask<Object, Void, Bitmap> {
    private String urlPath;
    /**
     * Used for WallpaperManager and the toasts, and held until the task finishes.
     */
    private Context context;

    public SetAsWallpaperAsync(Context context, String urlPath){
        this.context = context;
        this.urlPath = urlPath;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        InputStream in=null;
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoding must finish before disconnect, because the stream belongs to the open
        // connection.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap (the download failed) skips the wallpaper call and shows the error toast.
        if(result == null){
            TastyToast.makeText(context, "Failed to set wallpaper...", TastyToast.LENGTH_LONG, TastyToast.ERROR);
        } else {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
            try {
                myWallpaperManager.setBitmap(result);
                TastyToast.makeText(context, "Wallpaper set successfully...", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
            } catch (IOException e) {
                e.printStackTrace();
                TastyToast.makeText(context, "Failed to set wallpaper...", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        }
    }
}
