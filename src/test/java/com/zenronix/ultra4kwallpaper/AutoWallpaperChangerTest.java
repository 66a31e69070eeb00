/*
 * Tests the auto wallpaper changer with Robolectric's shadow alarm and wallpaper managers. Each
 * test first copies sample images into AppDriver.DOWNLOADS, where the screen looks for downloaded
 * files, then opens the screen from the main screen's drawer entry. Alarms are fired by hand
 * through the shadow. wallpaper() reads back the system bitmap the app set, and preferences()
 * reads what apply stored. Images must be copied before openChanger, because the screen lists what
 * is present when it opens.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Auto_Wallpaper_Changer;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 12: the auto wallpaper changer, its alarm, its receiver and AutoStart. */
@RunWith(RobolectricTestRunner.class)
public class AutoWallpaperChangerTest {

    /**
     * Paths are relative to the working directory; each file keeps its own name when copied into
     * the download folder.
     */
    static final String CITY = "stubs/data/Imgs/City/city_1.jpg", NATURE = "stubs/data/Imgs/Nature/nature_1.jpg";

    AppDriver driver;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
        // download copies into this folder, and Files.copy throws when the target's parent is
        // missing.
        Files.createDirectories(AppDriver.DOWNLOADS.toPath());
    }

    @Test
    public void applyArmsTheAlarmEachAlarmSetsTheNextImageAndDeletingTheLastStopsIt() throws Exception {
        download(CITY);
        download(NATURE);
        Activity changer = openChanger();
        Switch onOff = changer.findViewById(R.id.switch1);
        onOff.performClick();
        ((Spinner) changer.findViewById(R.id.spn_time_interval)).setSelection(2);
        driver.tap(R.id.tv_apply);
        // 15 × 60 × 1000 = 900000 ms, the repeat interval of the armed alarm.
        assertEquals(15 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("15 Minutes", preferences().getValueFromPref(SharedPreferenceManager.KEY_INTERVAL));

        // Each firing moves to the next downloaded image: the first gives CITY, the second NATURE.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        driver.settle(200);
        DoubleWallpaperTest.assertSameImage(CITY, wallpaper());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        driver.settle(200);
        DoubleWallpaperTest.assertSameImage(NATURE, wallpaper());

        // Switching off then applying cancels the alarm. Switching on again arms exactly one
        // alarm, not a second one beside an old one.
        onOff.performClick();
        driver.tap(R.id.tv_apply);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        onOff.performClick();
        driver.tap(R.id.tv_apply);
        assertEquals(1, alarms.getScheduledAlarms().size());

        RecyclerView list = changer.findViewById(R.id.rv_double_wallpaper);
        // With two images, one deletion leaves one file and one row, and the screen stays open.
        // Deleting the last one cancels the alarm and closes the screen.
        deleteFirst(list);
        assertEquals(1, AppDriver.DOWNLOADS.list().length);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(changer.isFinishing());
        deleteFirst(list);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(changer.isFinishing());
    }

    @Test
    public void fewerThanTwoImagesAreRefusedAndAutoStartReArmsAtTheStoredInterval() throws Exception {
        download(CITY);
        Activity changer = openChanger();
        Switch onOff = changer.findViewById(R.id.switch1);
        onOff.performClick();
        driver.tap(R.id.tv_apply);
        // The toast text is matched character for character, so it must equal the app's string
        // exactly.
        assertEquals("Please Download more then 2 Wallpaper And then Apply ...", ShadowToast.getTextOfLatestToast());
        assertFalse(onOff.isChecked());
        assertEquals("false", preferences().getValueFromPref(SharedPreferenceManager.KEY_ENABLE_DISABLE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Writing the preferences directly sets up the state saved before a reboot. The boot
        // broadcast should then re-arm from KEY_INTERVAL: "2 Hours" gives 120 × 60 × 1000 =
        // 7200000 ms.
        preferences().setValueInPref(SharedPreferenceManager.KEY_ENABLE_DISABLE, "true");
        preferences().setValueInPref(SharedPreferenceManager.KEY_INTERVAL, "2 Hours");
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        driver.settle(200);
        assertEquals(120 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    private Activity openChanger() throws Exception {
        driver.openMain().findViewById(R.id.ll_auto_changer).performClick();
        driver.settle(200);
        Activity changer = driver.follow();
        assertTrue(changer instanceof Activity_Auto_Wallpaper_Changer);
        return changer;
    }

    /**
     * Settles first so the rows are laid out. Clicks the row's imv_play view, then confirms the
     * dialog it opens and lets the deletion run.
     */
    private void deleteFirst(RecyclerView list) throws Exception {
        driver.settle(200);
        list.getChildAt(0).findViewById(R.id.imv_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        driver.settle(500);
    }

    private static void download(String image) throws Exception {
        // With no copy options, Files.copy throws FileAlreadyExistsException if the file is
        // already there, so each image is copied once per test.
        Files.copy(Paths.get(image), AppDriver.DOWNLOADS.toPath().resolve(Paths.get(image).getFileName()));
    }

    private static SharedPreferenceManager preferences() {
        return SharedPreferenceManager.getInstance(AppDriver.app());
    }

    private static android.graphics.Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(AppDriver.app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }
}
