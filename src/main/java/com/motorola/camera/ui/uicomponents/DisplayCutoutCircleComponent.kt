/*
 * Draws dark circles over the display cutout positions while the front camera is in use, and can
 * pulse two highlight circles on and off. When the view stub is inflated, it adds one shrunken
 * circle for each reported cutout and builds an animator set for the two highlight circles.
 * stateChanged turns camera state changes into show, hide or highlight actions and runs them on
 * the UI thread. While a highlight is active, a global layout listener copies the shutter bar's
 * visibility onto this overlay; several later states remove that listener.
 */
package com.motorola.camera.ui.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.util.ArraySet
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.JsonConfig
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.Util
import com.motorola.camera.utility.setThisCutoutCircleVisible
import com.motorola.camera3.R

import java.lang.ref.WeakReference

/**
 * Overlay component driven by camera state events; most view work is posted or run on the UI
 * thread.
 */
class DisplayCutoutCircleComponent(view: View, parent: EventListener): AbstractComponent(view, parent){

    /**
     * Pulse animation for the two highlight circles; stays null when inflation returns early under
     * auto test, so every cancel on it is a no-op.
     */
    var mAnimatorSet: AnimatorSet? = null
    var circleOne: ImageView? = null
    var circleTwo: ImageView? = null
    /**
     * Read on first use, so the cutout positions are only fetched once the stub is inflated or a
     * highlight is requested.
     */
    private val cutoutsCoordinates: ArrayList<PointF> by lazy { Util.retrieveCutoutsPosition() }
    /**
     * Non-null exactly while a listener is registered on the root view's tree observer, which
     * stops it being added twice.
     */
    private var shutterButtonVisibilityListener: ShutterButtonVisibilityListener? = null

    companion object {
        /**
         * Returned by viewStubInflationStates, so the stub is inflated when the mode switch waits
         * for loading.
         */
        val INFLATION_STATES = mutableListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * Entering any of these only removes the shutter visibility listener; it does not hide the
         * circles.
         */
        private val HIDE_STATES: MutableList<StateKey> = mutableListOf(
            CinemagraphModeStates.CINEMAGRAPH_WAIT_FOR_MEMORY_KEY,
            MultiShotStates.MULTI_SHOT_KEY,
            SingleShotStates.SS_WAIT_FOR_MEMORY_KEY,
            VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
            WideSelfieShotStates.SELFIEWIDE_SHOT_KEY
        )

        /**
         * Loaded once when the companion is initialised; the first four entries are used, in
         * order, as grown size, shrunken size, bright alpha and dark alpha.
         */
        private val mDisplayCutoutConfigs = JsonConfig.getDisplayCutoutConfigs()

        private var GROWN_SIZE = mDisplayCutoutConfigs[0]
        private var SHRUNKEN_SIZE = mDisplayCutoutConfigs[1]
        val BRIGHT_ALPHA = mDisplayCutoutConfigs[2]
        private val DARK_ALPHA = mDisplayCutoutConfigs[3]

        /**
         * Gives the translationX that centres a circle of half-width half on cutout x. Left to
         * right, x = 500 and half = 20 give 480; right to left on a 1080-wide display they give
         * -1080 + 500 + 20 = -560.
         */
        @JvmStatic
        fun getDirectionX(x: Float, half: Float): Float {
            if (CameraApp.sInstance.isRtlLayout) return -CameraApp.sInstance.mDisplaySize.x + x + half
            return x - half
        }

        /**
         * The overlay is only inflated, shown or synced while the current camera faces the front.
         */
        private fun visibleAllowed(): Boolean = SettingsManager.isCurrentFrontFacing()

    }


    /**
     * Does nothing for a rear camera, so the stub stays uninflated until an inflation state
     * arrives with the front camera active.
     */
    override fun inflateViewStub() {
        if (visibleAllowed().not()) return
        mParentView = mViewStub.inflate()
        // Clearing the stub marks it as consumed, and remove() leaves the overlay hidden until a
        // state event shows it.
        mViewStub = null
        remove()

        circleOne = mParentView.findViewById(R.id.display_cutout_circle_one)
        circleTwo = mParentView.findViewById(R.id.display_cutout_circle_two)

        // The container is one grown circle tall, so a full-size highlight fits without clipping.
        mParentView.layoutParams = mParentView.layoutParams.apply { height = GROWN_SIZE.toInt() }

        val rect = mParentView as? FrameLayout
        rect?.run {
            for (cutoutCoordinate in cutoutsCoordinates) {
                ImageView(mParentView.context).apply {
                    // mutate() gives each circle its own drawable state, so the black colour and
                    // the size set below do not leak into other uses of the same resource.
                    background = (ContextCompat.getDrawable(
                        this@run.context,
                        when (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISPLAY_CUTOUT_PANTONE)) {
                            true -> R.drawable.display_cutout_circle_pantone
                            else -> R.drawable.display_cutout_circle
                        }
                    )?.mutate() as? GradientDrawable)?.apply {
                        setColor(Color.BLACK)
                        setSize(SHRUNKEN_SIZE.toInt(), SHRUNKEN_SIZE.toInt())
                    }

                    translationX = getDirectionX(cutoutCoordinate.x, SHRUNKEN_SIZE / 2)
                    // Centres the shrunken circle vertically in the grown-height container; grown
                    // 100 and shrunken 60 give an offset of 20.
                    translationY = (GROWN_SIZE - SHRUNKEN_SIZE) / 2

                    addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
        }

        if (com.motorola.camera.Util.AUTO_TEST) return

        // The builder shares one grown-size shape between both highlight circles and plays their
        // pulses in opposite phase.
        mAnimatorSet = CutoutAnimatorBuilder(mParentView).run {
            circleOne.background = shape
            circleOne.alpha = 0.2f
            circleTwo.background = shape
            circleTwo.alpha = 0.2f

            AnimatorSet().apply {
                playTogether(
                    circleAnimatorSet(circleOne, false),
                    circleAnimatorSet(circleTwo, true)
                )
            }
        }
        // When the pulse finishes, animateHide fades the second circle out and then hides both.
        mAnimatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animateHide()
            }
        })
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        // Each branch either yields a Runnable for the UI thread or returns early after posting
        // its own work.
        val runnable: Runnable = when {

            // Idle states always qualify; the multi-frame processing wait qualifies unless the
            // current mode is spot colour video.
            event.isEntering(StateHelper.STATE_KEYS_IDLE) || (event.isEntering(
                SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY
            ) && !SettingsHelper.isSpotColorVideoMode(SettingsHelper.getCurrentMode())) -> {

                when {
                    visibleAllowed().not() -> Runnable { remove() }

                    else -> {
                        val useCase = CameraModeSwitch.getUseCase(event.mFsmContext as FsmContext)
                        when {
                            // Only camera switch, camera init and mode switch highlight a cutout;
                            // any other use case stops the pulse and hides the circles.
                            useCase == UseCase.CAMERA_SWITCH || useCase == UseCase.CAMERA_INIT || useCase == UseCase.MODE_SWITCH ->
                                Runnable {
                                    if (isViewStubInflated().not()) return@Runnable
                                    // index of the cutout to highlight
                                    var cameraId = 0
                                    // The front wide camera selects the second cutout entry; every
                                    // other front camera uses the first.
                                    if (SettingsManager.isCurrentFrontWideCamera()) {
                                        cameraId = 1
                                    }
                                    val halfGrownSize = GROWN_SIZE / 2
                                    val coordinates = cutoutsCoordinates
                                    if(cameraId >= 0 && cameraId <= cutoutsCoordinates.size) {
                                        mParentView?.post {
                                            setThisCutoutCircleVisible(
                                                mParentView,
                                                coordinates,
                                                cameraId,
                                                halfGrownSize
                                            )
                                        }
                                    }
                                    // The listener is only created if the shutter layout is found
                                    // under the root view; otherwise the overlay does not follow
                                    // the shutter's visibility.
                                    if(shutterButtonVisibilityListener == null) {
                                        mParentView.rootView.findViewById<View>(R.id.capture_bar_shutter_layout)?.let {
                                        val listener = ShutterButtonVisibilityListener(
                                            WeakReference(mParentView),
                                            WeakReference(it)
                                        )
                                        shutterButtonVisibilityListener = listener
                                        mParentView.rootView.viewTreeObserver.addOnGlobalLayoutListener(
                                            listener
                                        )
                                    }
                                }
                                }
                            else -> Runnable { hideAnimation() }
                        }
                    }
                }
            }

            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) -> {
                if (CameraModeSwitch.isUseCaseAny(
                        event.mFsmContext as FsmContext,
                        UseCase.CAMERA_SWITCH,
                        UseCase.SAME_FACING_SWITCH,
                        UseCase.MODE_SWITCH
                    )
                ) {
                    // The facing check runs inside the post, so it reads the camera setting as it
                    // is when the post runs.
                    mParentView?.post {
                        if (SettingsManager.isCurrentFrontFacing()) {
                            unregisterShutterButtonListener()
                            if (isViewStubInflated()) {
                                remove()
                            }
                        }
                    }
                }
                return
            }
            event.isExiting(Main.CLOSE_KEY) || event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) -> {
                mParentView?.post { unregisterShutterButtonListener() }
                return
            }
            event.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY) -> {
                if (visibleAllowed().not()) {
                    return
                } else {
                    // The hide UI step shows the overlay.
                    Runnable { show() }
                }
            }

            event.isEntering(HIDE_STATES) -> {
                mParentView?.post { unregisterShutterButtonListener() }
                return
            }

            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                // A missing gallery bundle or missing flag counts as false, so the circles are
                // left as they are.
                val shouldSetupWithCustomAnimation = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
                    ?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)
                    ?: false

                if (shouldSetupWithCustomAnimation.not()) return

                mParentView?.post {
                    runOnUiThread { hideAnimation() }
                }
                return
            }

            else -> return
        }

        runOnUiThread(runnable)
    }

    /**
     * Cancelling a running set also fires its end listener, which starts animateHide; that fade's
     * end action calls back here once the set is no longer running.
     */
    fun hideAnimation() {
        mAnimatorSet?.cancel()
        circleOne?.visibility = View.INVISIBLE
        circleTwo?.visibility = View.INVISIBLE
    }

    /**
     * Only the second circle fades, over 500 ms on a hardware layer; both circles become invisible
     * when the fade ends.
     */
    override fun animateHide() {
        circleTwo?.animate()?.run {
            duration = 500
            alpha(0f)
            withLayer()
            withEndAction {
                hideAnimation()
            }
        }
    }

    /**
     * Stops the pulse before the base removal so no animator keeps updating views that are being
     * removed.
     */
    override fun remove() {
        mAnimatorSet?.cancel()
        super.remove()
    }

    override fun viewStubInflationStates(): List<StateKey> = INFLATION_STATES

    /**
     * ArraySet drops duplicates between idle keys and the explicitly listed states.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        val statesToListenFor = ArraySet<StateKey>()

        statesToListenFor.addAll(INFLATION_STATES)
        statesToListenFor.addAll(HIDE_STATES)
        statesToListenFor.addAll(StateHelper.STATE_KEYS_IDLE)
        statesToListenFor.addAll(
            listOf(
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                GalleryStates.GALLERY_OPEN_KEY,
                SingleShotStates.SINGLE_SHOT_KEY,
                SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY,
                Main.CLOSE_KEY
            )
        )

        return statesToListenFor
    }

    /**
     * No-op when nothing is registered; clearing the field lets the next highlight register a
     * fresh listener.
     */
    private fun unregisterShutterButtonListener() {
        shutterButtonVisibilityListener?.let {
            mParentView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            shutterButtonVisibilityListener = null
        }
    }

    /**
     * Holds the two highlight circles and the shared shape; requireViewById throws if the inflated
     * layout lacks either id.
     */
    private class CutoutAnimatorBuilder(view: View) {

        val circleOne: ImageView = view.requireViewById(R.id.display_cutout_circle_one)
        val circleTwo: ImageView = view.requireViewById(R.id.display_cutout_circle_two)

        val shape = ContextCompat.getDrawable(
            view.context,
            when (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DISPLAY_CUTOUT_PANTONE)) {
                true -> R.drawable.display_cutout_circle_pantone
                else -> R.drawable.display_cutout_circle
            }
        ) as GradientDrawable

        /**
         * The shape is drawn at grown size, so scaling by this ratio gives the shrunken size; 60
         * over 100 gives 0.6.
         */
        private val shrinkScale = SHRUNKEN_SIZE / GROWN_SIZE

        init {
            shape.setSize(GROWN_SIZE.toInt(), GROWN_SIZE.toInt())
        }

        companion object {

            /**
             * With repeatCount 1 and RESTART each animator plays twice, so one pulse set lasts
             * 3000 ms before its end listener fires.
             */
            private fun floatBounceAnimator(
                view: ImageView,
                property: Property<View, Float>,
                firstValue: Float,
                secondValue: Float
            ): ObjectAnimator = ObjectAnimator.ofFloat(view, property, firstValue, secondValue).apply {
                duration = 1500L
                repeatCount = 1
                repeatMode = ObjectAnimator.RESTART
            }
        }

        /**
         * The normal circle goes from full size at dark alpha to shrunk at bright alpha; the
         * inverted circle runs the reverse, so the pair alternates.
         */
        fun circleAnimatorSet(view: ImageView, inverted: Boolean): AnimatorSet = AnimatorSet().apply {
            val fromScale: Float
            val toScale : Float
            when(inverted) {
                true -> {
                    fromScale = shrinkScale
                    toScale = 1.0f
                }
                else -> {
                    fromScale = 1.0f
                    toScale = shrinkScale
                }
            }


            val fromAlpha = if (inverted) BRIGHT_ALPHA else DARK_ALPHA
            val toAlpha = if (inverted) DARK_ALPHA else BRIGHT_ALPHA


            playTogether(
                floatBounceAnimator(view, View.SCALE_X, fromScale, toScale),
                floatBounceAnimator(view, View.SCALE_Y, fromScale, toScale),
                floatBounceAnimator(view, View.ALPHA, fromAlpha, toAlpha)
            )
        }
    }

    /**
     * Weak references mean that this listener, held by the root's tree observer, does not keep
     * either view alive.
     */
    private class ShutterButtonVisibilityListener(
        private val parentView: WeakReference<View>,
        private val shutterButton: WeakReference<View>
    ): ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Runs after every layout pass and copies the shutter bar's current visibility to the
         * overlay, posted so the change happens outside the layout callback.
         */
        override fun onGlobalLayout() {
            // With a rear camera the overlay's visibility is left unchanged.
            if (visibleAllowed().not()) return
            shutterButton.get()?.visibility?.let { visibility ->
                parentView.get()?.let { parent ->
                    parent.post { parent.visibility = visibility }
                }
            }
        }
    }
}
