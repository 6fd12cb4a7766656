/*
 * Construction reads the video resource id, and init installs a surface listener. When the surface
 * appears, the listener builds a resource URI, sets a one-shot completion callback, and prepares
 * and starts the player on a background pool. A touch toggles playback only after that preparation
 * future has finished.
 */
package com.motorola.camera.arch.view.custom

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import com.motorola.camera3.R
import java.util.concurrent.CompletableFuture

/**
 * Plays the raw video named by the animation_src attribute on a TextureView. The owner may hand
 * in the MediaPlayer (the CLI launch effect does); otherwise init creates one. Preparing runs off
 * the UI thread in prepareStartFuture, which the owners cancel when they release the player.
 * A tap pauses or resumes the playback.
 */
class AnimationPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs) {

    /**
     * A player assigned before init is kept and used; otherwise init creates one.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null

    /**
     * Starts already completed, so a touch before the surface exists passes the isDone check. Each
     * time the surface becomes available, this future is replaced.
     */
    @JvmField
    var prepareStartFuture: CompletableFuture<Void> = CompletableFuture.completedFuture(null)

    @JvmField
    var mVideoWidth = 0

    @JvmField
    var mVideoHeight = 0

    private val mAnimationRes: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AnimationPlayerView)
        try {
            // 0 when the attribute is absent; playback is then skipped with a warning.
            mAnimationRes = a.getResourceId(R.styleable.AnimationPlayerView_animation_src, 0)
        } finally {
            a.recycle()
        }
    }

    /**
     * Starts the video as soon as the surface is there. onPlaybackEnd runs once, when the video
     * has played through; by then mVideoWidth and mVideoHeight hold the video size.
     */
    fun init(onPlaybackEnd: () -> Unit) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
        surfaceTextureListener = object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                // The owner may have cleared the player before the surface arrived; then nothing
                // plays.
                val player = mediaPlayer ?: return
                if (mAnimationRes == 0) {
                    Log.w(TAG, "no animation_src set, nothing to play")
                    return
                }
                val uri = Uri.parse("android.resource://" + context.packageName + "/" + mAnimationRes)
                val surface = Surface(surfaceTexture)
                // The listener removes itself first, so onPlaybackEnd runs at most once, even if a
                // later tap restarts playback.
                player.setOnCompletionListener {
                    player.setOnCompletionListener(null)
                    onPlaybackEnd()
                }
                // runAsync uses the common ForkJoinPool. prepare blocks, so it is kept off the UI
                // thread.
                prepareStartFuture = CompletableFuture.runAsync {
                    try {
                        player.setDataSource(context, uri)
                        player.setSurface(surface)
                        player.prepare()
                        // Read after prepare and before start, so the size is set before playback
                        // can end.
                        mVideoWidth = player.videoWidth
                        mVideoHeight = player.videoHeight
                        player.start()
                    } catch (e: Exception) {
                        // The owner may have released the player while it was being prepared.
                        Log.w(TAG, "animation could not start", e)
                    }
                }
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the finger lift toggles playback; down and move events are consumed without effect.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val player = mediaPlayer
            // isDone is also true when preparation failed (the error is caught inside) or the
            // future was cancelled. The catch below absorbs the resulting state errors.
            if (player != null && prepareStartFuture.isDone) {
                try {
                    if (player.isPlaying) player.pause() else player.start()
                } catch (e: IllegalStateException) {
                    Log.w(TAG, "player not ready", e)
                }
            }
            // Keeps click listeners and accessibility clicks working, since this method consumes
            // the touch.
            performClick()
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the later
        // ACTION_UP.
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    companion object {
        private const val TAG = "AnimationPlayerView"
    }
}
