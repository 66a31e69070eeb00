/*
 * Checks that the app's Firebase messaging service is the one registered for MESSAGING_EVENT. A
 * data-only message must post nothing. A message carrying a title, body and image must post one
 * big-picture notification. Tapping it opens the splash screen with the image URL, which finishes
 * and hands the URL on to the wallpaper detail screen.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Splash;
import com.zenronix.ultra4kwallpaper.Activity.Activity_Wallpaper_Detail;
import com.zenronix.ultra4kwallpaper.Services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a push message becomes a picture notification that opens the wallpaper's detail. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static final String IMAGE = "https://wallpapers.example/Imgs/Nature/nature_2.jpg";

    @Test
    public void aNotificationWithAPictureOpensThatWallpaper() throws Exception {
        AppDriver driver = new AppDriver();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(AppDriver.app().getPackageName());
        // Resolving the event intent against the package manager proves the manifest registers
        // this service.
        assertEquals(MyFirebaseMessagingService.class.getName(),
                AppDriver.app().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // A message with only "from" has no notification payload, so nothing must be posted.
        service.onMessageReceived(new RemoteMessage(data));
        driver.settle(500);
        assertEquals(0, shadowOf(notifications).size());

        // gcm.n.e set to 1 marks a notification message in Firebase's payload keys. gcm.n.image
        // carries the picture URL.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New wallpaper");
        data.putString("gcm.n.body", "A new nature wallpaper");
        data.putString("gcm.n.image", IMAGE);
        service.onMessageReceived(new RemoteMessage(data));
        // The post may come later than onMessageReceived, so the test waits for it rather than
        // asserting at once.
        driver.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("New wallpaper", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new nature wallpaper", posted.extras.getString(Notification.EXTRA_TEXT));
        // A set EXTRA_PICTURE shows the image was loaded into the notification.
        assertNotNull(posted.extras.getParcelable(Notification.EXTRA_PICTURE));

        // getSavedIntent exposes the Intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Activity_Splash.class.getName(), tap.getComponent().getClassName());
        assertEquals(IMAGE, tap.getStringExtra("full_image_url"));
        Activity splash = driver.start(tap);
        // The splash screen finishes itself before handing on, so following after it yields the
        // detail screen.
        driver.waitFor(splash::isFinishing);
        Activity detail = driver.follow();
        assertTrue(detail instanceof Activity_Wallpaper_Detail);
        assertEquals(IMAGE, detail.getIntent().getStringExtra("full_image_url"));
    }
}
