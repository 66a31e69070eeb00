/*
 * Opens the double wallpapers screen from both its entries, the drawer item and the home banner,
 * and sets the first pair. Robolectric's shadow wallpaper manager then shows which bitmap went to
 * the lock screen and which to home. assertSameImage is also used by AutoWallpaperChangerTest to
 * compare a set wallpaper with its source file.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Double_Wallpapers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Job 10: the double wallpapers, lock screen and home screen set from one pair. */
@RunWith(RobolectricTestRunner.class)
public class DoubleWallpaperTest {

    @Test
    public void drawerAndBannerListThePairsAndSetAppliesImg1ToLockAndImg2ToHome() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = driver.openMain();
        main.findViewById(R.id.ll_double_wallpaper).performClick();
        driver.settle(200);
        // The drawer entry is only checked for the screen it opens; the banner on the same main
        // screen is clicked next.
        assertTrue(driver.follow() instanceof Activity_Double_Wallpapers);
        main.findViewById(R.id.rl_banner_double).performClick();
        driver.settle(200);
        Activity screen = driver.follow();
        assertTrue(screen instanceof Activity_Double_Wallpapers);
        RecyclerView list = screen.findViewById(R.id.rv_double_wallpaper);
        driver.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.btn_set_wallpaper).performClick();
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(screen));
        // The home bitmap is set asynchronously, so the test waits for it before reading either
        // bitmap.
        driver.waitFor(() -> wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertSameImage("stubs/data/double/pair_1/img1.jpg", wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        assertSameImage("stubs/data/double/pair_1/img2.jpg", wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Compares only the width and the centre pixel. For a 1080 × 1920 file that is pixel (540,
     * 960). Heights are not compared, and a bitmap scaled to another width fails the first assert.
     */
    static void assertSameImage(String file, Bitmap actual) {
        Bitmap expected = BitmapFactory.decodeFile(file);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), actual.getPixel(actual.getWidth() / 2, actual.getHeight() / 2));
    }
}
