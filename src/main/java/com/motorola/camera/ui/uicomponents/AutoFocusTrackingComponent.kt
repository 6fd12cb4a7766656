/*
 * Draws the focus-tracking region overlay over the camera preview and sends taps on it back to the
 * camera state machine. After the view stub inflates, touches on the region view are first offered
 * to the zoom indicator in GL world coordinates. A tap the zoom indicator does not claim becomes a
 * synthetic ACTION_DOWN, dispatched as a TRACKING_ROI_SINGLE_TAP trigger on the GL thread. Camera
 * state changes register or unregister this component with the auto focus tracking sub-state
 * machine, the control panel notifier and the preview-applied notifier. mPreviewToScreenMat is
 * rebuilt from preview size, display orientation and preview rectangle, and mAllowShow with
 * mTracking decides whether the overlay may reappear.
 */
package com.motorola.camera.ui.uicomponents

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.ArraySet
import android.util.Size
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.subfsms.AutoFocusTrackingStateMachine.TouchTrackFocusListener
import com.motorola.camera.settings.FastSettingsManager
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.widgets.TrackingROIView
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent
import com.motorola.camera.ui.widgets.gl.DrawOrder
import com.motorola.camera.ui.widgets.gl.GlToolBox
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera3.R

class AutoFocusTrackingComponent constructor(
        view: View,
        parent: EventListener)
    : AbstractComponent(view, parent)
    , TouchTrackFocusListener
{

    // Main-looper handler; each reported tap first removes any pending mTimeoutCancelRunnable from
    // it.
    @JvmField val mHandler = Handler(Looper.getMainLooper())
    // Maps preview-buffer pixels to screen pixels. refreshMatrix rebuilds this same instance in
    // place, so anyone holding the reference sees each update.
    @JvmField val mPreviewToScreenMat = Matrix()
    @JvmField val mTimeoutCancelRunnable = Runnable {
        mEventHandler.dispatchEvent(Trigger(Trigger.Event.AUTO_FOCUS_TRACKING_CANCEL))
    }

    @JvmField var mPreviewSize: PreviewSize? = null
    @JvmField var mTrackingRoiView: TrackingROIView? = null
    // Null when the preview surface, its texture manager or a BaseZoomComponent at ZOOM_INDICATOR
    // is missing; touches then skip zoom interception and GL work runs on the caller's thread.
    private var mZoomComponent: BaseZoomComponent? = null
    // Surface size in pixels, set at the end of inflation; until it is valid, touches are not
    // offered to the zoom indicator.
    @JvmField var mViewSize: PreviewSize? = null
    @JvmField var mTracking = false

    // Set on entering idle and on panel resume; cleared on panel suspend and on mode change.
    @JvmField var mAllowShow = false
    // The first lambda runs when the control panel opens and the second when it closes; closing
    // shows the overlay again only while mTracking is set.
    private val mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                mAllowShow = false
                runOnUiThread { hide() }
            }, // SUSPEND:
            {
                mAllowShow = true
                if (mTracking) {
                    runOnUiThread { show() }
                }
            }, // RESUME:
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    // Registered when a mode loads with tracking enabled, removed only on app closing.
    private val mPreviewDoneListener = Notifier.Listener { _, _ ->
        refreshMatrix()
    }

    override fun inflateViewStub() {
        // A ViewStub can be inflated only once, so repeat calls stop here.
        if (isViewStubInflated) {
            return
        }

        mParentView = mViewStub!!.inflate()
        mViewStub = null

        mTrackingRoiView = mParentView.findViewById(R.id.auto_focus_tracking_roi)

        val previewSurface = mParentView.rootView.findViewById<PreviewSurfaceView>(R.id.preview_surface)
        val textureManager = previewSurface?.getTextureManager()
        mZoomComponent = textureManager?.getComponent(DrawOrder.ZOOM_INDICATOR) as? BaseZoomComponent

        mTrackingRoiView?.apply {
            // Reports a tap at a screen position by building an ACTION_DOWN with zero meta state
            // there. The event is recycled right after dispatchEvent returns, so it is valid only
            // during that call.
            val cancelTimeoutListener: (PointF) -> Unit = { position ->
                mHandler.removeCallbacks(mTimeoutCancelRunnable)
                val event = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        position.x,
                        position.y,
                        0)
                runOnGLThread {
                    mEventHandler.dispatchEvent(
                            Trigger(Trigger.Event.TRACKING_ROI_SINGLE_TAP, Pair(event, this@AutoFocusTrackingComponent), false))
                    event.recycle()
                }
            }
            // Shared by the touch and click listeners: ACTION_DOWN writes both, the later click
            // reads them.
            val posView = PointF()
            var intercepted = false
            // Returning false keeps the view's own touch handling, so the click listener still
            // fires.
            this.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        intercepted = false;
                        val location = IntArray(2)
                        view.getLocationOnScreen(location)
                        // View-local to screen coordinates, e.g. a touch at (10, 20) in a view
                        // placed at (100, 300) gives (110, 320).
                        posView.set(event.x + location[0], event.y + location[1])

                        if (mZoomComponent != null && PreviewSize.isValid(mViewSize)) {
                            // The copy is moved, so the original event keeps its view-local
                            // position for normal handling.
                            val glEvent = MotionEvent.obtain(event)
                            glEvent.setLocation(posView.x, posView.y)
                            val glTouchEvent = GlToolBox.convertToGlWorldCoords(
                                    glEvent, mViewSize)
                            // Decided once per gesture, because only ACTION_DOWN updates this
                            // flag.
                            intercepted = mZoomComponent!!.interceptUiEvent(glTouchEvent)
                            glEvent.recycle()
                            glTouchEvent.recycle()
                        }
                    }
                }
                // Once intercepted, every event of the gesture, including this ACTION_DOWN, also
                // goes to the event handler.
                if (intercepted) {
                    mEventHandler.onTouchEvent(view, event)
                }
                false
            }
            this.setOnClickListener {
                // A click restarts focus tracking only when the zoom indicator did not intercept
                // the touch, using the screen position saved on ACTION_DOWN.
                if (!intercepted) {
                    cancelTimeoutListener(posView)
                }
            }
        }

        runOnUiThread {
            // Mode 2 paints the region yellow; any other value, including null, paints it white.
            val mode = SettingsManager.get(SettingsManager.AUTO_FOCUS_TRACKING_MODE).mValue as Int?
            val context = mTrackingRoiView ?: return@runOnUiThread
            val colorId = when(mode) {
                2 -> {
                    R.color.selective_yellow
                }
                else -> {
                    R.color.white
                }
            }
            val newColor = ContextCompat.getColor(context.getContext(), colorId)
            // The paint is only assigned when the colour actually differs.
            if (context.mPaint.color != newColor) {
                context.mPaint.color = newColor
            }
        }

        val surfaceSize = FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue as Point
        mViewSize = PreviewSize(surfaceSize.x, surfaceSize.y)
    }

    fun refreshMatrix() {
        val previewSize = PreviewSize(SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue as Size)
        // Without a preview rectangle the matrix keeps its previous mapping.
        val previewRect = CameraApp.sInstance.mPreviewRect ?: return

        // When the size is invalid or tracking is disabled, both the matrix and mPreviewSize keep
        // their old values.
        if (PreviewSize.isValid(previewSize) && SettingsHelper.isAutoFocusTrackingEnabled()) {
            mPreviewSize = previewSize

            // Requires a current camera id; the non-null assertion throws otherwise.
            val orientation = SettingsManager.getDisplayOrientation(
                    SettingsManager.getCurrentCameraId()!!,
                    mEventHandler.isCliDisplay
            ).toFloat()

            // The post calls apply in order: centre the preview on the origin, rotate, scale, then
            // move to the preview rectangle's centre.
            val matrix = mPreviewToScreenMat
            matrix.reset()
            matrix.postTranslate(-previewSize.width / 2f, -previewSize.height / 2f) // move to origin
            matrix.postRotate(orientation) // rotate

            // Sideways rotation swaps the axes, e.g. preview 1920x1080 at 90 degrees into a
            // 540x960 rectangle gives sx = 540/1080 = 0.5 and sy = 960/1920 = 0.5.
            val (sx, sy) = if (orientation == 90f || orientation == 270f) { // if it's rotated sideways
                Pair(previewRect.width().toFloat() / previewSize.height,  // swap coords on scale
                        previewRect.height().toFloat() / previewSize.width)
            } else {
                Pair(previewRect.width().toFloat() / previewSize.width,
                        previewRect.height().toFloat() / previewSize.height)
            }
            matrix.postScale(sx, sy)

            matrix.postTranslate(
                    previewRect.centerX().toFloat(), // move to preview center
                    previewRect.centerY().toFloat()
            )
        }
    }

    override fun viewStubInflationStates(): List<StateKey>? {
        // The overlay layout is inflated when a mode starts loading.
        return listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        // ArraySet drops keys that appear in more than one group.
        return ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(
                    CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                    CameraModeSwitch.MODE_CHANGE_KEY,
                    GalleryStates.GALLERY_OPEN_KEY))
        }
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            mAllowShow = true
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // The tracking setting is checked again on every mode load, so listeners follow it.
            // The preview-done listener is not removed in the disabled branch, only on app
            // closing.
            if (SettingsHelper.isAutoFocusTrackingEnabled()) {
                (event.mFsmContext as FsmContext)
                        .getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS_TRACKING)
                        .addStateListener(this)

                ComponentVisibilityControl.registerControlPanelListener(true, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
                Notifier.addListener(Notifier.TYPE.APPLY_PREVIEW_DONE,
                        mPreviewDoneListener)
            } else {
                (event.mFsmContext as FsmContext)
                        .getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS_TRACKING)
                        .removeStateListener(this)

                ComponentVisibilityControl.registerControlPanelListener(false, mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
            }
            // Runs for both branches; refreshMatrix itself does nothing while tracking is
            // disabled.
            refreshMatrix()
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            mAllowShow = false
            runOnUiThread {
                hide()
            }
        } else if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val bundle = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            // Hides only for a gallery opened with the custom animation flag; otherwise the
            // overlay stays as it is.
            if (bundle?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) == true) {
                runOnUiThread {
                    hide()
                }
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // The only place the preview-done listener is removed.
            Notifier.removeListener(Notifier.TYPE.APPLY_PREVIEW_DONE,
                    mPreviewDoneListener)
        }
    }

    /**
     * Runs block on the GL thread of the renderer the zoom indicator draws with; without that
     * renderer it runs at once.
     */
    private fun runOnGLThread(block: () -> Unit) {
        (mZoomComponent?.mRenderer as? SurfaceTextureRenderer)?.runOnGlThread(block) ?: block()
    }

    companion object {
        private val TAG = AutoFocusTrackingComponent::class.simpleName
    }

}
