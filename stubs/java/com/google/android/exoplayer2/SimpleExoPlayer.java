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

import java.io.IOException;

public class SimpleExoPlayer {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private float volume = 1f;
    private SurfaceHolder surfaceHolder;
    private VideoListener videoListener;

    SimpleExoPlayer(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Drops what was playing and starts preparing the source's Uri. */
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        boolean looping = false;
        MediaSource source = mediaSource;
        while (source instanceof LoopingMediaSource) {
            looping = true;
            source = ((LoopingMediaSource) source).getChildSource();
        }
        Uri uri = source instanceof ExtractorMediaSource ? ((ExtractorMediaSource) source).getUri() : null;
        if (uri == null) {
            Log.e(TAG, "Nothing to play: " + mediaSource);
            return;
        }

        final Uri playing = uri;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(context, uri);
            }
            player.setLooping(looping);
            player.setVolume(volume, volume);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    if (playWhenReady) {
                        mp.start();
                    }
                }
            });
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (mp == mediaPlayer && videoListener != null && width > 0 && height > 0) {
                        videoListener.onVideoSizeChanged(width, height, 0, 1f);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "Playback error " + what + "/" + extra + " for " + playing);
                    return true;
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play " + uri + ": " + e);
            releaseMediaPlayer();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        MediaPlayer player = mediaPlayer;
        if (player == null || !prepared) {
            return;
        }
        try {
            if (playWhenReady && !player.isPlaying()) {
                player.start();
            } else if (!playWhenReady && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "setPlayWhenReady: " + e);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** True while the MediaPlayer is actually playing. */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Volume from 0 (silent) to 1, kept for later sources too. */
    public void setVolume(float volume) {
        this.volume = volume;
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                player.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                Log.e(TAG, "setVolume: " + e);
            }
        }
    }

    public float getVolume() {
        return volume;
    }

    /** Stops playback; prepare() must be called again to play. */
    public void stop() {
        releaseMediaPlayer();
    }

    public void release() {
        releaseMediaPlayer();
        surfaceHolder = null;
        videoListener = null;
    }

    /** Where video is drawn: a holder whose surface exists, or null to draw nowhere. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (IllegalStateException | IllegalArgumentException e) {
                Log.e(TAG, "setVideoSurfaceHolder: " + e);
            }
        }
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    private void releaseMediaPlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "release: " + e);
            }
        }
    }

    /** Told the size of the video once the MediaPlayer knows it. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }
}
