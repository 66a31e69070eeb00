package com.zenronix.ultra4kwallpaper.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Every navigation of the app goes through showAdsAndRedirect, which opens the screen, first
 * showing an interstitial ad on every ad_freq_count-th navigation while ads are on.
 */
public class AdsCustomStatic {

    private static AdsCustomStatic instance;
    private int navigationCount = 0;

    public static AdsCustomStatic getInstance() {
        if (instance == null) {
            instance = new AdsCustomStatic();
        }
        return instance;
    }

    /**
     * Starts the intent, after an interstitial when showAds is set, ads are on and one is due.
     * A failed load or show starts it at once. With finish set, an activity context is finished after.
     */
    public static void showAdsAndRedirect(final Context context, final Intent intent, boolean showAds, final boolean finish) {
        if (!showAds || !WallpaperApplication.is_ad_enable() || !getInstance().isAdDue(context)) {
            redirect(context, intent, finish);
            return;
        }
        String adId = SharedPreferenceManager.getInstance(context).getValueFromPref(SharedPreferenceManager.KEY_ADMOB_INTERSTITIAL_ID);
        InterstitialAd.load(context, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        redirect(context, intent, finish);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        redirect(context, intent, finish);
                    }
                });
                interstitialAd.show((Activity) context);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                redirect(context, intent, finish);
            }
        });
    }

    private boolean isAdDue(Context context) {
        String freq = SharedPreferenceManager.getInstance(context).getValueFromPref(SharedPreferenceManager.KEY_AD_FREQ_COUNT);
        int every = 1;
        try {
            every = Integer.parseInt(freq);
        } catch (Exception e) {
            // No count stored: every navigation is due.
        }
        navigationCount++;
        return every <= 1 || navigationCount % every == 0;
    }

    private static void redirect(Context context, Intent intent, boolean finish) {
        context.startActivity(intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
