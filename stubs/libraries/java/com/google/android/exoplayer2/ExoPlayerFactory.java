// STAND-IN for ExoPlayer's old com.google.android.exoplayer2.ExoPlayerFactory, which ExoPlayer
// 2.14.2 no longer has (not the real code): newSimpleInstance hands on to 2.14.2's
// SimpleExoPlayer.Builder. Only the member the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }
}
