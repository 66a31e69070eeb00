/*
 * Clicks every drawer entry of the main screen in one test, each through open(), which settles and
 * follows to whatever activity the click started. Entries that leave the app, share and more apps,
 * are read back with driver.nextOutside() as the intents sent out. The rate entry shows a rating
 * dialog over the main screen; the test fills it in and checks the logged event, the toast and
 * that the dialog closed. The remaining entries are checked only by the type of screen they open.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.zenronix.ultra4kwallpaper.Activity.Activity_App_Info;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Auto_Wallpaper_Changer;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Double_Wallpapers;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Main_Fav;
import com.zenronix.ultra4kwallpaper.Activity.Activity_My_Download;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Privacy_Policy;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Search;
import com.zenronix.ultra4kwallpaper.Activity.App_Intro;
import com.zenronix.ultra4kwallpaper.Activity.Main_TabActivity;
import com.zenronix.ultra4kwallpaper.Edge.Edge_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the drawer items of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    AppDriver driver;
    Activity main;

    @Test
    public void everyDrawerItemDoesItsJob() throws Exception {
        driver = new AppDriver();
        main = driver.openMain();
        assertTrue(main instanceof Main_TabActivity);

        Activity about = open(R.id.ll_about_us);
        assertTrue(about instanceof Activity_App_Info);
        // The version text is compared exactly.
        assertEquals("V.5.1.20", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        Activity privacy = open(R.id.ll_privacy);
        assertTrue(privacy instanceof Activity_Privacy_Policy);
        WebView page = privacy.findViewById(R.id.web_privacy_policy);
        // The shadow WebView records the last URL the page was told to load.
        assertEquals("https://policy-site.example/home", shadowOf(page).getLastLoadedUrl());

        open(R.id.ll_share);
        Intent chooser = driver.nextOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get Free HD Wallpapers through this app."));

        open(R.id.ll_more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", driver.nextOutside().getDataString());

        open(R.id.ll_rate_us);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        ((RatingBar) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("More cities please");
        rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        driver.settle(200);
        // The log tag includes the trailing colon and space, and the message must match in full.
        assertTrue(ShadowLog.getLogsForTag("flurry_event : ").stream()
                .anyMatch(log -> log.msg.equals("FLURRY lbl:user_feedback key:feedback Value:More cities please")));
        assertEquals("Thanks For Feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(!rating.isShowing());

        assertTrue(open(R.id.ll_search) instanceof Activity_Search);
        assertTrue(open(R.id.ll_double_wallpaper) instanceof Activity_Double_Wallpapers);
        assertTrue(open(R.id.ll_my_download) instanceof Activity_My_Download);
        assertTrue(open(R.id.ll_app_tour) instanceof App_Intro);
        assertTrue(open(R.id.ll_auto_changer) instanceof Activity_Auto_Wallpaper_Changer);
        assertTrue(open(R.id.ll_my_fav) instanceof Activity_Main_Fav);
        assertTrue(open(R.id.ll_edge) instanceof Edge_MainActivity);
    }

    /** Clicks the main screen's view and opens what the app starts. */
    private Activity open(int id) throws Exception {
        // The 300 ms settle lets the click's work run, so follow finds the activity it started.
        main.findViewById(id).performClick();
        driver.settle(300);
        return driver.follow();
    }
}
