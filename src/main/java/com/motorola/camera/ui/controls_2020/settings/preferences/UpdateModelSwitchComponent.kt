/*
 * A switch preference that, when certain settings are turned on, starts a model update check for
 * the matching AI feature and shows the next SYSTEM_POPUP notification as an alert dialog. onClick
 * maps the key and checked state to a Feature and passes it to checkForFeatureUpdate, which stores
 * it in targetFeature. The listener added in onAttached and removed in onDetached builds a dialog
 * only while targetFeature is set, then clears it, so one check shows at most one dialog.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import com.motorola.camera.Notifier
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper.Feature
import com.motorola.camera.ui.ModelUpdateDialogHelper
import com.motorola.camera.ui.ModelUpdateDialogHelper.UpdateModelAlertPopupData
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.generic.HighlightSwitchPreference
import com.motorola.camera3.R

/*
 * Preference component designed to show AI model availability warning popup.
 */
class UpdateModelSwitchComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyle: Int = 0
) : HighlightSwitchPreference(context, attrs, defStyleAttr, defStyle) {

    var targetFeature: Feature? = null
    /**
     * Assumes the preference sits in a SettingsActivity and that the payload is
     * UpdateModelAlertPopupData; either cast throws otherwise.
     */
    private val toastNotifier = Notifier.Listener { type: Notifier.TYPE, data: Any ->
        @Suppress("EXPLICIT_CAST_TO_ANY")
        if (type == Notifier.TYPE.SYSTEM_POPUP && targetFeature != null) {
            val activity = context as SettingsActivity
            val popupData = data as UpdateModelAlertPopupData
            // Cleared before the dialog is posted, so any later SYSTEM_POPUP notification is
            // ignored until another check sets a feature.
            targetFeature = null
            // The button indices 0 and 1 select the positive and negative callbacks in
            // UpdateModelAlertClickListener.
            activity.runOnUiThread {
                // The popup data carries the texts and the callbacks for both buttons
                AlertDialog.Builder(activity)
                    .setTitle(popupData.title)
                    .setMessage(popupData.message)
                    .setPositiveButton(popupData.positiveButtonText, UpdateModelAlertClickListener(popupData, 0))
                    .setNegativeButton(popupData.negativeButtonText, UpdateModelAlertClickListener(popupData, 1))
                    .show()
            }
        }
    }

    fun checkForFeatureUpdate(feature: Feature) {
        // Set before the helper call so that a popup notified while or after the check runs is
        // accepted by the listener.
        this.targetFeature = feature
        val result = ModelUpdateDialogHelper.checkModelStateUpdate(
            feature,
            false,
            context
        )

        // Clearing here stops the listener from showing a later SYSTEM_POPUP for a check that did
        // not ask for one.
        if (!result) { //Feature already up to date
            targetFeature = null
        }
    }

    override fun onAttached() {
        super.onAttached()
        Notifier.addListener(Notifier.TYPE.SYSTEM_POPUP, toastNotifier)
    }

    override fun onClick() {
        super.onClick()

        var feature: Feature? = null

        // Only a checked switch leads to a check; an unchecked one maps to null.
        if (key == SettingsManager.GESTURE_CAPTURE.mName) {
            feature = if (mChecked) Feature.GESTURE_AUTO_CAPTURE else null
        } else if (key == SettingsManager.AI_SCENE_DETECTION.mName) {
            // Scene detection also needs the MCF_ML_MODEL_SCENE_DETECTION setting to hold true,
            // and its value is cast to Boolean.
            feature = if (
                mChecked
                && SettingsManager.get(SettingsManager.MCF_ML_MODEL_SCENE_DETECTION).value as Boolean
            ) {
                Feature.SCENE_DETECTION
            } else {
                null
            }
        } else if (key == SettingsManager.MCF_AI_LOW_LIGHT_SELFIE_CAPTURE.mName) {
            feature = if (mChecked) Feature.LOW_LIGHT_SELFIE else null
        } else if (key == SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE.mName) {
            feature = if (mChecked) Feature.IMAGE_STABILIZATION else null
        }

        // Keys not matched above leave feature null, so no check runs.
        if (feature != null) {
            checkForFeatureUpdate(feature)
        }
    }

    override fun onDetached() {
        super.onDetached()
        Notifier.removeListener(Notifier.TYPE.SYSTEM_POPUP, toastNotifier)
    }
}
