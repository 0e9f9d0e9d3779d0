// STAND-IN for ExoPlayer's old com.google.android.exoplayer2.source.ExtractorMediaSource, which
// ExoPlayer 2.14.2 no longer has (not the real code). Only its Factory, as the app calls it,
// handing on to 2.14.2's ProgressiveMediaSource (the same progressive download and extractors).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {
    private ExtractorMediaSource() {
    }

    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(uri);
        }
    }
}
