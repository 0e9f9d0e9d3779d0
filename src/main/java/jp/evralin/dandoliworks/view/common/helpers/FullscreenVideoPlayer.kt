/*
 * Plays a video from a URI string in an ExoPlayer view and lets the user move that same view
 * between its inline frame and a full-screen dialog. All state lives in the companion object, so
 * the player, dialog, flags and listener are shared by every caller. play builds the player,
 * records the video size and first-frame events, creates the dialog and wires the control bar's
 * full-screen button. The button and the dialog's back key then call enterFullscreen and
 * exitFullscreen, which move the view and ask the registered PlayerStateListener for landscape or
 * portrait orientation. play must run before any toggle, because both use the lateinit dialog it
 * creates.
 */
package jp.evralin.dandoliworks.view.common.helpers

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlaybackControlView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import jp.evralin.dandoliworks.R

class FullscreenVideoPlayer {
    /**
     * Callbacks the host implements to apply orientation requests, given as ActivityInfo
     * screen-orientation constants, and to learn when playback has drawn its first frame.
     */
    interface PlayerStateListener {
        fun onOrientationChanged(orientation: Int)

        fun onFirstFrameRendered(firstFrameRendered: Boolean)
    }

    /**
     * フルスクリーン再生を実現するためのシングルトン画面遷移コントローラ
     */
    companion object FullscreenVideoController {
        /**
         * True while the view sits in the dialog; it decides which way the button toggles and
         * whether the back key exits full screen.
         */
        var fullscreen: Boolean = false
        lateinit var fullscreenDialog: Dialog
        var player: SimpleExoPlayer? = null
        /**
         * Set by onRenderedFirstFrame; entering full screen needs it to be true.
         */
        var firstFrameRendered: Boolean = false
        var listener: PlayerStateListener? = null
        /**
         * Both start at -1 until onVideoSizeChanged reports real dimensions, so no landscape
         * request is made before the size is known, since -1 > -1 is false.
         */
        var videoWidth: Int = -1
        var videoHeight: Int = -1

        fun play(context: Context, videoView: SimpleExoPlayerView, src: String, frame: FrameLayout) {
            player = ExoPlayerFactory.newSimpleInstance(context, DefaultTrackSelector())
            videoView.setPlayer(player)

            val userAgent = Util.getUserAgent(context, context.applicationContext.packageName)
            val dataSourceFactory =
                DefaultDataSourceFactory(context, userAgent)
            val uri = Uri.parse(src)
            val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            // 動画サイズと最初のフレーム描画を記録
            player!!.addVideoListener(object : com.google.android.exoplayer2.video.VideoListener {
                override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                    videoHeight = height
                    videoWidth = width
                }

                // The event also goes to any listener registered at that moment; a listener set
                // later can only see the flag.
                override fun onRenderedFirstFrame() {
                    firstFrameRendered = true
                    if (listener != null) {
                        listener!!.onFirstFrameRendered(firstFrameRendered)
                    }
                }
            })

            // The dialog is built before the button is bound, so a click never reaches
            // fullscreenDialog before it is initialised.
            createFullscreenDialog(context, videoView, frame)
            bindFullscreenButton(context, videoView, frame)
            player!!.prepare(videoSource)
            player!!.playWhenReady = true
        }

        /**
         * Frees the player and drops the listener so the host is no longer called back;
         * fullscreen, firstFrameRendered and the video size keep their values.
         */
        fun release() {
            if (player != null) {
                player!!.release()
            }

            if (listener != null) {
                listener = null
            }
        }

        private fun createFullscreenDialog(context: Context, videoView: SimpleExoPlayerView, frame: FrameLayout) {
            fullscreenDialog = FullscreenDialog(videoView, context, frame, context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        }

        /**
         * A view can have only one parent, so it is detached from the inline frame before it is
         * added to the dialog's content at full size.
         */
        private fun enterFullscreen(context: Context, videoView: SimpleExoPlayerView, icon: ImageView) {
            (videoView.parent as ViewGroup).removeView(videoView)
            fullscreenDialog.addContentView(
                videoView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen_exit))
            fullscreen = true
            fullscreenDialog.show()

            // Only video that is wider than tall asks for landscape. For example, 1920x1080
            // triggers the request, while 1080x1920 or a square video sends no request.
            if (videoWidth > videoHeight) {
                if (listener != null) {
                    listener!!.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                }
            }
        }

        private fun exitFullscreen(context: Context, videoView: SimpleExoPlayerView, icon: ImageView, frame: FrameLayout) {
            (videoView.parent as ViewGroup).removeView(videoView)
            frame.addView(videoView)
            fullscreen = false
            // The dismiss listener is attached before dismiss(), so the portrait request fires
            // when the dialog closes.
            fullscreenDialog.setOnDismissListener(
                FullscreenDismissListener
            )
            fullscreenDialog.dismiss()
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen))
        }

        /**
         * Looks up the button and icon inside the player's control layout, so the layout used by
         * videoView must contain these ids.
         */
        private fun bindFullscreenButton(context: Context, videoView: SimpleExoPlayerView, frame: FrameLayout) {
            val playerControlView: PlaybackControlView = videoView.findViewById(R.id.exo_controller)
            val button = playerControlView.findViewById<FrameLayout>(R.id.exo_fullscreen_button)
            val icon = playerControlView.findViewById<ImageView>(R.id.exo_fullscreen_icon)

            button.setOnClickListener(FullscreenButtonClickListener(context, videoView, icon, frame))
        }

        private object FullscreenDismissListener : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                if (listener != null) {
                    listener!!.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
            }
        }

        private class FullscreenButtonClickListener(val context: Context, val videoView: SimpleExoPlayerView, val icon: ImageView, val frame: FrameLayout) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Enters only when the view is not already full screen and a frame has been drawn;
                // every other case runs the exit path.
                if (!fullscreen && firstFrameRendered) {
                    enterFullscreen(context, videoView, icon)
                } else {
                    exitFullscreen(context, videoView, icon, frame)
                }
            }
        }

        /**
         * Keeps the view, its inline frame and a context for drawable lookup, so the back key can
         * restore the inline layout itself.
         */
        private class FullscreenDialog: Dialog {
            val hostContext: Context
            val videoView: SimpleExoPlayerView
            val frame: FrameLayout

            constructor(videoView: SimpleExoPlayerView, hostContext: Context, frame: FrameLayout, context: Context, theme: Int): super(context, theme) {
                this.videoView = videoView
                this.hostContext = hostContext
                this.frame = frame
            }

            override fun onBackPressed() {
                val controlView = videoView.findViewById<PlayerControlView>(R.id.exo_controller)
                val icon = controlView.findViewById<ImageView>(R.id.exo_fullscreen_icon)

                // Moves the view back before the default back handling closes the dialog; when not
                // full screen, only the default handling runs.
                if (fullscreen) {
                    exitFullscreen(hostContext, videoView, icon, frame)
                }

                super.onBackPressed()
            }
        }
    }
}
