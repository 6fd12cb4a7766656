/*
 * Shows a face-detection overlay for a segmentation camera mode: a bracket image that loops a
 * shrink-and-grow breathing animation while no face is reported, with headline and status text,
 * and that pulls its margins in, cross-fades to a success drawable and fades out once a face is
 * reported. Camera state changes drive its life: the wait-loading state is its inflation state and
 * attaches the depth-status adapter, entering photo idle shows the overlay and registers the
 * control-panel and preview-applied listeners, and leaving photo idle or entering hide states
 * hides it. Depth-status callbacks go through setSegmentationStatus, which updates text, margins
 * and the drawable transition. The flags controlPanelOpen, shouldKeepHidden, faceDetected and
 * scaleAnimPlaying are shared by all these paths and decide whether changes animate or jump to
 * their end state.
 */
package com.motorola.camera.ui.controls_2020

import android.graphics.drawable.TransitionDrawable
import android.util.ArraySet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.PreviewSize.AspectRatio
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.CameraModeSwitch.MODE_HIDE_UI_KEY
import com.motorola.camera.fsm.camera.states.CameraModeSwitch.MODE_SETUP_KEY
import com.motorola.camera.fsm.camera.states.CameraModeSwitch.MODE_SHOW_UI_KEY
import com.motorola.camera.fsm.camera.states.CameraModeSwitch.MODE_WAIT_LOADING_KEY
import com.motorola.camera.fsm.camera.states.GalleryStates.GALLERY_OPEN_KEY
import com.motorola.camera.fsm.camera.states.Main.CLOSE_KEY
import com.motorola.camera.fsm.camera.states.modes.PhotoStates.PHOTO_IDLE_KEY
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine.McfStateAdapter
import com.motorola.camera.mcf.McfRtDepthStatus
import com.motorola.camera.settings.SettingsHelper.isSegmentationMode
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R

class CutoutModeComponent(parentView: View?, eventListener: EventListener) :
    AbstractComponent(parentView, eventListener) {
    /**
     * Set only by setSegmentationStatus; the show paths read it to choose between starting the
     * breathing loop and scheduling the fade, and updateLayout reads it to leave the bracket
     * margins alone.
     */
    private var faceDetected = false
    @JvmField
    var shouldRepeatBreathingAnimation = true
    /**
     * Last status string resource shown; a repeated message with no status crossing makes
     * setSegmentationStatus return early. The initial 0 maps to empty text.
     */
    private var infoMessage = 0
    private val previewSize = PreviewSize()
    /**
     * Read once at construction and used in updateLayout to turn layout manager values into
     * pixels.
     */
    private val density = (mEventHandler.getLayoutManager() as LayoutManager).mSurfaceDensity

    @JvmField
    val breathingAnimationSet = AnimationSet(true)
    private val scaleDuration by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.resources.getInteger(R.integer.cutout_scale_anim_duration).toLong()
    }
    private val fadeDuration by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.resources.getInteger(R.integer.cutout_fade_anim_duration).toLong()
    }
    private val context by lazy(LazyThreadSafetyMode.NONE) { mParentView.context }
    val infoText by lazy(LazyThreadSafetyMode.NONE) { mParentView.requireViewById<TextView>(R.id.cutout_mode_status_text) }
    val headlineText by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(
            R.id.cutout_mode_headline_text
        )
    }
    val detectBackground by lazy(LazyThreadSafetyMode.NONE) { mParentView.requireViewById<ImageView>(R.id.detection_rect_background) }
    private val guideTop by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<Guideline>(
            R.id.cutout_top
        )
    }
    private val guideBottom by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<Guideline>(
            R.id.cutout_bottom
        )
    }
    private val guideText by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<Guideline>(R.id.text_guide)
    }
    private val viewfinderGuide by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.rootView.requireViewById<Guideline>(R.id.guideline_viewfinder_top)
    }
    val textGroup by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<Group>(R.id.cutout_text_group)
    }
    val detectBrackets by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<ImageView>(R.id.detection_rect)
    }
    /**
     * Layer 0 is the plain brackets and layer 1 the success image; startTransition fades to layer
     * 1 and reverseTransition fades back.
     */
    private val faceDetectedTransition by lazy(LazyThreadSafetyMode.NONE) {
        TransitionDrawable(
            arrayOf(
                ContextCompat.getDrawable(context, R.drawable.cutout_detection_brackets),
                ContextCompat.getDrawable(context, R.drawable.cutout_detection_success)
            )
        )
    }
    @JvmField
    var controlPanelOpen = false
    /**
     * The first lambda marks the panel open and hides the overlay; the second restores it, then
     * clears controlPanelOpen in every case, even when nothing is restored.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        controlPanelOpen = true
        runOnUiThread {
            removeCallbacks()
            // Clearing is skipped while the margin animation runs, because that animation writes
            // the margins each frame and stopping it would leave them between start and end
            // values.
            if (!scaleAnimPlaying) {
                detectBrackets.clearAnimation()
            }
            detectBrackets.visibility = View.INVISIBLE
            textGroup.visibility = View.INVISIBLE
        }
    }, {
        // Restores only in segmentation mode and when no hide state has set shouldKeepHidden.
        if (isSegmentationMode() && !shouldKeepHidden) {
            runOnUiThread {
                detectBrackets.visibility = View.VISIBLE
                detectBrackets.alpha = 1f
                if (!faceDetected) {
                    detectBrackets.startAnimation(breathingAnimationSet)
                    textGroup.visibility = View.VISIBLE
                    rotateTextView(infoText)
                    rotateTextView(headlineText, true)
                } else {
                    // With a face already detected, the brackets are shown at full alpha and faded
                    // out again after fadeDuration.
                    mParentView.postDelayed(faceDetectedRunnable, fadeDuration)
                }
            }
        }
        controlPanelOpen = false
    }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
    /**
     * Recomputes bracket margins and guidelines each time a preview change is applied.
     */
    private val applyPreviewChangeListener = Notifier.Listener { _, _ ->
        runOnUiThread {
            updateLayout()
        }
    }
    /**
     * Starts as not detected, so the first detected report counts as a status crossing.
     */
    private var currentStatus = MCF_FACE_NOT_DETECTED
    /**
     * Expanded end margins used by scaleMargin(true); both are rewritten by updateLayout.
     */
    private var topBracketMargin = 0f
    private var bottomBracketMargin = 0f
    /**
     * Set when scaleMargin starts its animation and cleared in the jump path or by the runnable
     * posted scaleDuration after an expansion; the hide paths read it before clearing animations.
     */
    private var scaleAnimPlaying = false
    @JvmField
    var shouldKeepHidden = false

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun inflateViewStub() {
        // Outside segmentation mode nothing is inflated, so the lazy view lookups below must not
        // be read; other methods guard with isViewStubInflated.
        if (!isSegmentationMode()) {
            return
        }
        // The inflated layout replaces the parent view, and every lazy lookup resolves against it
        // on first access, so none may be read before this line.
        mParentView = mViewStub.inflate().also {
            mViewStub = null
        }
        // Both margins start with the same dimension; updateLayout at 171 replaces them according
        // to the preview aspect ratio.
        topBracketMargin = context.resources.getDimension(
            R.dimen.cutout_mode_margin
        )
        bottomBracketMargin = context.resources.getDimension(
            R.dimen.cutout_mode_margin
        )

        detectBrackets.setImageDrawable(faceDetectedTransition)
        faceDetectedTransition.isCrossFadeEnabled = true
        // Layer 1 holds the success drawable, replaced by id in updateLayout
        faceDetectedTransition.setId(1, 1)
        detectBrackets.startAnimation(breathingAnimationSet)
        val constraintLayoutParams = viewfinderGuide.layoutParams as ConstraintLayout.LayoutParams
        // Text guideline = viewfinder top guide + margin + text top margin; for example 100 + 24 +
        // 16 gives a guideline at 140 px.
        val topGuide = constraintLayoutParams.guideBegin + context.resources.getDimension(
            R.dimen.cutout_mode_margin
        )
        guideText.setGuidelineBegin(
            (topGuide + context.resources.getDimension(R.dimen.cutout_mode_text_top_margin))
                .toInt()
        )
        updateLayout()

        val scaleMax = mParentView.resources.getFloat(R.dimen.cutout_mode_bracket_size_default)
        val scaleMin = mParentView.resources.getFloat(R.dimen.cutout_mode_bracket_size_shrunk)
        // Ratio of the two sizes; with a default of 1.0 and a shrunk size of 0.8 it is 1.25, the
        // end scale of the grow step.
        val scaleMid = scaleMax / scaleMin
        val pivot = mParentView.resources.getFloat(R.dimen.cutout_mode_anim_pivot)

        val shrinkAnim = ScaleAnimation(
            scaleMax, scaleMin, scaleMax, scaleMin,
            Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot
        ).apply {
            fillAfter = false
            duration = mParentView.resources.getInteger(
                R.integer.cutout_breathing_anim_shrink_duration
            ).toLong()
        }

        val growAnim = ScaleAnimation(
            scaleMax, scaleMid, scaleMax, scaleMid,
            Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot
        ).apply {
            fillAfter = false
            duration = mParentView.resources.getInteger(
                R.integer.cutout_breathing_anim_grow_duration
            ).toLong()
            // Grow starts once the shrink has finished
            startOffset = mParentView.resources.getInteger(
                R.integer.cutout_breathing_anim_shrink_duration
            ).toLong()
        }

        breathingAnimationSet.addAnimation(shrinkAnim)
        breathingAnimationSet.addAnimation(growAnim)

        // Builds the endless loop: each time the set ends it is reset and started again, until a
        // face report clears shouldRepeatBreathingAnimation.
        breathingAnimationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                if (shouldRepeatBreathingAnimation) {
                    breathingAnimationSet.reset()
                    breathingAnimationSet.start()
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        // Brings both texts to the current orientation right after inflation.
        runOnUiThread {
            rotateTextView(infoText)
            rotateTextView(headlineText, true)
        }
    }

    override fun rotate(orientation: Int) {
        mOrientation = orientation
        // Hidden or uninflated text only stores the orientation; the show paths call
        // rotateTextView later and apply it.
        if (isViewStubInflated() && textGroup.visibility == View.VISIBLE) {
            rotateTextView(infoText)
            rotateTextView(headlineText, true)
        }
    }

    /**
     * Targets a rotation of 360 - orientation, taking the shorter way: at rotation 0 and
     * orientation 90 the delta is 270, above 180, so it becomes -90 and the target is -90. A
     * negative delta is first wrapped by adding 360.
     */
    fun rotateTextView(view: TextView, pivotBottom: Boolean = false) {
        val rotation = view.rotation
        var deltaNeeded = 360 - mOrientation - rotation
        if (deltaNeeded < 0f) {
            deltaNeeded += 360f
        }
        // Turn the shorter way round
        val targetRotation = rotation + if (deltaNeeded > 180f) deltaNeeded - 360f else deltaNeeded
        val startWidth = view.width.toFloat()
        view.pivotX = (view.width / 2).toFloat()
        // The headline turns about its bottom edge and the info text about its top edge.
        view.pivotY = if (pivotBottom) {
            view.height.toFloat()
        } else {
            0f
        }
        // Sideways orientations (90, 270) use the small text width, all others the large one.
        view.setWidth(
            mParentView.resources.getDimension(
                when (mOrientation) {
                    90, 270 -> R.dimen.cutout_mode_text_width_small
                    else -> R.dimen.cutout_mode_text_width_large
                }
            ).toInt()
        )
        // Hidden views jump to the target at once; visible ones animate to it.
        if (view.visibility != View.VISIBLE) {
            view.rotation = targetRotation
            view.scaleY = 1.0f
            view.scaleX = 1.0f
            view.translationX = 0.0f
            view.translationY = 0.0f
            return
        }
        view.animate().rotation(targetRotation).scaleY(1.0f).scaleX(1.0f).translationX(0.0f)
            .start()
    }

    /**
     * Expanding starts from zero margins and ends at the side margin and the bracket margins;
     * shrinking starts from the current margins and ends at zero. Each frame sets start + (end -
     * start) * time, so a top margin from 0 to 48 is 24 at time 0.5.
     */
    private fun scaleMargin(expand: Boolean) {
        val params = detectBrackets.layoutParams as ViewGroup.MarginLayoutParams
        val startBottomMargin = if (expand) 0 else params.bottomMargin
        val startTopMargin = if (expand) 0 else params.topMargin
        val startLeftMargin = if (expand) 0 else params.leftMargin
        val startRightMargin = if (expand) 0 else params.rightMargin
        val endSideMargin =
            if (expand) context.resources.getDimension(
                R.dimen.cutout_mode_margin
            ).toInt() else 0
        val endTopMargin = if (expand) topBracketMargin.toInt() else 0
        val endBottomMargin = if (expand) bottomBracketMargin.toInt() else 0

        // With the panel open or the overlay held hidden, no animation runs and the end margins
        // are applied directly.
        if (!controlPanelOpen && !shouldKeepHidden) {
            val scaleAnim = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    params.bottomMargin = startBottomMargin + ((endBottomMargin - startBottomMargin) * interpolatedTime).toInt()
                    params.topMargin = startTopMargin + ((endTopMargin - startTopMargin) * interpolatedTime).toInt()
                    params.leftMargin = startLeftMargin + ((endSideMargin - startLeftMargin) * interpolatedTime).toInt()
                    params.rightMargin = startRightMargin + ((endSideMargin - startRightMargin) * interpolatedTime).toInt()
                    detectBrackets.layoutParams = params
                }
            }
            scaleAnim.duration = scaleDuration
            detectBrackets.startAnimation(scaleAnim)
            scaleAnimPlaying = true
        } else {
            params.bottomMargin = endBottomMargin
            params.topMargin = endTopMargin
            params.leftMargin = endSideMargin
            params.rightMargin = endSideMargin
            runOnUiThread {
                detectBrackets.layoutParams = params
            }
            scaleAnimPlaying = false
        }
    }

    private fun setSegmentationStatus(
        @StringRes message: Int,
        status: Int,
        forceUpdate: Boolean
    ) {
        // Only a move into or out of MCF_FACE_DETECTED counts as a status change; moving between
        // MOVE_CAMERA_BACK and MCF_FACE_NOT_DETECTED changes just the message. forceUpdate makes
        // it count regardless.
        val statusChanged = (currentStatus == MCF_FACE_DETECTED && status != MCF_FACE_DETECTED)
                || (currentStatus != MCF_FACE_DETECTED && status == MCF_FACE_DETECTED)
                || forceUpdate

        val messageChanged = message != infoMessage
        if (!statusChanged && !messageChanged) {
            return
        }
        // Returns before storing anything, so a status reported before inflation is still applied
        // by the first later call.
        if (!isViewStubInflated()) {
            return
        }
        currentStatus = status
        infoMessage = message
        runOnUiThread {
            faceDetectedTransition.resetTransition()
        }

        // Detected: the loop stops, text is hidden and margins shrink to zero; if visible, the
        // success drawable fades in over scaleDuration and the brackets fade out after
        // scaleDuration + fadeDuration, otherwise the drawable switches at once and alpha goes to
        // 0.
        if (status == MCF_FACE_DETECTED) {
            faceDetected = true
            shouldRepeatBreathingAnimation = false
            runOnUiThread {
                textGroup.visibility = View.GONE
                detectBrackets.clearAnimation()
                if (controlPanelOpen || shouldKeepHidden) {
                    faceDetectedTransition.startTransition(0)
                    detectBrackets.alpha = 0f
                } else {
                    faceDetectedTransition.startTransition(scaleDuration.toInt())
                    mParentView.postDelayed(faceDetectedRunnable, (scaleDuration + fadeDuration))
                }
                scaleMargin(false)
                detectBackground.visibility = View.GONE
            }
        } else {
            faceDetected = false
            // A message of 0 gives empty text without a resource lookup.
            val newInfoStatus = if (message == 0) "" else context.getString(message)
            runOnUiThread {
                infoText.text = newInfoStatus
            }
            // Only a crossing out of detected expands the margins and fades the drawable back; a
            // plain message change just updates the text.
            if (statusChanged) {
                runOnUiThread {
                    scaleMargin(true)
                }
                if (controlPanelOpen || shouldKeepHidden) {
                    runOnUiThread {
                        faceDetectedTransition.resetTransition()
                    }
                } else {
                    runOnUiThread {
                        faceDetectedTransition.reverseTransition(scaleDuration.toInt())
                    }
                    // After the expansion, breathing restarts only if no face came back and the
                    // overlay is not hidden or covered by the panel.
                    mParentView.postDelayed(Runnable {
                        scaleAnimPlaying = false
                        if (!(faceDetected || controlPanelOpen || shouldKeepHidden)) {
                            detectBrackets.startAnimation(breathingAnimationSet)
                        }
                    }, scaleDuration,)
                }
            }
            shouldRepeatBreathingAnimation = true
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // Depth status reports are only subscribed to in segmentation mode.
        if (event.isEntering(MODE_WAIT_LOADING_KEY)) {
            if (!isSegmentationMode()) {
                return
            }
            (event.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MCF)
                .addStateListener(mMcfAdapter)
        } else if (event.isEntering(PHOTO_IDLE_KEY)) {
            if (!isSegmentationMode()) {
                return
            }
            runOnUiThread {
                animateShow()
            }
            shouldKeepHidden = false
            val fsmContext = event.mFsmContext as FsmContext
            // During a control panel change the listener registration is not repeated.
            if (!CameraModeSwitch.isUseCase(fsmContext, UseCase.CONTROL_PANEL_CHANGE)) {
                (event.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MCF)
                    .addStateListener(mMcfAdapter)
                ComponentVisibilityControl.registerControlPanelListener(
                    true,
                    panelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED
                )
                Notifier.addListener(
                    Notifier.TYPE.APPLY_PREVIEW_DONE,
                    applyPreviewChangeListener
                )
            }
            // With the panel open the overlay stays hidden; the panel listener's restore branch
            // shows it later.
            if (controlPanelOpen || !isViewStubInflated()) {
                return
            }
            runOnUiThread {
                detectBrackets.visibility = View.VISIBLE
                detectBrackets.alpha = 1f
                if (faceDetected) {
                    mParentView.postDelayed(faceDetectedRunnable, fadeDuration)
                } else {
                    detectBrackets.startAnimation(breathingAnimationSet)
                    textGroup.visibility = View.VISIBLE
                    detectBackground.visibility = View.VISIBLE
                    rotateTextView(infoText)
                    rotateTextView(headlineText, true)
                }
            }
        } else if (event.isExiting(PHOTO_IDLE_KEY)) {
            if (!isSegmentationMode() || !isViewStubInflated()) {
                return
            }
            shouldKeepHidden = true
            runOnUiThread {
                removeCallbacks()
                if (!scaleAnimPlaying) {
                    detectBrackets.clearAnimation()
                }
                detectBrackets.visibility = View.INVISIBLE
                textGroup.visibility = View.INVISIBLE
                detectBackground.visibility = View.INVISIBLE
            }
        } else if (event.isEntering(HIDE_STATES)) {
            // The flag is set in every mode; the mode and inflation checks only guard the view
            // changes.
            shouldKeepHidden = true
            runOnUiThread {
                if (!isSegmentationMode() || !isViewStubInflated()) {
                    return@runOnUiThread
                }
                removeCallbacks()
                if (!scaleAnimPlaying) {
                    detectBrackets.clearAnimation()
                }
                detectBrackets.visibility = View.INVISIBLE
                textGroup.visibility = View.INVISIBLE
                detectBackground.visibility = View.INVISIBLE
            }
        } else if (event.isEntering(GALLERY_OPEN_KEY)) {
            val fsmContext = event.mFsmContext as FsmContext
            val bundle = fsmContext.getBundle(FsmContext.BundleType.GALLERY)
            // Only a gallery bundle with the custom-animation flag true hides the overlay; a null
            // bundle returns.
            if (bundle?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) != true) {
                return
            }
            shouldKeepHidden = true
            runOnUiThread {
                detectBrackets.visibility = View.INVISIBLE
                textGroup.visibility = View.INVISIBLE
                detectBackground.visibility = View.INVISIBLE
            }
        } else if (event.isExiting(CLOSE_KEY)) {
            if (!isSegmentationMode()) {
                return
            }
            // Forces the not-detected state with the invalid-scene message so the overlay is
            // reset, then drops every listener.
            setSegmentationStatus(R.string.warning_invalid_scene, MCF_FACE_NOT_DETECTED, true)
            unregisterListener(event)
        } else if (event.isExiting(MODE_SETUP_KEY)) {
            val fsmContext = event.mFsmContext as FsmContext
            // After a mode setup that was not a panel change or camera start, leaving segmentation
            // mode resets the overlay, unregisters the listeners and hides the component.
            if (!CameraModeSwitch.isUseCaseAny(
                    fsmContext, UseCase.CONTROL_PANEL_CHANGE, UseCase.CAMERA_INIT
                )
            ) {
                if (isSegmentationMode()) {
                    return
                }
                setSegmentationStatus(R.string.warning_invalid_scene, MCF_FACE_NOT_DETECTED, true)
                unregisterListener(event)
                runOnUiThread {
                    animateHide()
                }
            }
        }
    }

    /**
     * Undoes the three registrations made on entering photo idle: the panel listener, the
     * depth-status adapter and the preview-applied listener.
     */
    private fun unregisterListener(event: ChangeEvent) {
        ComponentVisibilityControl.registerControlPanelListener(
            false,
            panelTriggeredListener,
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED
        )
        (event.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MCF)
            .removeStateListener(mMcfAdapter)
        Notifier.removeListener(
            Notifier.TYPE.APPLY_PREVIEW_DONE,
            applyPreviewChangeListener
        )
    }

    override fun viewStubInflationStates(): List<StateKey?> = INFLATION_STATES

    private fun removeCallbacks() {
        mParentView.removeCallbacks(faceDetectedRunnable)
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a fade posted from any of the three
     * posting sites.
     */
    val faceDetectedRunnable by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Runnable {
            detectBrackets.animate()
                .alpha(0f)
                .setDuration(fadeDuration)
                .start()
        }
    }

    /**
     * Maps depth codes 1 to 7 to warning messages; 3 and 4 give the move-closer and move-back
     * statuses, and any other code, 0 included, counts as a detected face.
     */
    private val mMcfAdapter: McfStateAdapter = object : McfStateAdapter() {
        override fun onRealTimeDepthStatus(status: McfRtDepthStatus) {
            if (!isSegmentationMode()) {
                return
            }
            val (message, newStatus) = when (status.status) {
                1 -> R.string.warning_lenses_cover_short to MCF_FACE_NOT_DETECTED
                2 -> R.string.warning_too_dark_short to MCF_FACE_NOT_DETECTED
                3 -> R.string.warning_obj_too_far_short to MOVE_CAMERA_CLOSER
                4 -> R.string.warning_obj_too_close_short to MOVE_CAMERA_BACK
                5 -> R.string.warning_bad_scene_short to MCF_FACE_NOT_DETECTED
                6 -> R.string.warning_unknown_short to MCF_FACE_NOT_DETECTED
                7 -> R.string.warning_invalid_scene to MCF_FACE_NOT_DETECTED
                else -> R.string.warning_perfect_short to MCF_FACE_DETECTED
            }
            setSegmentationStatus(message, newStatus, false)
        }
    }

    /**
     * Sets the guidelines to the preview rect's top and bottom and picks bracket margins by aspect
     * ratio: standard uses the margin on both sides, 16:9 picks the top by preview alignment, and
     * any other ratio uses the viewfinder guide plus margin on top and the carousel position on
     * the bottom.
     */
    fun updateLayout() {
        if (!isViewStubInflated()) {
            return
        }
        val layout = (mEventHandler.getLayoutManager() as LayoutManager).mLayout
        val previewRect = CameraApp.sInstance.mPreviewRect
        val previewTopSize = previewRect.top
        val controlBarHeight = previewRect.bottom

        val size = SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue as Size
        previewSize.width = size.width
        previewSize.height = size.height
        val newMargin = context.resources.getDimension(R.dimen.cutout_mode_margin)
        runOnUiThread {
            when {
                PreviewSize.isAspectRatio(previewSize, AspectRatio.STANDARD) -> {
                    topBracketMargin = newMargin
                    bottomBracketMargin = newMargin
                }
                PreviewSize.isAspectRatio(previewSize, AspectRatio.HD_WIDESCREEN) -> {
                    val previewAlign = layout.preview169Align
                    // The 16:9 preview alignment decides what lies above the brackets
                    topBracketMargin = when (previewAlign) {
                        1 -> (mEventHandler.getLayoutManager() as LayoutManager).getPreviewTopMarginSize(
                            previewAlign
                        ) * density
                        2 -> mEventHandler.getLayoutManager()
                            .getIndicatorBarHeight() * density
                        else -> newMargin
                    }
                    bottomBracketMargin = newMargin
                }
                else -> {
                    val constraintLayoutParams = viewfinderGuide.layoutParams as ConstraintLayout.LayoutParams
                    topBracketMargin = constraintLayoutParams.guideBegin + newMargin
                    // Carousel Y is scaled by density and offset; for example 600 * 2.75 + 40
                    // gives 1690 px.
                    bottomBracketMargin = mEventHandler.getLayoutManager().getModeCarouselY() * density + context.resources.getDimension(R.dimen.cutout_mode_carousel_offset)
                }
            }
            // Layer id 1 was assigned in inflateViewStub; the success layer is replaced with a
            // freshly loaded drawable on each layout.
            faceDetectedTransition.setDrawableByLayerId(
                1,
                ContextCompat.getDrawable(
                    context,
                    R.drawable.cutout_detection_success,
                )
            )
            val params = detectBrackets.layoutParams as ViewGroup.MarginLayoutParams
            // While a face is detected the margins stay at zero from the shrink, and the new
            // values are only applied by the next expansion.
            if (!faceDetected) {
                params.topMargin = topBracketMargin.toInt()
                params.bottomMargin = bottomBracketMargin.toInt()
            }

            detectBrackets.layoutParams = params

            guideTop.setGuidelineBegin(previewTopSize)
            guideBottom.setGuidelineBegin(controlBarHeight)
        }
    }
    companion object {
        /**
         * Status values; setSegmentationStatus only separates MCF_FACE_DETECTED from all others.
         */
        private const val MCF_FACE_DETECTED = 1
        private const val MOVE_CAMERA_BACK = 2
        private const val MOVE_CAMERA_CLOSER = 3
        private const val MCF_FACE_NOT_DETECTED = 4

        @JvmField val INFLATION_STATES = arrayListOf(MODE_WAIT_LOADING_KEY)

        /**
         * States on entering which the detection UI is hidden
         */
        private val HIDE_STATES = arrayListOf(
            MODE_SHOW_UI_KEY
        )

        /**
         * Every state key the component asks to be told about, collected in an ArraySet so
         * duplicates are kept out.
         */
        private val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            add(PHOTO_IDLE_KEY)
            addAll(HIDE_STATES)
            add(GALLERY_OPEN_KEY)
            addAll(arrayListOf(MODE_HIDE_UI_KEY))
            add(CLOSE_KEY)
            add(MODE_SETUP_KEY)
        }
    }
}
