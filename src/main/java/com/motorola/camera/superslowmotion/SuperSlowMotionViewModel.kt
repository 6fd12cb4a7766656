/*
 * Backs the super slow motion editing screen: on creation it samples evenly spaced thumbnails from
 * the source video on a background coroutine, and it keeps playback, range and processing state as
 * LiveData for the layout. Changes to the selected range reach the controller through a permanent
 * observer, which records the edit, seeks the player and reschedules speed changes.
 * startProcessing sizes the progress total, starts a timer that cycles the thumbnails and launches
 * the transcode on the IO dispatcher. The process reports back through the callback methods, and
 * finishProcessing either saves the result or cancels it. Every visibility and progress field is
 * derived from processingStatus or processProgress.
 */
package com.motorola.camera.superslowmotion

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map as liveDataMap
import com.motorola.camera.superslowmotion.SuperSlowMotionController.UserAction
import com.motorola.camera.superslowmotion.SuperSlowMotionController.UserEdit
import com.motorola.camera3.R
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * LiveData.map typed as what it builds: the layout's bindings register these fields as
 * MediatorLiveData.
 */
@Suppress("UNCHECKED_CAST")
private fun <X, Y> LiveData<X>.map(transform: (X) -> Y): MediatorLiveData<Y> =
    liveDataMap(transform) as MediatorLiveData<Y>

/**
 * Acts as the processing callback and as the controller's player listener, and hands itself to
 * both.
 */
class SuperSlowMotionViewModel(context: Context, internal val data: SuperSlowMotionData) :
    ViewModel(), SuperSlowMotionProcessCallback, SuperSlowMotionController.ExoPlayerControllerListener {

    // The ViewModel can outlive an activity, so only the application context is kept.
    private val appContext = context.applicationContext

    // Index of the next thumbnail for updateProcessingPreview, which is called from both the timer
    // thread and a background coroutine.
    private var currentFrameIndex = 0

    // video preview data
    private val mediaRetriever = MediaMetadataRetriever()
    // Each new thumbnail replaces the whole list with a longer copy instead of changing it in
    // place.
    internal val previews = MutableLiveData<List<Bitmap>>()

    @JvmField
    val playWhenReady = MutableLiveData<Boolean>()
    @JvmField val processingStatus = MutableLiveData<ProcessingStatus>()
    @JvmField val processProgress = MutableLiveData<Int>()
    @JvmField
    val editControlsVisible = processingStatus.map { it.isEditable() }
    @JvmField
    val processingIndicatorVisible = processingStatus.map { it.showProgress() }
    @JvmField
    val processingPercentageVisible = processingStatus.map { it.showProgress() }
    @JvmField
    val processingProgress = processProgress.map {
        var progress = 0f
        if (totalProgress != 0) {
            progress = (it.toFloat() / totalProgress).coerceAtMost(1f)
        }
        (progress.coerceAtLeast(0.01f) * 100).toInt()
    }

    // Read only when processingStatus emits, so changing it does not re-evaluate processingError
    // by itself; it also suppresses the save in onProcessingComplete.
    var cancelRequestOngoing = false

    @JvmField
    val contentHidden = MutableLiveData(false)
    @JvmField
    val processingProgressPercentage = processProgress.map {
        val format = NumberFormat.getPercentInstance(Locale.getDefault())
        format.maximumFractionDigits = 0 // whole-percents: 0-100% (rounded)
        var progress = 0f
        if (totalProgress != 0) {
            progress = (it.toFloat() / totalProgress).coerceAtMost(1f)
        }
        format.format(progress.coerceAtLeast(0.01f))
    }
    @JvmField
    val processingSlideshowVisible = processingStatus.map { it == ProcessingStatus.PROCESSING }
    @JvmField
    val cancelButtonVisible = processingStatus.map { it.cancellable() }

    // various terminal states of the pipeline:
    val processingDone = processingStatus.map { it == ProcessingStatus.DONE }
    // True only for ERROR while no cancel is in progress; distinctUntilChanged drops repeated
    // equal results.
    val processingError = processingStatus.map {
        !cancelRequestOngoing && it == ProcessingStatus.ERROR
    }.distinctUntilChanged()
    @JvmField
    val playButtonSelected = playWhenReady.map { it }

    internal var thumbnailTimer: Timer? = null
    private val processingThumbnailUpdateInterval =
        context.resources.getInteger(R.integer.super_slow_motion_processing_thumbnail_update_interval_ms).toLong()
    private val thumbnailCount = context.resources.getInteger(R.integer.super_slow_motion_processing_thumbnail_frames)
    // The SupervisorJob keeps one failed child from cancelling the others; unqualified launches
    // run on Main.immediate.
    private val processingScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    @JvmField
    val processingPreview = MutableLiveData<Bitmap?>()

    // video duration
    @JvmField
    val duration = MutableLiveData<Int>()

    // slow motion range array with start & end
    val selectedRange = MutableLiveData<IntArray>()

    // current slow motion frame index
    @JvmField
    val currentFrame = MutableLiveData<Int>()
    private var totalFrames = 0
    // Set by startProcessing; while it is 0 the progress fields show their 1% floor.
    private var totalProgress = 0
    @JvmField
    val minRange: MutableLiveData<Int?> = MutableLiveData()
    val defaultMinRange: Int
    @JvmField
    val maxRange: Int

    @JvmField internal var mediaStoreUri: Uri? = null

    val superSlowMotionController: SuperSlowMotionController

    // Observer for range modifications
    private val rangeObserver = Observer<IntArray> {
        // Range changes that arrive before the controller's data is loaded are dropped, and the
        // controller's range is not updated.
        if (superSlowMotionController.dataLoaded) {
            // position of the changed range boundary, 0 if nothing changed
            val videoPositionMs = when {
                // Example: controller range [1000, 2000] and new [1200, 2000] give 1200, so only
                // the start moved and a CARETS edit is recorded; [1200, 2200] also gives 1200 but
                // counts as HANDLE.
                it.contentEquals(superSlowMotionController.superSlowMotionRange) -> 0
                it[0] != superSlowMotionController.superSlowMotionRange[0] -> it[0]
                else -> it[1]
            }
            if (videoPositionMs != 0) {
                val bothBoundariesMoved = it[0] != superSlowMotionController.superSlowMotionRange[0] &&
                        it[1] != superSlowMotionController.superSlowMotionRange[1]
                superSlowMotionController.editActions.add(if (bothBoundariesMoved) UserEdit.HANDLE else UserEdit.CARETS)
            }
            // Stores a copy, so later changes to the emitted array do not reach the controller.
            superSlowMotionController.superSlowMotionRange = it.copyOf(it.size)

            // seek player to the changed range boundary
            val playerPositionMs = videoPositionMs.toLong() * superSlowMotionController.frameRateRatio
            // Range values are video milliseconds; the player runs frameRateRatio times longer, so
            // 1200 with a ratio of 4 seeks to 4800.
            superSlowMotionController.exoPlayer.seekTo(playerPositionMs)

            // update playback speed for the new position and reschedule the speed changes
            superSlowMotionController.updatePlaybackSpeed(videoPositionMs.toLong())
            superSlowMotionController.schedulePlaybackSpeedChangeMessages()
        }
    }

    // The initial values use setValue, which LiveData only allows on the main thread, so the
    // ViewModel must be built there.
    init {
        val resources = context.resources
        defaultMinRange = resources.getInteger(R.integer.super_slow_motion_min_duration_ms)
        val defaultDuration = resources.getInteger(R.integer.super_slow_motion_default_duration_ms)
        maxRange = resources.getInteger(R.integer.super_slow_motion_max_duration_ms)

        processingStatus.value = ProcessingStatus.INITIALIZING
        processingPreview.value = null
        processProgress.value = 0

        duration.value = 1
        selectedRange.value = intArrayOf(0, 1)
        // Created after the initial LiveData values, because the controller receives this
        // ViewModel as its listener.
        superSlowMotionController = SuperSlowMotionController(data, defaultDuration, this, appContext)
        playWhenReady.value = false
        previews.value = ArrayList()
        currentFrame.value = 0

        // Runs on Default so frame decoding stays off the main thread; results reach the UI
        // through postValue.
        processingScope.launch(Dispatchers.Default) {
            val previewList = previews
            val mediaRetriever = mediaRetriever

            // use closes the descriptor once the retriever has been given it.
            data.sourceVideoMediaFile.openReadParcelFileDescriptor().use {
                mediaRetriever.setDataSource(it.fileDescriptor)
            }

            // read total frame count
            totalFrames = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toInt() ?: 0
            val framesToSkip = 0
            // Frames are spaced evenly: 960 frames and 8 thumbnails give indices 0, 120, …, 840; a
            // missing frame count gives 0 and every index is 0.
            val timestampStep = totalFrames / thumbnailCount
            var i = framesToSkip
            while (i < thumbnailCount) {
                val index: Int = framesToSkip + (i * timestampStep)
                try {
                    // The list is copied and extended before posting, so observers always receive
                    // a new list instance.
                    mediaRetriever.getFrameAtIndex(index)?.let {
                        val currentList = ArrayList<Bitmap>()
                        previewList.value?.run(currentList::addAll)
                        currentList.add(it)
                        previewList.postValue(currentList)
                    }
                } catch (e: IllegalStateException) {
                    // A frame the retriever cannot return is logged and skipped, so the list may
                    // end up shorter than thumbnailCount.
                    Log.e(TAG, "Frame $index not retrieved", e)
                }

                i++
            }
            // Shows a first processing preview once sampling has finished.
            updateProcessingPreview()
        }

        // Because selectedRange already holds a value, observeForever delivers [0, 1] at once; the
        // dataLoaded check ignores it until data is loaded.
        selectedRange.observeForever(rangeObserver)

        Log.d(TAG, System.identityHashCode(this).toString())
    }

    // The scope is only cancelled after DONE or ERROR, so a save or cancel coroutine still running
    // can finish.
    override fun onCleared() {
        if (processingStatus.value == ProcessingStatus.DONE || processingStatus.value == ProcessingStatus.ERROR) {
            processingScope.cancel()
        }
        // The player is stopped and released here, so the controller's player cannot be used after
        // the ViewModel is cleared.
        superSlowMotionController.exoPlayer.stop()
        superSlowMotionController.exoPlayer.release()
        // cancel running thumbnail timer
        thumbnailTimer?.cancel()

        selectedRange.removeObserver(rangeObserver)
    }

    override fun onProcessingComplete() {
        // Dispatches to the main thread before checking the cancel flag and finishing.
        processingScope.launch {
            if (!cancelRequestOngoing) {
                finishProcessing(ProcessingStatus.COMPLETE)
            }
        }
    }

    override fun onProcessingProgressChanged(progress: Float) {
        // Each callback adds progress scaled by totalFrames / (totalProgress / totalFrames),
        // computed in floating point.
        processProgress.postValue((processProgress.value?:0) + (progress * (totalFrames / (totalProgress.toFloat()/totalFrames))).toInt())
    }

    override fun onProcessingError() {
        // Posted from the callback thread; processingError turns this into a visible error only
        // when no cancel is in progress.
        processingStatus.postValue(ProcessingStatus.ERROR)
        superSlowMotionController.processForAnalytics(UserAction.FAILED)
    }

    fun setPlayWhenReady(enabled: Boolean) {
        playWhenReady.postValue(enabled)
        val currentPosition = superSlowMotionController.exoPlayer.currentPosition
        // Player time is converted back to video time by integer division: 8000 ms with a ratio of
        // 4 gives 2000.
        val videoPosition: Long = currentPosition / superSlowMotionController.frameRateRatio
        superSlowMotionController.updatePlaybackSpeed(videoPosition)
        superSlowMotionController.exoPlayer.setPlayWhenReady(enabled)
        if (enabled) {
            superSlowMotionController.editActions.add(UserEdit.PLAY)
        }
    }

    /**
     * Pauses playback, computes the total progress and starts the super slow motion processing.
     */
    fun startProcessing() {
        // Playback is paused first so the player and the transcode do not run together.
        setPlayWhenReady(false)

        val totalFrames = totalFrames
        val progressFrameCount = superSlowMotionController.run {
            // Example: a range of [1000, 2000] at 30 fps gives 30 slow frames; a trim of half the
            // recording with totalFrames 240 gives 120 − 30 = 90 normal frames; a factor of 8 then
            // makes 240 + 90 = 330.
            val baseFrameCount =
                ((superSlowMotionRange.last() - superSlowMotionRange.first()) * data.sourceVideoFrameRate / 1000.0f).toInt()
            val trimDurationFraction: Float =
                (trimRange.last() - trimRange.first()).toFloat() / recordingDuration
            val normalFrameCount = (totalFrames * trimDurationFraction).toInt() - baseFrameCount
            baseFrameCount * slowMotionProgressFactor + normalFrameCount
        }

        totalProgress = progressFrameCount

        processingStatus.postValue(ProcessingStatus.SETTING_UP)

        // periodically cycle the processing preview thumbnail
        thumbnailTimer?.cancel()
        // Any earlier timer is cancelled first, so repeated calls do not stack timers; the task
        // runs on the Timer thread from time 0 at the resource interval.
        thumbnailTimer = Timer("Super slow motion thumbnail timer").apply {
            scheduleAtFixedRate(object: TimerTask() {
                override fun run() {
                    updateProcessingPreview()
                }
            }, 0L, processingThumbnailUpdateInterval)
        }

        // Ranges are scaled into player time and then into microseconds, so 1000 ms with a ratio
        // of 4 becomes 4,000,000.
        processingScope.launch(Dispatchers.IO) {
            with (superSlowMotionController) {
                val context = appContext
                val superSlowMotionDurationForFiltering = superSlowMotionRange.map { duration ->
                    TimeUnit.MILLISECONDS.toMicros(duration.toLong() * frameRateRatio) }.toLongArray()
                val trimDurationForFiltering = trimRange.map { duration ->
                    TimeUnit.MILLISECONDS.toMicros(duration.toLong() * frameRateRatio) }.toLongArray()
                val process = SuperSlowMotionProcess(context, data,
                    trimDurationForFiltering[0], trimDurationForFiltering[1],
                    superSlowMotionDurationForFiltering[0], superSlowMotionDurationForFiltering[1],
                    this@SuperSlowMotionViewModel)
                // Kept on the controller so finishProcessing can later save or cancel this
                // process.
                superSlowMotionProcess = process
                process.triggerProcessing()
            }
        }
    }

    // Only COMPLETE and CANCELING act; every other status is ignored, and the COMPLETE path posts
    // no new status itself.
    fun finishProcessing(doneTermination: ProcessingStatus) {
        when (doneTermination) {
            ProcessingStatus.COMPLETE -> {
                // save the processed video
                processingScope.launch(Dispatchers.IO) {
                    val controller = superSlowMotionController
                    val superSlowMotionProcess = controller.superSlowMotionProcess
                    // With no process, nothing is saved, but the SAVE analytics action is still
                    // reported.
                    superSlowMotionProcess?.saveSuperSlowMotion()
                    controller.processForAnalytics(UserAction.SAVE)
                }
            }
            ProcessingStatus.CANCELING -> {
                // cancel the running transcode and report the terminal state
                processingScope.launch(Dispatchers.IO) {
                    val controller = superSlowMotionController
                    controller.superSlowMotionProcess?.cancelProcessing()
                    controller.processForAnalytics(UserAction.CANCEL)
                    // DONE is posted only after cancelProcessing returns.
                    processingStatus.postValue(ProcessingStatus.DONE)
                }
            }
            else -> { }
        }
    }

    /**
     * Stores the trimmed part of the recording, in recording milliseconds like the slow motion
     * range; playback seeks back to its start once trimming stops (setSelectingRange(false)).
     */
    fun setTrimRange(range: IntArray) {
        // The controller keeps its own copy, as for the slow motion range.
        superSlowMotionController.trimRange = range.copyOf(range.size)
    }

    // pauses playback while a range is being selected and restores it afterwards
    fun setSelectingRange(status: Boolean) {
        with (superSlowMotionController) {
            if (status) { // pause playback while selecting
                exoPlayer.setPlayWhenReady(false)
            } else { // done selecting = allow playback again
                // Playback resumes only if the user had asked to play, and then the position is
                // reset.
                exoPlayer.setPlayWhenReady(playWhenReady.value?: false)
                resetVideoPosition()
            }
        }
    }

    // posts the next preview thumbnail, starting over at the second one
    fun updateProcessingPreview() {
        val currentList = previews.value
        if (currentList.isNullOrEmpty()) {
            return
        }
        // Cycles through indices 1 to size − 2: with 4 thumbnails it posts 1, 2, 1, 2, …; with 2
        // it always posts 1, and with 1 it posts 0.
        currentFrameIndex = if (currentList.size == 1) {
            0
        } else if (currentFrameIndex != 0 && currentFrameIndex < currentList.size - 1) {
            currentFrameIndex
        } else {
            1
        }

        val value = currentList[currentFrameIndex++]
        // postValue is used because callers run on the timer thread or a background coroutine.
        processingPreview.postValue(value)
    }

    class Factory(private val context: Context, private val data: SuperSlowMotionData) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(c: Class<T>): T {
            // Accepts any class assignable from SuperSlowMotionViewModel and throws for every
            // other class.
            if (c.isAssignableFrom(SuperSlowMotionViewModel::class.java)) {
                return c.cast(SuperSlowMotionViewModel(context.applicationContext, data))!!
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    companion object {
        private const val TAG = "SuperSlowMotionViewModel"
    }
}
