// Stand-in for ExoPlayer 2 (old API): the default track selector (not used: MediaPlayer picks its own tracks).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
