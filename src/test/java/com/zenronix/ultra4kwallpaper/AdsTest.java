/*
 * Drives the app through AppDriver while no ad request is filled. It checks that the splash and
 * native ad failures are logged and that the main screen's banner container and both lists hold no
 * ad rows. It then checks that tapping a trending wallpaper still reaches the detail screen and
 * that the application's interstitial load logs its failure.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail;
import com.zenronix.ultra4kwallpaper.Activity.Main_TabActivity;
import com.zenronix.ultra4kwallpaper.Common.WallpaperApplication;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_New_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 18: installed from the store (so every ad path of the app runs) with ads on and an
 * interstitial due on every navigation, while the ad services answer "no ad".
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    AppDriver driver;

    @Test
    public void withNoAdToHaveEveryScreenStillOpensWithoutAdRowsOrBanners() throws Exception {
        driver = new AppDriver();
        AppDriver.app().getPackageManager().setInstallerPackageName(AppDriver.app().getPackageName(), "com.android.vending");
        driver.server.settings().setProperty("ad_freq_count", "1");

        Activity main = toMain();
        assertTrue(logged("Splash_Ads", "No fill"));
        assertTrue(logged("flurry_event : ", "Admob Native Fail"));
        // An empty container means no banner stayed after the failed load.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        // Both tab lists are checked so that no ad item remains among the wallpapers once every
        // native ad request has failed.
        for (Package_Wallpaper item : ((Fragment_New_Wallpaper.NativeAdsAdapter_wallpaper) list(main, 0).getAdapter()).get_wallpaper_list()) {
            assertFalse(item.isAd());
        }
        for (Package_Live_Wallpaper item : ((Fragment_Live_Wallpaper.NativeAdsAdapter_LiveWallpaper) list(main, 1).getAdapter()).get_wallpaper_list()) {
            assertFalse(item.isAd());
        }

        RecyclerView trending = list(main, 0);
        // The list fills asynchronously, so the test waits for a first row before tapping its
        // image.
        driver.waitFor(() -> trending.getChildCount() > 0);
        trending.getChildAt(0).findViewById(R.id.imv_wallpaper).performClick();
        // settle lets the click's navigation, including its failed interstitial load, run before
        // follow opens the activity that was started.
        driver.settle(300);
        assertTrue(driver.follow() instanceof Activity_Wallpaper_Detail);

        // Opened again from the launcher, the new main screen's ad load fails while the lists of
        // the first one still wait for ads.
        main = toMain();
        driver.settle(500);

        // The application's Audience Network loads, which nothing in the app starts yet.
        WallpaperApplication.Instance.loadNativeAds();
        WallpaperApplication.show_fb_int_ads(main);
        driver.settle(500);
        assertTrue(logged(main.toString(), "Interstitial ad failed to load"));
    }

    private Activity toMain() throws Exception {
        Activity main = driver.openMain();
        assertTrue(main instanceof Main_TabActivity);
        // Waiting on tab 1 ensures that its fragment view exists and its list has an adapter
        // before the assertions run.
        driver.waitFor(() -> list(main, 1) != null && list(main, 1).getAdapter() != null);
        return main;
    }

    private static RecyclerView list(Activity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // getItem returns the fragment added at that position. getView stays null until that
        // fragment's view is created, and list then returns null.
        android.view.View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : page.findViewById(R.id.rv_wallpaper);
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under exactly this tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
