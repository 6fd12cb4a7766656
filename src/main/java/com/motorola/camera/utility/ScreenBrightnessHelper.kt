/*
 * Reads screen brightness as a 0–1 float and raises it while a bump is on.
 * getBrightnessByLayoutParam prefers the window's own override; otherwise it uses the system
 * level, read through a hidden PowerManager method in automatic mode. setupBrightnessBump uses the
 * hidden autoBrightnessAdjustment field when present. Otherwise, in automatic mode, it overrides
 * the level with the current level plus an offset, and clears the override when turned off.
 */
@file:JvmName("ScreenBrightnessHelper")

package com.motorola.camera.utility

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import com.motorola.camera.CameraApp
import com.motorola.camera.settings.SettingsHelper
import kotlin.math.min

/**
 * Returns brightness level directly set in LayoutParams
 * otherwise returns the value in settings.system through getCurrentBrightness()
 */
fun getBrightnessByLayoutParam(window: Window): Float {
    val windowLayoutParams = window.attributes
    val brightness = windowLayoutParams.screenBrightness
    // -1f is BRIGHTNESS_OVERRIDE_NONE, meaning the window sets no level of its own.
    return if (brightness == -1f) getCurrentBrightness() else brightness
}

/**
 * Returns the current screen brightness, read from PowerManager in automatic mode
 * and from Settings.System otherwise.
 * @return Current brightness levels on range [0.0f - 1.0f], otherwise NaN.
 */
fun getCurrentBrightness(): Float {
    // A missing mode setting counts as manual.
    val isBrightnessModeAutomatic = try {
        Settings.System.getInt(
            CameraApp.sInstance.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
    } catch (ignored: Settings.SettingNotFoundException) {
        false
    }
    return if (isBrightnessModeAutomatic) {
        val powerManager = CameraApp.sInstance.getSystemService(
            Context.POWER_SERVICE) as PowerManager
        try {
            // Found by reflection. An Int such as 128 becomes 128/255 ≈ 0.502, a Float is returned
            // as is, and any other result or reflection failure gives NaN.
            val getAutomaticScreenBrightnessMethod = powerManager.javaClass.getDeclaredMethod(
                "getAutomaticScreenBrightness")
            val screenBrightnessValue = getAutomaticScreenBrightnessMethod.invoke(powerManager)
            if (screenBrightnessValue is Int) {
                if (screenBrightnessValue in 0..255) screenBrightnessValue / 255.0f else Float.NaN
            } else {
                screenBrightnessValue as? Float ?: Float.NaN
            }
        } catch (e: Exception) {
            // Do nothing, we just didn't get the current brightness value.
            Float.NaN
        }
    } else {
        val screenBrightnessValue = try {
            Settings.System.getInt(
                CameraApp.sInstance.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            // This return leaves the whole function with NaN.
            return Float.NaN
        }
        // Manual levels use the 0–255 scale, e.g. 255 gives 1.0; values outside it give NaN.
        if (screenBrightnessValue in 0..255) {
            try {
                screenBrightnessValue / 255.0f
            } catch (ignored: Exception) {
                Float.NaN
            }
        } else {
            Float.NaN
        }
    }
}

fun setupBrightnessBump(window: Window, isOn: Boolean) {
    val layoutParams = window.attributes
    val isAutoBrightnessAdjustmentSupported = run {
        try {
            // When the field exists, 0.5 is set while on and 0.0 while off, and the explicit
            // override is not touched.
            val field = layoutParams.javaClass.getDeclaredField("autoBrightnessAdjustment")
            field.setFloat(layoutParams, if (isOn) 0.5f else 0.0f)
            return@run true
        } catch (e: ReflectiveOperationException) {
            // Do nothing
        }

        return@run false
    }

    var pendingUpdate = isAutoBrightnessAdjustmentSupported
    if (!isAutoBrightnessAdjustmentSupported) {
        if (isOn) {
            // If the window already has an override, or the mode is manual, or the level reads
            // NaN, nothing changes.
            if (layoutParams.screenBrightness == -1f) {
                val isBrightnessModeAutomatic = try {
                    Settings.System.getInt(
                        CameraApp.sInstance.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                } catch (ignored: Settings.SettingNotFoundException) {
                    false
                }
                if (isBrightnessModeAutomatic) {
                    val currentBrightnessLevel = getCurrentBrightness()
                    // Capped at 1, e.g. level 0.8 plus offset 0.3 gives 1.0 instead of 1.1.
                    if (!currentBrightnessLevel.isNaN()) {
                        // Set screen brightness adjustment override value.
                        layoutParams.screenBrightness = min(
                            1F,
                            currentBrightnessLevel + SettingsHelper.getScreenBrightnessAdjustmentOffset()
                        )
                        pendingUpdate = true
                    }
                }
            }
        } else {
            // Turning off clears any override, including one the window had before the bump.
            layoutParams.screenBrightness =
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            pendingUpdate = true
        }
    }
    // Update layout params on the next cycle.
    CameraApp.sInstance.postRunnable {
        // Only assigning the attributes back applies the changes, and that happens only when
        // something was changed.
        if (pendingUpdate) {
            window.attributes = layoutParams
        }
    }
}
