/*
 * Checks two prompts on the main screen. Main shows an update dialog when the server's
 * version_code is above the app's: "21" shows it, while "20" and the unparseable "v21" show none.
 * Its Apply opens update_redirect_link and closes the dialog, even when no app can open the link.
 * For the rating prompt, KEY_COUNT is preset to "4", one counted tile tap raises it to "5", and a
 * pause and resume of main then show a RatingDialog and set the count back to "1". toMain runs the
 * launcher, splash and main path after the settings are edited.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.zenronix.ultra4kwallpaper.Activity.Main_TabActivity;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Properties;

/** Job 15 (update notice) and the main screen's rating prompt after every fifth counted tap. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndRateTest {

    AppDriver driver;
    /**
     * The server's live settings; edits made before a launch shape that launch's check_user.php
     * answer.
     */
    Properties settings;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        settings = driver.server.settings();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWhoseApplyOpensTheLink() throws Exception {
        // "21" is one above the "20" treated as the same version, so the update dialog is due.
        settings.setProperty("version_code", "21");
        settings.setProperty("version_update_msg", "Version 21 is out.");
        settings.setProperty("update_redirect_link", "https://play.google.com/store/apps/details?id=com.example.next");
        toMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 21 is out.", ((TextView) dialog.findViewById(R.id.tv_update_message)).getText().toString());
        dialog.findViewById(R.id.tv_apply).performClick();
        // Apply must start an intent whose data is exactly the configured link, and must also
        // dismiss the dialog.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next", driver.nextOutside().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anUpdateLinkThatNoAppOpensOnlyClosesItsDialog() throws Exception {
        settings.setProperty("version_code", "21");
        toMain();
        Dialog update = ShadowDialog.getLatestDialog();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves, so Apply now meets a link nothing can open and the dialog must
        // still close.
        shadowOf(AppDriver.app()).checkActivities(true);
        update.findViewById(R.id.tv_apply).performClick();
        assertFalse(update.isShowing());

        settings.setProperty("needToForceUpdate", "1");
        driver.launch(null);
        // The wait ends once the latest dialog is a new object, the forced-update dialog of this
        // second launch; checkActivities stays on, so its Apply also meets an unopenable link.
        driver.waitFor(() -> ShadowDialog.getLatestDialog() != update);
        Dialog force = ShadowDialog.getLatestDialog();
        force.findViewById(R.id.tv_apply).performClick();
        assertFalse(force.isShowing());
    }

    @Test
    public void theSameOrAnUnreadableVersionShowsNoUpdateDialog() throws Exception {
        for (String code : new String[]{"20", "v21"}) {
            // Resetting before each round makes a null latest dialog mean this round showed none;
            // the code string doubles as the assertion message to name the failing round.
            ShadowDialog.reset();
            settings.setProperty("version_code", code);
            toMain();
            assertNull(code, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void theFifthCountedTapBringsTheRatingDialogOnResumeAndRestartsTheCount() throws Exception {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(AppDriver.app());
        preferences.setValueInPref(SharedPreferenceManager.KEY_COUNT, "4");
        Activity splash = driver.launch(null);
        driver.waitFor(splash::isFinishing);
        // Main is built by hand from the intent the splash started, not through driver.follow(),
        // so the test holds an ActivityController and can pause and resume main later.
        ActivityController<Main_TabActivity> main =
                Robolectric.buildActivity(Main_TabActivity.class, shadowOf(AppDriver.app()).getNextStartedActivity()).setup();
        // At a count of 4 no rating dialog shows yet; the prompt needs 5.
        assertNull(ShadowDialog.getLatestDialog());

        ViewPager tabs = main.get().findViewById(R.id.viewpager);
        RecyclerView trending = ((androidx.fragment.app.FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.rv_wallpaper);
        driver.waitFor(() -> trending.getChildCount() > 0);
        // Tapping the first Trending tile's image is the counted tap, taking KEY_COUNT from "4" to
        // "5".
        trending.getChildAt(0).findViewById(R.id.imv_wallpaper).performClick();
        assertEquals("5", preferences.getValueFromPref(SharedPreferenceManager.KEY_COUNT));

        // The rating check runs on resume: with the count at 5 it shows the RatingDialog and
        // restarts the count at "1".
        main.pause().resume();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        assertEquals("1", preferences.getValueFromPref(SharedPreferenceManager.KEY_COUNT));
    }

    private void toMain() throws Exception {
        Activity splash = driver.launch(null);
        driver.waitFor(splash::isFinishing);
        assertTrue(driver.follow() instanceof Main_TabActivity);
    }
}
