/*
 * Relays trim bar callbacks to the activity's view model: range edits are applied on the UI
 * thread, and frame updates seek ExoPlayer and refresh playback speed.
 */
package com.motorola.camera.superslowmotion

import com.motorola.camera.cinemagraph.TrimSeekBar

class TimelineCallbacks(private val activity: SuperSlowMotionActivity) :
    TrimSeekBar.OnTimelineEditCallback,
    TrimSeekBar.OnFrameUpdateCallback {

    override fun onTimelineEdited(start: Int, end: Int) {
        activity.runOnUiThread {
            activity.viewModel.setTrimRange(intArrayOf(start, end))
        }
    }

    override fun onFrameUpdate(frame: Int, seekValue: Boolean) {

        with(activity.viewModel.superSlowMotionController) {
            // Ignored until data loads; with frame 10 and ratio 33, the player seeks to 330.
            if (!dataLoaded) return

            exoPlayer.seekTo(
                frame.toLong() * frameRateRatio
            )

            updatePlaybackSpeed(frame.toLong())
            schedulePlaybackSpeedChangeMessages()
        }
    }
}
