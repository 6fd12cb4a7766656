/*
 * Snaps raw sensor angles from the superclass to 0, 90, 180 or 270 degrees and tracks the display
 * rotation, with extra rules when the activity sits on the display whose id is passed as
 * cliDisplayId. The init block sets the display flags and reads the starting rotation. enable()
 * registers a display listener on a main-looper handler and, on a small CLI display, a
 * device-state receiver; disable() removes them. Display events and sensor callbacks both end in
 * dispatchOnRotationChanged, which passes the current orientation and display rotation to weakly
 * held listeners. mLastRawOrientation and mCurrentOrientation live in the companion, so every
 * instance shares them.
 */
package com.motorola.camera.shared

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.Surface
import com.motorola.camera.SharedBroadcastReceiver
import motorola.core_services.cli.CLIManager
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.abs

class OrientationEvent(activity: Activity, cliDisplayId: Int, isDesktopModeWithLidClosed: Boolean,
                       isDesktopMode: Boolean, rate: Int) :
    MultiSensorOrientationEventListener(activity,
        3, rate) {
    companion object {
        private const val TAG = "OrientationEvent"

        @JvmStatic
        fun getSurfaceRotationDegrees(rotation: Int): Int {
            return when (rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                Surface.ROTATION_0 -> 0
                else -> 0
            }
        }

        @JvmStatic
        fun getCliDisplayRotation(context: Context): Int {
            if (Util.isAtLeastBuildVersion(Build.VERSION_CODES.TIRAMISU)) {
                try {
                    val cliRealRotation = CLIManager.getInstance(context).cliRealRotation
                    if (Util.KPI_DEBUG) {
                        Log.w(TAG, "CLI real rotation = $cliRealRotation")
                    }
                    return cliRealRotation
                } catch (nsme: NoSuchMethodError) {
                    Log.w(TAG, "Unable to get cli real rotation, using display rotation", nsme)
                } catch (re: RuntimeException) {
                    Log.w(TAG, "Unable to get cli real rotation, using display rotation", re)
                }
            }
            return context.display!!.rotation
        }

        @JvmField
        var mLastRawOrientation = -1
        @JvmField
        var mCurrentOrientation = 0
    }

    val mAppContext: Context = activity.applicationContext
    val mCurrentDisplay: Display? = activity.display
    val mDisplayManager: DisplayManager? =
        activity.getSystemService(DisplayManager::class.java)
    val mCliDisplay: Display? = if (cliDisplayId > 0) mDisplayManager!!.getDisplay(cliDisplayId) else null
    /**
     * True only when the activity is on the CLI display; with a positive cliDisplayId this needs
     * activity.display to be non-null.
     */
    val mIsCliDisplay = cliDisplayId > 0 && mCurrentDisplay!!.displayId == cliDisplayId
    val mShouldWatchDisplayChanges = cliDisplayId > 0
    val mIsDesktopMode: Boolean
    val mIsDesktopModeWithLidClosed: Boolean
    val mCliManager: CLIManager?
    val mHasNaturalOrientationFeature: Boolean
    val mIsSmallCliDisplay: Boolean
    var mIsStandModeOnSmallCli = false
    var mDisplayRotation: Int
    /**
     * The set is backed by a WeakHashMap, so adding a listener does not keep it alive, and a
     * listener referenced nowhere else can drop out of dispatch.
     */
    val mOnRotationChangeListeners: MutableSet<OnRotationChangeListener> =
        Collections.newSetFromMap(
            WeakHashMap())
    var mOrientation = 0

    /**
     * Device state 3 with the natural-orientation feature forces ROTATION_180 on the CLI display,
     * and so does device state 4 on a CLI display that is not small, from UPSIDE_DOWN_CAKE on.
     * Desktop mode always gives 0. On a small CLI display only ROTATION_270 survives, as 180
     * degrees, so ROTATION_90 gives 0; elsewhere ROTATION_90 gives 90.
     */
    fun getDisplayRotation(): Int {
        var rotation = mCurrentDisplay!!.rotation
        if ((mIsCliDisplay && mHasNaturalOrientationFeature && mCliManager != null &&
                    mCliManager.deviceState == 3) ||
            (mIsCliDisplay && !mIsSmallCliDisplay && Util.isAtLeastBuildVersion(
                Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && mCliManager != null &&
                    mCliManager.deviceState == 4)
        ) {
            rotation = Surface.ROTATION_180
        }

        var surfaceRotation = Surface.ROTATION_0
        if (!mIsDesktopMode) {
            // Always remap Surface.ROTATION_270 to Surface.ROTATION_180 on small display, other rotations count as 0
            if (mIsSmallCliDisplay) {
                if (rotation == Surface.ROTATION_270) {
                    surfaceRotation = Surface.ROTATION_180
                }
            } else {
                surfaceRotation = rotation
            }
        }

        return getSurfaceRotationDegrees(surfaceRotation)
    }

    val mHandler = Handler(Looper.getMainLooper())
    val mFlipReceiver: SharedBroadcastReceiver?

    fun updateDeviceState() {
        if (mIsSmallCliDisplay && mCliManager != null) {
            mIsStandModeOnSmallCli =
                mCliManager.deviceState == 4 || mCliManager.deviceState == 3
            onOrientationChanged(mLastRawOrientation)
        }
    }

    override fun enable() {
        if (mShouldWatchDisplayChanges) {
            if (mDisplayManager != null) {
                mDisplayRotation = getDisplayRotation()
                val cliManager = mCliManager
                if (mIsCliDisplay) {
                    // Device state 3 with the natural-orientation feature makes the starting
                    // orientation follow the display; otherwise the last snapped sensor
                    // orientation is kept.
                    mCurrentOrientation = if (mIsCliDisplay && mHasNaturalOrientationFeature && cliManager != null &&
                                cliManager.deviceState == 3) {
                        mDisplayRotation
                    } else {
                        mOrientation
                    }
                }
                if (mIsSmallCliDisplay) {
                    // mIsSmallCliDisplay is only true when init obtained a non-null mCliManager,
                    // so the !! holds.
                    mIsStandModeOnSmallCli =
                        cliManager!!.deviceState == 4 || cliManager.deviceState == 3
                    val intentFilter =
                        IntentFilter("com.motorola.hardware.action.ACTION_DEVICE_STATE_CHANGE")
                    ReceiverUtil.registerReceiver(mAppContext,
                        mFlipReceiver,
                        intentFilter,
                        false)
                }
                mDisplayManager.registerDisplayListener(mDisplayListener, mHandler)
            }
        }
        super.enable()
    }

    override fun disable() {
        if (mShouldWatchDisplayChanges) {
            if (mDisplayManager != null) {
                mDisplayManager.unregisterDisplayListener(mDisplayListener)
                // The receiver is unregistered only while mEnabled is set; the display listener is
                // always unregistered.
                if (mIsSmallCliDisplay && mEnabled) {
                    ReceiverUtil.unregisterReceiver(mAppContext,
                        mFlipReceiver)
                }
            }
        }
        super.disable()
    }

    val mDisplayListener: DisplayManager.DisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            // A small CLI display from UPSIDE_DOWN_CAKE on waits 33 ms; elsewhere the work is
            // posted with no delay but still runs later on the main looper.
            val delayMills =
                if (mIsSmallCliDisplay && Util.isAtLeastBuildVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) 33L else 0L
            mHandler.postDelayed({
                // Only events for the CLI display count. On the CLI display, device state 3 ties
                // the shared orientation to the display rotation before the device state is
                // refreshed. In desktop mode the last raw reading is replayed instead. Either way,
                // listeners are notified.
                if (mCliDisplay != null && mCliDisplay.displayId == displayId) {
                    mDisplayRotation = getDisplayRotation()
                    val cliManager = mCliManager
                    if (mIsCliDisplay && cliManager != null) {
                        if (cliManager.deviceState == 3) {
                            mCurrentOrientation = mDisplayRotation
                        }
                        updateDeviceState()
                    } else if (mIsDesktopMode) {
                        onOrientationChanged(mLastRawOrientation)
                    }
                    dispatchOnRotationChanged()
                }
            }, delayMills)
        }

        override fun onDisplayRemoved(displayId: Int) {}
    }

    @Synchronized
    fun dispatchOnRotationChanged() {
        for (listener in mOnRotationChangeListeners) listener.onRotationChanged(
            mCurrentOrientation, mDisplayRotation)
    }

    override fun onOrientationChanged(rawOrientation: Int) {
        var rawOrientation = rawOrientation
        mLastRawOrientation = rawOrientation
        var assumePortraitOrientation = false
        // A reading of -1 is dropped except on the CLI display, where the display rotation in
        // degrees takes its place and portrait is assumed for the flip check.
        if (rawOrientation == -1) {
            if (mIsCliDisplay) assumePortraitOrientation = true else return
            rawOrientation = mDisplayRotation
        }

        val diff = abs(rawOrientation - mOrientation)
        val minDiff = 60
        var newOrientation: Int
        // The orientation changes only when the reading is at least 60 degrees away, measured
        // around the circle. At 90, a reading of 130 (diff 40) keeps 90, and 160 (diff 70) gives
        // (160+45)/90*90 = 180. At 0, a reading of 350 gives min(350, 10) = 10, which keeps 0.
        if (mOrientation != -1 && Math.min(diff, 360 - diff) < minDiff) {
            newOrientation = mOrientation
        } else {
            // This rounds to the nearest multiple of 90, and the modulo folds 360 back to 0: 320
            // becomes 365, then 360, then 0.
            newOrientation = rawOrientation + 45
            newOrientation = newOrientation / 90 * 90
            newOrientation = newOrientation % 360
        }

        mOrientation = newOrientation

        // Check flip-orientation
        if ((mIsStandModeOnSmallCli && isCamAlignedSensor && (mDisplayRotation != 0 || !assumePortraitOrientation)) || ((mHasNaturalOrientationFeature && !mIsDesktopModeWithLidClosed) && mIsDesktopMode && mCliManager != null &&
                    mCliManager.deviceState == 3)
        ) {
            // Mirror on x-axis
            mOrientation = (this.mOrientation + 180) % 360
            // With the line above, this swaps 0 and 180 and keeps 90 and 270: 0 becomes 180 and
            // then 180, while 90 becomes 270 and then 90.
            mOrientation = (360 - mOrientation) % 360
        }
        val orientation = mOrientation
        if (mCurrentOrientation != orientation) {
            mCurrentOrientation = orientation
            dispatchOnRotationChanged()
        }
    }

    interface OnRotationChangeListener {
        fun onRotationChanged(orientation: Int, displayRotation: Int)
    }

    /**
     * This runs after the property initializers above. It must set mCliManager,
     * mHasNaturalOrientationFeature and mIsSmallCliDisplay before getDisplayRotation reads them.
     */
    init {
        val hasCliDisplay = cliDisplayId > 0
        mIsDesktopMode = isDesktopMode
        mIsDesktopModeWithLidClosed = isDesktopModeWithLidClosed
        if (hasCliDisplay && Util.isAtLeastBuildVersion(Build.VERSION_CODES.TIRAMISU)) {
            mCliManager = CLIManager.getInstance(mAppContext)
            mHasNaturalOrientationFeature =
                Util.hasNaturalOrientationFeature(activity)
            if (mIsCliDisplay && mCliManager != null) {
                // The display counts as small when CLIManager reports feature 5; a missing or
                // throwing query counts as not small.
                mIsSmallCliDisplay = try {
                    if (mCliManager.hasFeature(5)) {
                        true
                    } else {
                        false
                    }
                } catch (re: RuntimeException) {
                    false
                } catch (nsme: NoSuchMethodError) {
                    false
                }
                mIsStandModeOnSmallCli =
                    mIsSmallCliDisplay && (mCliManager.deviceState == 4 || mCliManager.deviceState == 3)
            } else {
                mIsSmallCliDisplay = false
            }
        } else {
            mCliManager = null
            mHasNaturalOrientationFeature = false
            mIsSmallCliDisplay = false
        }
        mDisplayRotation = getDisplayRotation()
        // The receiver exists only for small CLI displays, which is the only case where enable and
        // disable touch it.
        mFlipReceiver = if (mIsSmallCliDisplay) SharedBroadcastReceiver(
            this) else null
        if (mIsCliDisplay) {
            mCurrentOrientation = mDisplayRotation
        }
    }
}
