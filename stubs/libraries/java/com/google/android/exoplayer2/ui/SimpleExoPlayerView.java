// STAND-IN for ExoPlayer's old com.google.android.exoplayer2.ui.SimpleExoPlayerView, which
// ExoPlayer 2.14.2 no longer has (not the real code): the same view under its 2.14.2 name,
// PlayerView (setPlayer, the controller with id exo_controller, ...). Only the constructors.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleExoPlayerView extends PlayerView {
    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
