// Stand-in for ExoPlayer 2 (old API): what ExoPlayerFactory takes to choose tracks (not used by MediaPlayer).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
