/*
 * Drives the live wallpaper screens through Robolectric's ShadowMediaPlayer. The create listener
 * set in setUp records every player in creation order, so last() is the newest one. playable
 * registers a 4000 ms clip for a path so a shadow player given that path can prepare and play.
 * Most tests open a live tile from the main screen's second tab, which downloads the clip into
 * CACHE. The Set button then copies it into KEPT and into file.mp4 in the app's files directory,
 * and sends the live wallpaper chooser intent. Further tests cover a failed download, the apply
 * dialog, player release, favourites and the app tour.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Live_Wallpaper_Details;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Main_Fav;
import com.zenronix.ultra4kwallpaper.Activity.App_Intro;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Fav_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Services.VideoLiveWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import nl.joery.animatedbottombar.AnimatedBottomBar;

/** Job 9 (live wallpaper), job 16 (app tour) and the live half of job 8 (favourites). */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    /**
     * Prefix of the video_path and background_image extras. The favourites test expects these
     * exact URLs back on the reopened screen.
     */
    static final String VIDEO = "https://media.example/wallpapers/video/";
    /**
     * Where the detail screen stores the downloaded clip. Every test opened through openLiveTile
     * waits on this fixed live_1.mp4 path.
     */
    static final File CACHE = new File("/storage/emulated/0/Download/live_1.mp4");
    /**
     * The copy Set keeps in the downloads folder. Cancel in the apply dialog deletes it, and Apply
     * copies from it.
     */
    static final File KEPT = new File(AppDriver.DOWNLOADS, "live_1.mp4");

    AppDriver driver;
    Activity main;
    /**
     * Filled by the ShadowMediaPlayer create listener in the order players are made. last() and
     * the player-count check depend on that order.
     */
    final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Bytes of the stub clip. Every downloaded or installed copy is compared against them.
     */
    byte[] served;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The listener is set before the main screen opens, so no player the app creates escapes
        // the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        served = Files.readAllBytes(Paths.get("stubs/data/wallpapers/video/live_1.mp4"));
        main = driver.openMain();
    }

    @Test
    public void liveTileDownloadsAndPlaysTheVideoThenSetInstallsVideoLiveWallpaper() throws Exception {
        // Registered before the screen opens, so the shadow player already knows this clip when it
        // is given the cache path.
        playable(CACHE.getPath());
        Activity_Live_Wallpaper_Details detail = openLiveTile(0);
        // The download must be byte-for-byte the served clip.
        assertArrayEquals(served, Files.readAllBytes(CACHE.toPath()));
        assertPlaying(last(), CACHE.getPath());
        // The blurred background appears only after the thumbnail has loaded, so the test waits
        // for a BitmapDrawable before measuring it.
        driver.waitFor(() -> detail.findViewById(R.id.rl_main).getBackground() instanceof BitmapDrawable);
        BitmapDrawable background = (BitmapDrawable) detail.findViewById(R.id.rl_main).getBackground();
        assertEquals(36, background.getBitmap().getWidth());   // the 90 px thumbnail blurred at 40 %

        driver.tap(R.id.btn_set);
        // The private copy in the files directory. The engine started below plays this file.
        File installed = new File(detail.getFilesDir(), "file.mp4");
        assertArrayEquals(served, Files.readAllBytes(KEPT.toPath()));
        assertArrayEquals(served, Files.readAllBytes(installed.toPath()));
        Intent chooser = driver.nextOutside();
        // The chooser must be the system live wallpaper picker with VideoLiveWallpaper preselected
        // as its component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = new ComponentName(detail, VideoLiveWallpaper.class);
        assertEquals(service, chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The user applies it in the chooser; the system starts the service and its engine.
        chooseLiveWallpaper(service);
        // The installed path needs its own media info, because the engine's player is given
        // file.mp4, not the cache path.
        playable(installed.getPath());
        WallpaperService.Engine engine = startEngine();
        assertPlaying(last(), installed.getPath());

        // Set again while it is the live wallpaper: the dialog asks; Cancel drops the kept copy.
        driver.tap(R.id.btn_set);
        // With the service now the current live wallpaper, Set opens a dialog instead of the
        // chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(KEPT.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Apply copies the clip over file.mp4 and the running engine plays it again.
        Files.write(installed.toPath(), new byte[] {1, 2, 3});
        // file.mp4 was just overwritten with three bytes. Seeing served again after Apply proves
        // Apply copies the clip rather than skipping an existing file.
        driver.tap(R.id.btn_set);
        // Captured so the check below can show that Apply made the engine start a new player.
        MediaPlayer before = last();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_apply).performClick();
        driver.settle(200);
        assertArrayEquals(served, Files.readAllBytes(installed.toPath()));
        assertTrue(KEPT.exists());
        assertTrue(last() != before);
        assertPlaying(last(), installed.getPath());
        assertEquals("Live Wallpaper Set Successfully", ShadowToast.getTextOfLatestToast());
        // Ends the engine this test started by hand, which no system tears down here.
        engine.onDestroy();
    }

    @Test
    public void aFailedDownloadSaysSoAndSetInstallsNothing() throws Exception {
        // A clip name the stub server does not hold, opened directly without going through a tile.
        driver.start(detail("gone.mp4"));
        driver.waitFor(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
        driver.tap(R.id.btn_set);
        assertEquals("Wallpaper not set.", ShadowToast.getTextOfLatestToast());
        // Null means Set sent no chooser intent.
        assertNull(driver.nextOutside());
        assertFalse(new File(AppDriver.DOWNLOADS, "gone.mp4").exists());
    }

    @Test
    public void applyWithTheKeptClipGoneSaysSoAndKeepsTheInstalledClip() throws Exception {
        Activity detail = openLiveTile(0);
        // The first Set installs the clip. Marking the service as current makes the second Set
        // show the apply dialog.
        driver.tap(R.id.btn_set);
        chooseLiveWallpaper(new ComponentName(detail, VideoLiveWallpaper.class));
        driver.tap(R.id.btn_set);
        assertTrue(KEPT.delete());   // e.g. removed with a file manager while the dialog waits
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_apply).performClick();
        assertEquals("Wallpaper not set.", ShadowToast.getTextOfLatestToast());
        // When Apply fails, the clip installed by the first Set must stay intact.
        assertArrayEquals(served, Files.readAllBytes(new File(detail.getFilesDir(), "file.mp4").toPath()));
    }

    @Test
    public void closingTheDetailScreenReleasesItsPlayer() throws Exception {
        playable(CACHE.getPath());
        openLiveTile(0);
        assertPlaying(last(), CACHE.getPath());
        driver.destroy();
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last()).getState());
    }

    @Test
    public void aDownloadStillRunningWhenTheScreenIsRecreatedEndsQuietly() throws Exception {
        // Counted before the screen exists, so any player the dying screen creates would raise the
        // count.
        int before = players.size();
        // The screen is created and destroyed at once, while its download is still in flight.
        AppDriver.destroy(Robolectric.buildActivity(Activity_Live_Wallpaper_Details.class, detail("live_1.mp4")).create());
        // Waits until the orphaned download has written the whole clip.
        driver.waitFor(() -> CACHE.length() == served.length);
        // Leaves time for any late player start. The count must stay unchanged.
        driver.settle(1000);
        assertEquals(before, players.size());
    }

    @Test
    public void likedLiveWallpaperIsStoredOnceAndOpensFromMyFavourite() throws Exception {
        Activity detail = openLiveTile(0);
        driver.tap(R.id.imv_like);
        // A second tap only toasts "Already Like..." and adds no second row.
        driver.tap(R.id.imv_like);
        assertEquals("Already Like...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHandler(detail).get_data_like_live_wallpaper().size());
        detail.onBackPressed();

        main.findViewById(R.id.ll_my_fav).performClick();
        driver.settle(200);
        Activity fav = driver.follow();
        assertTrue(fav instanceof Activity_Main_Fav);
        ((AnimatedBottomBar) fav.findViewById(R.id.tab_bar)).selectTabAt(1, false);
        // Gives the tab switch time to move the pager to page 1, the live favourites.
        driver.settle(500);
        assertEquals(1, ((ViewPager) fav.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView list = list(fav, Fragment_Fav_Live_Wallpaper.class, R.id.rv_double_wallpaper);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imv_wallpaper).performClick();
        driver.settle(200);
        Activity again = driver.follow();
        assertTrue(again instanceof Activity_Live_Wallpaper_Details);
        // Reopening from the favourite must carry the same video and background URLs the tile
        // first used.
        assertEquals(VIDEO + "live_1.mp4", again.getIntent().getStringExtra("video_path"));
        assertEquals(VIDEO + "live_1.jpg", again.getIntent().getStringExtra("background_image"));
        ImageView like = again.findViewById(R.id.imv_like);
        // The reopened screen must show the filled heart, read from the stored like.
        assertEquals(R.drawable.ic_fill_fav, shadowOf(like.getBackground()).getCreatedFromResId());
    }

    @Test
    public void appTourPlaysTheTourVideoMutedAndLooping() throws Exception {
        // The tour clip is registered before the tour opens, so its player can prepare.
        String tour = VIDEO + "272.mp4";
        playable(tour);
        main.findViewById(R.id.ll_app_tour).performClick();
        driver.settle(200);
        assertTrue(driver.follow() instanceof App_Intro);
        MediaPlayer first = last();
        assertPlaying(first, tour);
        // Turning the device makes the page anew: its first player goes with the old view.
        driver.recreate();
        // Recreating the screen must release the player of the old view, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The recreated page starts a fresh player on the same clip, muted and looping.
        assertPlaying(last(), tour);
    }

    /**
     * Selects the live tab, taps the tile at index, follows into the detail screen, and waits
     * until CACHE exists and at least one player has been made, so callers can assert on last() at
     * once.
     */
    private Activity_Live_Wallpaper_Details openLiveTile(int index) throws Exception {
        ((AnimatedBottomBar) main.findViewById(R.id.tab_bar)).selectTabAt(1, false);
        driver.settle(500);
        // Without page 1, the list lookup below would read the still-wallpaper tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView list = list(main, Fragment_Live_Wallpaper.class, R.id.rv_wallpaper);
        list.getChildAt(index).findViewById(R.id.imv_wallpaper).performClick();
        driver.settle(200);
        Activity_Live_Wallpaper_Details detail = (Activity_Live_Wallpaper_Details) driver.follow();
        driver.waitFor(() -> CACHE.exists() && !players.isEmpty());
        return detail;
    }

    /**
     * Builds the detail intent directly for a clip under VIDEO. The background is always
     * live_1.jpg.
     */
    private static Intent detail(String video) {
        return new Intent(AppDriver.app(), Activity_Live_Wallpaper_Details.class)
                .putExtra("video_path", VIDEO + video).putExtra("background_image", VIDEO + "live_1.jpg");
    }

    /**
     * Returns the view with the given id from the first fragment of the given type. It throws an
     * AssertionError when no such fragment exists. The fragment's view must already be created,
     * since getView() is used as is.
     */
    private static RecyclerView list(Activity activity, Class<? extends Fragment> type, int id) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void chooseLiveWallpaper(ComponentName service) throws Exception {
        // WallpaperManager.setWallpaperComponent needs this permission. Setting the component
        // stands in for the user applying the wallpaper in the chooser.
        shadowOf(AppDriver.app()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(AppDriver.app()).setWallpaperComponent(service);
    }

    private WallpaperService.Engine startEngine() throws Exception {
        // Calls the engine lifecycle by hand in the system's order: create the engine, then
        // onCreate, then onSurfaceCreated. The settle gives its player time to start.
        WallpaperService service = Robolectric.setupService(VideoLiveWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        driver.settle(200);
        return engine;
    }

    private static void playable(String path) {
        // MediaInfo(4000, 0) is a 4000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    private MediaPlayer last() {
        // Throws IndexOutOfBoundsException when no player has been created yet.
        return players.get(players.size() - 1);
    }

    private void assertPlaying(MediaPlayer player, String source) throws Exception {
        // Settles first so preparation and start have run. The player must then be on the given
        // source, playing, looping, and muted (left volume 0).
        driver.settle(200);
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(DataSource.toDataSource(source), shadow.getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0f, shadow.getLeftVolume(), 0f);
    }
}
