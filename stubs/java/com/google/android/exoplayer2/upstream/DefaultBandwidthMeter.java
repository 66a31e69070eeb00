// Stand-in for ExoPlayer 2 (old API): the default bandwidth meter (not used: MediaPlayer picks its own tracks).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
