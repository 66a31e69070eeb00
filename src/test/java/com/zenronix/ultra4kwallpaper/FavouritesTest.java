/*
 * Checks that liking a still wallpaper in its detail screen stores it once, shows the filled heart
 * again only for that wallpaper, and lists it in My Favourite, whose tile opens the same image.
 * The screen helpers openMain, openTile, follow and shown come from WallpaperDetailTest. The heart
 * helper reads the heart's state from the drawable resource its background was created from.
 */
package com.zenronix.ultra4kwallpaper;

import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.follow;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.openMain;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.openTile;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Main_Fav;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8, the still-wallpaper half: like in the detail screen, list in My Favourite. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void aLikeIsStoredOnceShownOnReopeningAndListedInMyFavourite() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = openMain(driver);
        Activity detail = openTile(driver, main, 0);
        String url = detail.getIntent().getStringExtra("full_image_url");
        // Before any like, the outline heart ic_fav shows. The first tap must switch it to
        // ic_fill_fav.
        assertEquals(R.drawable.ic_fav, heart(detail));
        driver.tap(R.id.ll_fav);
        assertEquals(R.drawable.ic_fill_fav, heart(detail));
        // A second tap does not undo the like: it only toasts, and the database still holds
        // exactly one liked row.
        driver.tap(R.id.ll_fav);
        assertEquals("Already Like...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHandler(detail).get_data_like_wallpaper().size());
        detail.finish();

        // Reopening tile 0 must read the stored like back. Tile 1 must stay outlined, so the like
        // belongs to one wallpaper and not to the screen.
        detail = openTile(driver, main, 0);
        assertEquals(R.drawable.ic_fill_fav, heart(detail));
        detail.finish();
        detail = openTile(driver, main, 1);
        assertEquals(R.drawable.ic_fav, heart(detail));
        detail.finish();

        main.findViewById(R.id.ll_my_fav).performClick();
        Activity favourites = follow(driver, Activity_Main_Fav.class);
        RecyclerView list = shown(favourites.getWindow().getDecorView(), R.id.rv_double_wallpaper);
        // The list's children exist only after it has loaded and laid out, so the count waits for
        // the first child.
        driver.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imv_wallpaper).performClick();
        // Opening the favourite must lead to the same full_image_url captured from the first
        // detail screen.
        assertEquals(url, follow(driver, Activity_Wallpaper_Detail.class).getIntent().getStringExtra("full_image_url"));
    }

    /**
     * getCreatedFromResId gives the resource id the background drawable was made from. Comparing
     * ids tells ic_fav from ic_fill_fav without reading pixels.
     */
    private static int heart(Activity detail) {
        return shadowOf(detail.findViewById(R.id.imv_fav).getBackground()).getCreatedFromResId();
    }
}
