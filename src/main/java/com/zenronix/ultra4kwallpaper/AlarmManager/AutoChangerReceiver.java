/*
 * Handles the auto changer alarm by listing the image files in the download folder and sorting
 * them. It sets the image at a stored rotating index as the system wallpaper, then stores the
 * index for the next alarm.
 */
package com.zenronix.ultra4kwallpaper.AlarmManager;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives the auto changer's alarm and sets the next downloaded image as the wallpaper, going
 * round the images of the download folder in name order.
 */
public class AutoChangerReceiver extends BroadcastReceiver {

    static final String FOLDER = "/storage/emulated/0/Download/Ultra-4k-Wallpapers/";
    static final String KEY_NEXT_IMAGE = "auto_changer_next_image";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<File> images = new ArrayList<>();
        File[] files = new File(FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg")) {
                    images.add(file);
                }
            }
        }
        if (images.isEmpty()) {
            return;
        }
        Collections.sort(images);
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(context);
        // The stored value is the last index plus one, reduced modulo the current image count on
        // each alarm. With 3 images it picks 0, 1, 2, then 3 % 3 = 0 again, and a folder that
        // shrank still yields an index in range.
        int next = preferences.getValueFromPref_int(KEY_NEXT_IMAGE) % images.size();
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(next).getAbsolutePath());
        // The index advances before the decode check, so a file that cannot be decoded is passed
        // over on the next alarm instead of stopping the rotation.
        preferences.setValueInPref_int(KEY_NEXT_IMAGE, next + 1);
        if (bitmap == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e("AutoChanger", "Wallpaper not set", e);
        }
    }
}
