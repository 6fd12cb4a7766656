/*
 * Shared base for Compose view models: a protected event listener plus an observable visibility
 * flag, initially false.
 */
package com.motorola.camera.ui.compose.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.motorola.camera.EventListener
import com.motorola.camera.fsm.camera.StateChangeListener

abstract class BaseComposeComponentViewModel(
    protected val eventListener: EventListener
) : StateChangeListener() {

    val isVisible = mutableStateOf(false)

}
