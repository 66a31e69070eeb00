/*
 * Checks the My downloads screen in two ways. A still wallpaper downloaded from its detail screen
 * must be listed, and its download detail screen must get the file's path and set that image as
 * the home wallpaper. Only .jpg, .png and .jpeg files must be listed, and an empty list shows the
 * no-data label. Screen and wallpaper helpers come from WallpaperDetailTest.
 */
package com.zenronix.ultra4kwallpaper;

import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.image;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.follow;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.openMain;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.openTile;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.setWallpaper;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.shown;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.showsImage;
import static com.zenronix.ultra4kwallpaper.WallpaperDetailTest.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_My_Download;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail_Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 11: drawer -> My downloads, and the detail screen of a downloaded file. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Storage permission is granted before any screen opens, so downloads write into
        // AppDriver.DOWNLOADS.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aDownloadIsListedAndItsDetailSetsTheFileAsWallpaper() throws Exception {
        Activity main = openMain(driver);
        Activity detail = openTile(driver, main, 0);
        // Decoded from the URL before downloading, to compare with the wallpaper set later from
        // the local file.
        Bitmap image = image(detail.getIntent().getStringExtra("full_image_url"));
        driver.tap(R.id.ll_download);
        // The download finishes after the tap returns, so the test waits for the completion toast.
        driver.waitFor(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        detail.finish();

        RecyclerView list = myDownloads(main);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imv_wallpaper).performClick();
        Activity file = follow(driver, Activity_Wallpaper_Detail_Download.class);
        // listFiles()[0] relies on the folder holding only this one download. The full_image_url
        // extra now carries a local absolute path, not a URL.
        assertEquals(AppDriver.DOWNLOADS.listFiles()[0].getAbsolutePath(), file.getIntent().getStringExtra("full_image_url"));
        driver.waitFor(() -> showsImage(file));
        setWallpaper(driver, R.id.rb_home);
        // FLAG_SYSTEM is the home screen wallpaper, the target chosen by rb_home.
        assertTrue(wallpaper(WallpaperManager.FLAG_SYSTEM).sameAs(image));
    }

    @Test
    public void onlyImageFilesAreListedAndAnEmptyFolderSaysSo() throws Exception {
        Activity main = openMain(driver);
        // Before any download the folder has no images, so the list is empty and tv_no_data is
        // shown.
        assertEquals(0, myDownloads(main).getAdapter().getItemCount());
        Activity downloads = driver.current();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.tv_no_data).getVisibility());
        downloads.finish();

        AppDriver.DOWNLOADS.mkdirs();
        // Of these six files only a.jpg, b.png and c.jpeg count. d.txt and e.mp4 are not images,
        // and f.JPG is left out because the extension check is case-sensitive. That gives the 3
        // expected below.
        for (String name : new String[] {"a.jpg", "b.png", "c.jpeg", "d.txt", "e.mp4", "f.JPG"}) {
            new File(AppDriver.DOWNLOADS, name).createNewFile();
        }
        // Opening the screen again lists the folder afresh, so the new files are seen.
        assertEquals(3, myDownloads(main).getAdapter().getItemCount());
        assertEquals(View.GONE, driver.current().findViewById(R.id.tv_no_data).getVisibility());
    }

    /** Drawer -> My downloads: its list. */
    private RecyclerView myDownloads(Activity main) throws Exception {
        main.findViewById(R.id.ll_my_download).performClick();
        Activity downloads = follow(driver, Activity_My_Download.class);
        // The list is looked up in the window of the My downloads screen just followed.
        return shown(downloads.getWindow().getDecorView(), R.id.rv_double_wallpaper);
    }
}
