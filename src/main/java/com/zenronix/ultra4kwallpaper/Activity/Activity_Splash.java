/*
 * Shows a splash screen with a randomly picked image and, when a network is active, fetches remote
 * settings on a background task, writes them to shared preferences and uses them to choose the
 * next step. That step is a maintenance dialog, a force-update dialog, an interstitial ad followed
 * by the main tab screen, or the main tab screen directly. With no active network, or when the
 * response cannot be handled, a warning dialog is shown whose button closes the splash. On the ad
 * path the ad callbacks and a 10-second fallback timer race to leave the splash.
 * redirectToMainScreen lets only the first of them navigate, guarded by isRedirected and by
 * cancelling the pending timer.
 */
package com.zenronix.ultra4kwallpaper.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenronix.ultra4kwallpaper.Common.Common;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Random;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Activity_Splash extends AppCompatActivity {
    /**
     * Created during construction on the main thread, so the fallback runnable posted here runs on
     * the UI thread. onDestroy sets it to null.
     */
    private Handler handler = new Handler();
    /**
     * The pending 10-second fallback set by data_connection_on. removeRunnable and onDestroy
     * cancel it through this reference.
     */
    private Runnable runnable;
    /**
     * Set once, by the first redirectToMainScreen call. onAdLoaded also reads it so that an ad
     * arriving after the timeout is not shown.
     */
    boolean isRedirected = false;

    /**
     * The loaded interstitial. It is reset to null once the ad has shown, failed to show or failed
     * to load.
     */
    InterstitialAd ad;
    ImageView imv_random;

    /**
     * Finishes each listed activity whose static Instance is non-null and not already finishing.
     * Activities that are not running, or are already closing, are left alone.
     */
    private void finish_all_activity() {

        if (Main_TabActivity.Instance != null && !Main_TabActivity.Instance.isFinishing()) {
            Main_TabActivity.Instance.finish();
        }
        if (Activity_App_Info.Instance != null && !Activity_App_Info.Instance.isFinishing()) {
            Activity_App_Info.Instance.finish();
        }
        if (Activity_Double_Wallpapers.Instance != null && !Activity_Double_Wallpapers.Instance.isFinishing()) {
            Activity_Double_Wallpapers.Instance.finish();
        }
        if (Activity_Live_Wallpaper_Details.Instance != null && !Activity_Live_Wallpaper_Details.Instance.isFinishing()) {
            Activity_Live_Wallpaper_Details.Instance.finish();
        }

        if (Activity_My_Download.Instance != null && !Activity_My_Download.Instance.isFinishing()) {
            Activity_My_Download.Instance.finish();
        }
        if (Activity_Preview.Instance != null && !Activity_Preview.Instance.isFinishing()) {
            Activity_Preview.Instance.finish();
        }
        if (Activity_Privacy_Policy.Instance != null && !Activity_Privacy_Policy.Instance.isFinishing()) {
            Activity_Privacy_Policy.Instance.finish();
        }
        if (Activity_Search.Instance != null && !Activity_Search.Instance.isFinishing()) {
            Activity_Search.Instance.finish();
        }
        if (Activity_Sub_Category_List.Instance != null && !Activity_Sub_Category_List.Instance.isFinishing()) {
            Activity_Sub_Category_List.Instance.finish();
        }
        if (Activity_Wallpaper_Detail.Instance != null && !Activity_Wallpaper_Detail.Instance.isFinishing()) {
            Activity_Wallpaper_Detail.Instance.finish();
        }
        if (Activity_Wallpaper_Detail_Download.Instance != null && !Activity_Wallpaper_Detail_Download.Instance.isFinishing()) {
            Activity_Wallpaper_Detail_Download.Instance.finish();
        }
        if (App_Intro.Instance != null && !App_Intro.Instance.isFinishing()) {
            App_Intro.Instance.finish();
        }

        if (Activity_Auto_Wallpaper_Changer.Instance != null && !Activity_Auto_Wallpaper_Changer.Instance.isFinishing()) {
            Activity_Auto_Wallpaper_Changer.Instance.finish();
        }

        if (Activity_Main_Fav.Instance != null && !Activity_Main_Fav.Instance.isFinishing()) {
            Activity_Main_Fav.Instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The flag applies to this window only, so the screen stays on while the splash is
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FullScreencall();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/LCALLIG.TTF");

        TextView tv_version = findViewById(R.id.tv_version);
        TextView tv_sub_label = findViewById(R.id.tv_sub_label);
        TextView tv_name = findViewById(R.id.tv_name_new);
        tv_name.setTypeface(typeface);
        tv_version.setTypeface(typeface);
        tv_sub_label.setTypeface(typeface);
        tv_version.setText("V.5.1.20");

        imv_random = findViewById(R.id.imv_random);
        // nextInt(9) returns 0 to 8, one index per entry of the nine-element array. For example, 6
        // selects R.drawable.img_7, because the array skips from img_5 to img_7.
        Random random = new Random();
        int splashDrawable = random.nextInt(9);
        int[] drawables = new int[]{R.drawable.img_0, R.drawable.img_1, R.drawable.img_2, R.drawable.img_3, R.drawable.img_4, R.drawable.img_5, R.drawable.img_7, R.drawable.img_8, R.drawable.img_9};

        Drawable drawable = getDrawable(drawables[splashDrawable]);
        imv_random.setImageDrawable(drawable);


        // Starts the whole flow. When connected, the fetch task's onPostExecute decides the
        // navigation; otherwise the no-connection dialog appears.
        isNetworkConnectionAvailable();
        finish_all_activity();
    }

    /**
     * Connected means an active network exists and reports isConnected. Besides returning the
     * result, it starts the fetch task (true) or shows the close-only dialog (false), so each call
     * has that side effect.
     */
    public boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        //Check internet connection:
        if (isConnected) {
            Log.d("Network", "Connected");
            new call_api_transfer_user().execute();
            return true;
        } else {
            checkNetworkConnection();
            Log.d("Network", "Not Connected");
            return false;
        }
    }

    /**
     * API 12 to 18 only hides the navigation bar. API 19 and above adds immersive sticky mode, so
     * a swipe brings the bars back only briefly. Below API 12 nothing changes.
     */
    public void FullScreencall() {

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Cancels a pending fallback so it cannot fire after the activity is gone. Both references are
     * nulled, which turns later removeRunnable calls into no-ops through its null checks.
     */
    @Override
    protected void onDestroy() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        super.onDestroy();
    }

    /**
     * Runs the ad path. It reads the interstitial id and ad flag that onPostExecute has just
     * stored, leaves at once when ads are off or Common.isInstallFromPlayStore1 returns false, and
     * otherwise requests an interstitial and arms a 10-second fallback. Whichever comes first
     * among load failure, ad dismissal, show failure or the timeout reaches redirectToMainScreen
     * and navigates.
     */
    public void data_connection_on() {

        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        String admob_full_screen_id = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_ADMOB_INTERSTITIAL_ID);

        String ad_enable = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_AD_ENABLE);
        // A stored value of "0" skips the ad and goes straight to the main screen.
        if (!TextUtils.isEmpty(ad_enable) && ad_enable.equals("0") || ad_enable.equals(0)) {
            redirectToMainScreen();
            return;
        }
        if (!Common.isInstallFromPlayStore1(this)) {
            redirectToMainScreen();
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();


        // An analytics event is sent before every ad request, so request counts can be set against
        // the Load_Success and failure events below.
        WallpaperApplication.send_flurry_event("Splash_Activity","action","ad_request");

        InterstitialAd.load(this,admob_full_screen_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                // The ad is stored even when the splash has already navigated, but in that case it
                // is never shown.
                Activity_Splash.this.ad = interstitialAd;
                WallpaperApplication.send_flurry_event("Splash_Activity","action","Load_Success");

                // If the timeout or another path has already left the splash, the ad is dropped
                // here instead of appearing over the next screen.
                if (isRedirected) {
                    return;
                }
                // The callback is attached before show() so that dismissal and show failures both
                // lead to the main screen.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("Splash_Ads", "The ad was dismissed.");
                        redirectToMainScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Splash_Ads", "The ad failed to show.");
                        ad = null;
                        Log.i("Splash_Ads", adError.getMessage());
                        try {
                            WallpaperApplication.send_flurry_event("Splash_Activity","action","Show_Fail : "+adError.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redirectToMainScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cancels the fallback so the 10-second timer cannot navigate away while
                        // the ad is on screen. Navigation then waits for
                        // onAdDismissedFullScreenContent or a show failure.
                        ad = null;
                        Log.d("Splash_Ads", "The ad was shown.");
                        removeRunnable();
                    }
                });
                ad.show(Activity_Splash.this);
                Log.i("Splash_Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ad = null;
                Log.i("Splash_Ads", loadAdError.getMessage());
                try {
                    WallpaperApplication.send_flurry_event("Splash_Activity","action","Fail : "+loadAdError.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                redirectToMainScreen();
            }
        });

        // Fires 10000 ms after the load request unless it is cancelled. Example: if the ad loads
        // after 12 s, this runnable has already redirected, isRedirected is true and the ad is
        // never shown. The runnable is stored in the field so that removeRunnable and onDestroy
        // can cancel it.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // Skips navigation when the activity is already closing.
                if (isFinishing()) {
                    return;
                }
                redirectToMainScreen();
            }
        }, 10000L);
    }

    /**
     * Checks both fields for null because onDestroy clears them, and swallows any exception so
     * callers continue regardless.
     */
    private void removeRunnable() {
        try {
            if (runnable != null && handler != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the first call has an effect. It sets the flag, cancels the fallback, forwards the
     * launch extras to Main_TabActivity and finishes the splash. A later call, for example an ad
     * dismissal after the timeout, returns at once.
     */
    private void redirectToMainScreen() {
        if (isRedirected) {
            return;
        }
        isRedirected = true;
        removeRunnable();
        Intent intent = new Intent(Activity_Splash.this, Main_TabActivity.class);
        // Copies any extras the splash was started with onto the main-screen intent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    /**
     * doInBackground fetches the settings URL through Common.callAPI on a worker thread and keeps
     * the body in responsestr. onPostExecute then parses it on the UI thread and picks the next
     * screen.
     */
    private class call_api_transfer_user extends AsyncTask<String, String, String> {

        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://wallpapers.example/api/check_user.php";
            Log.e("check_user : ", "" + url);
            // The body is kept in this field and doInBackground returns null, so onPostExecute
            // receives a null jsonStr and reads the field instead.
            responsestr = Common.callAPI(Activity_Splash.this, url);
            Log.i("res_user", "res_user :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {

            try {

                // All keys are read before any is stored. A null or unparseable response, or any
                // missing key, throws here or below before a single preference changes. The catch
                // then shows the no-connection dialog, whose button closes the splash.
                JSONObject jObjX = new JSONObject(responsestr);
                JSONObject jObjMain = jObjX.getJSONObject("extra");
                String fb_download_adunit = jObjMain.getString("fb_download_adunit");
                String download_ad_enable = jObjMain.getString("download_ad_enable");

                String custom_ad_title = jObjMain.getString("custom_ad_title");
                String custom_ad_redirect = jObjMain.getString("custom_ad_redirect");
                String custom_ad_enable = jObjMain.getString("custom_ad_enable");
                String custom_ad_video_url = jObjMain.getString("custom_ad_video_url");
                String custom_ad_img_url = jObjMain.getString("custom_ad_img_url");

                String ad_splash = jObjMain.getString("ad_splash");
                String admob_splash_id = jObjMain.getString("admob_splash_id");
                String admob_full_screen_id = jObjMain.getString("admob_splash_id");
                String admob_banner_id = jObjMain.getString("admob_banner_id");

                String fb_full_screen_id = jObjMain.getString("fb_interstitial_id");
                String native_ads_frequency_count = jObjMain.getString("native_ads_frequency_count");
                String native_ads_show_count = jObjMain.getString("native_ads_show_count");
                String fb_native_id = jObjMain.getString("fb_native_id");
                String admob_native_id = jObjMain.getString("admob_native_id");
                String fb_interstitial_active = jObjMain.getString("fb_interstitial_active");
                String update_redirect_link = jObjMain.getString("update_redirect_link");
                String native_ads_active = jObjMain.getString("native_ads_active");
                String app_version = jObjMain.getString("app_version");
                String ad_freq_time = jObjMain.getString("ad_freq_time");
                String ad_freq_count = jObjMain.getString("ad_freq_count");
                String ad_enable = jObjMain.getString("ad_enable");
                String under_maintenance = jObjMain.getString("under_maintenance");
                String needToForceUpdate = jObjMain.getString("needToForceUpdate");
                String version_update_msg = jObjMain.getString("version_update_msg");
                String share_text = jObjMain.getString("share_text");
                String version_code = jObjMain.getString("version_code");

                // Every launch overwrites all of these preferences with the server's current
                // values.
                SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(Activity_Splash.this);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_FB_DOWNLOAD_ADUNIT,fb_download_adunit);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_DOWNLOAD_AD_ENABLE,download_ad_enable);

                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_AD_SPLASH, ad_splash);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ADMOB_SPLASH_ID, admob_splash_id);
                // data_connection_on reads this value as the interstitial ad unit id.
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ADMOB_INTERSTITIAL_ID, admob_full_screen_id);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ADMOB_BANNER_ID, admob_banner_id);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_FB_INTERSTITIAL_ID, fb_full_screen_id);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_NATIVE_ADS_FREQUENCY_COUNT, native_ads_frequency_count);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_NATIVE_ADS_SHOW_COUNT, native_ads_show_count);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_FB_NATIVE_ID, fb_native_id);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_ADMOB_NATIVE_ID, admob_native_id);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_FB_INTERSTITIAL_ACTIVE, fb_interstitial_active);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_UPDATE_REDIRECT_LINK, update_redirect_link);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_NATIVE_ADS_ACTIVE, native_ads_active);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_APP_VERSION, app_version);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_AD_FREQ_TIME, ad_freq_time);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_AD_FREQ_COUNT, ad_freq_count);
                // This flag is what data_connection_on checks immediately afterwards on the ad
                // path.
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_AD_ENABLE, ad_enable);

                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_UNDER_MAINTENANCE, under_maintenance);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_NEEDTOFORCEUPDATE, needToForceUpdate);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_VERSION_UPDATE_MSG, version_update_msg);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_SHARE_TEXT, share_text);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_VERSION_CODE, version_code);

                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_CUSTOM_AD_TITLE,custom_ad_title);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_CUSTOM_AD_REDIRECT,custom_ad_redirect);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_CUSTOM_AD_ENABLE,custom_ad_enable);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_CUSTOM_AD_VIDEO_URL,custom_ad_video_url);
                sharedPreferenceManager.setValueInPref(SharedPreferenceManager.KEY_CUSTOM_AD_IMG_URL,custom_ad_img_url);

                // Maintenance is checked first: any value other than exactly "0", including an
                // empty string, shows the maintenance dialog. Force update comes next, with the
                // same rule, so only "0" lets the app continue. Example: under_maintenance "0",
                // needToForceUpdate "0" and ad_splash "1" lead to the ad path.
                if (!TextUtils.isEmpty(under_maintenance) && under_maintenance.equals("0")) {

                    if (TextUtils.isEmpty(needToForceUpdate) || !needToForceUpdate.equals("0")) {
                        show_Force_Update_dialog(version_update_msg, update_redirect_link);
                    } else {

                        // Only an ad_splash value of exactly "1" runs the ad path; anything else
                        // opens the main screen directly.
                        if (!TextUtils.isEmpty(ad_splash) && ad_splash.equals("1")) {
                            data_connection_on();
                        } else {
                            // This branch navigates without redirectToMainScreen. No fallback
                            // timer has been armed on this path, so nothing else will navigate
                            // afterwards.
                            Intent intent = new Intent(Activity_Splash.this, Main_TabActivity.class);
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null) {
                                // Logs every launch extra before forwarding them.
                                for (String key : bundle.keySet()) {
                                    Log.e("Bundle_result : ", "Bundle_result : " + key + " => " + bundle.get(key) + ";");
                                }
                                intent.putExtras(bundle);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    show_maintenance_dialog();
                }
            } catch (Exception e) {

                // This block also catches exceptions thrown by data_connection_on or the dialogs,
                // since they run inside the same try. Any of them ends in the close-only warning
                // dialog.
                e.printStackTrace();
                checkNetworkConnection();
            }
        }
    }


    /**
     * Shows a warning whose only button finishes the splash. It is used both when no network is
     * active and when the settings response cannot be handled.
     */
    public void checkNetworkConnection() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("No internet Connection")
                .setContentText("Please turn on internet connection to continue")
                .setConfirmText("Close")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The dialog cannot be cancelled, so back presses and outside taps do not dismiss it. Its
     * button finishes the splash, and the message is fixed text.
     */
    private void show_maintenance_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Live_Wallpaper_DialogAnimation;
        // requestWindowFeature must come before setContentView; after content is set, Android
        // rejects the call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_maintenance_app);
        TextView tv_apply = dialog.findViewById(R.id.tv_apply);
        final TextView tv_update_message = dialog.findViewById(R.id.tv_update_message);
        tv_update_message.setText("Our Application Under Maintenance So Please Try Again Later.");
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The cancel button is hidden and the dialog cannot be cancelled, so there is no way to
     * continue into the app. The button opens url_app with ACTION_VIEW and then dismisses the
     * dialog, while the splash stays open.
     */
    private void show_Force_Update_dialog(String msg, String url_app) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Live_Wallpaper_DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ask_update_app);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(View.GONE);
        TextView tv_apply = dialog.findViewById(R.id.tv_apply);
        final TextView tv_update_message = dialog.findViewById(R.id.tv_update_message);
        tv_update_message.setText("" + msg);
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse(url_app);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the opened screen out of the back stack after the user leaves
                // it. NEW_DOCUMENT together with MULTIPLE_TASK opens it in a new task on each
                // press.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    // Retries the same URI without the extra flags. If no app opens it either,
                    // nothing opens.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_app)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                // The dialog closes whether or not any app opened the link, leaving the splash
                // visible without navigating further.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
