/*
 * Checks the splash screen against the check_user.php settings that driver.server.settings()
 * exposes as a Properties object, which a test edits before launching. On the normal path, the
 * splash shows its version text and finishes, main opens, and three settings are stored in
 * SharedPreferenceManager. A maintenance flag or a forced update shows a dialog and keeps the
 * splash open. Having no active network, or a stopped server, both end in a SweetAlertDialog
 * titled "No internet Connection". setUp gives each test a fresh AppDriver, and with it fresh
 * server settings.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Splash;
import com.zenronix.ultra4kwallpaper.Activity.Main_TabActivity;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Job 1: the start, with the remote settings of check_user.php. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @Test
    public void launcherShowsTheSplashThenStoresSettingsAndOpensMain() throws Exception {
        Activity splash = driver.launch(null);
        assertTrue(splash instanceof Activity_Splash);
        assertEquals("V.5.1.20", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // Finishing of the splash is the signal that the settings answer was handled; follow() is
        // only asked for the next screen after that.
        driver.waitFor(() -> splash.isFinishing());
        assertTrue(driver.follow() instanceof Main_TabActivity);
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(splash);
        // "0" and "20" are the server's default values; "20" is also the version code that
        // UpdateAndRateTest treats as the same version, so no update dialog interrupts this path.
        assertEquals("0", preferences.getValueFromPref(SharedPreferenceManager.KEY_UNDER_MAINTENANCE));
        assertEquals("20", preferences.getValueFromPref(SharedPreferenceManager.KEY_VERSION_CODE));
        assertEquals(driver.server.settings().getProperty("share_text"), preferences.getValueFromPref(SharedPreferenceManager.KEY_SHARE_TEXT));
    }

    @Test
    public void maintenanceAndForceUpdateKeepTheUserOnTheSplash() throws Exception {
        driver.server.settings().setProperty("under_maintenance", "1");
        Activity splash = driver.launch(null);
        driver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Our Application Under Maintenance So Please Try Again Later.", dialogText(R.id.tv_update_message));
        assertTrue(!splash.isFinishing());
        // Apply on the maintenance dialog is what finishes the splash; the assertion before it
        // shows the dialog alone does not.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_apply).performClick();
        assertTrue(splash.isFinishing());

        // Resetting ShadowDialog clears the remembered maintenance dialog, otherwise the wait
        // below would be met at once by the old dialog instead of the second launch's.
        ShadowDialog.reset();
        driver.server.settings().setProperty("under_maintenance", "0");
        driver.server.settings().setProperty("needToForceUpdate", "1");
        splash = driver.launch(null);
        driver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(driver.server.settings().getProperty("version_update_msg"), dialogText(R.id.tv_update_message));
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void withoutNetworkTheSplashSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network set to null, the dialog is read right after launch with no wait,
        // so the splash must decide and show it during launch itself.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.launch(null);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet Connection", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void withTheServerDownTheSplashSaysSo() throws Exception {
        // Here the network is present but the request fails, so the same dialog title appears only
        // after the failed call, hence the wait.
        driver.server.stop();
        driver.launch(null);
        driver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet Connection", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
