// Stand-in for ExoPlayer 2 (old API): bandwidth estimation (not used: MediaPlayer picks its own tracks).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
