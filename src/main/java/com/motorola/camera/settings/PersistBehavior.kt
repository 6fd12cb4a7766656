package com.motorola.camera.settings

import android.content.SharedPreferences
import android.hardware.camera2.CameraCharacteristics
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatDelegateImpl
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.snapping.AnimationResult
import androidx.compose.foundation.gestures.snapping.animateDecay
import androidx.compose.foundation.gestures.snapping.animateWithTarget
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.util.ObjectsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.motorola.camera.CameraApp

open class PersistBehavior(@JvmField val mPersistType: Int) : OnApplyWindowInsetsListener {
    companion object {
        @JvmField
        val VOID_PERSIST_BEHAVIOR = PersistBehavior(1)

        /**
         * Removes the ".cache" suffix first, then one ".<CameraType>" suffix, which returns at
         * once. Otherwise it removes the mode and facing markers, which only work when they end
         * the key. For example "k.BACK_MAIN.cache" becomes "k" and "k.PHOTO" becomes "k".
         */
        @JvmStatic
        fun getKeyNameWithoutSuffix(keyName: String): String {
            var keyNameWithoutSuffix: String = keyName
            val cacheSuffix = '.'.toString() + "cache"
            if (keyNameWithoutSuffix.contains(cacheSuffix)) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, cacheSuffix)!!
            }
            // contains() checks anywhere in the key but removeSuffix only trims the end. A type
            // name in the middle of the key returns the key unchanged. Earlier names are tried
            // first, and FRONT_MAIN comes before FRONT_MAIN_REPROC.
            for (cameraType in CameraType.values()) {
                val suffix = '.'.toString() + cameraType.name
                if (keyNameWithoutSuffix.contains(suffix)) {
                    return removeSuffix(keyNameWithoutSuffix, suffix)!!
                }
            }
            if (keyNameWithoutSuffix.contains("PHOTO")) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, "PHOTO")!!
            }
            if (keyNameWithoutSuffix.contains("VIDEO")) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, "VIDEO")!!
            }
            if (keyNameWithoutSuffix.contains("FRONT")) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, "FRONT")!!
            }
            if (keyNameWithoutSuffix.contains("BACK")) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, "BACK")!!
            }
            if (keyNameWithoutSuffix.contains("EXTERNAL")) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, "EXTERNAL")!!
            }
            // Removes the dot left behind after a "PHOTO", "VIDEO" or facing marker is trimmed.
            if (keyNameWithoutSuffix.endsWith('.'.toString())) {
                return removeSuffix(keyNameWithoutSuffix, ".")!!
            }
            return keyNameWithoutSuffix
        }

        /**
         * Returns the key unchanged, including null, when it does not end with the suffix.
         */
        @JvmStatic
        fun removeSuffix(keyName: String?, suffix: String): String? {
            if (keyName != null && keyName.endsWith(suffix)) {
                return keyName.substring(0, keyName.length - suffix.length)
            }
            return keyName
        }

        @JvmStatic
        fun getPreferences(): SharedPreferences {
            return CameraApp.getPreferences()
        }
    }

    @JvmField
    var mPersistedValue: Any? = null

    constructor(value: Any?, persistType: Int) : this(persistType) {
        this.mPersistedValue = value
    }

    open fun performRead(setting: Setting) {
        performRead(setting, SettingsManager.getCurrentCameraType())
    }

    open fun performRead(setting: Setting, cameraType: CameraType) {
    }

    open fun performWrite(setting: Setting, value: Any?) {
        performWrite(SettingsManager.getCurrentCameraType(), setting, value)
    }

    open fun performWrite(cameraType: CameraType, setting: Setting, value: Any?) {
    }

    open fun copyValue(oldKeyName: String, newKeyName: String, source: SharedPreferences, target: SharedPreferences.Editor) {
    }

    // 3: per camera type, 4: per lens facing, 5: per photo/video mode; otherwise the plain key.
    open fun getKey(setting: Setting, cameraType: CameraType): String {
        return when (mPersistType) {
            3 -> {
                "${setting.mKey}.${cameraType.name}"
            }

            4 -> {
                val characteristics = SettingsManager.getCharacteristics(cameraType)
                // When characteristics or facing cannot be resolved, the key ends in ".null", so
                // those values are stored under a shared fallback key instead of failing.
                val lensFacing = if (characteristics == null) {
                    Log.w("PersistBehavior", "CameraCharacteristics is null for $cameraType")
                    null
                } else {
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    when (facing) {
                        null -> {
                            Log.w("PersistBehavior", "LENS_FACING is null for $cameraType")
                            null
                        }
                        CameraCharacteristics.LENS_FACING_FRONT -> {
                            "FRONT"
                        }
                        CameraCharacteristics.LENS_FACING_BACK -> {
                            "BACK"
                        }
                        CameraCharacteristics.LENS_FACING_EXTERNAL -> {
                            "EXTERNAL"
                        }
                        else -> {
                            Log.w("PersistBehavior", "LENS_FACING is unknown($facing) for $cameraType")
                            null
                        }
                    }
                }
                "${setting.mKey}.$lensFacing"
            }

            5 -> {
                // If the mode is neither photo nor video, the key becomes "<key>.null".
                val photoVideoTypeName = when {
                    SettingsHelper.isCurrentPhotoTypeMode() -> {
                        "PHOTO"
                    }
                    SettingsHelper.isCurrentVideoTypeMode() -> {
                        "VIDEO"
                    }
                    else -> {
                        null
                    }
                }
                "${setting.mKey}.$photoVideoTypeName"
            }

            else -> {
                setting.mKey
            }
        }
    }

    open fun load(cameraType: CameraType, setting: Setting, value: Any?): Any? {
        return value
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (this.mPersistType) {
            // For type 0, mPersistedValue must be an AppCompatDelegateImpl; for every other type
            // here it must be a CoordinatorLayout. A wrong type throws ClassCastException.
            0 -> {
                val fitTopInset = insets.systemWindowInsetTop
                val newTopInset = (this.mPersistedValue as AppCompatDelegateImpl).updateStatusGuard(null, insets)

                // The insets are rebuilt only when the status guard changed the top inset; left,
                // right and bottom are copied unchanged.
                return if (fitTopInset != newTopInset) {
                    val left = insets.systemWindowInsetLeft
                    val right = insets.systemWindowInsetRight
                    val bottom = insets.systemWindowInsetBottom
                    val args = WindowInsetsCompat.BuilderImpl30(insets).apply {
                        setSystemWindowInsets(Insets.of(left, newTopInset, right, bottom))
                    }
                    ViewCompat.onApplyWindowInsets(v, args.build())
                } else {
                    ViewCompat.onApplyWindowInsets(v, insets)
                }
            }
            else -> {
                val coordinatorLayout = this.mPersistedValue as CoordinatorLayout
                // Insets equal to the last ones are ignored, which avoids repeated layout passes.
                if (!ObjectsCompat.equals(coordinatorLayout.mLastInsets, insets)) {
                    coordinatorLayout.mLastInsets = insets
                    val shouldDrawBehindStatusBar = insets.systemWindowInsetTop > 0
                    coordinatorLayout.mDrawStatusBarBackground = shouldDrawBehindStatusBar
                    // The view draws only when a status bar background or its own background needs
                    // painting.
                    coordinatorLayout.setWillNotDraw(!(shouldDrawBehindStatusBar || coordinatorLayout.background != null))
                    val consumer = insets.mImpl
                    if (!consumer.isConsumed()) {
                        val count = coordinatorLayout.childCount
                        // The loop ends early once the insets have been consumed and a fitting
                        // child has a behavior; it changes nothing in the layout itself.
                        for (i in 0 until count) {
                            val child = coordinatorLayout.getChildAt(i)
                            if (ViewCompat.Api16Impl.getFitsSystemWindows(child)) {
                                val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams
                                if (layoutParams.mBehavior != null && consumer.isConsumed()) {
                                    break
                                }
                            }
                        }
                    }
                    coordinatorLayout.requestLayout()
                }
                return insets
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun approachAnimation(
        scrollScope: ScrollScope,
        velocity: Float,
        initialVelocity: Float,
        onAnimationStep: (delta: Float) -> Unit
    ): AnimationResult<Float, AnimationVector1D> {
        // Type 0 snaps toward a target using an AnimationSpec; other types decay freely and need a
        // DecayAnimationSpec in mPersistedValue.
        when (this.mPersistType) {
            0 -> {
                // The target keeps the sign of initialVelocity and the size of velocity; for
                // example velocity -300 with initialVelocity 50 gives 300.
                return scrollScope.animateWithTarget(
                    (Math.signum(initialVelocity) * Math.abs(velocity).toFloat()).toFloat(),
                    velocity,
                    AnimationState(0.0f, initialVelocity),
                    this.mPersistedValue as AnimationSpec<Float>,
                    onAnimationStep
                )
            }
            else -> {
                return scrollScope.animateDecay(
                    velocity,
                    AnimationState(0.0f, initialVelocity),
                    this.mPersistedValue as DecayAnimationSpec<Float>,
                    onAnimationStep
                )
            }
        }
    }

}
