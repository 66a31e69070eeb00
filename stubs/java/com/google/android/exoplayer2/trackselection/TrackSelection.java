// Stand-in for ExoPlayer 2 (old API): track selection (not used: MediaPlayer picks its own tracks).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
