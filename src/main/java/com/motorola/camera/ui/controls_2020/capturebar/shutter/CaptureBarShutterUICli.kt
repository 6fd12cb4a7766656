/*
 * Places the shutter and its progress bars through four guidelines whose end offsets come from the
 * shutter height, the layout manager's margin and the current rotation, instead of rotating views.
 * The constructor inflates the capture bar stub and re-runs the placement after every layout of
 * the shutter, and translateHorizontalShutter reaches it through applyRotation. Outside a timer
 * the shutter is hidden. The timer shows by scaling the shutter and progress up from zero, and
 * determinate processing runs on a smaller progress bar.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Guideline
import com.motorola.camera.CameraApp
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton.ShutterState
import com.motorola.camera.ui.layoutmanager.ILayoutManager
import com.motorola.camera3.R
import com.motorola.camera.ui.layoutmanager.hasCliCutout

class CaptureBarShutterUICli(view: View, private val layoutManager: ILayoutManager) :
    CaptureBarShutterUI(view) {

    val progressSmall: ProgressBar by lazy(LazyThreadSafetyMode.NONE) {
        view.requireViewById<ProgressBar>(R.id.capture_bar_shutter_progress_small)
    }

    private val shutterPositionGuidelineX: Guideline by lazy(LazyThreadSafetyMode.NONE) {
        view.requireViewById<Guideline>(R.id.guideline_x_shutter_cli)
    }

    private val shutterPositionGuidelineY: Guideline by lazy(LazyThreadSafetyMode.NONE) {
        view.requireViewById<Guideline>(R.id.guideline_y_shutter_cli)
    }

    private val progressPositionGuidelineX: Guideline by lazy(LazyThreadSafetyMode.NONE) {
        view.requireViewById<Guideline>(R.id.guideline_x_progress)
    }

    private val progressPositionGuidelineY: Guideline by lazy(LazyThreadSafetyMode.NONE) {
        view.requireViewById<Guideline>(R.id.guideline_y_progress)
    }

    /**
     * Lets setShutterState tell a departure from TIMER, which scales down, from any other change,
     * which fades the shutter out.
     */
    private var lastShutterState = ShutterState.PHOTO

    companion object {
        val ANIM_DURATION =
            CameraApp.sInstance.resources.getInteger(R.integer.shutter_animation_duration)
                .toLong()

        /**
         * Cancelling first drops any pending end action from an earlier hide, which could
         * otherwise set the view INVISIBLE mid-scale; alpha goes back to 1 because animateHide may
         * have left it at 0.
         */
        fun scaleView(view: View, from: Float, to: Float, hideAtEnd: Boolean) {
            view.apply {
                animate().cancel()
                visibility = View.VISIBLE
                scaleX = from
                scaleY = from
                alpha = 1F
                animate().let {
                    it.duration = ANIM_DURATION
                    it.scaleX(to)
                    it.scaleY(to)
                    if (hideAtEnd) {
                        it.withEndAction { view.visibility = View.INVISIBLE }
                    }
                    it.start()
                }
            }
        }
    }

    init {
        // Inflate the stub so that the CLI views are available.
        view.findViewById<ViewStub>(R.id.capture_bar_stub)?.inflate()

        shutterButton.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateGuidelinePosition()
        }
    }

    /**
     * Offsets count from the parent's end edges. Example: height 200, tsbMarginHeight 40 and
     * padding 16 give a margin of 40+100+16=156. At rotation 0 in a 1000-wide parent, X is 500 and
     * Y is 156; at 180, Y is parent height minus 156.
     */
    fun updateGuidelinePosition() {
        val shutterSize = shutterButton.height / 2F
        val shutterMarginY = (layoutManager.tsbMarginHeight + shutterSize +
                shutterButton.resources.getDimension(R.dimen.capture_bar_shutter_cli_padding))
        var shutterPositionX: Float
        var shutterPositionY: Float

        // Only with a cutout do 90 and 270 move the shutter to a side edge: X is 156 at 90, or
        // width minus 156 at 270, and Y is centred. Otherwise it stays horizontally centred.
        if (layoutManager.hasCliCutout() && rotation != 0 && rotation != 180) {
            shutterPositionX = shutterMarginY
            shutterPositionY = (shutterButton.parent as View).height / 2F

            if (rotation == 270) {
                shutterPositionX = (shutterButton.parent as View).width - shutterMarginY
            }
        } else {
            shutterPositionX = (shutterButton.parent as View).width / 2F
            shutterPositionY = shutterMarginY

            if (rotation == 180) {
                shutterPositionY = (shutterButton.parent as View).height - shutterMarginY
            }
        }

        // The progress guidelines take the same values, so progress and shutter share one centre.
        shutterPositionGuidelineX.setGuidelineEnd(shutterPositionX.toInt())
        shutterPositionGuidelineY.setGuidelineEnd(shutterPositionY.toInt())
        progressPositionGuidelineX.setGuidelineEnd(shutterPositionX.toInt())
        progressPositionGuidelineY.setGuidelineEnd(shutterPositionY.toInt())
    }

    override fun applyRotation() {
        updateGuidelinePosition()
        progress.apply {
            // Rotation 180 gives the progress bar 90 degrees; every other rotation gives -90.
            rotation = if (this@CaptureBarShutterUICli.rotation == 180) 90F else -90F
        }
    }

    override fun getRotatedViews(): List<View> {
        return emptyList() // Never rotates.
    }

    /**
     * The shutter is faded out rather than shown in a processing state, and the small bar starts
     * at 0 from alpha 0.
     */
    override fun prepareForDeterminateShot() {
        ensureMainThread()
        isDeterminateShotUIVisible = true
        shutterButton.let {
            animateHide(it)
            it.isEnabled = false
        }
        progressSmall.apply {
            alpha = 0F
            progress = 0
            animateShow(this)
        }
    }

    /**
     * All three arguments go unused: the shutter is always hidden and re-enabled without
     * animation.
     */
    override fun setIdle(shutterState: ShutterState, disabled: Boolean, animated: Boolean) {
        shutterButton.apply {
            animateHide(this)
            enableClicks(false)
        }
        hideAllProgresses()
        progressSmall.apply { animateHide(this) }
    }

    /**
     * Only the timer state is passed on. Leaving the timer scales the shutter down,
     * any other state hides the shutter button.
     */
    override fun setShutterState(shutterState: ShutterState) {
        if (shutterState != ShutterState.TIMER) {
            // Scales both shutter and progress to 0, then makes them INVISIBLE, undoing
            // scaleTimer(true).
            if (lastShutterState == ShutterState.TIMER) {
                scaleTimer(false)
            } else {
                animateHide(shutterButton)
            }
        } else {
            super.setShutterState(shutterState)
        }
        lastShutterState = shutterState
    }

    fun scaleTimer(scaleUp: Boolean) {
        val from = if (scaleUp) 0F else 1F
        val to = if (scaleUp) 1F else 0F

        scaleView(shutterButton, from, to, !scaleUp)
        scaleView(progress, from, to, !scaleUp)
    }

    override fun showTimer(animationDurationMillis: Long, show: Boolean) {
        // When show is true, super fades the progress in, sets TIMER and starts the countdown;
        // scaleTimer then cancels those fades and grows both views from scale 0 at full alpha.
        super.showTimer(animationDurationMillis, show)
        if (show) {
            scaleTimer(true)
        }
    }

    override fun hideForModesMenu() {}

    override fun showAfterModesMenu() {}

    /**
     * Only the small bar is hidden, instantly; the shutter and the other bars keep their state.
     */
    override fun reset() {
        progressSmall.apply {
            visibility = View.INVISIBLE
            alpha = 0F
        }
    }

    override fun animateDeterminateProcessing(animationDurationMillis: Long) {
        ensureMainThread()
        animateDeterminate(
            progressSmall, animationDurationMillis, countDown = false
        )
    }

}
