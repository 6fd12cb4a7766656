/*
 * Property delegate whose behaviour depends on classId. For id 2, any write throws
 * IllegalStateException while the owning DescriptorRendererOptionsImpl is locked; every other id
 * allows all writes. After a change, ids 0 and 1 treat the owner as a ControlBarComponent and post
 * setControlPanelToggleClickable to the UI thread.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptionsImpl

internal class ControlBarObservable(
    private val classId: Int,
    observableValue: Any,
    private val owner: Any,

    ) : ObservableProperty<Any>(observableValue) {
    override fun beforeChange(property: KProperty<*>, oldValue: Any, newValue: Any): Boolean = when (classId) {
        2 ->
            if ((owner as DescriptorRendererOptionsImpl).isLocked) {
        throw IllegalStateException("Cannot modify readonly DescriptorRendererOptions")
    } else {
        true
    }
    else -> true
    }

    override fun afterChange(property: KProperty<*>, oldValue: Any, newValue: Any) {
        when (classId) {
            0 -> {
                newValue as Boolean
                oldValue as Boolean
                with(owner as ControlBarComponent) {
                    // Id 0 first copies the owner's isInModeChange into the view model, so updates
                    // are suspended during a mode change before the toggle is refreshed.
                    viewModel.shouldSuspendUpdates =
                        isInModeChange
                }
                with(owner as ControlBarComponent) {
                    runOnUiThread(this::setControlPanelToggleClickable)
                }
            }

            1 -> {
                newValue as Boolean
                oldValue as Boolean
                with(owner as ControlBarComponent) {
                    runOnUiThread(this::setControlPanelToggleClickable)
                }
            }

            else -> {
            }
        }
    }
}
