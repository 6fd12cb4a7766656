/*
 * Loads the default face beauty levels as JSON, from a cached setting or from Mcf, turns them into
 * FeatureData for each feature name, and writes them to SettingsManager keys. The normal path is
 * initData, then getDefaultFeaturesFromCache, then parseFeatures, then updateFeatureSettings,
 * which writes through setFaceBeautyFeatures. All members live in the companion object. They share
 * beautyVersion: parseFeatures sets it from "engine-version", and getToningFeatures reads it. So
 * the toning list reflects whatever JSON was parsed last.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty

import android.text.TextUtils
import android.util.Log

import com.motorola.camera.CameraApp
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfBeautyUtil
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.McfUtil
import com.motorola.camera3.R

import org.json.JSONArray
import org.json.JSONObject

abstract class FaceBeautyHelper {

    companion object {
        @JvmStatic private val TAG = FaceBeautyHelper::class.simpleName
        /**
         * Maps JSON feature names to settings keys. setFaceBeautyFeatures ignores any name that is
         * not listed here.
         */
        @JvmStatic val BEAUTY_FEATURE_SETTING = mapOf(
                "fast-adjustment" to SettingsManager.FACE_BEAUTY_LEVEL,
                "smoothing" to SettingsManager.FACE_BEAUTY_FINETUNE_SMOOTH_LEVEL,
                "toning-type" to SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE,
                "toning" to SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL,
                "big-eyes" to SettingsManager.FACE_BEAUTY_FINETUNE_EYE_ENLARGE_LEVEL,
                "slim-face" to SettingsManager.FACE_BEAUTY_FINETUNE_SLIM_LEVEL,
                "slim-nose" to SettingsManager.FACE_BEAUTY_FINETUNE_NOSE_SLIM_LEVEL)

        /**
         * Keyed from 1 to 4. getToningKey adds one to a zero-based toning type, so type 0 maps to
         * white and type 3 to natural.
         */
        @JvmStatic private val BEAUTY_FEATURE_TONING_SETTING = mapOf(
                1 to SettingsManager.FACE_BEAUTY_FINETUNE_TONING_WHITE,
                2 to SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TAN,
                3 to SettingsManager.FACE_BEAUTY_FINETUNE_TONING_RED,
                4 to SettingsManager.FACE_BEAUTY_FINETUNE_TONING_NATURAL)

        /**
         * Stays "V8" until parsed JSON carries an engine-version. Only the exact value "V8.5"
         * changes the toning list.
         */
        private var beautyVersion = "V8"

        // init face beauty data
        fun initData (useCase: UseCase?, cameraId: String?, isFirstOpenGalleryAction: Boolean = false) {
            // A null camera id is only logged with a stack trace; no settings change.
            if (cameraId == null) {
                Log.e(TAG, Log.getStackTraceString(IllegalArgumentException("the camera id is null")))
                return
            }
            // Only these four use cases reload the data; any other use case, including null,
            // leaves the settings as they are.
            if (useCase == UseCase.CAMERA_INIT || useCase == UseCase.SAME_FACING_SWITCH
                    || useCase == UseCase.CAMERA_SWITCH || useCase == UseCase.MODE_SWITCH) {
                initData(cameraId, isFirstOpenGalleryAction)
            }
        }

        // init face beauty data
        fun initData(cameraId: String, isFirstOpenGalleryAction: Boolean) {
            // A first gallery-opening action forces a fresh fetch, whatever the stored first-time
            // flag says.
            val firstTimeGetFaceBeautyData =
                    if (isFirstOpenGalleryAction) {
                        true
                    } else {
                        (SettingsManager.get(SettingsManager.FIRST_TIME_GET_FACE_BEAUTY_DATA).value
                                as Boolean)
                    }
            // Passing -1 makes parseFeatures take the level from the JSON itself.
            updateFeatureSettings(parseFeatures(-1,
                    getDefaultFeaturesFromCache(cameraId, firstTimeGetFaceBeautyData, isFirstOpenGalleryAction)))
        }

        // fetch default face beauty features from cache, or from MCF when missing
        fun getDefaultFeaturesFromCache(cameraId: String, firstTimeGetFaceBeautyData: Boolean,
                                                 isFirstOpenGalleryAction: Boolean): String {
            // The gallery path looks up the sensor name from the camera id directly. Otherwise the
            // name comes from the camera type through getMcfSensorName with false.
            val sensorName =
                    if (isFirstOpenGalleryAction) {
                        SettingsManager.getCameraSensorName(cameraId)
                    } else {
                        var cameraType = SettingsManager.getCameraType(cameraId)
                        SettingsManager.getMcfSensorName(cameraType, false)
                    }

            // If the camera is launched for the first time, always fetch the capability from MCF.
            if (!firstTimeGetFaceBeautyData) {
                val defaultFaceBeautyFeatures =
                        SettingsManager.get(SettingsManager.FACE_BEAUTY_DEFAULT_FEATURES).value as String
                // A non-empty cached string is returned without contacting Mcf.
                if (!TextUtils.isEmpty(defaultFaceBeautyFeatures)) return defaultFaceBeautyFeatures
            }

            // A region from settings takes priority; when it is empty, McfUtil.getRegion supplies
            // one.
            var region = SettingsManager.get(SettingsManager.FACE_BEAUTY_REGION_CONFIG).value as String?
            if (TextUtils.isEmpty(region)) {
                val application = CameraApp.getInstance()
                region = McfUtil.getRegion(application)
            }

            val defaultFaceBeautyFeatures =
                    if (Mcf.isStarted()) {
                        var beautyFeatureString = McfBeautyUtil.getDefaultLevelsOfBeautyFeatures(region, sensorName)
                        // The response must parse as JSON with a boolean "successful"; if that is
                        // false, the result counts as empty.
                        val isSuccessful = JSONObject(beautyFeatureString).get("successful") as Boolean
                        if (!isSuccessful) beautyFeatureString = ""
                        beautyFeatureString
                    } else {
                        ""
                    }

            // The cache is written and the first-time flag cleared only for a non-empty result, so
            // an empty one leaves the flag set and a later call tries again.
            if (!TextUtils.isEmpty(defaultFaceBeautyFeatures)) {
                SettingsManager.set(SettingsManager.FACE_BEAUTY_DEFAULT_FEATURES, defaultFaceBeautyFeatures)
                SettingsManager.set(SettingsManager.FIRST_TIME_GET_FACE_BEAUTY_DATA, false)
            }
            return defaultFaceBeautyFeatures
        }

        fun getFaceBeautyToningType(): Int {
            return (SettingsManager.get(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE).value as Number).toInt()
        }

        fun getToningFeatures(): ArrayList<FaceBeautyModel> {
            val features = ArrayList<FaceBeautyModel>()
            // Builds four fixed entries, the first being the "toning-back" caret. The list ends
            // with four entries, or five when the version is V8.5.
            features.addAll(listOf(
                    FaceBeautyModel("toning-back", 2, 0, 0, 0,
                            0, 100, R.drawable.ic_caret_open_left,
                            R.string.face_beauty_effect_toning, false),
                    FaceBeautyModel("toning-white", 2, 0, 0, 0,
                            0, 100, R.drawable.ic_beauty_toning,
                            R.string.face_beauty_effect_toning_white, false),
                    FaceBeautyModel("toning-tan", 2, 0, 0, 0,
                            0, 100, R.drawable.ic_beauty_toning,
                            R.string.face_beauty_effect_toning_tan, false),
                    FaceBeautyModel("toning-red", 2, 0, 0, 0,
                            0, 100, R.drawable.ic_beauty_toning,
                            R.string.face_beauty_effect_toning_red, false)))
            if (beautyVersion == "V8.5") {
                features.add(FaceBeautyModel("toning-natural", 2, 0, 0,
                        0, 0, 100, R.drawable.ic_beauty_toning,
                        R.string.face_beauty_effect_toning_natural, false))
            }
            return features
        }

        // get the settings key of a toning type by its index
        fun getToningKey(toningType: Int): SettingsManager.Key<Int>? {
            // Type 1 becomes 2, which selects the tan key; a type with no entry gives null.
            val focusIndex = toningType + 1
            return BEAUTY_FEATURE_TONING_SETTING[focusIndex]
        }

        // parse beauty features data from json data
        fun parseFeatures(levelFromAppSettings: Int, jsonData: String?) : HashMap<String, FeatureData> {
            val faceBeautyFeatures = HashMap<String, FeatureData>()
            // Null or empty JSON gives an empty map, and then updateFeatureSettings writes
            // nothing.
            if (TextUtils.isEmpty(jsonData)) return faceBeautyFeatures
            val json = JSONObject(jsonData)
            // These casts throw if "fast-adjustment" or its min, max or value are missing or of
            // another type.
            val fastAdjustFeatureJson = json.get("fast-adjustment") as JSONObject
            val minLevel = fastAdjustFeatureJson.get("min") as Int
            val maxLevel = fastAdjustFeatureJson.get("max") as Int
            val currentLevel = fastAdjustFeatureJson.get("value") as Int
            if (json.has("engine-version")) {
                beautyVersion = json.get("engine-version") as String
                SettingsManager.set(SettingsManager.FACE_BEAUTY_VERSION, beautyVersion)
            }
            // For example, a stored level of 3 overrides the JSON value, while 0 or -1 falls back
            // to the JSON value.
            val level = if (levelFromAppSettings == -1
                            || levelFromAppSettings == 0) {
                            currentLevel
                        } else {
                            levelFromAppSettings
                        }
            val defaultFeatures = json.get("defaults-by-level") as JSONArray
            // Levels are one-based and the index is capped at the last entry: level 1 uses index
            // 0, and level 10 with five entries uses index 4.
            val featureLength = Math.min(level - 1, defaultFeatures.length() - 1)
            val featureJson = defaultFeatures.get(featureLength) as JSONObject
            faceBeautyFeatures["fast-adjustment"] = FeatureData(level, minLevel, maxLevel)
            // Without manual multi-feature support, only the fast-adjustment level comes back.
            if (!SettingsHelper.isFaceBeautyManualMultiSupported()) {
                return faceBeautyFeatures
            }
            for (key in featureJson.keys()) {
                // Every key except "level" is read as a feature object with integer value, min and
                // max.
                if (key == "level") continue
                val feature = featureJson.get(key) as JSONObject
                val value = feature.get("value") as Int
                val min = feature.get("min") as Int
                val max = feature.get("max") as Int
                faceBeautyFeatures[key] = FeatureData(value, min, max)
            }
            return faceBeautyFeatures
        }

        fun setFaceBeautyFeatures(value: Int, feature: String) {
            // Feature names that have no settings key are silently skipped.
            val key = BEAUTY_FEATURE_SETTING[feature] ?: return
            SettingsManager.set(key, value)
        }

        fun updateFeatureSettings(faceBeautyFeatures: HashMap<String, FeatureData>) {
            for (key in faceBeautyFeatures.keys) {
                val data = faceBeautyFeatures[key]!!
                when (key) {
                    "toning-type" -> {
                        // The selected toning type also gets the "toning" level written into its
                        // own per-type key. This needs a "toning" entry in the map and a known
                        // type, or the !! calls throw.
                        setFaceBeautyFeatures(data.value, "toning-type")
                        val toneKey = getToningKey(data.value)
                        val toningKeyValue = faceBeautyFeatures["toning"]!!
                        SettingsManager.set(toneKey!!, toningKeyValue.value)
                    }
                    else -> {
                        // Covers fast-adjustment, toning and every other parsed feature, each
                        // written to its mapped key.
                        setFaceBeautyFeatures(data.value, key)
                    }
                }
            }
        }
    }
}
