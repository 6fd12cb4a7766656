/*
 * Wraps an OnlineHelpPreference as a function whose classId picks what happens to the single
 * argument.
 */
package com.motorola.camera.ui.controls_2020

import android.content.Intent
import com.motorola.camera.ui.controls_2020.settings.preferences.OnlineHelpPreference
import kotlin.Unit

class OnlineHelpPreferenceReference(
    private val receiver: OnlineHelpPreference,
    private val classId: Int
) : (Any?)->Any {

    override fun invoke(p0: Any?): Any {
        when(classId) {
            // A wrong argument type for the chosen id throws ClassCastException.
            1 -> receiver.updateState(p0 as OnlineHelpWebViewClient.States)
            else -> receiver.context.startActivity(p0 as Intent)
        }
        return Unit
    }
}
