// Stand-in for ExoPlayer 2 (old API): container extractors; MediaPlayer does the demuxing, so nothing here.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
