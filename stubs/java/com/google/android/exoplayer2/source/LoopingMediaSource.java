// Stand-in for ExoPlayer 2 (old API, played through android.media.MediaPlayer): plays its child source in an endless loop.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    /** Stand-in accessor: the source that is looped. */
    public MediaSource getChildSource() {
        return childSource;
    }
}
