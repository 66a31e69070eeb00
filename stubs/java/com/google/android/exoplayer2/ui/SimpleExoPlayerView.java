// Stand-in for ExoPlayer 2's SimpleExoPlayerView (old API): a FrameLayout holding a SurfaceView, on
// which the attached player's MediaPlayer draws, fitted to the video's aspect ratio. No controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private boolean surfaceReady;
    private int videoWidth;
    private int videoHeight;

    private final SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            videoWidth = Math.round(width * pixelWidthHeightRatio);
            videoHeight = height;
            requestLayout();
        }
    };

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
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

    /** Shows this player's video here (and detaches the previous player from this view). */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.setVideoListener(null);
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        videoWidth = 0;
        videoHeight = 0;
        if (player != null) {
            player.setVideoListener(videoListener);
            if (surfaceReady) {
                player.setVideoSurfaceHolder(surfaceView.getHolder());
            }
        }
        requestLayout();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int availW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (videoWidth <= 0 || videoHeight <= 0 || availW <= 0 || availH <= 0) {
            return;
        }
        int w = availW;
        int h = availH;
        if ((long) videoWidth * availH > (long) availW * videoHeight) {
            h = Math.max(1, Math.round((float) availW * videoHeight / videoWidth));
        } else {
            w = Math.max(1, Math.round((float) availH * videoWidth / videoHeight));
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
}
