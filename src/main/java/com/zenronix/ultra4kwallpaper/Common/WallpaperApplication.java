/*
 * Loads and tracks native ads for the whole app: Audience Network native ads first, with a fall
 * back to AdMob native ads if that request fails. The single Application instance is kept in a
 * static field, so static helpers can report load state, splice ad placeholders into wallpaper
 * lists and show an interstitial. Listeners registered through the static add and remove helpers
 * are told which network filled once ads are ready, or when AdMob fails. onCreate must run first
 * because it sets the preference manager and creates the interstitial that later calls use. Flurry
 * events are logged at each ad milestone.
 */
package com.zenronix.ultra4kwallpaper.Common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zenronix.ultra4kwallpaper.Interface.NativeAdsListner;
import com.zenronix.ultra4kwallpaper.Package.Package_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdsManager;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WallpaperApplication extends Application{

    private String TAG = "FB ADs";

    private NativeAdsManager mNativeAdsManager;
    /**
     * Values stored in adsType to mark which network filled; adsType stays -1 while neither has.
     */
    public static int ADS_TYPE_FB = 1;
    public static int ADS_TYPE_ADMOB = 2;

    /**
     * An ad is inserted at index 12 and then every 13 indices (12, 25, 38, ...), so each ad
     * follows 12 content items once the earlier inserts have shifted the list.
     */
    public static final int AD_POSITION = 12;
    public static final int AD_POSITION_EVERY_COUNT = 13;


    SharedPreferenceManager sharedPreferenceManager;

    /**
     * Plain ArrayList, so adding the same listener twice gives two callbacks per event, and remove
     * drops only the first copy.
     */
    private ArrayList<NativeAdsListner> nativeAdsListners = new ArrayList<>();

    public boolean isAdmobLoading = false;
    public boolean isAdmobLoaded = false;

    private Activity currentActivity;

    /**
     * Set by the load callbacks and read by isNativeAdsLoaded and the ad-position helpers;
     * loadNativeAds and an AdMob failure reset it to -1.
     */
    public int adsType = -1;

    public ArrayList<NativeAd> mAdmobNativeAds = new ArrayList<>();
    /**
     * Set in onCreate; every static helper checks it for null and does nothing, or returns false,
     * an empty list or null, before then.
     */
    public static WallpaperApplication Instance;

    public NativeAdsManager getNativeAdsManager() {
        return fbNativeManager;
    }

    public static Context getApplication() {
        return Instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android P, WebView needs a separate data directory in each process, so any process
        // whose name differs from the package name gets its own suffix; failures are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try{
                String processName = getProcessName(this);
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }catch (Exception e){

            }

        }

        Instance = WallpaperApplication.this;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i("ADMOB Initialization","ADMOB Initialization Completed");
            }
        });

        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(WallpaperApplication.this, "YOUR_FLURRY_API_KEY");

        AudienceNetworkInitializeHelper.initialize(this);

        // Must happen before loadNativeAds or loadAdmobAds, which read ad unit IDs through these
        // preferences.
        sharedPreferenceManager=SharedPreferenceManager.getInstance(WallpaperApplication.this);
        String FB_INT_ID=sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_FB_INTERSTITIAL_ID);
        // Created once here and reused by show_fb_int_ads, which has nothing to load if onCreate
        // has not run.
        interstitialAd=new InterstitialAd(WallpaperApplication.this, FB_INT_ID);
    }

    /**
     * Logs one event with a single key and value pair; any exception is swallowed, so analytics
     * never interrupts ad flow.
     */
    public static void send_flurry_event(String e_name, String key, String value) {
        try {
            Log.e("flurry_event : ", "FLURRY lbl:" + e_name + " key:" + key + " Value:" + value);
            Map<String, String> eventData = new HashMap<String, String>();
            eventData.put(key, value);
            FlurryAgent.logEvent(e_name, eventData);

        } catch (Exception e) {

        }

    }

    /**
     * Audience Network takes precedence: if its manager reports loaded the answer is true
     * regardless of adsType; otherwise it is true only when AdMob is the recorded type and at
     * least one AdMob ad is held.
     */
    public static boolean isNativeAdsLoaded(){
        if(Instance!=null && Instance.fbNativeManager!=null && Instance.fbNativeManager.isLoaded()){
            return true;
        }else if(Instance!=null && Instance.adsType==ADS_TYPE_ADMOB){
            return (Instance.mAdmobNativeAds!=null && Instance.mAdmobNativeAds.size()>0);
        }else{
            return false;
        }
    }

    public static void addNativeAdsListner(NativeAdsListner listner){
        if(Instance!=null && Instance.nativeAdsListners!=null){

            Instance.nativeAdsListners.add(listner);
        }
    }

    public static void removeNativeAdsListner(NativeAdsListner listner){
        if(Instance!=null && Instance.nativeAdsListners!=null){
            Instance.nativeAdsListners.remove(listner);
        }
    }


    public NativeAdsManager fbNativeManager;
    public static String TAG_INT_ADS = "FB ADs";

    /**
     * Each call replaces the manager and resets adsType, so callers should not use earlier ads
     * after reloading. Success notifies every registered listener with ADS_TYPE_FB; an error
     * starts loadAdmobAds and notifies no one directly.
     */
    public void loadNativeAds() {
        adsType = -1;
        String FB_NATIVE_ID = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_FB_NATIVE_ID);

        fbNativeManager = new NativeAdsManager(getApplicationContext(), FB_NATIVE_ID, NATIVE_AD_REQUEST_COUNT);
        fbNativeManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                adsType = ADS_TYPE_FB;

                send_flurry_event("Facebook_Ads", "FB_Native", "AdsLoaded");

                Log.i("onAdsLoaded", "FB Ads Loaded Count : " + fbNativeManager.getUniqueNativeAdCount());

                if(nativeAdsListners!=null && nativeAdsListners.size()>0){
                    Log.i(TAG, "onAdsLoaded!" + fbNativeManager.getUniqueNativeAdCount());
                    for(int i=0;i<nativeAdsListners.size();i++){
                        nativeAdsListners.get(i).onAdsLoaded(adsType);
                    }
                }
            }

            @Override
            public void onAdError(AdError adError) {
                // Fall back to AdMob when Facebook native ads fail
                loadAdmobAds();
            }
        });

        // Initiate download of the ads content
        fbNativeManager.loadAds();
    }

    /**
     * Number of ads passed to the NativeAdsManager constructor.
     */
    public static final int NATIVE_AD_REQUEST_COUNT = 2;


    public static final int DISPLAY_ITEM_TYPE_FB_AD = 888;
    public static final int DISPLAY_ITEM_TYPE_ADMOB_AD = 999;

    /**
     * Inserts ad placeholder items into the caller's list in place. Audience Network items carry
     * only the ad flag and type; AdMob items also get a loaded NativeAd. The list is left
     * unchanged when neither network has ads ready.
     */
    public static void setAdPositionForLive(ArrayList<Package_Live_Wallpaper> dataList) {
        if(Instance!=null && Instance.fbNativeManager!=null && Instance.fbNativeManager.isLoaded() && Instance.fbNativeManager.getUniqueNativeAdCount()>0){
            Log.i("AdPosition", "Total Values :" + dataList.size());
            // The condition uses the current size, which grows with each insert. With 30 items: 30
            // > 12 inserts at 12 (size 31), 31 > 25 inserts at 25 (size 32), 32 > 38 fails, giving
            // two ads; at most 100 ads are ever added.
            for (int i = 0; i < 100; i++) {
                if (dataList.size() > (i * AD_POSITION_EVERY_COUNT) + AD_POSITION) {
                    Package_Live_Wallpaper nativeAd = new Package_Live_Wallpaper();
                    nativeAd.setAd(true);
                    nativeAd.setAdType(Instance.adsType);

                    dataList.add((i * AD_POSITION_EVERY_COUNT) + AD_POSITION, nativeAd);
                    Log.i("AdPosition", "Set Ad Position :" + ((i * AD_POSITION_EVERY_COUNT) + AD_POSITION));
                }
            }
            Log.i("AdPosition", "Total Values ::::" + dataList.size());
            for (int i = 0; i < dataList.size(); i++) {
                Log.i("AdPosition", "Ad Position : " + i + " :: " + dataList.get(i).isAd());
            }
        }else if(Instance!=null && Instance.adsType==ADS_TYPE_ADMOB && Instance.mAdmobNativeAds!=null && Instance.mAdmobNativeAds.size()>0){
            Log.i("AdPosition", "Total Values :" + dataList.size());
            int admobcount=0;
            for (int i = 0; i < 100; i++) {
                if (dataList.size() > (i * AD_POSITION_EVERY_COUNT) + AD_POSITION) {
                    Package_Live_Wallpaper nativeAd = new Package_Live_Wallpaper();
                    nativeAd.setAd(true);
                    nativeAd.setAdType(Instance.adsType);

                    Log.i("AdPosition", "AdmobAd Setup Count :"+admobcount);
                    // Cycle back to the first loaded ad when the list runs out
                    try {
                        nativeAd.nativeAd = Instance.mAdmobNativeAds.get(admobcount);
                        admobcount++;
                    }catch (Exception e){
                        nativeAd.nativeAd = Instance.mAdmobNativeAds.get(0);
                        admobcount=1;
                    }

                    dataList.add((i * AD_POSITION_EVERY_COUNT) + AD_POSITION, nativeAd);
                    Log.i("AdPosition", "Set Ad Position :" + ((i * AD_POSITION_EVERY_COUNT) + AD_POSITION));
                }
            }
            Log.i("AdPosition", "Total Values ::::" + dataList.size());
            for (int i = 0; i < dataList.size(); i++) {
                Log.i("AdPosition", "Ad Position : " + i + " :: " + dataList.get(i).isAd());
            }
        }
    }

    /**
     * Same placement rules and AdMob ad rotation as setAdPositionForLive, applied to
     * Package_Wallpaper items.
     */
    public static void setAdPositionForWallpaper(ArrayList<Package_Wallpaper> dataList) {
        if(Instance!=null && Instance.fbNativeManager!=null && Instance.fbNativeManager.isLoaded() && Instance.fbNativeManager.getUniqueNativeAdCount()>0){
            Log.i("AdPosition", "Total Values :" + dataList.size());
            for (int i = 0; i < 100; i++) {
                if (dataList.size() > (i * AD_POSITION_EVERY_COUNT) + AD_POSITION) {
                    Package_Wallpaper nativeAd = new Package_Wallpaper();
                    nativeAd.setAd(true);
                    nativeAd.setAdType(Instance.adsType);

                    dataList.add((i * AD_POSITION_EVERY_COUNT) + AD_POSITION, nativeAd);
                    Log.i("AdPosition", "Set Ad Position :" + ((i * AD_POSITION_EVERY_COUNT) + AD_POSITION));
                }
            }
            Log.i("AdPosition", "Total Values ::::" + dataList.size());
            for (int i = 0; i < dataList.size(); i++) {
                Log.i("AdPosition", "Ad Position : " + i + " :: " + dataList.get(i).isAd());
            }
        }else if(Instance!=null && Instance.adsType==ADS_TYPE_ADMOB && Instance.mAdmobNativeAds!=null && Instance.mAdmobNativeAds.size()>0){
            Log.i("AdPosition", "Total Values :" + dataList.size());
            int admobcount=0;

            for (int i = 0; i < 100; i++) {
                if (dataList.size() > (i * AD_POSITION_EVERY_COUNT) + AD_POSITION) {
                    Package_Wallpaper nativeAd = new Package_Wallpaper();
                    nativeAd.setAd(true);
                    nativeAd.setAdType(Instance.adsType);

                    Log.i("AdPosition", "AdmobAd Setup Count :"+admobcount);
                    // Cycle back to the first loaded ad when the list runs out
                    try {
                        nativeAd.nativeAd = Instance.mAdmobNativeAds.get(admobcount);
                        admobcount++;
                    }catch (Exception e){
                        nativeAd.nativeAd = Instance.mAdmobNativeAds.get(0);
                        admobcount=1;
                    }

                    dataList.add((i * AD_POSITION_EVERY_COUNT) + AD_POSITION, nativeAd);
                    Log.i("AdPosition", "Set Ad Position :" + ((i * AD_POSITION_EVERY_COUNT) + AD_POSITION));
                }
            }
            Log.i("AdPosition", "Total Values ::::" + dataList.size());
            for (int i = 0; i < dataList.size(); i++) {
                Log.i("AdPosition", "Ad Position : " + i + " :: " + dataList.get(i).isAd());
            }
        }
    }
    public static InterstitialAd interstitialAd;


    /**
     * Loads the interstitial created in onCreate and shows it from onAdLoaded, so the ad appears
     * as soon as loading finishes rather than at a later point chosen by the caller. The context
     * is used only in log tags, and a load error is only logged.
     */
    public static void show_fb_int_ads(final Context context) {
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                send_flurry_event("Facebook_Ads", "FB_interstitial", "Display");
                Log.e("" + context.toString(), "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                send_flurry_event("Facebook_Ads", "FB_interstitial", "Dismiss");
                // Interstitial dismissed callback
                Log.e("" + context.toString(), "Interstitial ad dismissed.");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("" + context.toString(), "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                send_flurry_event("Facebook_Ads", "FB_interstitial", "AdLoaded");
                // Interstitial ad is loaded and ready to be displayed
                Log.d("" + context.toString(), "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("" + context.toString(), "Interstitial ad clicked!");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG_INT_ADS, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }



    public static ArrayList<NativeAd> getAdmobNativeAds() {
        // Returns the live list held by the application, so changes made by the caller affect
        // later ad placement; without an instance a fresh empty list is returned.
        return (Instance!=null)?Instance.mAdmobNativeAds:(new ArrayList<NativeAd>());
    }

    private static final int NUMBER_OF_ADS = 2;

    /**
     * Runs only when Common.isInstallFromPlayStore1 passes. Clears earlier AdMob ads, then
     * requests NUMBER_OF_ADS native ads with muted video, collecting them one callback at a time.
     */
    public void loadAdmobAds(){
        if(Common.isInstallFromPlayStore1(getApplicationContext())) {
            mAdmobNativeAds.clear();
            isAdmobLoading = true;

            String AD_ID = SharedPreferenceManager.getInstance(WallpaperApplication.this).getValueFromPref(SharedPreferenceManager.KEY_ADMOB_NATIVE_ID);

            AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), AD_ID);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    Log.i("onUnifiedNativeAdLoaded", "mAdmobNativeAds.si:" + mAdmobNativeAds.size());
                    Log.i("onUnifiedNativeAdLoaded", "NUMBER_OF_ADS.si:" + NUMBER_OF_ADS);
                    // isAdmobLoaded is never reset, so the first-load analytics event is sent at
                    // most once per process.
                    if(!isAdmobLoaded){
                        send_flurry_event("Google_Ads","Native Ads", "Admob Native Loaded");
                    }
                    isAdmobLoaded=true;
                    isAdmobLoading = false;
                    mAdmobNativeAds.add(nativeAd);
                    // adsType switches to AdMob only when the second ad arrives; listeners are
                    // notified on that ad and on any later one, each time with the current
                    // adsType.
                    if (mAdmobNativeAds.size() == NUMBER_OF_ADS) {
                        adsType = ADS_TYPE_ADMOB;
                    }

                    if(nativeAdsListners!=null && mAdmobNativeAds.size()>=NUMBER_OF_ADS){
                        for(int i=0;i<nativeAdsListners.size();i++){
                            nativeAdsListners.get(i).onAdsLoaded(adsType);
                        }
                    }
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // Held per AdListener, so each loadAdmobAds call reports failure to listeners at
                // most once even if several requests fail.
                boolean isErrorGenerated = false;

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    if (!isErrorGenerated) {
                        isErrorGenerated = true;

                        try {
                            send_flurry_event("Google_Ads", "Native Ads", "Admob Native Fail : "+loadAdError.toString());
                        }catch (Exception e){}

                        // Clearing the type makes isNativeAdsLoaded return false and the position
                        // helpers insert no AdMob ads, even if some ads from this batch arrived
                        // before the failure.
                        adsType = -1;

                        if(nativeAdsListners!=null && nativeAdsListners.size()>0){
                            Log.i(TAG, "onAdsLoaded!" + mAdmobNativeAds.size());
                            for(int i=0;i<nativeAdsListners.size();i++){
                                nativeAdsListners.get(i).onAdError(0,ADS_TYPE_ADMOB);
                            }
                        }
                    }
                }
            }).build();


            // Extras for the Audience Network mediation adapter, asking it to serve its native
            // banner format when it fills this AdMob request.
            Bundle networkExtras = new FacebookExtras().setNativeBanner(true).build();
            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, networkExtras).build();
            adLoader.loadAds(request, NUMBER_OF_ADS);
        }
    }

    /**
     * Finds this process's name by matching its pid among running app processes; returns null for
     * a null context, when no entry matches, or on any exception.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }catch (Exception e){}
        return null;
    }

    /**
     * Reads the ad switch from preferences; only the exact string "1" enables ads, and an empty
     * value, any other value or a missing instance means disabled.
     */
    public static boolean is_ad_enable(){
        if(Instance!=null){
            SharedPreferenceManager sharedPreferenceManager=SharedPreferenceManager.getInstance(Instance);
            String is_enable=sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_AD_ENABLE);
            if(!TextUtils.isEmpty(is_enable) && is_enable.equals("1")){
                return true;
            }
        }
        return false;
    }

}
