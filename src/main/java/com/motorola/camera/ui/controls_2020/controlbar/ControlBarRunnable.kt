/*
 * Runs one of many small control-bar actions on the component, picked by an id fixed at
 * construction, so each id acts as a separate posted task. Most ids call one component method. A
 * few group several steps, such as registering or removing the three view-model observers,
 * restoring the settings button, or refreshing the auto display flash status before updating
 * items. Any unlisted id, including 22 and above, makes the toggle clickable.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.view.View

import com.motorola.camera.Notifier
import com.motorola.camera.settings.SettingsManager

class ControlBarRunnable(private val mParent: ControlBarComponent, private val id: Int) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                val viewModel = mParent.viewModel
                // Only controlBarItems is checked, so repeated runs do not register the same three
                // observers twice, and the three registrations stay paired.
                if (!viewModel.controlBarItems.hasObservers()) {
                    viewModel.controlBarItems.observeForever(mParent.controlBarItemsObserver)
                    viewModel.controlBarSettingValues.observeForever(mParent.controlBarSettingValuesObserver)
                    viewModel.controlBarState.observeForever(mParent.controlBarStateObserver)
                }
            }
            1 -> {
                mParent.settingsBtn?.let {
                    // A hidden button starts from alpha 0 so the fade-in shows. An already visible
                    // one fades from its current alpha.
                    if (it.visibility != View.VISIBLE) {
                        it.alpha = 0F
                        it.visibility = View.VISIBLE
                    }
                    it.animate().alpha(1F).start()
                }
                mParent.clickEnabled = true
            }
            2 -> {
                mParent.updateControlBar()
                mParent.mParentView?.let {
                    mParent.updateSettingsGuideline(it, false)
                }
            }
            3, 15 -> mParent.playExternalDisplayButtonAnimation()
            4, 5 -> mParent.updateControlBar()
            6 -> {
                mParent.remove()
                val viewModel = mParent.viewModel
                // observeForever registrations are not tied to a lifecycle, so they are removed
                // explicitly here to pair with id 0.
                viewModel.controlBarItems.removeObserver(mParent.controlBarItemsObserver)
                viewModel.controlBarSettingValues.removeObserver(mParent.controlBarSettingValuesObserver)
                viewModel.controlBarState.removeObserver(mParent.controlBarStateObserver)
            }
            7, 10, 11, 13 -> mParent.remove()
            8 -> mParent.show()
            9 -> Notifier.removeListener(Notifier.TYPE.GESTURE, mParent.notifierListener)
            12 -> mParent.caretAnimator?.end()
            14 -> ControlBarComponent.fadeOutIcon(mParent.settingsBtn)
            16 -> mParent.settingsBtn?.visibility = View.INVISIBLE
            17 -> mParent.caretAnimator?.start()
            18 -> {
                if (mParent.controlPanelToggle?.isChecked == true) {
                    mParent.moveControlPanelToggle()
                }
            }
            19 -> {
                val viewModel = mParent.viewModel
                viewModel.updateAutoDisplayFlashStatus(
                    SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).value as Boolean
                )
                viewModel.updateItems()
            }
            20 -> mParent.controlPanelToggleState(false, false)
            21 -> mParent.updateControlBarVisibility()
            else -> mParent.setControlPanelToggleClickable()
        }
    }
}
