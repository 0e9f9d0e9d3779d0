// STAND-IN for ExoPlayer's old com.google.android.exoplayer2.ui.PlaybackControlView, which
// ExoPlayer 2.14.2 no longer has (not the real code): a Kotlin type alias of its 2.14.2 name,
// PlayerControlView. An alias (not a subclass) because the app looks up the one controller view
// (id exo_controller) both as PlaybackControlView and as PlayerControlView, and PlayerView builds
// that view as a PlayerControlView. Kotlin callers only (the app names it only in Kotlin).
package com.google.android.exoplayer2.ui

typealias PlaybackControlView = PlayerControlView
