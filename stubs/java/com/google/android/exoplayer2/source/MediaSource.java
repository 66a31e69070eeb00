// Stand-in for ExoPlayer 2 (old API, played through android.media.MediaPlayer): a source of media.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
