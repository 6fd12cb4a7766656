/*
 * Turns notifier updates into show and hide callbacks for UI components. A caller builds a
 * ControlVisibilityListener with createControlVisibilityByNotifier and then passes it to
 * registerControlPanelListener. With true, that attaches it to the notifier for one type; with
 * false and the same type and listener, it detaches it. After that, every update goes through
 * onUpdate, which filters by type and by the fixed enabled flag before it reads the bundle.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Bundle
import com.motorola.camera.Notifier

/**
 * Lets a component show and hide itself when another control opens or closes: the control posts
 * a [Notifier.TYPE] with a bundle whose "IS_SELECTED" tells whether it opened, and the listener
 * made here turns that into the component's hide/show callbacks.
 */
object ComponentVisibilityControl {

    /**
     * A listener for [typeExpected] that runs [onShow] when the bundle's "IS_SELECTED" is true
     * and [onHide] otherwise. With [enabled] false, fixed when the listener is made, it ignores
     * every update.
     */
    @JvmStatic
    @JvmOverloads
    fun <T> createControlVisibilityByNotifier(
        onShow: () -> T,
        onHide: () -> T,
        typeExpected: Notifier.TYPE,
        enabled: Boolean = true
    ): ControlVisibilityListener =
        ControlVisibilityListener(enabled, typeExpected, { onShow() }, { onHide() })

    /**
     * Adds the listener for [type] when [register] is true and removes it otherwise.
     */
    @JvmStatic
    fun registerControlPanelListener(register: Boolean, listener: Notifier.Listener, type: Notifier.TYPE) {
        // The branch depends only on register; nothing here checks whether the listener is already
        // attached.
        if (register) {
            Notifier.addListener(type, listener)
        } else {
            Notifier.removeListener(type, listener)
        }
    }
}

/**
 * The listener [ComponentVisibilityControl] makes. Callbacks that take a flag are told whether to
 * animate; the notifier's updates always do.
 */
class ControlVisibilityListener(
    private val enabled: Boolean,
    private val typeExpected: Notifier.TYPE,
    private val onShow: (Boolean) -> Unit,
    private val onHide: (Boolean) -> Unit
) : Notifier.Listener {

    /**
     * Listener whose callbacks take no flag; [enabled] as in
     * [ComponentVisibilityControl.createControlVisibilityByNotifier].
     */
    constructor(typeExpected: Notifier.TYPE, onShow: () -> Unit, onHide: () -> Unit, enabled: Boolean) :
        this(enabled, typeExpected, { onShow() }, { onHide() })

    /**
     * Both filters run before data is read, so a disabled listener or an update of another type
     * never reaches either callback.
     */
    override fun onUpdate(type: Notifier.TYPE, data: Any?) {
        if (!enabled || type != typeExpected) {
            return
        }
        // A bundle without the key, or no bundle, reads as closed.
        val selected = (data as? Bundle)?.getBoolean(IS_SELECTED) ?: false
        if (selected) {
            onShow(true)
        } else {
            onHide(true)
        }
    }

    /**
     * ScanBarDetectorCallback writes this key as a literal string with SCAN_BAR_TRIGGERED, so the
     * two spellings must stay equal.
     */
    companion object {
        const val IS_SELECTED = "IS_SELECTED"
    }
}
