// Stand-in for ExoPlayer 2's SimpleExoPlayerView (old API): a FrameLayout holding a SurfaceView, on
// which the attached player's MediaPlayer draws. No controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The player gets this view's surface holder only while the surface exists, and null otherwise;
 * setPlayer leaves any earlier player still holding the holder.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private boolean surfaceReady;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    /** Shows this player's video here. */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        player.setVideoSurfaceHolder(surfaceReady ? surfaceView.getHolder() : null);
    }
}
