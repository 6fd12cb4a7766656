/*
 * Runs small pieces of UI-thread work that components post, with one Runnable class serving
 * several jobs chosen by an integer kind. The constructor stores the kind, a target object and an
 * optional argument. run() casts them to the types that kind expects and calls into the control
 * panel, license row, toggle bar, face beauty or auto enhance component.
 */
package com.motorola.camera.ui.uicomponents

import android.app.Activity
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelComponent
import com.motorola.camera.ui.controls_2020.controlpanel.ControlPanelSettingItem
import com.motorola.camera.ui.controls_2020.settings.preferences.LicensePreference
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarComponent
import com.motorola.camera.ui.controls_2020.sliderbar.facebeauty.FaceBeautyComponent
import com.motorola.camera.ui.controls_2020.tutorial.component.AutoEnhanceSelectorComponent
import com.motorola.camera3.R
import kotlin.jvm.internal.Ref

/**
 * UI-thread work posted by components; [kind] picks the job and what [target] and [arg] hold.
 */
class ComponentUiRunnable(private val kind: Int, private val target: Any, private val arg: Any?) : Runnable {
    override fun run() {
        // Kinds other than 5, 6, 13, 14, 18 and 19 match no branch and do nothing. Each cast
        // assumes the poster paired the kind with a matching target and arg, otherwise a
        // ClassCastException is thrown on the UI thread.
        when (kind) {
            // The control panel list, hidden while its layout changed, is shown again.
            5 -> (target as View).visibility = View.VISIBLE
            // The items built off the UI thread are handed to the panel's adapter.
            6 -> {
                // The element type of the list is not checked at runtime, and a null itemAdapter
                // means the items are not submitted.
                @Suppress("UNCHECKED_CAST")
                (target as ControlPanelComponent).itemAdapter?.submitList(arg as List<ControlPanelSettingItem>)
            }
            // The open source licenses, shown by the about screen's license row in its activity
            // (arg); the row keeps the dialog so it can dismiss it when detached.
            13 -> {
                val activity = arg as Activity
                // The WebView is built with the same activity as the dialog and loads the bundled
                // asset page, which becomes the dialog's whole content.
                val webView = WebView(activity).apply { loadUrl("file:///android_asset/licenses.html") }
                (target as LicensePreference).alertDialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.settings_license)
                    .setView(webView)
                    .setPositiveButton(R.string.dialog_ok) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
            // A tap on the preview is stored as the toggle bar's tap preview setting.
            14 -> ToggleBarComponent.enableTapPreview(arg as Boolean)
            // The argument is passed on unchanged and uncast, so the face beauty component decides
            // what it accepts.
            18 -> (target as FaceBeautyComponent).onTapPreview(arg)
            // The auto enhance dialog, preselected when the launch count was just raised.
            19 -> (target as AutoEnhanceSelectorComponent).showDialog(true, (arg as Ref.BooleanRef).element)
        }
    }
}
