/*
 * Hosts the super slow motion editor. onCreate checks the launch intent extras and turns them into
 * a SuperSlowMotionData, builds the SuperSlowMotionViewModel from that data, and binds the view
 * model's ExoPlayer and trim bar to the layout. Trim bar listeners and TimelineCallbacks pass
 * range and frame changes back into the view model, while LiveData observers react to previews,
 * completion, errors and edit-control visibility. When processing completes, the saved media URI
 * goes to the gallery; if no gallery or no URI is available, the activity finishes instead.
 * isSplitScreen is set by a half-opened fold and drives updateUiForSplitScreen, which moves three
 * layout guidelines and any open dialog.
 */
package com.motorola.camera.superslowmotion

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera.ActivityBase
import com.motorola.camera.ActivityStarter
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.SecureMediaIdsManager
import com.motorola.camera.Util.ActivityLaunchRequestInfo
import com.motorola.camera.utility.launchGallery
import com.motorola.camera.ai.model.TipsModelInitializer
import com.motorola.camera.cinemagraph.TrimSeekBar
import com.motorola.camera.databinding.SuperSlowMotionActivityBinding
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.MediaFile
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl
import com.motorola.camera.ui.controls_2020.tutorial.TooltipLocation
import com.motorola.camera.ui.controls_2020.tutorial.ViewAnchor
import com.motorola.camera.ui.uicomponents.widgets.RangeSliderTrimSeekBar
import com.motorola.camera3.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import com.motorola.camera.utility.animatedSetGuidelineBegin
import com.motorola.camera.utility.animatedSetGuidelineEnd

/**
 * Super Slow Motion Activity
 */
class SuperSlowMotionActivity : ActivityBase(), ActivityStarter, OnBackInvokedCallbackImpl {

    /**
     * Assigned in onCreate before any listener is registered; TimelineCallbacks and both dialog
     * builders reach the view model through this field.
     */
    lateinit var viewBinding: SuperSlowMotionActivityBinding
    lateinit var viewModel: SuperSlowMotionViewModel

    /**
     * Holds the most recently shown dialog, so multi-window mode can cancel it and
     * updateUiForSplitScreen can change its gravity.
     */
    var dialog: AlertDialog? = null
    /**
     * Created only when the edit tip setting is on, repositioned after trim bar layout and value
     * changes, and dismissed and cleared in onStop.
     */
    var tooltip: SuperSlowMotionEditTooltip? = null

    private val tooltipSetting by lazy { TipsModelInitializer.TIP_SUPER_SLOW_MO_EDIT }

    /**
     * A single shared instance, so removeCallbacks can drop a pending hide before a new one is
     * posted; otherwise an older timer could hide a newer message early.
     */
    val hideRunnable = Runnable {
        viewBinding.superSlowMotionToast.visibility = View.GONE
    }

    /**
     * Runs after onCreate has bound viewBinding, so the trim bar anchor exists; the tip is shown
     * only when tooltipSetting is on, at the tooltip's own computed position, centered above the
     * anchor.
     */
    override fun onAttachedToWindow() {

        if (tooltipSetting.value) {
            tooltip = SuperSlowMotionEditTooltip(this, viewBinding.superSlowMotionTrimBar).apply {
                val tooltipLoc = position
                show(
                    ViewAnchor.MARGIN, tooltipLoc.x, tooltipLoc.y,
                    TooltipLocation.TOP_CENTER, parent = anchor
                )
            }
        }

        super.onAttachedToWindow()
    }

    /**
     * The back gesture does nothing in multi-window mode. While setting up or processing, it
     * offers to cancel; in every other status, including a null value, it offers to skip.
     */
    override fun onBackInvoked() {
        if (isInMultiWindowMode) return

        when (viewModel.processingStatus.value) {
            ProcessingStatus.SETTING_UP, ProcessingStatus.PROCESSING -> {
                showCancelDialog()
            }
            else -> {
                showSkipDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with unregisterClient in onDestroy.
        MediaVolumesHolder.registerClient(this)

        // Window features must be requested before setContentView, which is why that call comes
        // last in onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR)
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Lays out edge to edge and into the display cutout; updateUiForSplitScreen then reserves
        // the cutout's safe top inset itself.
        window.setDecorFitsSystemWindows(false)
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }

        // Each required extra fails fast with IllegalArgumentException. Numeric extras default to
        // -1 when absent, and takeIf also rejects zero, so a frame rate of 0 throws the same
        // "missing" error.
        val intent = intent ?: throw IllegalArgumentException("Intent is null")

        val memento = IntentCompat.getParcelableExtra(
            intent,
            EXTRA_MEDIA_FILE,
            MediaFile.Memento::class.java
        ) ?: throw IllegalArgumentException("Missing media file")

        val mediaFile = MediaFile.fromMemento(memento)

        val name =
            intent.getStringExtra(EXTRA_VIDEO_NAME) ?: throw IllegalArgumentException(
                "Missing video name"
            )

        val videoDate = intent.getLongExtra(EXTRA_VIDEO_DATE, -1L).takeIf { it > 0 }
            ?: throw IllegalArgumentException(
                "Missing video date"
            )

        val targetVideoDate =
            intent.getLongExtra(EXTRA_TARGET_VIDEO_DATE, -1L)
                .takeIf { it > 0 }
                ?: throw IllegalArgumentException("Missing target video date")

        val videoFrameRate =
            intent.getIntExtra(EXTRA_VIDEO_FRAME_RATE, -1)
                .takeIf { it > 0 }
                ?: throw IllegalArgumentException("Missing video frame rate")

        val slowDownRate =
            intent.getIntExtra(EXTRA_SLOW_DOWN_RATE, -1)
                .takeIf { it > 0 }
                ?: throw IllegalArgumentException("Missing slow down rate")

        val data = SuperSlowMotionData(
            mediaFile,
            name,
            videoDate,
            targetVideoDate,
            videoFrameRate,
            slowDownRate
        )

        viewBinding = SuperSlowMotionActivityBinding.inflate(LayoutInflater.from(this))
        // ViewModelProvider returns the existing view model when the activity is recreated, so the
        // factory and this data are only used for the first creation.
        viewModel = ViewModelProvider(
            this,
            SuperSlowMotionViewModel.Factory(this, data)
        ).get(SuperSlowMotionViewModel::class.java)

        viewBinding.viewModel = viewModel
        // Without a lifecycle owner, data binding would not observe the view model's LiveData used
        // in the layout.
        viewBinding.setLifecycleOwner(this)

        val displayPreviewSize = SettingsManager.get(SettingsManager.PREVIEW_SIZE).value as Size

        val exoPlayer = viewModel.superSlowMotionController.exoPlayer
        viewBinding.superSlowMotionPlayer.player = exoPlayer

        viewBinding.superSlowMotionTrimBar.setRestrictPlayheadPosition(false)
        // Keeps per-gesture state: maxReached limits the range-limit message to once per drag, and
        // isSelectingRange restricts it to drags.
        viewBinding.superSlowMotionTrimBar.rangeListeners.add(object : RangeSliderTrimSeekBar.RangeSliderListener {
            var maxReached = false
            var isSelectingRange = false

            // Keeps the tooltip following the trim bar as its values move.
            override fun onValueChanged(newValue: IntArray) {
                tooltip?.let {
                    val tooltipLoc = it.position
                    it.update(tooltipLoc.x, tooltipLoc.y, -1, -1)
                }
            }

            override fun onMinimumRangeLimitReached() {
            }

            override fun onMaximumRangeLimitReached() {
                if (!maxReached && isSelectingRange) {
                    maxReached = true

                    // Clears any pending hide before showing the message, so it stays visible for
                    // the full super_slow_motion_toast_duration_ms period.
                    with(viewBinding.superSlowMotionToast) {
                        removeCallbacks(hideRunnable)
                        visibility = View.VISIBLE
                        setText(R.string.super_slow_motion_limit_reached)
                        postDelayed(
                            hideRunnable,
                            resources.getInteger(R.integer.super_slow_motion_toast_duration_ms)
                                .toLong()
                        )
                    }
                }
            }

            // Hides the play head during a drag and resets maxReached, so the next limit hit shows
            // the message again.
            override fun onStartTrackingTouch() {
                viewBinding.superSlowMotionTrimBar.setPlayHeadVisible(false)
                viewModel.setSelectingRange(true)
                isSelectingRange = true
                maxReached = false
            }

            override fun onStopTrackingTouch() {
                viewBinding.superSlowMotionTrimBar.setPlayHeadVisible(true)
                viewModel.setSelectingRange(false)
                isSelectingRange = true
                maxReached = false
            }
        })

        // Range edits from the trim bar reach the view model through TimelineCallbacks.
        viewBinding.superSlowMotionTrimBar.setOnTimelineEditCallback(TimelineCallbacks(this))

        // Acts only when the trimming flag changes, so repeated true or false calls don't toggle
        // the play head or the view model's selecting state again.
        viewBinding.superSlowMotionTrimBar.setOnTrimCallback(object : TrimSeekBar.OnTrimCallback {
            var trimming = false

            override fun onTrim(value: Boolean) {
                if (trimming != value) {
                    trimming = value
                    viewBinding.superSlowMotionTrimBar.setPlayHeadVisible(!trimming)
                    viewModel.setSelectingRange(trimming)
                }
            }
        })
        // A second TimelineCallbacks instance handles frame updates; it holds only the activity
        // reference, so it behaves the same as the first.
        viewBinding.superSlowMotionTrimBar.setOnFrameUpdateCallback(TimelineCallbacks(this))

        // The tooltip position depends on the trim bar's geometry. If layout is still pending, the
        // update waits for one layout pass; otherwise it runs at once.
        viewBinding.superSlowMotionTrimBar.apply {
            if (!isLaidOut || isLayoutRequested) {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removes itself so the update runs only once.
                        view.removeOnLayoutChangeListener(this)
                        this@SuperSlowMotionActivity.tooltip?.let {
                            val tooltipLoc = it.position
                            it.update(tooltipLoc.x, tooltipLoc.y, -1, -1)
                        }
                    }
                })
            } else {
                this@SuperSlowMotionActivity.tooltip?.let {
                    val tooltipLoc = it.position
                    it.update(tooltipLoc.x, tooltipLoc.y, -1, -1)
                }
            }
        }

        // Each new preview list replaces the trim bar's thumbnails.
        viewModel.previews.observe(this) {
            viewBinding.superSlowMotionTrimBar.thumbnails = it
        }

        // On completion with a URI, the media ID is registered with SecureMediaIdsManager and the
        // item opens in the gallery when one is available; otherwise the activity finishes and
        // shows an error toast. With no URI, it simply finishes.
        viewModel.processingDone.observe(this) {
            if (it) {
                viewModel.mediaStoreUri?.also { uri ->
                    val camData = CameraData(uri, "", 1)

                    if (LaunchGalleryTask.isGalleryAvailable(camData)) {
                        SecureMediaIdsManager.getInstance()
                            .addMediaId(camData.uri, camData.id, camData.dataType)
                        LaunchGalleryTask.start(this, camData, null, false, false)
                    } else {
                        runOnUiThread {
                            finish()
                        }
                        CameraApp.sInstance.showToast(
                            R.string.super_slow_motion_error_unable_view,
                            Toast.LENGTH_SHORT
                        )
                    }
                } ?: run {
                    runOnUiThread {
                        finish()
                    }
                }
            }
        }

        // A processing error shows a dialog whose OK button closes the activity.
        viewModel.processingError.observe(this) {
            if (it) {
                dialog = AlertDialog.Builder(this).apply {
                    setTitle(R.string.super_slow_motion_error_dialog_title)
                    setMessage(R.string.super_slow_motion_error_dialog_message)
                    setPositiveButton(R.string.dialog_ok) { _, _ ->
                        finish()
                    }
                }.show()
            }
        }

        // When the edit controls hide, the limit message hides at once and its pending hide timer
        // is dropped.
        viewModel.editControlsVisible.observe(this) { visible ->
            if (!visible) {
                viewBinding.superSlowMotionToast.apply {
                    removeCallbacks(hideRunnable)
                    visibility = View.GONE
                }
            }
        }

        viewBinding.superSlowMotionSkipButton.setOnClickListener {
            showSkipDialog()
        }

        viewBinding.superSlowMotionProcessingCancelButton.setOnClickListener {
            showCancelDialog()
        }

        // The guidelines are recomputed without animation after the first layout and on every
        // insets change; the listener returns the insets unchanged so they still reach child
        // views.
        viewBinding.root.apply {

            if (!isLaidOut || isLayoutRequested) {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)

                        updateUiForSplitScreen(false)
                    }
                })
            } else {
                updateUiForSplitScreen(false)
            }

            setOnApplyWindowInsetsListener { _, insets ->
                updateUiForSplitScreen(false)
                insets
            }
        }

        // repeatOnLifecycle restarts collection on each start and cancels it on stop. The value is
        // true only when the first folding feature is HALF_OPENED, and no folding feature gives
        // false; each value updates the guidelines with animation.
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A half-opened foldable posture is handled as split screen
                (WindowInfoTracker.getOrCreate(this@SuperSlowMotionActivity))
                    .windowLayoutInfo(this@SuperSlowMotionActivity)
                    .map {
                        val foldingFeature =
                            it.displayFeatures.firstOrNull { features -> features is FoldingFeature } as? FoldingFeature
                        FoldingFeature.State.HALF_OPENED == foldingFeature?.state
                    }.collect {
                        isSplitScreen = it
                        updateUiForSplitScreen(true)
                    }
            }
        }


        // The back callback registered here is unregistered in onDestroy.
        setContentView(viewBinding.root)
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder
            .registerCallback(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaVolumesHolder.unregisterClient(this)
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder
            .unRegisterCallback(this, this)
    }

    /**
     * Entering multi-window mode hides the content, cancels any open dialog and clears the window
     * background; leaving it restores window_bg.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)

        viewModel.contentHidden.postValue(isInMultiWindowMode)
        if (isInMultiWindowMode) {
            dialog?.cancel()
            window.setBackgroundDrawable(null)
        } else {
            window.setBackgroundDrawableResource(R.drawable.window_bg)
        }
    }

    /**
     * Stops playback before the activity pauses.
     */
    override fun onPause() {
        viewModel.setPlayWhenReady(false)

        super.onPause()
    }

    /**
     * Recomputes the guidelines without animation, since the insets or fold state may have changed
     * while paused.
     */
    override fun onResume() {
        updateUiForSplitScreen(false)
        super.onResume()
    }

    /**
     * Dismisses the tooltip and clears show-when-locked, then finishes, so the editor never stays
     * alive in the background.
     */
    override fun onStop() {
        tooltip?.dismiss()
        tooltip = null

        setShowWhenLocked(false)
        super.onStop()
        finish()
    }

    /**
     * Written only by the fold-state collector; read by updateUiForSplitScreen and both dialogs.
     */
    var isSplitScreen = false

    /**
     * cancelRequestOngoing stays true while the dialog is up, and every exit path clears it.
     * Keeping going reposts the current status so observers run again, and if processing reached
     * COMPLETE in the meantime, it finishes with COMPLETE. Confirming stops the thumbnail timer
     * and finishes with CANCELING. setCancelable(false) means the cancel listener fires only
     * through dialog.cancel(), as called in onMultiWindowModeChanged.
     */
    fun showCancelDialog() {
        viewModel.cancelRequestOngoing = true
        dialog = AlertDialog.Builder(this).apply {
            setTitle(R.string.super_slow_motion_cancel_dialog_title)
            setMessage(R.string.super_slow_motion_cancel_dialog_message)
            setCancelable(false)
            setNegativeButton(R.string.cancel) { _, _ ->
                viewModel.cancelRequestOngoing = false

                val v = viewModel.processingStatus
                v.value?.let { status ->
                    v.postValue(status)
                    if (status == ProcessingStatus.COMPLETE) {
                        viewModel.finishProcessing(status)
                    }
                }
            }
            setPositiveButton(R.string.super_slow_motion_cancel_dialog_ok_button) { _, _ ->
                viewModel.cancelRequestOngoing = false

                viewModel.thumbnailTimer?.cancel()
                viewModel.processingStatus.postValue(ProcessingStatus.CANCELING)
                viewModel.finishProcessing(ProcessingStatus.CANCELING)
            }

            setOnCancelListener {
                viewModel.cancelRequestOngoing = false

                val v = viewModel.processingStatus
                v.value?.let { status ->
                    v.postValue(status)
                    if (status == ProcessingStatus.COMPLETE) {
                        viewModel.finishProcessing(status)
                    }
                }
            }
        }.show()

        // In split screen, the dialog is pinned to the top of the window.
        if (isSplitScreen) {
            dialog?.window?.setGravity(Gravity.TOP)
        }
    }

    /**
     * The message shows the source frame rate. Confirming posts DONE and records a SKIP action for
     * analytics; the negative button only dismisses the dialog.
     */
    fun showSkipDialog() {
        dialog = AlertDialog.Builder(this).apply {
            setTitle(R.string.super_slow_motion_skip_dialog_title)
            setMessage(
                getString(
                    R.string.super_slow_motion_skip_dialog_message,
                    viewModel.data.sourceVideoFrameRate
                )
            )
            setCancelable(false)
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.super_slow_motion_skip_dialog_ok_button) { _, _ ->
                viewModel.processingStatus.postValue(ProcessingStatus.DONE)
                viewModel.superSlowMotionController.processForAnalytics(SuperSlowMotionController.UserAction.SKIP)
            }
        }.show()

        if (isSplitScreen) {
            dialog?.window?.setGravity(Gravity.TOP)
        }
    }

    /**
     * Launch requests coming through ActivityStarter open the gallery.
     */
    override fun startActivity(info: ActivityLaunchRequestInfo?) {
        launchGallery(this, info)
    }

    /**
     * Split screen sets the top guideline to 0 and both bottom guidelines to height/2 -
     * paddingBottom + clearance*density - playerMarginBottom; for example, height 2000, padding 0,
     * clearance 20, density 3 and margin 48 give 1000 + 60 - 48 = 1012. Otherwise the top is the
     * cutout's safe inset (or 0), the preview bottom is button bar + timeline margin + timeline
     * height, and the processing bottom is the button bar alone. Float values are truncated by
     * toInt.
     */
    fun updateUiForSplitScreen(animated: Boolean) {
        // Preview top inset, preview bottom inset and processing overlay bottom inset
        val reservedHeight = with(viewBinding.root) {
            if (isSplitScreen) {
                val foldableClearanceOffset = resources
                    .getInteger(R.integer.layout_foldable_clearance_height) *
                    resources.displayMetrics.density

                val bottomInset = (height / 2f - paddingBottom) + foldableClearanceOffset -
                        resources.getDimension(R.dimen.super_slow_motion_player_margin_bottom)
                Triple(0, bottomInset, bottomInset)
            } else {
                Triple(
                    rootWindowInsets?.displayCutout?.safeInsetTop ?: 0,
                    resources.getDimension(R.dimen.super_slow_motion_button_bar_height) +
                            resources.getDimension(R.dimen.super_slow_motion_timeline_margin_bottom) +
                            resources.getDimension(R.dimen.super_slow_motion_timeline_height),
                    resources.getDimension(R.dimen.super_slow_motion_button_bar_height)
                )
            }
        }

        animatedSetGuidelineBegin(
            reservedHeight.first,
            viewBinding.superSlowMotionPreviewTopGuideline,
            animated
        )

        animatedSetGuidelineEnd(
            reservedHeight.second.toInt(),
            viewBinding.superSlowMotionPreviewBottomGuideline,
            animated
        )

        animatedSetGuidelineEnd(
            reservedHeight.third.toInt(),
            viewBinding.superSlowMotionProcessingBottomGuideline,
            animated
        )

        // Runs on every call, so an open dialog always matches the current split state.
        dialog?.window?.setGravity(if (isSplitScreen) Gravity.TOP else Gravity.NO_GRAVITY)
    }

    /**
     * These keys must match the extras set by whatever launches this activity, or onCreate throws.
     */
    companion object {
        private val TAG = SuperSlowMotionActivity::class.simpleName

        const val EXTRA_MEDIA_FILE = "com.motorola.superslowmotion.intent.mediaFile"
        const val EXTRA_VIDEO_NAME = "com.motorola.superslowmotion.intent.videoName"
        const val EXTRA_VIDEO_DATE = "com.motorola.superslowmotion.intent.videoDate"
        const val EXTRA_TARGET_VIDEO_DATE = "com.motorola.superslowmotion.intent.targetVideoDate"
        const val EXTRA_VIDEO_FRAME_RATE = "com.motorola.superslowmotion.intent.videoFrameRate"
        const val EXTRA_SLOW_DOWN_RATE = "com.motorola.superslowmotion.intent.slowDownRate"
    }
}
