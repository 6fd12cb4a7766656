/*
 * Gives every Compose-drawn control a context, an EventListener and an orientation held as Compose
 * state, and fixes the members each control must provide.
 */
package com.motorola.camera.ui.compose.component

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.motorola.camera.EventListener
import com.motorola.camera.ui.compose.viewmodel.BaseComposeComponentViewModel

/**
 * Base for Compose-drawn camera controls; subclasses supply the composable body, its view model
 * and rotation handling.
 */
abstract class ComposeComponent(val context: Context, val eventListener: EventListener) {
    // Orientation starts at 0 and is held as observable Compose int state so composables
    // reading it recompose on change.
    var orientation by mutableIntStateOf(0)

    @Composable
    abstract fun Draw()

    abstract val viewModel: BaseComposeComponentViewModel

    /**
     * This is abstract, and nothing here writes orientation, so each subclass decides whether to
     * store the new value there.
     */
    abstract fun rotate(orientation: Int)

    /**
     * Hook with an empty default; subclasses override only if they react to window focus.
     */
    open fun onWindowHasFocus() {
    }

    /**
     * Hook with an empty default, called when the configuration changes.
     */
    open fun onConfigurationChanged() {
    }
}
