/*
 * Runs a live wallpaper engine that loops the app's private file.mp4 on the wallpaper surface. The
 * static helpers reach running engines only through a broadcast limited to this package. A plain
 * broadcast reapplies the stored mute flag, and one with the reload extra restarts playback from
 * the file. Each engine registers its receiver in onCreate and unregisters it in onDestroy. It
 * builds a fresh MediaPlayer when its surface is created or a reload arrives, follows visibility
 * with start and pause, and releases the player when the surface goes.
 */
package com.zenronix.ultra4kwallpaper.Services;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * A live wallpaper playing files/file.mp4 in a loop on the home screen, muted once muteMusic has
 * been called.
 */
public class VideoLiveWallpaper extends WallpaperService {

    private static final String ACTION_CONTROL = "com.zenronix.ultra4kwallpaper.VIDEO_WALLPAPER_CONTROL";
    private static final String EXTRA_RELOAD = "reload";
    private static final String PREFS = "video_live_wallpaper";
    private static final String KEY_MUTE = "mute";

    /**
     * Plays the wallpaper without sound from now on, in the running engine too.
     */
    public static void muteMusic(Context context) {
        // The flag is stored before the broadcast goes out, because the engine reads it from
        // preferences and not from the intent.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_MUTE, true).commit();
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_CONTROL).setPackage(context.getPackageName()));
    }

    /**
     * Opens the system's live wallpaper chooser on this service.
     */
    public static void setToWallPaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoLiveWallpaper.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Makes the running engine play file.mp4 again from the start, after it has been replaced.
     */
    public static void changeWallpaper(Context context) {
        context.sendBroadcast(new Intent(ACTION_CONTROL).setPackage(context.getPackageName()).putExtra(EXTRA_RELOAD, true));
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        MediaPlayer mediaPlayer;
        BroadcastReceiver receiver;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A reload rebuilds the player on the current surface, and any other control
                    // broadcast only rechecks the mute flag.
                    if (intent.getBooleanExtra(EXTRA_RELOAD, false)) {
                        play(getSurfaceHolder());
                    } else {
                        applyVolume();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_CONTROL);
            // From API 33 a runtime receiver must state whether it is exported, and this one takes
            // broadcasts only from the app itself.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            play(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // No player exists before the first surface is created or after the surface has been
            // destroyed.
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player is released before the surface it renders to goes away.
            release();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            release();
            // Each engine registered its own receiver in onCreate, so it unregisters that receiver
            // here.
            unregisterReceiver(receiver);
            super.onDestroy();
        }

        void play(SurfaceHolder holder) {
            // Any previous player is released first, so a reload or a new surface never leaves two
            // players running.
            release();
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(new File(getFilesDir(), "file.mp4").getAbsolutePath());
                mediaPlayer.setLooping(true);
                // Volume is applied before prepare so a muted wallpaper starts silent. Without the
                // flag the player keeps its default volume.
                applyVolume();
                // prepare blocks until the file is ready. A missing or unreadable file ends up
                // logged in the catch.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("VideoLiveWallpaper", "Cannot play file.mp4", e);
            }
        }

        void applyVolume() {
            // The flag can only turn sound off here, so a player regains sound only when it is
            // rebuilt while the flag is false.
            if (mediaPlayer != null && getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_MUTE, false)) {
                mediaPlayer.setVolume(0f, 0f);
            }
        }

        void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
