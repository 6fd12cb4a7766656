package com.motorola.camera.ai.model

import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

/**
 * Each tip holds string and drawable resource ids, an optional boolean setting key and a check for
 * whether the feature is supported.
 */
enum class TipsModel(
    @JvmField
    val title: Int,
    @JvmField
    val description: Int,
    @JvmField
    val imgDrawable: Int,
    val setting: SettingsManager.Key<Boolean>?,
    val isFeatureSupported: () -> Boolean
) {
    INSTANT_REVIEW(
        R.string.main_setting_dual_screen_review,
        R.string.main_setting_instant_review_tip,
        R.drawable.tip_cli_instant_review,
        SettingsManager.DUAL_SCREEN_REVIEW,
        { SettingsHelper.isDualScreenSupported(false) }
    ),

    EYE_CATCHER(
        R.string.main_setting_dual_screen_animation,
        R.string.main_setting_animation_tip,
        R.drawable.tip_cli_eye_catcher,
        SettingsManager.DUAL_SCREEN_ANIMATION,
        { SettingsHelper.isDualScreenSupported(false) }
    ),

    /**
     * Has no setting key, so getTipModel never returns it, and its support check always passes.
     */
    BETTER_SELFIE(
        R.string.main_setting_better_selfie_title_tip,
        R.string.main_setting_better_selfie_tip,
        R.drawable.tip_cli_better_selfie,
        null,
        { true }
    ),

    /**
     * What the scene detection pill shows and announces while no scene is detected; it has no
     * setting and is never listed among the settings tips.
     */
    NO_SCENE_DETECTED(
        R.string.ai_scene_no_scene_detected,
        R.string.ai_scene_no_scene_detected_tip,
        R.drawable.scene_detect_off,
        null,
        { false }
    );

    /** The tip's title text. */
    val header: String
        get() = CameraApp.sInstance.getString(title)

    /** Shows the tip's description as a toast (a tap on the scene pill with no scene). */
    operator fun invoke() {
        Notifier.sNotifier.notifyEvent(description, Notifier.TYPE.SHOW_TOAST)
    }

    companion object {
        /**
         * Matches on the setting key's name. A null key matches the first entry whose setting is
         * null, which is BETTER_SELFIE.
         */
        fun getTipModel(key: String?): TipsModel? {
            return entries.find { it.setting?.mName == key }
        }
    }
}
