/*
 * Lets the overlay drive its own LiveData subscriptions by moving this registry's state by hand.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class AppInfoLifecycleOwner : LifecycleOwner {
    val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = registry
}
