/*
 * Tests the edge lighting editor and the EdgeLightService live wallpaper engine. The editor writes
 * each control to a "_temp" preference key and draws a preview through HostDisplay.preview. Apply
 * sends a change-live-wallpaper intent, and the result handler copies the temp keys to the saved
 * keys only when the edge service has just become the wallpaper component. startWallpaper builds
 * the engine outside a real wallpaper host and runs its lifecycle calls by hand. assertBorder
 * reads the first path drawn in a frame. prefs is set by startApp, or directly in a test, before
 * it is read.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Edge.Activity_Crop;
import com.zenronix.ultra4kwallpaper.Edge.Constants;
import com.zenronix.ultra4kwallpaper.Edge.Edge_MainActivity;
import com.zenronix.ultra4kwallpaper.Services.EdgeLightService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Job 13: edge lighting, from the drawer or the home banner to the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class EdgeLightingTest {

    /** The sliders of the screen and the settings they edit, in the same order. */
    static final int[] SLIDERS = {R.id.sb_animation_speed, R.id.sb_border_size, R.id.sb_border_size_lockscreen,
            R.id.sb_border_radius_bottom, R.id.sb_border_radius_top, R.id.seekBarNotchWidth, R.id.seekBarNotchHeight,
            R.id.seekBarNotchRadiusTop, R.id.seekBarNotchRadiusBottom, R.id.seekBarNotchFullness, R.id.sb_visibility_locked,
            R.id.sb_visibility_unlocked, R.id.sb_desaturation_locked, R.id.sb_desaturation_unlocked};
    /**
     * SLIDER_KEYS[i] is the saved key edited by SLIDERS[i], and the editor writes it with "_temp"
     * appended. Both arrays must keep the same length and order, because the loops index them
     * together.
     */
    static final String[] SLIDER_KEYS = {"cyclespeed", "bordersize", "bordersizelockscreen", "radiusbottom", "radiustop",
            "notchwidth", "notchheight", "notchradiustop", "notchradiusbottom", "notchfullnessbottom",
            "imagevisibilitylocked", "imagevisibilityunlocked", "imagedesaturationlocked", "imagedesaturationunlocked"};

    AppDriver driver;
    SharedPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Each test starts with no stored edge image, so the image switch has nothing to show
        // until the crop writes one.
        new File(AppDriver.app().getFilesDir(), "bg.png").delete();
    }

    @Test
    public void editsShownInThePreviewAreAppliedAndDrawnByTheWallpaper() throws Exception {
        Edge_MainActivity edge = open(startApp(), R.id.rl_banner_edge);
        // With nothing saved, the editor starts at border size 20 in palette 0.
        assertEquals(20, prefs.getValueFromPref_int("bordersize_temp"));
        HostDisplay preview = HostDisplay.preview;
        grownIn();
        assertBorder(preview.lastFrame, 20, 0);

        ((SeekBar) edge.findViewById(R.id.sb_border_size)).setProgress(35);
        // The preview follows the edits at once, while the saved border size stays 20 until apply
        // succeeds.
        pickColour(edge, 3);
        driver.settle(100);
        assertBorder(preview.lastFrame, 35, 3);
        assertEquals(20, prefs.getValueFromPref_int("bordersize"));

        driver.tap(R.id.btn_apply);
        Intent chooser = driver.nextOutside();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // This must come before receiveResult: the result handler saves the temp keys only when
        // the edge service has become the wallpaper component.
        becomeWallpaper(service);
        shadowOf(edge).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(35, prefs.getValueFromPref_int("bordersize"));
        assertEquals(3, prefs.getValueFromPref_int("selected_color"));

        HostDisplay wallpaper = startWallpaper();
        // The running engine reads the saved keys, and it redraws within the 100 ms settle after
        // they change, without being restarted.
        assertBorder(wallpaper.lastFrame, 35, 3);
        prefs.setValueInPref_int("bordersize", 12);
        prefs.setValueInPref_int("selected_color", 7);
        driver.settle(100);
        assertBorder(wallpaper.lastFrame, 12, 7);
    }

    @Test
    public void theImageSwitchWithoutAnImageOpensThePickerAndTheCropStoresAScreenSizedImage() throws Exception {
        Edge_MainActivity edge = open(startApp(), R.id.ll_edge);
        // With no stored image the switch opens a picker instead of turning on, so the temp flag
        // stays false.
        edge.findViewById(R.id.switch_bg_Image).performClick();
        Intent chooser = driver.nextOutside();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertFalse(prefs.getValueFromPref_boolean("enableimage_temp"));

        File photo = writeImage(new File(AppDriver.app().getCacheDir(), "photo.png"), 600, 900);
        // The display size is set before the result arrives, because the crop frame is sized from
        // the screen.
        ShadowDisplay screen = shadowOf(ShadowDisplay.getDefaultDisplay());
        screen.setWidth(1080);
        screen.setRealWidth(1080);
        screen.setHeight(2340);
        screen.setRealHeight(2340);
        shadowOf(edge).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = driver.follow();
        assertTrue(crop instanceof Activity_Crop);
        driver.tap(R.id.tv_set);
        driver.waitFor(crop::isFinishing);

        BitmapFactory.Options stored = new BitmapFactory.Options();
        stored.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(edge.getFilesDir(), "bg.png").getPath(), stored);
        // 200 px taller, and wider in the screen's proportion, as the crop frame is.
        assertEquals(1080 * 2540 / 2340, stored.outWidth);
        assertEquals(2340 + 200, stored.outHeight);
        assertTrue(prefs.getValueFromPref_boolean("enableimage_temp"));
    }

    @Test
    public void thePreviewDrawsAgainOnItsNewSurfaceWhenTheScreenComesBack() throws Exception {
        Edge_MainActivity edge = open(startApp(), R.id.ll_edge);
        // Kept so the same view can be given a new surface after this one is destroyed.
        HostDisplay shown = HostDisplay.preview;
        View window = edge.getWindow().getDecorView();
        // The screen stops (say, for the image picker): its window hides and the surface goes.
        window.setVisibility(View.INVISIBLE);
        shown.destroy();
        // It comes back: the window shows before the preview has its new surface.
        window.setVisibility(View.VISIBLE);
        driver.settle(100);
        // A new surface on the same view; the preview must draw a frame on it.
        HostDisplay again = HostDisplay.create(shown.view);
        driver.settle(100);
        assertNotNull(again.lastFrame);
    }

    @Test
    public void theWallpaperShownOnTheLockScreenGrowsItsBorderAfterUnlock() throws Exception {
        prefs = SharedPreferenceManager.getInstance(AppDriver.app());
        prefs.setValueInPref_int("bordersizelockscreen", 10);
        prefs.setValueInPref_int("bordersize", 30);
        ShadowKeyguardManager keyguard = shadowOf(AppDriver.app().getSystemService(KeyguardManager.class));
        // Restricted input mode makes the keyguard report locked, so the engine starts with the
        // lock-screen border of 10.
        keyguard.setinRestrictedInputMode(true);
        HostDisplay wallpaper = startWallpaper();
        assertBorder(wallpaper.lastFrame, 10, 0);

        keyguard.setinRestrictedInputMode(false);
        driver.settle(50);
        // 50 ms after unlock the border has started growing from 10 toward 30 but is still under
        // 15. That shows it animates rather than jumps; after the extra 600 ms it must reach 30.
        assertTrue(shadowOf(wallpaper.lastFrame).getDrawnPathPaint(0).getStrokeWidth() < 15);
        Thread.sleep(600);
        driver.settle(50);
        assertBorder(wallpaper.lastFrame, 30, 0);
    }

    @Test
    public void everyControlWritesItsTempKeyAndACancelSavesThemOnlyWhenTheEdgeWallpaperBecameTheWallpaper() throws Exception {
        Activity main = startApp();
        for (int i = 0; i < SLIDERS.length; i++) {
            // Saved values 1 to 14 make each slider's loaded value distinct.
            prefs.setValueInPref_int(SLIDER_KEYS[i], i + 1);
        }
        prefs.setValueInPref_int("selected_color", 5);
        prefs.setValueInPref_boolean("enablenotch", true);
        // A stored image lets the image switch turn on at once without opening the picker.
        writeImage(new File(main.getFilesDir(), "bg.png"), 10, 10);
        Edge_MainActivity edge = open(main, R.id.ll_edge);
        for (int i = 0; i < SLIDERS.length; i++) {
            SeekBar slider = edge.findViewById(SLIDERS[i]);
            assertEquals(i + 1, slider.getProgress());
            // Each change is written to its temp key at once, before any apply.
            slider.setProgress(i + 2);
            assertEquals(i + 2, prefs.getValueFromPref_int(SLIDER_KEYS[i] + "_temp"));
        }
        assertEquals(5, prefs.getValueFromPref_int("selected_color_temp"));
        pickColour(edge, 6);
        edge.findViewById(R.id.switch_notch).performClick();
        edge.findViewById(R.id.switch_bg_Image).performClick();
        assertFalse(prefs.getValueFromPref_boolean("enablenotch_temp"));
        assertTrue(prefs.getValueFromPref_boolean("enableimage_temp"));

        driver.tap(R.id.btn_apply);
        Intent chooser = driver.nextOutside();
        // The edge service is not yet the wallpaper, so a cancel saves nothing: the first slider
        // still reads 1.
        shadowOf(edge).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, prefs.getValueFromPref_int(SLIDER_KEYS[0]));

        becomeWallpaper(chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Now the service became the wallpaper during this chooser round, so even a cancel saves
        // every temp key.
        shadowOf(edge).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < SLIDERS.length; i++) {
            assertEquals(i + 2, prefs.getValueFromPref_int(SLIDER_KEYS[i]));
        }
        assertEquals(6, prefs.getValueFromPref_int("selected_color"));
        assertFalse(prefs.getValueFromPref_boolean("enablenotch"));
        assertTrue(prefs.getValueFromPref_boolean("enableimage"));
        assertTrue(prefs.getValueFromPref_boolean("hasnewimage"));

        edge = open(main, R.id.ll_edge);
        ((SeekBar) edge.findViewById(R.id.sb_border_size)).setProgress(99);
        driver.tap(R.id.btn_apply);
        shadowOf(edge).receiveResult(driver.nextOutside(), Activity.RESULT_CANCELED, null);
        // Index 1 was saved as 1 + 2 = 3. The service was already the wallpaper before this apply,
        // so the cancel leaves it at 3, not 99.
        assertEquals(3, prefs.getValueFromPref_int("bordersize"));
    }

    /** Starts the app from its launcher and returns the main screen. */
    Activity startApp() throws Exception {
        Activity main = driver.openMain();
        prefs = SharedPreferenceManager.getInstance(main);
        return main;
    }

    /**
     * If the click starts some other screen, the cast throws ClassCastException.
     */
    Edge_MainActivity open(Activity main, int entry) throws Exception {
        main.findViewById(entry).performClick();
        driver.settle(200);
        return (Edge_MainActivity) driver.follow();
    }

    static void pickColour(Activity edge, int index) {
        ((RecyclerView) edge.findViewById(R.id.rv_color_list)).getChildAt(index).findViewById(R.id.imv_color).performClick();
    }

    static File writeImage(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank, fully transparent ARGB image of the given size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the system does when the user sets the live wallpaper in its chooser. */
    static void becomeWallpaper(ComponentName service) throws Exception {
        // setWallpaperComponent needs SET_WALLPAPER_COMPONENT, so it is granted first.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(AppDriver.app()).setWallpaperComponent(service);
    }

    /**
     * The engine as the system creates it for the home screen (not a preview): the service
     * creates it, it is handed its surface, and it becomes visible.
     */
    HostDisplay startWallpaper() throws Exception {
        WallpaperService.Engine engine = Robolectric.buildService(EdgeLightService.class).create().get().onCreateEngine();
        // isPreview() reads the wrapper the system attaches the engine with (its window); an
        // empty one answers as for the home screen, and no window is made.
        Field wrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        // Unsafe is reached through its private singleton field, so the class needs no
        // compile-time import.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        wrapper.setAccessible(true);
        // allocateInstance builds the wrapper without running any constructor; setAccessible on
        // the private field makes the set possible.
        wrapper.set(engine, unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), wrapper.getType()));
        HostDisplay.pace(engine);
        // A 320 × 470 surface, the size that onSurfaceChanged reports below.
        HostDisplay screen = new HostDisplay(320, 470);
        // The calls follow the system's order: create, surface created, surface changed, then
        // visible, which starts drawing and the grow-in.
        engine.onCreate(screen);
        engine.onSurfaceCreated(screen);
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);
        grownIn();
        return screen;
    }

    /** The border grows in over 1.3 s of real time (System.nanoTime) after it is shown. */
    void grownIn() throws InterruptedException {
        Thread.sleep(1300);
        // After the real-time wait, the settle runs the pending main-thread work so a grown frame
        // is drawn.
        driver.settle(100);
    }

    /** The frame strokes the border with this width in this palette of Constants.COLOR_ARRAY_LIST. */
    static void assertBorder(Canvas frame, float width, int palette) throws Exception {
        // Index 0 is the first path drawn in the frame, the border stroke.
        Paint border = shadowOf(frame).getDrawnPathPaint(0);
        assertEquals(width, border.getStrokeWidth(), 0.01f);
        // The gradient keeps its colours in the private mColorLongs field as packed colour longs.
        // Each is turned back into an ARGB int to compare with the palette's int array.
        Field colours = border.getShader().getClass().getDeclaredField("mColorLongs");
        colours.setAccessible(true);
        long[] packed = (long[]) colours.get(border.getShader());
        int[] drawn = new int[packed.length];
        for (int i = 0; i < packed.length; i++) {
            drawn[i] = Color.toArgb(packed[i]);
        }
        assertArrayEquals(Constants.COLOR_ARRAY_LIST.get(palette).colorList, drawn);
    }
}
