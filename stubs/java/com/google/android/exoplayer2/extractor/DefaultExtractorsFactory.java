// Stand-in for ExoPlayer 2 (old API): the default extractors; MediaPlayer does the demuxing, so nothing here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
