/*
 * Reacts to control bar LiveData changes, with classId choosing the role. Id 0 rebuilds the quick
 * control items, id 1 rebuilds the setting value items, and any other id animates the swap between
 * DEFAULT and details state. The Any? entry point casts the value and forwards lists to the List
 * overload, which switches on classId again. Quick control items are handed to the UI thread
 * through ControlBarDiffRunnable, while setting values are submitted to their adapter directly.
 * The state swap animates out the current recycler and label or toggle, and gives each pair of
 * views to a ControlBarAnimationRunnable end action.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.view.View
import androidx.lifecycle.Observer
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

internal class ControlBarItemsObserver(
    private val component: ControlBarComponent,
    private val classId: Int,

    ) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (classId) {
            0 -> onChanged(value as List<*>)
            1 -> onChanged(value as List<*>)
            else -> {
                // Any id other than 0 or 1 treats the value as a ControlBarState. A value of
                // another type throws ClassCastException here.
                value as ControlBarViewModel.ControlBarState
                with(component) {
                    val animationDuration =
                        mParentView.context.resources.getInteger(R.integer.control_bar_detail_view_swap_step_duration)
                            .toLong()
                    // All four views must exist. If any of them is null, the swap animation is
                    // skipped, but the settings button animation below still runs.
                    if (settingValuesRecycler != null &&
                        quickControlsRecycler != null &&
                        controlPanelToggle != null &&
                        settingValuesSettingName != null
                    ) {
                        when (value) {
                            ControlBarViewModel.ControlBarState.DEFAULT -> {
                                // Leaving details: shrinks the setting values recycler vertically
                                // to 0. It then hands that recycler and the quick controls
                                // recycler, with type 0, to the end action.
                                with(settingValuesRecycler!!.animate()) {
                                    scaleY(0f)
                                    withEndAction(
                                        ControlBarAnimationRunnable(
                                            settingValuesRecycler!!,
                                            quickControlsRecycler!!,
                                            animationDuration,
                                            0
                                        )
                                    )
                                    duration = animationDuration
                                    start()
                                }

                                // The toggle is passed as the second view only when the current
                                // mode has a control panel; otherwise null is passed.
                                val bottomView = if(component.isControlPanelAvailableInCurrentMode()) {
                                    controlPanelToggle
                                } else {
                                    null
                                }

                                // This block sets no duration and does not call start.
                                // withEndAction returns the animator, so it becomes the value of
                                // the when, and the trailing run sets its duration and starts it.
                                with(settingValuesSettingName!!.animate()) {
                                    alpha(0f)
                                    withEndAction(
                                        ControlBarAnimationRunnable(
                                            settingValuesSettingName!!,
                                            bottomView,
                                            animationDuration,
                                            1
                                        )
                                    )
                                }
                            }

                            else -> {
                                // Any non-DEFAULT state mirrors the DEFAULT branch with the roles
                                // swapped: it shrinks the quick controls and fades the toggle.
                                with(quickControlsRecycler!!.animate()) {
                                    scaleY(0f)
                                    withEndAction(
                                        ControlBarAnimationRunnable(
                                            quickControlsRecycler!!,
                                            settingValuesRecycler!!,
                                            animationDuration,
                                            0
                                        )
                                    )
                                    duration = animationDuration
                                    start()
                                }

                                with(controlPanelToggle!!.animate()) {
                                    alpha(0f)
                                    withEndAction(
                                        ControlBarAnimationRunnable(
                                            controlPanelToggle!!,
                                            settingValuesSettingName!!,
                                            animationDuration,
                                            1
                                        )
                                    )
                                }
                            }
                        }.run {
                            // This applies only to the animator from the last with block of the
                            // branch that ran, which is the label or toggle fade. The recycler
                            // animations set their own duration above.
                            duration = animationDuration
                            start()
                        }
                    }

                    val swapStepDuration =
                        mParentView.context.resources.getInteger(R.integer.control_bar_detail_view_swap_step_duration)
                            .toLong()
                    // The settings button runs one step behind the swap. In DEFAULT it grows back
                    // to full height after a delay of one step. Otherwise it shrinks, starting 50
                    // ms before one step, and then runs ControlBarRunnable 16. For example, with a
                    // 150 ms step the shrink starts at 100 ms.
                    if (value == ControlBarViewModel.ControlBarState.DEFAULT) {
                        settingsBtn?.visibility = View.VISIBLE
                        settingsBtn
                            ?.animate()
                            ?.run {
                                duration = swapStepDuration
                                scaleY(1f)
                                startDelay = swapStepDuration
                                start()
                            }
                    } else {
                        settingsBtn
                            ?.animate()
                            ?.run {
                                duration = swapStepDuration
                                scaleY(0f)
                                startDelay = swapStepDuration - 50L
                                withEndAction(ControlBarRunnable(component, 16))
                                start()
                            }
                    }
                }
            }
        }
    }

    fun onChanged(quickControlSettings: List<*>) {
        when (classId) {
            0 -> {
                with(component) {
                    // Skip the update while a mode change is in progress
                    if (!isInModeChange) {
                        // wasEmpty is 1 when the adapter is null or has no list yet. oldCount
                        // falls back to 0 in those same cases.
                        val wasEmpty: Int =
                            if (quickControlsAdapter?.currentList == null) {
                                1
                            } else {
                                0
                            }
                        val oldCount: Int = quickControlsAdapter?.currentList?.size ?: 0

                        // The flag is reset before mapping, so it ends up true only if the new
                        // list contains the dual screen mode key.
                        hasExternalBtn = false
                        val items = (quickControlSettings as List<ControlBarSettingModel>)
                            .map {
                                if (SettingsManager.DUAL_SCREEN_MODE.mName == it.key.mName) {
                                    hasExternalBtn = true
                                }
                                ControlBarSettingItem(
                                    SettingsManager.getKey(it.key.mName),
                                    mParentView.context
                                )
                                    .apply {
                                        isAutoTrigger = it.isAutoTrigger
                                        isAlwaysOn = it.isAlwaysOn
                                        areMultiValuesEnabled = it.values > 1
                                        backgroundTint =
                                            if (it.key.mName == SettingsManager.DUAL_SCREEN_MODE.mName) {
                                                R.color.dual_screen_mode_background
                                            } else {
                                                R.color.overlay_surface_medium
                                            }
                                    }
                            }
                            .toMutableList()
                        // Kind of list update, handed to the UI thread together with the new items
                        val updateType: Int = when {
                            // The cases are checked in order. No previous list gives 4, even when
                            // the new list is empty. Otherwise an empty new list gives 2, a
                            // non-empty old list gives 4, and only an empty old list with new
                            // items gives 1. For example, old 0 and new 3 gives 1, while old 5 and
                            // new 0 gives 2.
                            wasEmpty == 1 -> 4
                            items.size == 0 -> 2
                            oldCount != 0 -> 4
                            else -> 1
                        }
                        // Type 2 uses the four-argument ControlBarDiffRunnable constructor with a
                        // trailing 0. Every other type uses the three-argument constructor with
                        // the type first.
                        runOnUiThread(
                            if (updateType == 2) {
                                ControlBarDiffRunnable(component, updateType, items, 0)
                            } else {
                                ControlBarDiffRunnable(updateType, component, items)
                            }
                        )
                    }
                }
            }

            else -> {
                with(component) {
                    // Unlike case 0, there is no isInModeChange check here, and the list goes
                    // straight to the adapter instead of through runOnUiThread.
                    val items = (quickControlSettings as List<ControlBarSettingValueModel>)
                        .map {
                            ControlBarSettingValueItem(
                                SettingsManager.getKey(it.key.mName),
                                mParentView.context,
                                it.value
                            )
                        }
                    settingValuesSettingName?.run {
                        // The header title comes from the first item's setting. An empty list
                        // leaves the previous text in place.
                        items.firstOrNull()?.let {
                            text = context.getString(it.setting.mSettingDialogTitleRes)
                        }
                    }
                    settingValuesAdapter?.submitList(items)
                }
            }
        }
    }
}
