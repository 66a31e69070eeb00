// Stand-in for ExoPlayer 2 (old API): the default data-source factory; MediaPlayer reads the Uri itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
