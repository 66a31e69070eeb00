/*
 * Checks the detail screen a Trending tile opens. It covers setting the image as home, lock or
 * both wallpapers; downloading it once into AppDriver.DOWNLOADS; a failed download; a download
 * that outlives its screen; and the preview screen with its clock and layout switch. The
 * non-private static helpers chain together: openFirstWallpaper runs openMain and then openTile,
 * which uses follow and waits for the progress bar to go. Expected images come from served, which
 * reads the bytes the server holds for a URL. setUp grants WRITE_EXTERNAL_STORAGE so downloads and
 * wallpaper setting meet no permission prompt.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Preview;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail;
import com.zenronix.ultra4kwallpaper.Activity.Main_TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Jobs 5, 6 and 7: a wallpaper's detail screen, reached from the Trending list. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailTest {

    AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launcher -> splash -> main, once the Trending list shows its tiles. */
    static Activity openMain(AppDriver driver) throws Exception {
        Activity main = driver.openMain();
        assertTrue(main instanceof Main_TabActivity);
        driver.settle(2000);
        // trending(main) looks only for a shown rv_wallpaper and is null until one is visible, so
        // both the null check and the child count are needed.
        driver.waitFor(() -> trending(main) != null && trending(main).getChildCount() > 0);
        return main;
    }

    /** Taps a tile of the Trending list on main: the detail screen of that wallpaper. */
    static Activity openTile(AppDriver driver, Activity main, int index) throws Exception {
        trending(main).getChildAt(index).findViewById(R.id.imv_wallpaper).performClick();
        Activity detail = follow(driver, Activity_Wallpaper_Detail.class);
        // The progress bar turning GONE is taken as the sign that the wallpaper image has finished
        // loading.
        driver.waitFor(() -> detail.findViewById(R.id.pb_wallpaper).getVisibility() == View.GONE);
        return detail;
    }

    static Activity openFirstWallpaper(AppDriver driver) throws Exception {
        return openTile(driver, openMain(driver), 0);
    }

    /** Opens the activity the app started and checks its type. */
    static Activity follow(AppDriver driver, Class<?> type) throws Exception {
        driver.settle(200);
        Activity next = driver.follow();
        // Concatenating with "" makes the message the actual activity, or "null" when none was
        // started.
        assertTrue(next + "", type.isInstance(next));
        return next;
    }

    static RecyclerView trending(Activity main) {
        return shown(main.getWindow().getDecorView(), R.id.rv_wallpaper);
    }

    static RecyclerView shown(View view, int id) {
        // Depth-first search in child order; isShown is true only when the view and each ancestor
        // are VISIBLE and attached to a window, so a list in a hidden branch is skipped and the
        // search goes on.
        if (view.getId() == id && view.isShown()) {
            return (RecyclerView) view;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // cast to ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The image the server's bytes for this URL decode to. */
    static Bitmap image(String url) throws Exception {
        byte[] bytes = served(url);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Whether imv_wallpaper shows a loaded image (not nothing, not the placeholder colour). */
    static boolean showsImage(Activity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.imv_wallpaper)).getDrawable();
        // Any other drawable, such as the placeholder colour or null, counts as not yet loaded.
        return drawable instanceof BitmapDrawable || drawable instanceof TransitionDrawable;
    }

    /** Set -> choice -> Apply in the detail screen, waiting until the dialog closes. */
    static void setWallpaper(AppDriver driver, int choice) throws Exception {
        driver.tap(R.id.ll_set_wallpaper);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // choice is a radio button id (R.id.rb_home, rb_lock or rb_both), picked before Apply.
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.tv_apply).performClick();
        driver.waitFor(() -> !dialog.isShowing());
    }

    static Bitmap wallpaper(int which) {
        // Robolectric's wallpaper manager shadow keeps a bitmap per flag, so this reads back what
        // the app set for FLAG_SYSTEM or FLAG_LOCK.
        return shadowOf(WallpaperManager.getInstance(AppDriver.app())).getBitmap(which);
    }

    /** The bytes the server holds for an image URL (https://wallpapers.example/Imgs/...). */
    static byte[] served(String url) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/data", url.substring(url.indexOf("/Imgs/"))));
    }

    @Test
    public void eachChoiceSetsTheImageOnItsScreens() throws Exception {
        Activity detail = openFirstWallpaper(driver);
        Bitmap image = image(detail.getIntent().getStringExtra("full_image_url"));
        WallpaperManager manager = WallpaperManager.getInstance(detail);
        // A blank bitmap of the same size, used to reset both screens so an earlier case's image
        // cannot make a later assertion pass.
        Bitmap blank = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // Each row is {radio id, home expected, lock expected}; {rb_lock, 0, 1}, for example,
        // means home keeps the blank and only lock gets the image.
        int[][] cases = {{R.id.rb_home, 1, 0}, {R.id.rb_lock, 0, 1}, {R.id.rb_both, 1, 1}};
        for (int[] c : cases) {
            manager.setBitmap(blank, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            setWallpaper(driver, c[0]);
            assertEquals(c[1] == 1, wallpaper(WallpaperManager.FLAG_SYSTEM).sameAs(image));
            assertEquals(c[2] == 1, wallpaper(WallpaperManager.FLAG_LOCK).sameAs(image));
        }
    }

    @Test
    public void downloadWritesTheServersBytesOnceUnderTheUrlsName() throws Exception {
        Activity detail = openFirstWallpaper(driver);
        String url = detail.getIntent().getStringExtra("full_image_url");
        // The saved name is the URL's last path segment plus ".jpg": city_1.jpg becomes
        // city_1.jpg.jpg.
        File file = new File(AppDriver.DOWNLOADS, Uri.parse(url).getLastPathSegment() + ".jpg");

        driver.tap(R.id.ll_download);
        driver.waitFor(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(served(url), Files.readAllBytes(file.toPath()));
        // Exactly one entry means the save left no extra or temporary file beside the image.
        assertEquals(1, AppDriver.DOWNLOADS.list().length);

        driver.tap(R.id.ll_download);
        // The second tap is checked with no wait: the duplicate answer is a toast shown at once,
        // and no second file appears.
        assertEquals("Image is Already downloaded...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppDriver.DOWNLOADS.list().length);
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFileThatBlocksARetry() throws Exception {
        driver.start(new Intent(AppDriver.app(), Activity_Wallpaper_Detail.class)
                .putExtra("full_image_url", "https://wallpapers.example/Imgs/City/gone.jpg"));
        driver.tap(R.id.ll_download);
        driver.waitFor(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
        // A leftover file under the rule's name, gone.jpg.jpg, would make a retry report "Already
        // downloaded", so none may remain after a failure.
        assertFalse(new File(AppDriver.DOWNLOADS, "gone.jpg.jpg").exists());
    }

    @Test
    public void aDownloadStillRunningWhenTheScreenIsRecreatedEndsQuietly() throws Exception {
        String url = "https://wallpapers.example/Imgs/City/city_1.jpg";
        driver.start(new Intent(AppDriver.app(), Activity_Wallpaper_Detail.class).putExtra("full_image_url", url));
        // The click goes straight to the view and destroy follows at once, so the download is
        // still running when the screen goes; it must still finish, toast and write the full
        // bytes.
        driver.current().findViewById(R.id.ll_download).performClick();
        driver.destroy();
        driver.waitFor(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(served(url), Files.readAllBytes(new File(AppDriver.DOWNLOADS, "city_1.jpg.jpg").toPath()));
    }

    @Test
    public void previewShowsTheImageWithTimeAndDateAndATapSwitchesLayout() throws Exception {
        // The clock is read before opening and again after loading, so a minute that rolls over
        // mid-test still matches one of the two strings.
        String before = clock();
        Activity detail = openFirstWallpaper(driver);
        driver.tap(R.id.ll_preview);
        Activity preview = follow(driver, Activity_Preview.class);
        assertEquals(detail.getIntent().getStringExtra("full_image_url"), preview.getIntent().getStringExtra("full_image_url"));
        driver.waitFor(() -> showsImage(preview));
        String shownClock = text(preview, R.id.tv_time) + " " + text(preview, R.id.tv_date);
        assertTrue(shownClock, Arrays.asList(before, clock()).contains(shownClock));

        View first = preview.findViewById(R.id.rl_main);
        preview.findViewById(R.id.imv_wallpaper).performClick();
        driver.waitFor(() -> showsImage(preview));
        // A tap must swap the layout, so rl_main is a new view object and tv_time takes the text
        // size of activity_preview_up.
        assertNotSame(first, preview.findViewById(R.id.rl_main));
        View up = LayoutInflater.from(preview).inflate(R.layout.activity_preview_up, null);
        // A delta of 0 demands exactly equal float sizes.
        assertEquals(((TextView) up.findViewById(R.id.tv_time)).getTextSize(), ((TextView) preview.findViewById(R.id.tv_time)).getTextSize(), 0);
    }

    /** The time and date as the preview writes them: "21:07 Monday 07-December-2026". */
    private static String clock() {
        Date now = new Date();
        // Both formats use the same Date, so time and date come from one instant; HH is the
        // 24-hour hour.
        return new SimpleDateFormat("HH:mm").format(now) + " " + new SimpleDateFormat("EEEE dd-MMMM-yyyy").format(now);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
