/*
 * Plays a high-frame-rate recording so that only a chosen window appears in slow motion, by
 * switching player speed between frameRateRatio (real time) and 1.0 (slowed). Positions held here,
 * such as superSlowMotionRange, trimRange and the view model's frames, are in recording-time
 * milliseconds; multiplying by frameRateRatio turns them into player positions. A tracking
 * renderer, given a PlaybackListener shared with this controller, reports each rendered position
 * to the view model and seeks back to the trim start once playback passes the trim end. When the
 * player first finishes loading, onIsLoadingChanged sets the default ranges, and from then on
 * speed changes come from scheduled player messages or from seek events.
 */
package com.motorola.camera.superslowmotion

import android.content.Context
import android.os.Handler
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Timeline
import androidx.media3.common.Player
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.motorola.camera.CameraApp
import com.motorola.camera.mcf.McfStandAloneSubjectMotion
import com.motorola.camera3.R

/**
 * Based on ExoPlayer, this class manipulates the recorded video so that it starts at normal
 * and only slows down within the determined range. The controller also will reset the video
 * to start at normal speed after reaching its end.
 */
class SuperSlowMotionController
constructor(
    val data: SuperSlowMotionData,
    val defaultDuration: Int,
    val listener: ExoPlayerControllerListener?,
    context: Context) : Player.Listener {

    // Integer ratio of source frame rate to 30; for example, a 240 fps source gives 8, so the file
    // runs 8 times longer than the recorded moment.
    val frameRateRatio = data.sourceVideoFrameRate / 30
    // Applies the playback speed carried by a scheduled player message
    private val handler = PlayerMessage.Target { _, payload -> setPlaybackSpeed(payload as Float) }
    internal val slowMotionProgressFactor =
        context.resources.getInteger(R.integer.super_slow_motion_progress_factor)

    // Assigned in init, after the renderer factory and its PlaybackListener exist.
    val exoPlayer: ExoPlayer

    // Pending speed-change messages, kept so they can be cancelled when the range is scheduled
    // again.
    private val messages = ArrayList<PlayerMessage>()
    // Guards onIsLoadingChanged so the default ranges are set once, on the first end of loading.
    internal var dataLoaded = false

    var superSlowMotionProcess: SuperSlowMotionProcess? = null
    // Slow-motion window as {start, end} in recording milliseconds; {0, 1} until loading finishes.
    var superSlowMotionRange = intArrayOf(0, 1)
    // Kept part of the video as {start, end} in recording milliseconds; loading sets it to the
    // full recordingDuration.
    var trimRange = intArrayOf(0, 1)
    // Insertion-ordered and free of duplicates, so each kind of edit is reported once, in the
    // order first made.
    val editActions = LinkedHashSet<UserEdit>()

    // Player duration divided by frameRateRatio; for example, 16000 ms of file at ratio 8 gives
    // 2000 ms of recording.
    val recordingDuration: Long
        get() { return exoPlayer.duration / frameRateRatio }

    // Declares no members; the listener is cast to SuperSlowMotionViewModel wherever it is used.
    interface ExoPlayerControllerListener

    enum class UserEdit {
        HANDLE,
        CARETS,
        PLAY,
    }

    enum class UserAction { SKIP, CANCEL, SAVE, FAILED }

    /**
     * Renderers factory that also adds a renderer tracking the playback position.
     */
    class ControllerRendererFactory(context: Context, val listener: PlaybackListener)
        : DefaultRenderersFactory(context) {

        /**
         * Replaces the default miscellaneous renderers with one position-tracking renderer that
         * shares the factory's PlaybackListener.
         */
        override fun buildMiscellaneousRenderers(
            context: Context,
            extensionRendererHandler: Handler,
            extensionRendererMode: Int,
            out: ArrayList<Renderer>
        ) {
            out.add(PlaybackRenderer(this))
        }

        /**
         * Reports no supported formats and consumes no samples; ExoPlayer calls render on each
         * playback loop, which gives this class a steady feed of the current position.
         */
        class PlaybackRenderer(val factory: ControllerRendererFactory) : Renderer, RendererCapabilities {
            /**
             * 0, 1 and 2 stand for disabled, enabled and started; the checkState calls reject any
             * other order of transitions.
             */
            private var state = 0
            private var stream: SampleStream? = null
            private var streamIsFinal = false

            override fun getCapabilities(): RendererCapabilities {
                return this
            }

            override fun supportsFormat(format: Format): Int {
                return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE)
            }

            override fun supportsMixedMimeTypeAdaptation(): Int {
                return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
            }

            override fun replaceStream(
                formats: Array<out Format>,
                stream: SampleStream,
                startPositionUs: Long,
                offsetUs: Long,
                mediaPeriodId: MediaSource.MediaPeriodId
            ) {
                Preconditions.checkState(!streamIsFinal)
                this.stream = stream

                // Every new stream brings a new renderer offset, which is stored so render can
                // take it away from the renderer-time position.
                with (factory.listener) {
                    val controller = this.controller
                    val startTime = controller.trimRange[0].toLong()
                    // When the trim start is above 0, one reset is posted per new stream to seek
                    // there; the flag stops repeated posts until render sees an in-range position.
                    if (startTime > 0 && !reset) {
                        // Reset is necessary when video is trimmed from beginning
                        reset = true
                        CameraApp.sInstance.postRunnable { controller.resetVideoPosition() }
                    }

                    offset = offsetUs
                }
            }

            override fun resetPosition(positionUs: Long) {
                streamIsFinal = false
            }

            override fun reset() {
                Preconditions.checkState(state == 0)
            }

            override fun getStream(): SampleStream? {
                return stream
            }

            override fun start() {
                Preconditions.checkState(state == 1)
                state = 2
            }

            override fun stop() {
                Preconditions.checkState(state == 2)
                state = 1
            }

            override fun getState(): Int {
                return state
            }

            override fun handleMessage(what: Int, obj: Any?) {}

            /**
             * positionUs includes the renderer offset; for example, with a 1,000,000 µs offset, a
             * positionUs of 9,000,000 is 8000 ms of media, which at ratio 8 is recording position
             * 1000.
             */
            override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
                with (factory.listener) {
                    val currentFrameMs = (positionUs - offset) / 1000
                    val controller = this.controller
                    val currentFrame = currentFrameMs / controller.frameRateRatio

                    // Strictly greater, so the position equal to the trim end is still shown
                    // before looping back.
                    if (currentFrame > controller.trimRange[1]) {
                        // Reset is necessary when video is trimmed from the end
                        if (!reset) {
                            reset = true
                            CameraApp.sInstance.postRunnable { controller.resetVideoPosition() }
                        }
                    } else {
                        if (controller.listener != null) {
                            val viewModel = controller.listener as SuperSlowMotionViewModel
                            // Clamped to the range 0 through the view model's duration, with a
                            // null duration treated as 0, so the progress never leaves the
                            // timeline.
                            var value = currentFrame.toInt().coerceAtLeast(0)
                            val duration = viewModel.duration.value
                            if (value > duration ?: 0) {
                                value = duration ?: 0
                            }
                            viewModel.currentFrame.postValue(value)
                        }

                        // Cleared only once an in-range position is rendered, so a later pass over
                        // the trim end can post a new reset.
                        reset = false
                    }
                }
            }

            override fun setCurrentStreamFinal() {
                streamIsFinal = true
            }

            override fun isCurrentStreamFinal(): Boolean {
                return streamIsFinal
            }

            /**
             * Nothing is ever read, so this renderer reports itself as already at the end of its
             * stream and never holds the player back.
             */
            override fun getReadingPositionUs(): Long {
                return C.TIME_END_OF_SOURCE
            }

            override fun hasReadStreamToEnd(): Boolean {
                return true
            }

            /**
             * Always ready and ended, so this renderer never delays buffering or the end of
             * playback.
             */
            override fun isReady(): Boolean {
                return true
            }

            override fun isEnded(): Boolean {
                return true
            }

            override fun maybeThrowStreamError() {}

            /**
             * Goes from disabled to enabled, then records the stream and offset through
             * replaceStream, including the trim-start reset.
             */
            override fun enable(
                configuration: RendererConfiguration,
                formats: Array<out Format>,
                stream: SampleStream,
                positionUs: Long,
                joining: Boolean,
                mayRenderStartOfStream: Boolean,
                startPositionUs: Long,
                offsetUs: Long,
                mediaPeriodId: MediaSource.MediaPeriodId
            ) {
                Preconditions.checkState(state == 0)
                state = 1
                replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId)
            }

            override fun disable() {
                // May only be disabled from the enabled state, so stop must come before disable.
                Preconditions.checkState(state == 1)
                state = 0
                stream = null
                streamIsFinal = false
            }

            override fun getName(): String {
                return "Playback listener renderer"
            }

            override fun getTrackType(): Int {
                return C.TRACK_TYPE_NONE
            }

            override fun init(index: Int, playerId: PlayerId, clock: Clock) {}

            // Positions are read off the renderer clock alone, so the timeline is not needed.
            override fun setTimeline(timeline: Timeline) {}

            /**
             * Supplies no media clock, so playback timing comes from the player's other clock
             * source.
             */
            override fun getMediaClock(): MediaClock? {
                return null
            }
        }
    }

    /**
     * Playback state shared with the position-tracking renderer.
     */
    class PlaybackListener(val controller: SuperSlowMotionController) {
        var offset = 0L // the player will recalibrate its starting offset at every media item change
        /**
         * Set when a seek back to the trim start has been posted, so the renderer posts it only
         * once.
         */
        var reset = false
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        // Runs on the first time loading stops, when the player duration is known.
        if (!isLoading && !dataLoaded) {
            val duration = recordingDuration

            var scaledDefaultDuration = defaultDuration
            // The default window must fit three times into the recording; for example, a duration
            // of 2400 with a default of 1000 gives 2400 < 3000, so a window of 800 is used.
            if (duration < 3 * scaledDefaultDuration) {
                // default duration won't fit well to video duration
                // so we will scale it accordingly
                scaledDefaultDuration = duration.toInt() / 3
            }

            val suggestedWindow =
                McfStandAloneSubjectMotion.getSuggestedWindow(scaledDefaultDuration,
                    duration)

            // Set the default starting and ending points of slow motion
            superSlowMotionRange = intArrayOf(suggestedWindow.first, suggestedWindow.second)

            // Set the default starting and ending points of the trimmed video
            trimRange = intArrayOf(0, recordingDuration.toInt())

            // Inform the listener that the controller has data loaded to complete initialization
            listener?.run {
                val viewModel = (listener as SuperSlowMotionViewModel)
                if (viewModel.processingStatus.value == ProcessingStatus.INITIALIZING) {
                    val controller = viewModel.superSlowMotionController
                    val dur = controller.recordingDuration.toInt()
                    viewModel.duration.value = dur
                    // The minimum range is capped at the recording length, so a 500 ms recording
                    // with a default minimum of 1000 gets 500.
                    viewModel.minRange.value = if (viewModel.defaultMinRange > dur) {
                        dur
                    } else {
                        viewModel.defaultMinRange
                    }
                    viewModel.selectedRange.value = controller.superSlowMotionRange
                    // Seeks to the trim start and sets the matching speed before the status
                    // switches to IDLE.
                    controller.resetVideoPosition()
                    viewModel.processingStatus.value = ProcessingStatus.IDLE
                }
            }
            // Set even when the listener is null or not initializing, so this setup never runs
            // twice.
            dataLoaded = true
        }
    }

    // Scheduled messages only fire when playback crosses their positions, so after a seek the
    // speed is worked out again from where playback landed.
    override fun onPositionDiscontinuity(reason: Int) {
        // After a seek
        if (reason == Player.DISCONTINUITY_REASON_SEEK
            || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT
        ) {
            updatePlaybackSpeed(exoPlayer.contentPosition  / frameRateRatio)
        }
    }

    init {
        val playbackListener = PlaybackListener(this)
        val rendererFactory = ControllerRendererFactory(context, playbackListener)

        // The custom factory adds the tracking renderer alongside the default renderers.
        exoPlayer = ExoPlayer.Builder(context, rendererFactory).build()

        // Setup initial playback parameters
        exoPlayer.playWhenReady = false
        // Loops the single item, so playback restarts by itself; the scheduled messages are kept
        // for each pass.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
        // Seeks snap to the nearest sync frame, which is faster than exact seeking but may land a
        // little off the requested time.
        exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        exoPlayer.addListener(this)

        // Setup media item
        val uri = data.sourceVideoMediaFile!!.fileUri
        val mediaItem = MediaItem.Builder().setUri(uri).build()
        val mediaItems = ImmutableList.of(mediaItem)
        exoPlayer.setMediaItems(mediaItems)

        // Play the video muted
        exoPlayer.volume = 0.0f

        // Starts loading, which leads to onIsLoadingChanged and to the default ranges.
        exoPlayer.prepare()
    }

    /**
     * Logs the user's last action and edits on the super slow motion capture to analytics.
     */
    fun processForAnalytics(action: UserAction) {
        val analytics = CameraApp.sInstance.analytics
        // Nothing is logged when no super slow motion analytics record exists.
        val ssmData = analytics.mSuperSlowMotionVideoData ?: return

        val record = ssmData.mCaptureRecord

        // Add the action that was last triggered into the content values
        record.mMetaData
            .putSerializable("ANALYTICS_SSMACTION", action)

        // Add the set of edit actions the user made while watching and editing the video
        if (!editActions.isEmpty()) {
            // The set's string form, "[HANDLE, PLAY]", loses its brackets and becomes "HANDLE,
            // PLAY".
            val edits = editActions
                .toString()
                .replace("[", "")
                .replace("]", "")
            record.mMetaData
                .putString("ANALYTICS_SSMEDIT", edits)
            // Cleared after being stored, so the next report holds only new edits.
            editActions.clear()
        }

        // Log into analytics
        analytics.logPostCapture(ssmData)
    }

    fun resetVideoPosition() {
        val startTime = trimRange[0].toLong()
        // Recording time becomes player time; for example, a trim start of 500 at ratio 8 seeks to
        // 4000.
        val exoPlayerSeekTime = startTime * frameRateRatio
        exoPlayer.seekTo(exoPlayerSeekTime)
        // Sets the speed for the start position right away instead of waiting for a message.
        updatePlaybackSpeed(startTime)
    }

    // Must be called again whenever superSlowMotionRange changes, since each message holds the
    // player position that was worked out when it was sent.
    fun schedulePlaybackSpeedChangeMessages() {
        // Clear previously stored messages as they may be set up
        // with different start/end time
        for (message in messages) {
            message.cancel()
        }
        messages.clear()

        // At the window start the speed drops to 1.0, which slows the recording by frameRateRatio;
        // not being deleted after delivery lets it fire again on every loop.
        messages.add(
            (exoPlayer.createMessage(handler))
                .setPosition(superSlowMotionRange[0] * frameRateRatio.toLong())
                .setPayload(PlaybackParameters.DEFAULT.speed)
                .setDeleteAfterDelivery(false)
                .setLooper(exoPlayer.applicationLooper)
                .send()
        )

        // At the window end the speed returns to frameRateRatio, which plays in real time;
        // delivered on the application looper, where handler runs.
        messages.add(
            (exoPlayer.createMessage(handler))
                .setPosition(superSlowMotionRange[1] * frameRateRatio.toLong())
                .setPayload(frameRateRatio.toFloat())
                .setDeleteAfterDelivery(false)
                .setLooper(exoPlayer.applicationLooper)
                .send()
        )
    }

    // The window test is inclusive at both ends, so positions equal to the start or end count as
    // slowed.
    internal fun updatePlaybackSpeed(currentFrame: Long) {
        val currentSpeed = exoPlayer.playbackParameters.speed

        if (!(currentFrame >= superSlowMotionRange[0] && currentFrame <= superSlowMotionRange[1])) {
            // If video is within slow motion range, run at 1/slowdownRatio speed.
            // If video plays outside slow motion range, run at normal speed
            if (currentSpeed.toInt() != frameRateRatio) {
                setPlaybackSpeed(frameRateRatio.toFloat())
            }
        } else {
            if (currentSpeed != PlaybackParameters.DEFAULT.speed) {
                setPlaybackSpeed(PlaybackParameters.DEFAULT.speed)
            }
        }
    }

    private fun setPlaybackSpeed(speed: Float) {
        // Pitch is set equal to speed; the player is muted, so this has no audible effect.
        exoPlayer.playbackParameters = PlaybackParameters(speed, speed)
    }
}
