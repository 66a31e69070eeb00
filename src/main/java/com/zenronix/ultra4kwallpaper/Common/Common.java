/*
 * Static helpers shared across the app. callAPI builds a signed GET request from the device's
 * ANDROID_ID, the current time and the SHA-1 hash of the app's signing certificate (combined
 * through md5), and returns the response body. setAdsInObject mixes native ads from the
 * application's ads manager into list data every DISPLAY_FREQUENCY items. The remaining methods
 * report installer, installed-package, display and date information. The public static gifName,
 * gifPath and DISPLAY_FREQUENCY fields are mutable process-wide state that any caller can read or
 * change.
 */
package com.zenronix.ultra4kwallpaper.Common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.NativeAdsManager;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Common {

    public static final int THUMBNAIL_WIDTH = 250;
    public static final int THUMBNAIL_HEIGHT = 375;

    public static String gifName = "";
    public static String gifPath = "";
    /**
     * Number of data items between native ads in setAdsInObject; it is not final, so changing it
     * alters the spacing of later calls.
     */
    public static int DISPLAY_FREQUENCY = 6;


    /**
     * Runs the HTTP call synchronously and blocks the calling thread until the whole body has been
     * read, so callers must run it off the main thread.
     */
    public static String callAPI(Context mContext, String APIURL) {

        String responseString = null;

        String strUserDeviceId = getDeviceId(mContext);
        String strTimeInMilies = Calendar.getInstance().getTimeInMillis() + "";

        // The secret is the time, then the device id, then the signature hash, joined in that
        // order; for example time 1000 and id abc give "1000abc" followed by the hash, and md5 of
        // that string is sent. If getHashKey returns null, Java concatenation appends the text
        // "null".
        String strAppID = strTimeInMilies + strUserDeviceId + getHashKey(mContext);

        // Values are appended without URL encoding, and a "?" is always added, so APIURL is
        // expected to carry no query string of its own.
        String strInputUrl = APIURL + "?" +
                "user_device_serial_no=" + strUserDeviceId + "&" +
                "time_in_millis=" + strTimeInMilies + "&" +
                "app_secret_key=" + md5(strAppID);



        try {
            Request request = new Request.Builder()
                    .url(strInputUrl)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // try-with-resources closes the Response; non-2xx responses do not throw in OkHttp, so
            // their body text is returned like any other.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                responseString = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseString;
    }

    /**
     * Returns the trimmed Base64 text of the SHA-1 digest of the app's signing certificate, or
     * null when the package lookup fails, the algorithm is missing, there are no signatures or
     * anything else throws.
     */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if(info.signatures.length > 0){
                // Only the first signature is hashed
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // Base64.DEFAULT ends the output with a line break, so trim
                    // removes it before the value is used in the hash.
                    return new String(Base64.encode(md.digest(), Base64.DEFAULT)).trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return null;
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, giving 32
     * lowercase hex characters; returns an empty string if MD5 is unavailable.
     */
    public static String md5(String input) {
        String result = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(input.getBytes());
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte mDigest : digest) {
                StringBuilder h;
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255
                // and "ff" instead of "ffffffff".
                h = new StringBuilder(Integer.toHexString(0xFF & mDigest));
                // Pads single-digit values, e.g. 10 gives "a", which becomes "0a", so every byte
                // takes exactly two characters.
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when the installer name equals the Play Store package; a null installer name or
     * any exception yields false.
     */
    public static boolean isInstallFromPlayStore1(Context context) {
        boolean fromGP = false;
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            fromGP = "com.android.vending".equals(installer);
            Log.i("installerId : ", "" + installer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fromGP;
    }

    /**
     * Returns the same list instance unless the application's native ads manager exists and has
     * loaded. Otherwise it builds a new list with an ad before each further block of
     * DISPLAY_FREQUENCY items: with 6 and 13 items the result is 6 items, ad, 6 items, ad, 1 item,
     * and 12 items give only one ad because none is appended at the end. If DISPLAY_FREQUENCY is
     * 0, a single ad is placed at the front.
     */
    public static ArrayList<Object> setAdsInObject(ArrayList<Object> data) {
        if (WallpaperApplication.Instance!=null && WallpaperApplication.Instance.getNativeAdsManager() != null
                && WallpaperApplication.Instance.getNativeAdsManager().isLoaded()) {

            NativeAdsManager listNativeAdsManager = WallpaperApplication.Instance.getNativeAdsManager();
            ArrayList<Object> tempData = new ArrayList<>();
            int dataAddedCount = 0;

            for (int i = 0; i < data.size(); i++) {
                if (dataAddedCount == DISPLAY_FREQUENCY) {
                    tempData.add(listNativeAdsManager.nextNativeAd());
                    dataAddedCount = 0;
                }
                tempData.add(data.get(i));
                dataAddedCount++;
            }
            return tempData;
        }

        return data;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The info lookup is used only as a test: a NameNotFoundException means the package is absent.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        boolean app_installed;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Reads the full display height including system bars through getRealMetrics, invoked by
     * reflection; any failure leaves the result at 0.
     */
    public static int getScreenHeight(Context mContext){
        int deviceHeight = 0;
        try {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            try {
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, outMetrics);
                deviceHeight = outMetrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }
        return deviceHeight;
    }

    /**
     * getMetrics reports the app's usable display area, which can be smaller than the real height
     * that getScreenHeight returns.
     */
    public static DisplayMetrics getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Formats epoch milliseconds with the pattern "dd-MMM-yyyy  hh:mm:ss a" in the default locale
     * and time zone; hh is the 12-hour clock, so 14:07:09 shows as "02:07:09 PM". If formatting
     * throws, Date.toString is returned instead.
     */
    public static String getDateTimeString(long timeDate) {
        Date date = new Date(timeDate);
        SimpleDateFormat format = null;
        String DATE_FORMAT = "dd-MMM-yyyy";
        String JUST_TIME = "  hh:mm:ss";
        String timeStamp = null;
        DATE_FORMAT = DATE_FORMAT + JUST_TIME;
        String TIME_FORMAT = " a";
        DATE_FORMAT = DATE_FORMAT + TIME_FORMAT;

        try {
            format = new SimpleDateFormat(DATE_FORMAT);
            timeStamp = format.format(date);
        } catch (Exception e) {
            timeStamp = date.toString();
        }
        return timeStamp;
    }

}
