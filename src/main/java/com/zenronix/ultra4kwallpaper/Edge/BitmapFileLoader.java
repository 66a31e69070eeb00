/*
 * Decodes an image file into a bitmap that fits given bounds while keeping its aspect ratio and
 * limiting memory use. loadFromUri first reads only the image size, fits a target size inside the
 * bounds, gets a subsampling divisor from calculateInSampleSize, decodes the file at that reduced
 * size, and passes the result to createScaledBitmap, which shrinks it further only if it still
 * exceeds the target.
 */
package com.zenronix.ultra4kwallpaper.Edge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapFileLoader {
    /**
     * The uri's path is read as a file path. Example: a 4000x3000 file with bounds 1080x1920 is
     * the wider shape, so the target becomes 1080x810. The sample size is 4, giving a 1000x750
     * decode that already fits and is returned at that size.
     */
    public static Bitmap loadFromUri(Uri uri, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(uri.getPath(), options);

        int reqHeight = options.outHeight;
        int reqWidth = options.outWidth;
        float imgRatio = (float) reqWidth / reqHeight;
        float maxRatio = maxWidth / maxHeight;

        // Fit the target size inside the max bounds, keeping the image's aspect ratio
        if (reqHeight > maxHeight || reqWidth > maxWidth) {
            // A shape taller than the bounds is limited by height, a wider one by width, and equal
            // ratios take the bounds as they are.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / (float) reqHeight;
                reqWidth = (int) (imgRatio * reqWidth);
                reqHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / (float) reqWidth;
                reqHeight = (int) (imgRatio * reqHeight);
                reqWidth = (int) maxWidth;
            } else {
                reqHeight = (int) maxHeight;
                reqWidth = (int) maxWidth;
            }
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPurgeable = true;//可以回收内存
        options.inInputShareable = true;//可以回收内存
        // 16 KB scratch buffer the decoder uses while reading.
        options.inTempStorage = new byte[16 * 1024];
        Bitmap scaledBitmap = BitmapFactory.decodeFile(uri.getPath(), options);

        Bitmap bitmap =createScaledBitmap(scaledBitmap, reqWidth, reqHeight);

        return bitmap;
    }

    /**
     * Returns an integer divisor for both sides, starting at 1 when the image is already within
     * the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(height / (float)reqHeight);
            int widthRatio = Math.round(width / (float)reqWidth);
            // Takes the smaller rounded ratio so neither side drops far below its request.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        float totalPixels = (float)(width * height);
        float maxReducedPixels = (float)(reqWidth * reqHeight * 2);

        // Keep the decoded pixel count within twice the requested size
        while(totalPixels / (float)(inSampleSize * inSampleSize) > maxReducedPixels) {
            ++inSampleSize;
        }

        return inSampleSize;
    }

    /**
     * Never enlarges: both sides are divided by the larger overshoot ratio. For 3000x1500 into
     * 1000x1000 the ratios are 1.5 and 3, giving 1000x500; a bitmap within bounds is rescaled to
     * its own size.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float heightRatio = height / (float) maxHeight;
        float widthRatio = width / (float) maxWidth;
        // Shrink only when the bitmap exceeds the max bounds
        if (heightRatio > 1 || widthRatio > 1) {
            float ratio = Math.max(heightRatio, widthRatio);
            width = (int) (width / ratio);
            height = (int) (height / ratio);
        }

        return Bitmap.createScaledBitmap(bitmap,
                width,
                height, true);
    }
}
