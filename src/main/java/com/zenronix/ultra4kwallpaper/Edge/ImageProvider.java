/*
 * Finds the single background image stored as bg.png in the app's files directory. It can report
 * whether that file exists, or decode it through BitmapFileLoader sized to the screen.
 */
package com.zenronix.ultra4kwallpaper.Edge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenronix.ultra4kwallpaper.Common.Common;

import java.io.File;

public class ImageProvider {

    /**
     * Returns null when bg.png is absent. The width comes from the default display metrics and the
     * height from Common.getScreenHeight.
     */
    public Bitmap getImage(Context context) {
        String imagePath = context.getFilesDir() + File.separator + "bg.png";
        File file = new File(imagePath);
        if (!file.exists()) {
            return  null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = Common.getScreenHeight(context);
        int widthPixels = metrics.widthPixels;
        // Tall screens get 200 px added to both requested sizes. For example, a 1080×2340 screen
        // requests 1280×2540, while a 720×1600 screen requests 720×1600 unchanged.
        if (screenHeight >= 1900) {
            screenHeight += 200;
            widthPixels += 200;
        }
        return BitmapFileLoader.loadFromUri(Uri.fromFile(new File(imagePath)), widthPixels, screenHeight);
    }

    public boolean hasImage(Context context) {
        return new File(context.getFilesDir() + File.separator + "bg.png").exists();
    }

}
