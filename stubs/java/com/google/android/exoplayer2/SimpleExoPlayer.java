// Stand-in for ExoPlayer 2's SimpleExoPlayer (old API): hands playback to android.media.MediaPlayer.
// prepare() plays the Uri of the given source (looping when it is a LoopingMediaSource); errors are
// logged, never thrown, as ExoPlayer reports them through listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private float volume = 1f;
    private SurfaceHolder surfaceHolder;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Drops what was playing and starts preparing the source's Uri. */
    public void prepare(MediaSource mediaSource) {
        release();
        boolean looping = mediaSource instanceof LoopingMediaSource;
        MediaSource source = looping ? ((LoopingMediaSource) mediaSource).getChildSource() : mediaSource;
        Uri uri = ((ExtractorMediaSource) source).getUri();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
            player.setLooping(looping);
            player.setVolume(volume, volume);
            player.setDisplay(surfaceHolder);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (playWhenReady) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + uri + ": " + e);
            release();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    /** Volume from 0 (silent) to 1, kept for later sources too. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Where video is drawn: a holder whose surface exists, or null to draw nowhere. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
