package com.zenronix.ultra4kwallpaper.Activity;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Base of the screens that show a banner ad at the bottom.
 */
public class AdBaseActivity extends AppCompatActivity {

    /**
     * Puts an AdMob banner with the stored banner id into the container. Nothing is added while
     * ads are switched off, and a banner that fails to load is removed again, so the container
     * stays empty.
     */
    public void load_banner_ads(final LinearLayout container, Activity activity) {
        if (!WallpaperApplication.is_ad_enable()) {
            return;
        }
        String bannerId = SharedPreferenceManager.getInstance(activity).getValueFromPref(SharedPreferenceManager.KEY_ADMOB_BANNER_ID);
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.removeView(adView);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
