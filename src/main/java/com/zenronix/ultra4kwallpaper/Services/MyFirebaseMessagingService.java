/*
 * Receives push messages and turns each one that carries a notification payload into a system
 * notification. onMessageReceived passes the title, body and image URL to an AsyncTask that
 * downloads the image off the main thread; onPostExecute hands the bitmap, or null on failure, to
 * showNotification. That method posts a big-picture notification when an image arrived and a plain
 * one otherwise, and both open Activity_Splash when tapped.
 */
package com.zenronix.ultra4kwallpaper.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Splash;
import com.zenronix.ultra4kwallpaper.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String FCM_PARAM = "picture";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only logs; the token is not stored or sent anywhere here.
        Log.e("", "New token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part and are dropped here.
        if (notification == null) {
            return;
        }
        // Concatenating with an empty string turns a null title, body or image URL into the text
        // null; with no image the URL "null" has no protocol, so new URL throws, the download
        // returns null and the plain notification is shown.
        new generatePictureStyleNotification(this, "" + notification.getTitle(), "" + notification.getBody(),
                "" + notification.getImageUrl()).execute();
    }

    public void showNotification(String title, String message, String imageUrl, Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; both builders below name channel id
        // 123 on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("123", "4k HD Wallpaper", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("4k HD Wallpaper");
            notificationManager.createNotificationChannel(channel);
        }
        // Only this branch puts the image URL into the tap intent, as full_image_url.
        if (bitmap != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "123")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setAutoCancel(true);
            Intent intent = new Intent(getApplicationContext(), Activity_Splash.class);
            intent.putExtra("full_image_url", imageUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with the newest URL.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Notification id 0 is used for every message, so each new notification replaces the
            // one before it.
            notificationManager.notify(0, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "123")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
            Intent intent = new Intent(getApplicationContext(), Activity_Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(0, builder.build());
        }
    }

    // downloads the notification image in the background, then shows the notification
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title;
        private String message;
        private String imageUrl;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl) {
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Reads the imageUrl field, not params; the connection is wrapped by Firebase
                // Performance so the request is measured.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(imageUrl).openConnection());
                connection.setDoInput(true);
                connection.connect();
                try {
                    // decodeStream returns null for data it cannot decode; the connection is
                    // closed after decoding even if reading throws.
                    return BitmapFactory.decodeStream(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A malformed URL or a network error ends up here, so the notification falls back to
            // text only.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            showNotification(title, message, imageUrl, result);
        }
    }
}
