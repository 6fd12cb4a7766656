/*
 * Draws a rounded, centred text toast over the GL camera preview that asks the user to hold still
 * during some captures, then switches it to a processing message. loadTextures builds the
 * TextTexture and registers a SHOW_STEADY_COMPONENT listener, and unloadTextures undoes both.
 * stateChanged drives the text from state-machine events: MCF capture shows it when
 * shouldShowHoldStill agrees and, in auto night vision, posts a 2000 ms runnable that swaps the
 * message; frame-collected states swap it at once; idle hides it and cancels the runnable.
 * textPosition places the text and is reapplied by enableHoldStill, onRotate and onSurfaceChanged.
 */
package com.motorola.camera.ui.widgets.components

import android.graphics.PointF
import android.text.Layout
import android.util.ArraySet
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.IqConfigManager
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.widgets.gl.AnimationTracker
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera.ui.widgets.gl.TextureManager
import com.motorola.camera.ui.widgets.gl.Vector3F
import com.motorola.camera.ui.widgets.gl.iGlComponent
import com.motorola.camera.ui.widgets.gl.iRenderer
import com.motorola.camera.ui.widgets.gl.textures.TextTexture
import com.motorola.camera3.R
import java.util.Locale

class HoldStillComponent(renderer: iRenderer?, textureManager: TextureManager?) : iGlComponent(renderer, textureManager) {
    private val animationTracker: AnimationTracker = AnimationTracker()
    private var holdStillText: TextTexture? = null
    private var mDensity = 0f
    /**
     * True from posting mFastCaptureUIRunnable until it runs or is cancelled; the idle and
     * app-closing branches of stateChanged read it to decide whether to remove the callback.
     */
    private var mEnabledFastCaptureUITimer = false
    /**
     * Runs 2000 ms after entering MCF capture in auto NV mode. It clears the flag and swaps in the
     * processing text. When the slow-capture UI feature is unsupported, it also posts
     * NV_FRAME_COLLECTED_FINISHED.
     */
    private val mFastCaptureUIRunnable = Runnable {
        mEnabledFastCaptureUITimer = false
        if (holdStillText != null) {
            holdStillText!!.setText(
                CameraApp.getInstance().getString(R.string.dialog_processing_fast_capture)
            )
        }
        if (SettingsHelper.isAutoNVMode() && !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_SLOW_CAPTURE_UI)
        ) {
            Notifier.getInstance().postNotify(Notifier.TYPE.NV_FRAME_COLLECTED_FINISHED, null)
        }
    }
    /**
     * The first lambda shows the text through enableHoldStill with no FSM context and isCliDisplay
     * false; the second only hides it.
     */
    private val mSteadyListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        enableHoldStill(
            null,
            false
        )
    }, {
        if (holdStillText != null) {
            holdStillText!!.setVisibility(false)
        }
    }, Notifier.TYPE.SHOW_STEADY_COMPONENT)

    /**
     * Does nothing until loadTextures has created the texture. Auto NV scenes, fast-capture UI
     * modes and night-vision post-processing get the fast-capture text. Arc long exposure gets the
     * tripod text only when not on a CLI display and LONG_EXPOSURE_TYPE is 3, and the steady text
     * otherwise. Every other case gets the generic text, upper-cased. It then repositions the
     * text, resets the wrap width, shows it and notifies HOLD_STILL_POPUP.
     */
    @Synchronized
    fun enableHoldStill(fsmContext: FsmContext?, isCliDisplay: Boolean) {
        var string: String
        if (holdStillText != null) {
            holdStillText!!.setPostRotation(mOrientation.toFloat(), 0.0f, 1.0f)
            string =
                if (SceneModeManager.getCurrentScene()
                        .isAutoNV || SettingsHelper.isFastCaptureUIModes(fsmContext) || SettingsHelper.isPostProcUIForNightVisionMode()
                ) {
                    CameraApp.getInstance().getString(R.string.dialog_hold_still_fast_capture)
                } else if (SettingsHelper.isArcLongExposureMode()) {
                    if (!isCliDisplay
                        && (SettingsManager.get(SettingsManager.LONG_EXPOSURE_TYPE).value as Int?) == 3
                    ) {
                        CameraApp.getInstance().getString(R.string.dialog_hold_still_tripod_steady)
                    } else {
                        CameraApp.getInstance().getString(R.string.dialog_hold_still_steady)
                    }
                } else {
                    CameraApp.getInstance().getString(R.string.dialog_hold_still)
                        .uppercase(Locale.getDefault())
                }
            holdStillText!!.setText(string)
            holdStillText!!.setTranslation(4, textPosition)
            // The margin is 200 density units in auto NV or fast-capture modes and 32 otherwise.
            // For example, a 1080-pixel view at density 3 wraps at 480 or 984 pixels.
            holdStillText!!.maxWordWrapWidth =
                (mViewSize.width
                    .toFloat() - mDensity * (if (SceneModeManager.getCurrentScene().isAutoNV
                        || SettingsHelper.isFastCaptureUIModes(fsmContext)
                    ) {
                    200
                } else {
                    32
                })).toInt()
            holdStillText!!.setVisibility(true)
            Notifier.getInstance().notify(Notifier.TYPE.HOLD_STILL_POPUP, null)
        }
    }

    /**
     * SS_CAPTURE_KEY is the only key here that stateChanged never names, so its events can act
     * only through the isUltraResWithSwHwSensorCapture check.
     */
    override fun getStatesToListenFor(): Collection<StateKey>
        {
            // ArraySet keeps one copy of any key shared by the idle and closing groups.
            val states: MutableSet<StateKey> = ArraySet<StateKey>()
            states.addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            states.addAll(StateHelper.STATE_KEYS_IDLE)
            states.addAll(
                listOf(
                    GalleryStates.GALLERY_OPEN_KEY,
                    CameraModeSwitch.MODE_CHANGE_KEY,
                    SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY,
                    SingleShotStates.SS_CAPTURE_KEY,
                    SingleShotStates.SS_LP_CREATE_FINAL_REQUEST_KEY,
                    SingleShotStates.SS_MCF_CAPTURE_KEY
                )
            )
            return states
        }
    override fun getTag(): String =
        HoldStillComponent::class.java.simpleName

    /**
     * Zero until textures load, or on a CLI display.
     */
    val textPosition: Vector3F
        get() {
            var hsTextbaseline: Float
            if (!isTexInitialized) {
                return Vector3F(0f, 0f, 0f)
            }
            val renderer = mRenderer as SurfaceTextureRenderer
            if (renderer.isCliDisplay) {
                return Vector3F(0f, 0f, 0f)
            }
            // The baseline starts at 48 density units. In landscape it grows to half the text's
            // measured x extent when that is larger, because the rotated text's width then runs
            // vertically.
            hsTextbaseline = 48f * mDensity
            if (mOrientation == 90 || mOrientation == 270) {
                if (holdStillText != null && holdStillText!!.getTextSize(holdStillText!!.mValue).x / 2f > hsTextbaseline) {
                    hsTextbaseline = holdStillText!!.getTextSize(holdStillText!!.mValue).x / 2f
                }
            }
            val rect = CameraApp.getInstance().mPreviewRect
            val size = PointF()
            hsTextbaseline += size.y / 2f
            // This is the default y: the smaller of the indicator bar bottom and half the view
            // height minus the preview top, less the baseline. For example, height 2000, top 200,
            // bar at 700 and baseline 144 give min(700, 800) - 144 = 556.
            var max = Math.min(
                (renderer.layoutManager as LayoutManager).getIndicatorBarBottomPosition(
                    mViewSize
                ),
                mViewSize.height / 2f - rect.top.toFloat()
            ) - hsTextbaseline
            // In Arc long exposure landscape, the text sits 50 density units from the right edge
            // at 270 and from the left at 90. Its y is how far the top-anchored offset exceeds the
            // space beside a width*4/3 area less 220 density units. For example, width 1080,
            // height 2000, top 200, density 3 and half-width 150 give 650 - 240 = 410.
            if (SettingsHelper.isArcLongExposureMode()) {
                if ((mOrientation == 90 || mOrientation == 270) && holdStillText != null) {
                    val textureWidth = holdStillText!!.getTextSize(holdStillText!!.mValue).x / 2f
                    var gl10Toff = mViewSize.height / 2f - rect.top.toFloat() - textureWidth
                    val spaceToLuma =
                        ((mViewSize.width * 4 / 3).toFloat() - 220 * mDensity) / 2 - textureWidth
                    val over = gl10Toff - spaceToLuma
                    if (mOrientation == 270) {
                        return Vector3F(
                            mViewSize.width / 2f - 50 * mDensity,
                            over,
                            0f
                        )
                    }
                    return Vector3F(
                        -mViewSize.width / 2f + 50 * mDensity,
                        over,
                        0f
                    )
                }
            } else if (holdStillText != null) {
                // Other modes in landscape anchor the text to the preview rect centre, shifted by
                // 32 density units, with the x sign flipped between 90 and 270. For example,
                // centre (540, 1100), height 2000 and density 3 give (-444, -100) at 90.
                val tleft = rect.centerX().toFloat() - mDensity * 32f
                val ttop = rect.centerY().toFloat() - mViewSize.height / 2f
                when (mOrientation) {
                    90 -> return Vector3F(-tleft, -ttop, 0f)
                    270 -> return Vector3F(tleft, -ttop, 0f)
                }
            }
            return Vector3F(0f, max, 0f)
        }

    /**
     * Density is read first because wrap width, padding, radius and textPosition all scale by it.
     * The text starts hidden with the generic message. The listener is added only after the
     * texture is set up. Always returns true.
     */
    @Synchronized
    override fun loadTextures(): Boolean {
        mDensity = (mRenderer as SurfaceTextureRenderer).surfaceDensity
        holdStillText = TextTexture(
            mRenderer,
            CameraApp.getInstance().getString(R.string.dialog_hold_still)
                .uppercase(Locale.getDefault()),
            12f,
            -1,
            0
        )
        holdStillText!!.loadTexture()
        holdStillText!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        holdStillText!!.setMaxWordWrapWidth((mViewSize.width.toFloat() - mDensity * 64f).toInt())
        holdStillText!!.setBackgroundPadding((mDensity * 12f).toInt())
        holdStillText!!.setRadius(mDensity * 6f)
        holdStillText!!.setBackgroundColor((mRenderer as SurfaceTextureRenderer).colors.toastBg)
        holdStillText!!.setVisibility(false)
        Notifier
            .addListener(Notifier.TYPE.SHOW_STEADY_COMPONENT, mSteadyListener)
        return true
    }

    @Synchronized
    override fun onDraw(mvpMatrix: FloatArray, camMatrix: FloatArray, projMatrix: FloatArray) {
        if (holdStillText != null) {
            holdStillText!!.draw(mvpMatrix, projMatrix)
        }
    }

    /**
     * Advances the animation tracker on every frame. Returns true only when the text exists and is
     * visible.
     */
    override fun onPreDraw(
        mvpMatrix: FloatArray,
        camMatrix: FloatArray,
        projMatrix: FloatArray
    ): Boolean {
        animationTracker.animationUpdate(mvpMatrix)
        return holdStillText != null && holdStillText!!.isVisible
    }

    /**
     * The orientation is stored first because textPosition reads mOrientation.
     */
    override fun onRotate(orientation: Int) {
        mOrientation = orientation
        if (holdStillText != null) {
            holdStillText!!.setPostRotation(orientation.toFloat(), 0.0f, 1.0f)
            holdStillText!!.setTranslation(4, textPosition)
        }
    }

    /**
     * Re-applies textPosition, which reads the view size and preview rect.
     */
    @Synchronized
    override fun onSurfaceChanged(v: PreviewSize?, size: PreviewSize?) {
        if (holdStillText != null) {
            holdStillText!!.setPostTranslation(textPosition)
        }
    }

    @Synchronized
    override fun stateChanged(event: ChangeEvent?) {
        // The pending runnable is cancelled so it cannot change the text after the capture ends.
        if (event!!.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            if (mEnabledFastCaptureUITimer) {
                (event!!.mFsmContext as? FsmContext)!!.getHandler()
                    .removeCallbacks(mFastCaptureUIRunnable)
                mEnabledFastCaptureUITimer = false
            }
            if (holdStillText != null) {
                holdStillText!!.setVisibility(false)
            }
        } else if (event!!.isEntering(SingleShotStates.SS_MCF_CAPTURE_KEY)) {
            // isCliDisplay is passed as true, so this path never picks the tripod message.
            if (Companion.shouldShowHoldStill((event!!.mFsmContext as? FsmContext)!!)) {
                enableHoldStill((event!!.mFsmContext as? FsmContext)!!, true)
            }
            // The message switches 2000 ms later unless an idle or app-closing event cancels it
            // first.
            if (SettingsHelper.isAutoNVMode()) {
                mEnabledFastCaptureUITimer = true
                (event!!.mFsmContext as? FsmContext)!!.getHandler()
                    .postDelayed(mFastCaptureUIRunnable, 2000)
            }
        } else if (event!!.isEntering(SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY)
            || SingleShotStates.isUltraResWithSwHwSensorCapture(event)
            || event!!.isEntering(SingleShotStates.SS_LP_CREATE_FINAL_REQUEST_KEY)
        ) {
            // The processing message replaces hold still at once, and visibility is left
            // unchanged.
            if (holdStillText != null) {
                holdStillText!!.setText(
                    CameraApp.getInstance()
                        .getString(R.string.dialog_processing_fast_capture)
                )
            }
        } else if (event!!.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // On closing, only the timer is cancelled; visibility is left as it is.
            if (mEnabledFastCaptureUITimer) {
                (event!!.mFsmContext as? FsmContext)!!.getHandler()
                    .removeCallbacks(mFastCaptureUIRunnable)
                mEnabledFastCaptureUITimer = false
            }
        } else if (event!!.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // A missing bundle or key counts as false. The hide is posted through runOnGlThread
            // rather than applied on the calling thread.
            val fsmContext = event!!.mFsmContext as? FsmContext
            if (fsmContext != null) {
                if (fsmContext.getBundle(FsmContext.BundleType.GALLERY)
                        ?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) == true
                ) {
                    (mRenderer as SurfaceTextureRenderer).runOnGlThread(Runnable {
                        if (holdStillText != null) {
                            holdStillText!!.setVisibility(false)
                        }
                    })
                }
            }
        }
    }

    /**
     * Reverses loadTextures: the listener is removed first, then the texture is unloaded.
     */
    @Synchronized
    override fun unloadTextures() {
        Notifier
            .removeListener(Notifier.TYPE.SHOW_STEADY_COMPONENT, mSteadyListener)
        if (holdStillText != null) {
            holdStillText!!.unloadTexture()
        }
    }

    companion object {
        /**
         * Checks run in order: segmentation without streaming; then auto NV, which decides alone
         * (true when post-processing is unsupported or AUTO_NIGHT_VISION_LL_LIT is set); otherwise
         * super night or Jigan night vision in camera mode 24 or 31; then auto slow capture for
         * the scene and flash; then isSwHwQcfaShot; last, Arc long exposure. For example, auto NV
         * with post-processing supported and the setting false returns false.
         */
        fun shouldShowHoldStill(fsmContext: FsmContext): Boolean {
            if (SettingsHelper.isSegmentationMode()
                && !SettingsHelper.isStreamingSupportedByCurrentMode(fsmContext.isCliDisplay)
            ) {
                return true
            }
            if (SettingsHelper.isAutoNVMode()) {
                return !SettingsHelper.isPostProcSupported() ||
                        (SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION_LL_LIT).value as Boolean)
            } else {
                if (SettingsHelper.isSuperNightSupported()
                    && (SceneModeManager.getCurrentScene().isSuperNight || SettingsHelper.isJiganSIQNightVisionMode())
                ) {
                    val cameraMode: Int = SettingsHelper.getCurrentMode()
                    if (cameraMode == 24 || cameraMode == 31) {
                        return true
                    }
                }
            }
            if (IqConfigManager.isAutoSlowCapture(
                    SceneModeManager.getCurrentScene(),
                    SceneModeManager.isFlashExpected()
                )
            ) {
                return true
            }
            if (SettingsHelper.isSwHwQcfaShot(fsmContext)) {
                return true
            }
            return if (SettingsHelper.isArcLongExposureMode()) true else false
        }
    }
}
