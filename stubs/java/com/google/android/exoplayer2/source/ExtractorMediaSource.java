// Stand-in for ExoPlayer 2 (old API, played through android.media.MediaPlayer): media read from one Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    /** The data source factory, extractors, handler and listener are not used by the stand-in. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
    }

    /** Stand-in accessor: the Uri the player hands to MediaPlayer. */
    public Uri getUri() {
        return uri;
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
