/*
 * Shows the auto-enhance on/off dialog and decides when it appears from camera state changes.
 * showDialog builds an AlertDialog with a radio group preset from the GOOGLE_AUTO_ENHANCE setting,
 * or forced on. Its Done button writes the choice back, records analytics flags and shows a toast,
 * and a SeekBar clips an overlay image to compare before and after. On camera init, stateChanged
 * registers a Notifier listener that opens the dialog, and it counts cold launches in photo mode,
 * showing the dialog on the third. Re-entering photo idle copies the flags into the session
 * bundle, and app closing dismisses the dialog, resets the flags, unregisters the listener and may
 * close the photos provider client.
 */
package com.motorola.camera.ui.controls_2020.tutorial.component

import android.graphics.drawable.ClipDrawable
import android.util.ArraySet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.provider.photos.AutoEnhanceManager
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R

class AutoEnhanceSelectorComponent(parentView: View, eventHandler: EventListener) :
    AbstractComponent(parentView, eventHandler) {

    /**
     * True unless the low-performance auto-enhance feature is supported.
     */
    val onByDefault = !AppFeatures.LazyLoader.INSTANCE.supports(
            AppFeatures.Feature.GOOGLE_AUTO_ENHANCE_LOW_PERFORMANCE)

    /**
     * Set when Done is pressed with the checkbox ticked. It is reported on photo idle and cleared
     * on app closing.
     */
    private var isDoNotShowAgainChecked = false
    /**
     * Non-null while a dialog exists; the dismiss listener clears it, and showDialog returns early
     * while it is set, so dialogs never stack.
     */
    @JvmField
    var autoEnhanceDialog: AlertDialog? = null
    /**
     * Becomes true when a Done click finds the radio choice changed, and stays true until app
     * closing.
     */
    private var hasEnhanceOptionChanged = false

    /**
     * showDoNotShowAgain shows or hides the checkbox; forceToTurnOn preselects "on" whatever the
     * stored setting is.
     */
    fun showDialog(showDoNotShowAgain: Boolean, forceToTurnOn: Boolean) {
        if (autoEnhanceDialog != null) {
            return
        }

        val context = mParentView.context
        val layout = LayoutInflater.from(context).inflate(R.layout.auto_enhance_layout, null)

        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.GOOGLE_AUTO_ENHANCE_LOW_PERFORMANCE)) {
            layout.findViewById<TextView>(R.id.auto_enhance_on)
                    ?.setText(R.string.auto_enhance_option_low_performance)
        }

        autoEnhanceDialog = AlertDialog.Builder(context, R.style.AutoEnhanceDialog)
                .setView(layout)
                .setOnDismissListener { autoEnhanceDialog = null }
                .create()

        val doNotShowAgain: CheckBox = layout.requireViewById(R.id.do_not_show_again)
        doNotShowAgain.visibility = if (showDoNotShowAgain) View.VISIBLE else View.GONE

        // Set listener for the radio button group
        val radioGroup: RadioGroup = layout.requireViewById(R.id.auto_enhance_radio_group)
        // A null value, or any value other than 1, preselects "off" unless forceToTurnOn is set.
        val settingValue = SettingsManager.get(SettingsManager.GOOGLE_AUTO_ENHANCE).mValue
                as Int?

        if (settingValue == 1 || forceToTurnOn) {
            radioGroup.check(R.id.auto_enhance_on)
        } else {
            radioGroup.check(R.id.auto_enhance_off)
        }

        // The radio group's autofill list value, captured before any user input; Done compares it
        // with the value at click time.
        val valueSelected = radioGroup.autofillValue?.listValue

        val button: Button = layout.requireViewById(R.id.auto_enhance_done_button)
        button.setOnClickListener {
            val valueAfterClicking = radioGroup.autofillValue?.listValue
            val checkedId = radioGroup.checkedRadioButtonId
            val newSettingValue = if (checkedId == R.id.auto_enhance_on) {
                1
            } else {
                0
            }
            SettingsManager.set(SettingsManager.GOOGLE_AUTO_ENHANCE, newSettingValue)

            // For example, with the setting on, a switch to off makes the values differ and sets
            // the flag; pressing Done without a change leaves it as it was.
            if (valueSelected != valueAfterClicking) {
                hasEnhanceOptionChanged = true
            }

            val toastText = context.getString(
                    if (newSettingValue == 1) {
                        R.string.setting_top_bar_google_auto_enhance_on
                    } else R.string.setting_top_bar_google_auto_enhance_off)

            // Stop showing the dialog when the "do not show again" checkbox is ticked
            if (doNotShowAgain.isChecked) {
                SettingsManager.set(SettingsManager.GOOGLE_AUTO_ENHANCE_SHOW_DIALOG, false)
                isDoNotShowAgainChecked = true
            }
            // Analytics are dispatched if the checkbox was ever ticked, the choice changed, or the
            // checkbox was hidden for this dialog.
            if (isDoNotShowAgainChecked || hasEnhanceOptionChanged || !showDoNotShowAgain) {
                mEventHandler.dispatchEvent(Trigger(Trigger.Event.UPDATE_ANALYTICS_DATA))
            }

            autoEnhanceDialog?.dismiss()

            Notifier.sNotifier.notify(
                    Notifier.TYPE.SHOW_TOAST,
                    ToastUIComponent.ToastFeatureBuilder(toastText)
                            .duration(3000)
                            .build()
            )
        }

        val overlayImage: ImageView = layout.requireViewById(R.id.auto_enhance_image)
        val clipDrawable = overlayImage.drawable as ClipDrawable
        val sliderLine: View = layout.requireViewById(R.id.before_after_separation_line)
        val slider: SeekBar = layout.requireViewById(R.id.before_after_slider)
        val rtlSign = if (CameraApp.sInstance.isRtlLayout) -1 else 1
        // The maximum of 10000 matches the Drawable level range, so progress can be used directly
        // as the ClipDrawable level.
        slider.max = 10000
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The offset from the center is proportional to the bar width. On an 800 px bar,
                // progress 7500 gives 2500 * 800 / 10000 = 200 px, or -200 px in RTL.
                val sliderDiff = (progress - 5000f) * (seekBar.width * rtlSign) / seekBar.max
                sliderLine.translationX = sliderDiff
                clipDrawable.level = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The midpoint, 5000, centers the line and clips half the overlay. Setting it also runs
        // onProgressChanged to apply that level.
        slider.progress = (slider.max * 0.5).toInt()

        Log.i(TAG, "show auto enhance dialog: Setting value: $settingValue, forceOn: " +
                "$forceToTurnOn")
        if (mParentView.applicationWindowToken == null) {
            // Return since the caller view attached to the window is already destroyed.
            return
        }
        autoEnhanceDialog?.show()
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * Opens the dialog with the checkbox shown and "on" forced. It is added on camera init and
     * removed on app closing.
     */
    private val autoEnhanceControlBarListener = Notifier.Listener { _, _ ->
        showDialog(true, true)
    }

    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)
        if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {

            val fsmContext = changeEvent.mFsmContext as FsmContext
            // True only in the CAMERA_INIT use case; launch counting below runs only then.
            var doNotDimScreen = false
            if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
                Notifier.addListener(Notifier.TYPE.SHOW_AUTO_ENHANCE_DIALOG,
                        autoEnhanceControlBarListener)
                doNotDimScreen = true
            }

            // If auto enhance feature is supported and on photo mode tutorial will launch,
            // meanwhile activity is cold start, launch count will increase.
            if (SettingsHelper.isAutoEnhanceSupported() && doNotDimScreen &&
                    !FeaturesUtil.SUPPORT_AUTO_ENHANCE_LOW_RAM) {
                // Monitor launch count
                var launchCount = SettingsManager.get(SettingsManager.AUTO_ENHANCE_LAUNCH_COUNT)
                        .mValue as Int
                // Once the count reaches 3, nothing more is counted and the dialog is not
                // auto-shown.
                if (launchCount >= 3) {
                    // Return since the user has already launched the dialog three times.
                    return
                }
                // Only a cold start in photo mode counts. A count going from 2 to 3 triggers the
                // session flag and the dialog below.
                if (CameraApp.sInstance.mIsColdStart && SettingsHelper.isPhotoMode()) {
                    launchCount += 1
                    SettingsManager.set(SettingsManager.AUTO_ENHANCE_LAUNCH_COUNT,
                            launchCount)
                }
                // Because of the early return, the count can equal 3 here only right after it was
                // raised from 2.
                if (launchCount == 3) {
                    fsmContext.getBundle(FsmContext.BundleType.SESSION)
                            .putBoolean("ANALYTICS_AUTO_ENHANCE_THIRD_LAUNCH",
                                    true)
                    // The dialog is built and shown on the UI thread.
                    runOnUiThread {
                        showDialog(true, false)
                    }
                }
            }
        } else if(changeEvent.isReentering(PhotoStates.PHOTO_IDLE_KEY)) {
            if (SettingsHelper.isAutoEnhanceSupported()) {
                val bundle = (changeEvent.mFsmContext as FsmContext)
                        .getBundle(FsmContext.BundleType.SESSION)
                bundle.putBoolean("ANALYTICS_AUTO_ENHANCE_DONT_SHOW",
                        isDoNotShowAgainChecked)
                bundle.putBoolean("ANALYTICS_AUTO_ENHANCE_OPTION_CHANGED",
                        hasEnhanceOptionChanged)
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            autoEnhanceDialog?.dismiss()
            isDoNotShowAgainChecked = false
            hasEnhanceOptionChanged = false
            Notifier.removeListener(Notifier.TYPE.SHOW_AUTO_ENHANCE_DIALOG,
                    autoEnhanceControlBarListener)

            // Close the photos provider client when no background processing is pending
            val manager = AutoEnhanceManager.LazyLoader.INSTANCE
            // Holds the set's monitor while checking it is empty and closing the client, and the
            // caller's monitor during closeClient.
            synchronized(manager.mSeqIdProcessingSet) {
                if (manager.mSeqIdProcessingSet.isEmpty()) {
                    val photosProviderCaller = manager.mPhotosProviderCaller
                    if (photosProviderCaller != null) {
                        synchronized(photosProviderCaller) {
                            photosProviderCaller.client?.closeClient()
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = AutoEnhanceSelectorComponent::class.java.simpleName

        /**
         * Returned by viewStubInflationStates.
         */
        @JvmField
        val INFLATION_STATES = arrayListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * Holds the states that stateChanged handles: mode wait loading, every app-closing key,
         * and photo idle.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(PhotoStates.PHOTO_IDLE_KEY))
        }
    }
}
