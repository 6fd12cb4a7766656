/*
 * The base persistence policy for a Setting. mPersistType decides how getKey builds the preference
 * key, and the read, write, copy and load hooks do nothing here. The short overloads fill in
 * SettingsManager's current camera type, or reorder arguments, and then call the full form, so a
 * subclass overriding the full form covers every path. getKeyNameWithoutSuffix strips the
 * decorations that keys carry to get back the base name.
 */
package com.motorola.camera.settings

import android.content.SharedPreferences
import android.hardware.camera2.CameraCharacteristics
import android.util.Log

import com.motorola.camera.CameraApp

open class PersistBehavior<T>(@JvmField val mPersistType: Int) {
    companion object {
        /**
         * Type 1 falls to the plain-key branch of getKey, and none of the hooks are overridden, so
         * this behaviour only passes values through.
         */
        @JvmField
        val VOID_PERSIST_BEHAVIOR = PersistBehavior<Any?>(1)

        @JvmStatic
        fun getKeyNameWithoutSuffix(keyName: String): String {
            var keyNameWithoutSuffix: String = keyName
            val cacheSuffix = '.'.toString() + "cache"
            if (keyNameWithoutSuffix.contains(cacheSuffix)) {
                keyNameWithoutSuffix = removeSuffix(keyNameWithoutSuffix, cacheSuffix)!!
            }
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
            if (keyNameWithoutSuffix.endsWith('.'.toString())) {
                return removeSuffix(keyNameWithoutSuffix, ".")!!
            }
            return keyNameWithoutSuffix
        }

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
    var mPersistedValue: T? = null

    open fun performRead(setting: Setting<T>) {
        // The camera type is read when the call is made, so the key follows whichever camera is
        // current.
        performRead(setting, SettingsManager.getCurrentCameraType())
    }

    open fun performRead(setting: Setting<T>, cameraType: CameraType) {
    }

    open fun performWrite(setting: Setting<T>, value: T?) {
        performWrite(SettingsManager.getCurrentCameraType(), setting, value)
    }

    open fun performWrite(cameraType: CameraType, setting: Setting<T>, value: T?) {
    }

    // The same write with the camera type last, as some callers pass it.
    open fun performWrite(setting: Setting<T>, value: T?, cameraType: CameraType) {
        performWrite(cameraType, setting, value)
    }

    open fun copyValue(oldKeyName: String, newKeyName: String, source: SharedPreferences, target: SharedPreferences.Editor) {
    }

    // 3: per camera type, 4: per lens facing, 5: per photo/video mode; otherwise the plain key.
    open fun getKey(setting: Setting<T>, cameraType: CameraType): String {
        return when (mPersistType) {
            3 -> {
                "${setting.mKey}.${cameraType.name}"
            }

            4 -> {
                val characteristics = SettingsManager.getCharacteristics(cameraType)
                // When characteristics or LENS_FACING are missing or unknown, a warning is logged
                // and the null is put into the template, so the key ends in ".null".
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
                // Photo mode is checked before video. When neither holds, the key becomes
                // "X.null".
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

    open fun load(cameraType: CameraType, setting: Setting<T>, value: T?): T? {
        // The base load returns the value it was given, unchanged.
        return value
    }

    // The same load with the setting first, as some callers pass it.
    open fun load(setting: Setting<T>, cameraType: CameraType, value: T?): T? {
        return load(cameraType, setting, value)
    }
}
