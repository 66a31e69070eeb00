/*
 * Process-wide singleton over the SharedPreferences file named by MyPREFERENCES, with typed put
 * and get helpers for strings, ints and booleans. getInstance builds the instance on first use
 * from the application context and returns the same object afterwards, so no activity context is
 * kept. Every setter commits at once, and the getters return null, 0 or false for a missing key.
 * The key constants name the stored settings; each _TEMP key is a separate entry next to its main
 * key, so two sets of values can be kept side by side.
 */
package com.zenronix.ultra4kwallpaper.Common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

    /**
     * Single shared instance, created lazily by getInstance and never replaced.
     */
    private static SharedPreferenceManager sharedPreferenceManager;
    private SharedPreferences preferences;

    /**
     * Not final, but it is read only when the singleton is first built, so changing it later does
     * not switch the file in use.
     */
    public static String MyPREFERENCES = "MyPref";
    public static String KEY_ENABLE_DISABLE = "check_switch";
    public static String KEY_COUNT = "count";
    public static String KEY_INTERVAL= "interval";
    public static String KEY_VERSION_UPDATE_MSG= "version_update_msg";
    public static String KEY_VERSION_CODE= "version_code";
    public static String KEY_APP_VERSION= "app_version";

    public static String KEY_AD_FREQ_COUNT= "ad_freq_count";
    public static String KEY_AD_FREQ_TIME= "ad_freq_time";
    public static String KEY_AD_ENABLE= "ad_enable";
    public static String KEY_CUSTOM_AD_ENABLE= "custom_ad_enable";
    public static String KEY_DOWNLOAD_AD_ENABLE= "download_ad_enable";

    public static String KEY_NATIVE_ADS_ACTIVE = "native_ads_active";
    public static String KEY_NATIVE_ADS_SHOW_COUNT = "native_ads_show_count";
    public static String KEY_NATIVE_ADS_FREQUENCY_COUNT = "native_ads_frequency_count";

    public static String KEY_ADMOB_INTERSTITIAL_ID= "admob_interstitial_id";
    public static String KEY_ADMOB_NATIVE_ID = "admob_native_id";
    public static String KEY_FB_INTERSTITIAL_ID = "fb_interstitial_id";
    public static String KEY_FB_INTERSTITIAL_ACTIVE = "fb_interstitial_active";
    public static String KEY_FB_NATIVE_ID = "fb_native_id";
    public static String KEY_FB_DOWNLOAD_ADUNIT = "fb_download_adunit";

    public static String KEY_WALLPAPER_RESPONSE= "response";
    public static String KEY_NEEDTOFORCEUPDATE= "needToForceUpdate";
    public static String KEY_UNDER_MAINTENANCE= "under_maintenance";
    public static String KEY_CUSTOM_AD_IMG_URL= "custom_ad_img_url";
    public static String KEY_CUSTOM_AD_REDIRECT= "custom_ad_redirect";
    public static String KEY_CUSTOM_AD_VIDEO_URL= "custom_ad_video_url";
    public static String KEY_CUSTOM_AD_TITLE= "custom_ad_title";
    public static String KEY_ADMOB_BANNER_ID= "admob_banner_id";
    public static String KEY_ADMOB_SPLASH_ID= "admob_splash_id";
    public static String KEY_SHARE_TEXT = "share_text";
    public static String KEY_UPDATE_REDIRECT_LINK = "update_redirect_link";
    public static String KEY_AD_SPLASH= "ad_splash";

    /**
     * Image file names kept alongside the preference keys.
     */
    public static final String BACKGROUND_IMAGE_FILENAME = "bg.png";
    public static final String BACKGROUND_IMAGE_FILENAME_TEMP = "bg_temp.png";

    public static final String PREF_ENABLE_IMAGE = "enableimage";
    public static final String PREF_RADIUS_TOP = "radiustop";
    public static final String PREF_RADIUS_BOTTOM = "radiusbottom";
    public static final String PREF_BORDER_SIZE = "bordersize";
    public static final String PREF_SELECTED_COLOR = "selected_color";
    public static final String PREF_ENABLE_NOTCH = "enablenotch";
    public static final String PREF_NOTCH_WIDTH = "notchwidth";
    public static final String PREF_NOTCH_HEIGHT = "notchheight";
    public static final String PREF_NOTCH_RADIUS_BOTTOM = "notchradiusbottom";
    public static final String PREF_NOTCH_RADIUS_TOP = "notchradiustop";
    public static final String PREF_NOTCH_FULLNESS_BOTTOM = "notchfullnessbottom";
    public static final String PREF_IMAGE_VISIBILITY_LOCKED = "imagevisibilitylocked";
    public static final String PREF_IMAGE_VISIBILITY_UNLOCKED = "imagevisibilityunlocked";
    public static final String PREF_IMAGE_DESATURATION_LOCKED = "imagedesaturationlocked";
    public static final String PREF_IMAGE_DESATURATION_UNLOCKED = "imagedesaturationunlocked";
    public static final String PREF_HAS_NEW_IMAGE = "hasnewimage";
    public static final String PREF_BORDER_SIZE_LOCKSCREEN = "bordersizelockscreen";
    public static final String PREF_CYCLE_SPEED = "cyclespeed";

    public static final String PREF_ENABLE_IMAGE_TEMP = "enableimage_temp";
    public static final String PREF_RADIUS_TOP_TEMP = "radiustop_temp";
    public static final String PREF_RADIUS_BOTTOM_TEMP = "radiusbottom_temp";
    public static final String PREF_BORDER_SIZE_TEMP = "bordersize_temp";
    public static final String PREF_SELECTED_COLOR_TEMP = "selected_color_temp";
    public static final String PREF_ENABLE_NOTCH_TEMP = "enablenotch_temp";
    public static final String PREF_NOTCH_WIDTH_TEMP = "notchwidth_temp";
    public static final String PREF_NOTCH_HEIGHT_TEMP = "notchheight_temp";
    public static final String PREF_NOTCH_RADIUS_BOTTOM_TEMP = "notchradiusbottom_temp";
    public static final String PREF_NOTCH_RADIUS_TOP_TEMP = "notchradiustop_temp";
    public static final String PREF_NOTCH_FULLNESS_BOTTOM_TEMP = "notchfullnessbottom_temp";
    public static final String PREF_IMAGE_VISIBILITY_LOCKED_TEMP = "imagevisibilitylocked_temp";
    public static final String PREF_IMAGE_VISIBILITY_UNLOCKED_TEMP = "imagevisibilityunlocked_temp";
    public static final String PREF_IMAGE_DESATURATION_LOCKED_TEMP = "imagedesaturationlocked_temp";
    public static final String PREF_IMAGE_DESATURATION_UNLOCKED_TEMP = "imagedesaturationunlocked_temp";
    public static final String PREF_HAS_NEW_IMAGE_TEMP = "hasnewimage_temp";
    public static final String PREF_BORDER_SIZE_LOCKSCREEN_TEMP = "bordersizelockscreen_temp";
    public static final String PREF_CYCLE_SPEED_TEMP = "cyclespeed_temp";

    public SharedPreferences getBasicPreferences(){
        return preferences;
    }

    /**
     * Private so instances come only from getInstance; using the application context keeps the
     * preferences alive for the whole process.
     */
    private SharedPreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance; later calls ignore the context they are given.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        if (sharedPreferenceManager == null) {
            sharedPreferenceManager = new SharedPreferenceManager(context);
        }
        return sharedPreferenceManager;
    }

    /**
     * commit writes to storage synchronously and blocks the caller until the value is saved; its
     * boolean result is not checked.
     */
    public void setValueInPref(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getValueFromPref(String key) {
        // Returns null for a missing key.
        return preferences.getString(key, null);
    }

    public void setValueInPref_int(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key returns 0, so an absent key and a stored 0 look the same; a key stored with
     * another type makes getInt throw ClassCastException.
     */
    public int getValueFromPref_int(String key) {
        return preferences.getInt(key, 0);
    }

    public void setValueInPref_boolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key returns false, the same as a stored false.
     */
    public boolean getValueFromPref_boolean(String key) {
        return preferences.getBoolean(key, false);
    }

}
