// Stand-in for ExoPlayer 2 (old API): data sources; MediaPlayer reads the Uri itself, so nothing here.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
